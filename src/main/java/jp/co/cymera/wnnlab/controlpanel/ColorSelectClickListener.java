/*
 * Handles a button of the keyboard color dialog by reading and writing the selection state held on
 * the KeyboardSelectColor picker. Mode 0 previews the color at selectedIndex, stores it in shared
 * preferences, sends a key event to the running IME and makes that index the new savedIndex. Any
 * other mode restores selectedIndex from savedIndex and redraws the color grid's adapter so its
 * frame follows.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import events.KeyEventSender;
import jp.co.cymera.wnnlab.IWnnIME;
import preference.PreferenceHelper;

/** Dialog click listener for KeyboardSelectColor; mode 0 = apply the selected color,
 *  other = revert to the saved color. */
public final class ColorSelectClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final KeyboardSelectColor picker;

    public ColorSelectClickListener(KeyboardSelectColor picker, int mode) {
        this.mode = mode;
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mode == 0) {
            picker.setPreviewColor(picker.colors.get(picker.selectedIndex));
            SharedPreferences pref = PreferenceHelper.getSharedPreferences(picker.context);
            SharedPreferences.Editor editor = pref.edit();
            IWnnIME ime = IWnnIME.instance;
            editor.putBoolean("user_sets_keyboard_skin", true);
            editor.putString("keyboard_skin_add", "jp.co.cymera.wnnlab.KeyboardImageColorFrame");
            editor.putInt("select_keyboard_color", picker.colors.get(picker.selectedIndex));
            editor.commit();
            if (null != ime) {
                KeyEventSender.sendEvent(-268435427, ime);
            }
            // Updated only after the commit, so a later revert in the other mode returns to the
            // color just applied here.
            picker.savedIndex = picker.selectedIndex;
        } else {
            picker.selectedIndex = picker.savedIndex;
            picker.setPreviewColor(picker.colors.get(picker.selectedIndex));
            KeyboardColorAdapter adapter = (KeyboardColorAdapter) picker.colorGrid.getAdapter();
            adapter.selectedPosition = picker.selectedIndex;
            // Clearing initialSelect stops the adapter from picking its frame from the stored
            // preference, so the restored selectedPosition is the one drawn.
            adapter.initialSelect = false;
            adapter.notifyDataSetChanged();
        }
    }
}
