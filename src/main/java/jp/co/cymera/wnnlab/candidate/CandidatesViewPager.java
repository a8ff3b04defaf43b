/*
 * Makes the candidate pane's pager size itself to the height of its content when the parent does
 * not fix that height, so the pane is no taller than its tallest page. Both constructors turn
 * focus off. The code here never reads or writes the two public scroll fields.
 */
package jp.co.cymera.wnnlab.candidate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the candidate pane: one page a candidate list (a symbol category each in symbol
 * mode). It keeps where its pages were scrolled to last.
 */
public class CandidatesViewPager extends ViewPager {
    /** The position of the page shown at the left edge at the last scroll. */
    public int scrollPosition;

    /** How far in pixels the pages were scrolled past {@link #scrollPosition} at the last scroll. */
    public int scrollOffsetPixels;

    /** A pager made in code; like the rest of the pane it takes no focus (the candidates' keys select by index). */
    public CandidatesViewPager(Context context) {
        super(context);
        setFocusable(false);
    }

    /** A pager inflated from a layout; it takes no focus. */
    public CandidatesViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
    }

    /**
     * Unless its height is given exactly, the pager is as high as its highest page (a page's list
     * is one line or the full view), not as high as the space it may take.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When the parent gives an exact height, the pager keeps the size the first measure gave
        // it.
        if (MeasureSpec.EXACTLY == MeasureSpec.getMode(heightMeasureSpec)) {
            return;
        }
        // The first super.onMeasure gave the pager its width, and each page is now measured at
        // exactly that width. Heights are left unbounded so that each page reports its natural
        // height.
        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (View.GONE == child.getVisibility()) {
                continue;
            }
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Measures again with the tallest page's height fixed: pages of 40 and 200 px give a 200
        // px pager, and no visible pages give 0.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
