/*
 * Keeps the keyboard's clipboard history in step with the system clipboard. On each primary clip
 * change it reads the first item's text and moves or adds it at the end of the adapter's list,
 * making room past ten entries by dropping an unpinned one. It then stores the list as a JSON
 * array in shared preferences, saves the pinned indexes and refreshes the view. The adapter's
 * items list and pinned index set are changed in place, and KeyboardManager.lastClipText holds the
 * text last handled so repeats are ignored.
 */
package jp.co.cymera.wnnlab;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;

import preference.PreferenceHelper;

public final class ClipboardChangeListener
        implements ClipboardManager.OnPrimaryClipChangedListener {

    public final KeyboardManager keyboardManager;

    public ClipboardChangeListener(KeyboardManager manager) {
        keyboardManager = manager;
    }

    /**
     * When ClipboardManager content updated.
     */
    @Override
    public final void onPrimaryClipChanged() {
        Context context = keyboardManager.wnnIme;

        ClipData clipData = keyboardManager.clipboardManager.getPrimaryClip();
        if (clipData == null || context == null) {
            return;
        }

        ClipData.Item item = clipData.getItemAt(0);
        if (item == null) {
            return;
        }

        CharSequence charSequence = item.getText();
        if (charSequence == null) {
            return;
        }

        String string = charSequence.toString();
        // The same text reported twice returns here before anything is changed, so a repeated clip
        // does not reorder the history.
        if (keyboardManager.lastClipText.equals(string)) {
            return;
        }

        RecyclerView.Adapter adapter = keyboardManager.clipboardView.getAdapter();
        // With no adapter yet the history is only refreshed; the clip is not recorded and
        // lastClipText stays as it was.
        if (adapter == null) {
            KeyboardManager.refreshClipboard(keyboardManager);
            return;
        }

        if (!(adapter instanceof ClipboardAdapter)) {
            return;
        }

        ClipboardAdapter clipboardAdapter = (ClipboardAdapter) adapter;

        HashSet<Integer> pinnedSet = clipboardAdapter.pinnedIndexes;
        ArrayList<String> clipboardItems = clipboardAdapter.items;

        // lastClipText is updated only once the adapter is known to be a ClipboardAdapter.
        keyboardManager.lastClipText = string;

        int currentIndex = clipboardItems.indexOf(string);
        boolean wasPinned = false;

        // An existing copy is removed so the text moves to the end; its pinned state is remembered
        // and applied again to its new index.
        if (currentIndex != -1) {
            wasPinned = clipboardAdapter.isPinned(currentIndex);
            clipboardAdapter.removeItem(currentIndex);
        }

        // Make room by dropping the oldest unpinned entry
        if (clipboardItems.size() >= 10) {
            // Scanning from index 0 removes at most one entry; if all ten entries are pinned, none
            // is removed.
            for (int i = 0; i < clipboardItems.size(); i++) {
                if (!clipboardAdapter.isPinned(i)) {
                    clipboardAdapter.removeItem(i);
                    break;
                }
            }
        }

        // When every entry is pinned the list stays full and the new text is not added, although
        // lastClipText already holds it. Example: A to J all pinned, copying K leaves A to J.
        if (clipboardItems.size() < 10) {
            clipboardItems.add(string);
            if (wasPinned) {
                // The re-added item is last, so with nine entries left after removal its pinned
                // index is 9.
                pinnedSet.add(clipboardItems.size() - 1);
            }
        }

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(
                    PreferenceHelper.getPreferencesName(context), 0);
            SharedPreferences.Editor prefEditor = pref.edit();

            JSONArray jsonArray = new JSONArray();
            for (String eachOfItems : clipboardItems) {
                jsonArray.put(eachOfItems);
            }

            // An empty list stores null under "clipboard_item" instead of an empty JSON array.
            if (!clipboardItems.isEmpty()) {
                prefEditor.putString("clipboard_item", jsonArray.toString());
            } else {
                prefEditor.putString("clipboard_item", null);
            }

            prefEditor.apply();
        }

        KeyboardManager.savePinnedItems(keyboardManager, pinnedSet);
        clipboardAdapter.notifyDataSetChanged();

        KeyboardManager.refreshClipboard(keyboardManager);
    }
}
