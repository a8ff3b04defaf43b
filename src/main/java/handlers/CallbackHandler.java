/*
 * Restores the settings list's scroll position on a chosen looper. A MSG_SCROLL_TO_POSITION
 * message carries the item index in arg1 and the pixel offset from the list's start edge in arg2.
 * handleMessage fetches the fragment's list only when the message runs and applies both values
 * through its LinearLayoutManager. Other message codes, a missing list or another kind of layout
 * manager leave everything unchanged.
 */
package handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.cymera.wnnlab.controlpanel.theme.KeyboardThemeCustomColorPickerFragment;

/**
 * Handler of the colour picker settings list: restores the list scroll position once the picker
 * has closed.
 */
public final class CallbackHandler extends Handler {

    /** Message: scroll the list to the item arg1 with the offset arg2. */
    public static final int MSG_SCROLL_TO_POSITION = 1;

    /** The settings list whose scroll position is restored. */
    public final KeyboardThemeCustomColorPickerFragment fragment;

    /** Kind of list served; 4 is the colour picker settings list. */
    public final int kind;

    /** Creates the handler on the given looper for the fragment's list of the given kind. */
    public CallbackHandler(KeyboardThemeCustomColorPickerFragment fragment, Looper looper, int kind) {
        // Passing the looper makes the scroll happen on that looper's thread, the one that owns
        // the list view.
        super(looper);
        this.fragment = fragment;
        this.kind = kind;
    }

    /** Scrolls the list to the item and offset of a MSG_SCROLL_TO_POSITION message. */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_SCROLL_TO_POSITION) {
            return;
        }
        // The list is looked up when the message runs, not when it was sent, so it is whatever
        // list the fragment holds at that moment.
        RecyclerView list = fragment.getListView();
        // The list is null when the fragment has no view. Only LinearLayoutManager offers
        // scrollToPositionWithOffset, so other managers are skipped.
        if (list != null && list.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(msg.arg1, msg.arg2);
        }
    }
}
