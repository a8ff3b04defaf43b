/*
 * Hosts a row of tab indicators and a frame for the selected tab's content, working like the
 * platform tab host but driven by strategy objects. setup() must run first so that addTab can put
 * indicators into the strip; each tab's strategies make its indicator once and hand out its
 * content view when the tab is selected. The tab state lives in tabSpecs and currentTab, and their
 * positions must match the strip's children, because selection marks indicators by child index.
 * Switching tabs closes the old content, attaches the new one if needed, then notifies the
 * listener.
 */
package jp.co.cymera.wnnlab.candidate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The host of the symbol list's category tabs, in the manner of android.widget.TabHost: a strip
 * of tab indicators (the child android.R.id.tabs) and the content of the selected tab (the child
 * android.R.id.tabcontent). Selecting a tab hides the content of the former one, shows its own
 * and tells the {@link OnTabChangedListener}.
 */
public class SymbolCandidatesCategoryListTabHost extends jp.co.cymera.wnnlab.WnnFrameLayout {
    /** Makes the indicator view of a tab (its view in the tab strip). */
    public interface IndicatorStrategy {
        /** The indicator view of the tab. */
        View createIndicatorView();
    }

    /** Gives the content view of a tab and hides it when the tab is left. */
    public interface ContentStrategy {
        /** The content view of the tab, shown. */
        View getContentView();

        /** The tab was left: its content is hidden. */
        void tabClosed();
    }

    /** Makes the content view of a tab from its tag. */
    public interface TabContentFactory {
        /** The content view of the tab with this tag. */
        View createTabContent(String tag);
    }

    /** One tab: its tag, its indicator and its content. */
    public static final class TabSpec {
        /** The tab's tag (told to the listener when the tab is selected). */
        public final String tag;
        /** Makes the tab's indicator. */
        public final IndicatorStrategy indicatorStrategy;
        /** Gives the tab's content. */
        public final ContentStrategy contentStrategy;

        /** A tab with a tag, an indicator and a content. */
        public TabSpec(String tag, IndicatorStrategy indicatorStrategy, ContentStrategy contentStrategy) {
            this.tag = tag;
            this.indicatorStrategy = indicatorStrategy;
            this.contentStrategy = contentStrategy;
        }
    }

    /** The tab strip (android.R.id.tabs), or null before {@link #setup()}. */
    public ViewGroup tabWidget;

    /** The frame of the tab contents (android.R.id.tabcontent), or null before {@link #setup()}. */
    public FrameLayout tabContent;

    /** The tabs, in order. */
    public final ArrayList<TabSpec> tabSpecs = new ArrayList<>();

    /** The index of the selected tab, or -1. */
    public int currentTab = -1;

    /** The content view of the selected tab, or null. */
    public View contentView;

    /** Told the tag of each newly selected tab, or null. */
    public OnTabChangedListener onTabChangedListener;

    /** A host without tabs. */
    public SymbolCandidatesCategoryListTabHost(Context context) {
        super(context, null);
    }

    /** A host without tabs, inflated from a layout. */
    public SymbolCandidatesCategoryListTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Finds the tab strip and the content frame among the children; call before adding tabs. */
    public void setup() {
        // The casts fail if these ids are not a ViewGroup and a FrameLayout. If no child has the
        // id, the field stays null, and the methods below then skip the strip or the frame.
        tabWidget = (ViewGroup) findViewById(android.R.id.tabs);
        tabContent = (FrameLayout) findViewById(android.R.id.tabcontent);
    }

    /** Adds a tab: its indicator goes into the strip; the first tab added is selected. */
    public void addTab(TabSpec tabSpec) {
        // The indicator is made even when there is no strip, so its strategy runs once for every
        // added tab either way.
        View indicator = tabSpec.indicatorStrategy.createIndicatorView();
        if (null != tabWidget) {
            tabWidget.addView(indicator);
        }
        tabSpecs.add(tabSpec);
        // Only the first tab added to an empty host selects itself; later tabs leave the selection
        // as it is.
        if (-1 == currentTab) {
            setCurrentTab(0);
        }
    }

    /** Removes all tabs and their contents. */
    public void clearAllTabs() {
        if (null != tabWidget) {
            tabWidget.removeAllViews();
        }
        if (null != tabContent) {
            tabContent.removeAllViews();
        }
        tabSpecs.clear();
        // Resetting to -1 lets the next addTab select index 0 again. No tabClosed or listener call
        // is made here.
        currentTab = -1;
        contentView = null;
    }

    /** The number of tabs. */
    public int getTabCount() {
        return tabSpecs.size();
    }

    /** The index of the selected tab, or -1. */
    public int getCurrentTab() {
        return currentTab;
    }

    /** The tag of the selected tab, or null. */
    public String getCurrentTabTag() {
        // The bounds check makes a cleared host return null instead of throwing.
        return (0 <= currentTab && currentTab < tabSpecs.size()) ? tabSpecs.get(currentTab).tag : null;
    }

    /**
     * Selects the tab at an index: the former tab's content is hidden, this one's shown and its
     * indicator marked selected, and the listener is told. Bad indices and the selected one are ignored.
     */
    public void setCurrentTab(int index) {
        // Selecting the current tab again does nothing, so the listener is not told twice.
        if (index < 0 || index >= tabSpecs.size() || index == currentTab) {
            return;
        }
        if (-1 != currentTab) {
            // The old tab is closed before currentTab changes. On the very first selection there
            // is no old tab to close.
            tabSpecs.get(currentTab).contentStrategy.tabClosed();
        }
        currentTab = index;
        TabSpec spec = tabSpecs.get(index);
        if (null != tabWidget) {
            for (int i = 0; i < tabWidget.getChildCount(); i++) {
                // Strip child i is taken as tab i, which holds as long as indicators are added
                // only through addTab after setup.
                tabWidget.getChildAt(i).setSelected(i == index);
            }
        }
        contentView = spec.contentStrategy.getContentView();
        // A content view still attached from an earlier selection is not added again, because a
        // view that has a parent cannot be added to another one.
        if (null != tabContent && null == contentView.getParent()) {
            tabContent.addView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (null != onTabChangedListener) {
            // The listener is told last, so a listener that reads getCurrentTab already sees the
            // new index.
            onTabChangedListener.onTabChanged(spec.tag);
        }
    }

    /** Sets the listener told the tag of each newly selected tab. */
    public void setOnTabChangedListener(OnTabChangedListener listener) {
        onTabChangedListener = listener;
    }
}
