/*
 * Extends ViewPager only with two public fields that hold the last scroll state: a page position
 * and a pixel offset past it. Nothing here writes or reads them, so the code that scrolls the
 * pager must keep them current and restore the pager from them.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the keyboard's setting menu: one page of items each. It keeps where its pages were
 * scrolled to last.
 */
public class SettingPanelViewPager extends ViewPager {
    /** The position of the page shown at the left edge at the last scroll. */
    public int scrollPosition;

    /** How far in pixels the pages were scrolled past {@link #scrollPosition} at the last scroll. */
    public int scrollOffsetPixels;

    /** A pager made in code. */
    public SettingPanelViewPager(Context context) {
        super(context);
    }

    /** A pager inflated from a layout. */
    public SettingPanelViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
