package jp.co.cymera.wnnlab.candidate;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import annotation.ImeMethodTag;
import jp.co.cymera.wnnlab.KeyboardAccessibilityUtils;
import listeners.TabSelectionHandler;

/**
 * Tab strip used by {@link SymbolCandidatesCategoryListTabHost}.
 */
public class SymbolCandidatesCategoryListTabWidget extends LinearLayout {
    /** The current selected tab position. */
    public int selectedTab = -1;
    /** The callback that will run when a tab has been clicked. */
    public TabSelectionListener tabSelectionListener;

    /**
     * Constructor.
     */
    public SymbolCandidatesCategoryListTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Tabs keep their own measured widths here; onMeasure below spreads any spare width rather
        // than stretching them to the widest tab.
        setMeasureWithLargestChildEnabled(false);
    }

    /**
     * Add tab into this view.
     *
     * @param view The tab view
     */
    @Override
    public final void addView(View view) {
        // A tab without layout params gets zero width and weight 1, so such tabs share the strip
        // evenly. Params already set by the caller are kept.
        if (view.getLayoutParams() == null) {
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            lp.setMargins(0, 0, 0, 0);
            view.setLayoutParams(lp);
        }

        // Make the tab focusable and clickable.
        view.setFocusable(true);
        view.setClickable(true);
        // Pointer icons exist only from API 26 (O) on, and an icon already set on the view is
        // kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && view.getPointerIcon() == null) {
            view.setPointerIcon(PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_HAND));
        }

        // The view is added before the listener is made, so getTabCount() - 1 is this tab's index.
        // The index is fixed here, so tabs are only appended, and are cleared together by
        // removeAllViews.
        super.addView(view);
        view.setOnClickListener(new TabClickListener(getTabCount() - 1));
    }

    /**
     * Get the view of the specified tab.
     *
     * @param index The tab index
     * @return The tab view, or null if there is none
     */
    @ImeMethodTag
    public View getChildTabViewAt(int index) {
        return getChildAt(index);
    }

    /**
     * Get how many tabs are contained.
     *
     * @return The number of tabs.
     */
    public int getTabCount() {
        return getChildCount();
    }

    /**
     * Measures the tabs and, when they are narrower than the parent, spreads the
     * remaining width over them.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-distribute tabs.
        final int count = getChildCount();
        // With no tabs, the size from super.onMeasure stands.
        if (count >= 1) {
            int maxWidth = 0;
            int maxHeight = 0;

            // Calculate max tab height and total width of tabs.
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                maxWidth += child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                if (height > maxHeight) {
                    maxHeight = height;
                }
            }

            // Calculate viewportWidth.
            View parentView = (View) getParent();
            int parentWidth = parentView.getMeasuredWidth();
            // Until the parent has a width, the size from super.onMeasure is kept.
            if (parentWidth > 0) {
                int viewportWidth = parentWidth - parentView.getPaddingLeft() - parentView.getPaddingRight();

                if (maxWidth < viewportWidth) {
                    // Distribute extra width to each tab to expand.
                    int remainWidth = viewportWidth - maxWidth;
                    // Spare width is split evenly, and the remainder goes one pixel each to the
                    // first tabs: 10 spare pixels over 3 tabs gives 4, 3, 3.
                    int width = remainWidth / count;
                    int surplus = remainWidth % count;

                    for (int i = 0; i < count; i++) {
                        View child = getChildAt(i);
                        int childWidth = child.getMeasuredWidth() + width;
                        if (i < surplus) {
                            childWidth++;
                        }
                        int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
                        // Every tab is measured again at the tallest tab's height.
                        int childHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
                        child.measure(childWidthSpec, childHeightSpec);
                    }
                    // The strip now fills the viewport exactly. When the tabs were already wider,
                    // their summed width is kept instead.
                    maxWidth = viewportWidth;
                }
                setMeasuredDimension(maxWidth, maxHeight);
            }
        }
    }

    /**
     * Set up whether you can highlight the current tab
     *
     * @param stripEnabled whether the tab is highlighted
     */
    public void setStripEnabled(final boolean stripEnabled) {
        invalidate();
    }

    /**
     * Clear all tabs
     */
    @Override
    public final void removeAllViews() {
        super.removeAllViews();
        // -1 means no tab is selected; setCurrentTab relies on it to skip deselecting.
        selectedTab = -1;
    }

    /**
     * Select the designated tab
     *
     * @param index The tab index
     */
    public void setCurrentTab(final int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && KeyboardAccessibilityUtils.isAccessibilityActive(getContext())) {
            View view = getChildTabViewAt(index);
            CharSequence text = null;
            CharSequence contentDescription = null;
            if (view != null) {
                contentDescription = view.getContentDescription();
                view.setContentDescription(null);
                if (view instanceof TextView) {
                    text = ((TextView)view).getText();
                    ((TextView)view).setText(null);
                }
            }
            if (view != null) {
                view.setContentDescription(contentDescription);
                if (view instanceof TextView) {
                    ((TextView)view).setText(text);
                }
            }
        }
        // Out-of-range indices and the already selected index are ignored, so repeated calls leave
        // the state unchanged.
        if (index < 0 || index >= getTabCount() || index == selectedTab) {
            return;
        }
        if (selectedTab != -1) {
            getChildTabViewAt(selectedTab).setSelected(false);
        }

        selectedTab = index;
        getChildTabViewAt(selectedTab).setSelected(true);
    }

    /**
     * Record the listener when the tab is clicked
     *
     * @param listener the listener when the tab is clicked
     */
    public void setTabSelectionListener(final TabSelectionListener listener) {
        this.tabSelectionListener = listener;
    }

    /**
     * Click listener that selects the tab at its index.
     */
    @ImeMethodTag
    public class TabClickListener implements OnClickListener {
        private final int mTabIndex;

        private TabClickListener(int tabIndex) {
            mTabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            // The listener set by setTabSelectionListener must be a TabSelectionHandler whose
            // target is the host, or this cast throws.
            SymbolCandidatesCategoryListTabHost host =
                    ((TabSelectionHandler) tabSelectionListener).target;
            host.setCurrentTab(mTabIndex);
            // After the tab is selected, focus moves forward into the host's content view.
            host.contentView.requestFocus(View.FOCUS_FORWARD);
        }
    }
}
