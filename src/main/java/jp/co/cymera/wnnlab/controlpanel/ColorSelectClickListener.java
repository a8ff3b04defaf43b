package jp.co.cymera.wnnlab.controlpanel;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.ArrayList;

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
            // selectedIndex must be a valid index into colors, or get throws.
            KeyboardSelectColor self = picker;
            ArrayList<Integer> _color = self.colors;
            self.setPreviewColor(_color.get(self.selectedIndex));
            SharedPreferences pref = PreferenceHelper.getSharedPreferences(self.context);
            SharedPreferences.Editor editor = pref.edit();
            IWnnIME _ime = IWnnIME.instance;
            // Skin flag, skin name and color are written in one commit, so they change together.
            editor.putBoolean("user_sets_keyboard_skin", true);
            editor.putString("keyboard_skin_add", "jp.co.cymera.wnnlab.KeyboardImageColorFrame");
            editor.putInt("select_keyboard_color", _color.get(self.selectedIndex));
            editor.commit();
            // The IME is notified only when it is running; the saved color does not depend on it.
            if (null != _ime) {
                KeyEventSender.sendEvent(-268435427, _ime);
            }
            KeyboardSelectColor self2 = picker;
            // Recording savedIndex makes this color the one a later revert returns to.
            self2.savedIndex = self2.selectedIndex;
        } else {
            KeyboardSelectColor self = picker;
            // Revert restores the last applied index and repaints the preview and the grid.
            self.selectedIndex = self.savedIndex;
            ArrayList<Integer> _color = self.colors;
            self.setPreviewColor(_color.get(self.selectedIndex));
            KeyboardColorAdapter adapter = ((KeyboardColorAdapter) self.colorGrid.getAdapter());
            adapter.selectedPosition = self.selectedIndex;
            // Cleared so that getView keeps the restored position instead of re-matching the
            // stored preference color.
            adapter.initialSelect = false;
            adapter.notifyDataSetChanged();
        }
    }
}
