/*
 * Routes touches on theme list items to the gesture detector of the fragment reached through
 * adapter.host. It records the touched view on the fragment before passing the event on, so the
 * detector's callbacks can tell which item the gesture hit. The kind field is stored but not read
 * here.
 */
package jp.co.cymera.wnnlab;

import android.view.MotionEvent;
import android.view.View;

import jp.co.cymera.wnnlab.controlpanel.theme.KeyboardThemeListAdapter;
import jp.co.cymera.wnnlab.controlpanel.theme.KeyboardThemeListFragment;

/**
 * Touch listener of the items of the keyboard theme list. It remembers the touched item and hands
 * the event to the list fragment's gesture detector (single tap selects, double tap edits).
 */
public final class ThemeAdapterItemListener implements View.OnTouchListener {

    /** Kind given by the caller (2: theme list item). */
    public final int kind;
    /** Adapter of the theme list. */
    public final KeyboardThemeListAdapter adapter;

    /**
     * @param kind kind given by the caller (2: theme list item)
     * @param adapter adapter of the theme list
     */
    public ThemeAdapterItemListener(int kind, KeyboardThemeListAdapter adapter) {
        this.kind = kind;
        this.adapter = adapter;
    }

    /** Stores the touched item in the fragment and passes the event to its gesture detector. */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Before the adapter has a host, or before the fragment has built its detector, the touch
        // is declined and the view handles it as usual.
        if (adapter.host == null) {
            return false;
        }
        KeyboardThemeListFragment fragment = adapter.host.fragment;
        if (fragment == null || fragment.gestureDetector == null) {
            return false;
        }
        // Stored before the event is passed on, so any callback fired for this event already sees
        // this gesture's item.
        fragment.tappedView = view;
        fragment.gestureDetector.onTouchEvent(event);
        // The whole gesture stays here, so the item's own click never repeats a tap.
        return true;
    }
}
