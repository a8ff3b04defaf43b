package jp.co.cymera.wnnlab.candidate;

import android.content.Context;
import android.util.AttributeSet;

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

    /** A pager made in code. */
    public CandidatesViewPager(Context context) {
        super(context);
    }

    /** A pager inflated from a layout. */
    public CandidatesViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
