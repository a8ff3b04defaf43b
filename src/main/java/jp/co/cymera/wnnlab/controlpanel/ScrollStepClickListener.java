/*
 * Pages the list of UserDictionaryToolsListImage by moving its scrollOffset 50 entries and
 * redrawing it with updateList(false).
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.view.View;

/** Click listener that moves the list offset of UserDictionaryToolsListImage by 50 entries.
 *  mode 0 = back, other = forward. */
public final class ScrollStepClickListener implements View.OnClickListener {
    public final int mode;
    public final UserDictionaryToolsListImage list;

    public ScrollStepClickListener(UserDictionaryToolsListImage list, int mode) {
        this.mode = mode;
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        if (mode == 0) {
            int offset = list.scrollOffset - 50;
            // Going back from offset 30 would give -20, so nothing changes; from offset 100 the
            // offset becomes 50.
            if (offset >= 0) {
                list.scrollOffset = offset;
                list.updateList(false);
            }
        } else {
            int offset = list.scrollOffset + 50;
            // With 120 items, forward from 100 gives 150, which is not below 120, so the click is
            // ignored.
            if (offset < list.items.size()) {
                list.scrollOffset = offset;
                list.updateList(false);
            }
        }
    }
}
