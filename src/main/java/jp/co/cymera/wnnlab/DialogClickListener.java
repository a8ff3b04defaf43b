/*
 * Handles a button press in a dialog opened from the keyboard's touch listener, choosing its
 * action by the variation fixed at construction. When turning easy input mode off it first stores
 * the preference. Then, only if the IME is present, it sends a key event, clears option state 1,
 * switches to input mode 0 and updates the easy input mode item of the setting panel.
 */
package jp.co.cymera.wnnlab;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import events.KeyEventSender;
import preference.PreferenceHelper;

/**
 * variation 0 turns easy input mode off; any other value opens the settings screen. The pressed
 * button `which` is not used.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final KeyboardTouchListener owner;
    public final int variation;

    public DialogClickListener(KeyboardTouchListener listener, int option) {
        variation = option;
        owner = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (variation) {
            default:
                owner.keyboardManager.wnnIme.openSettings();
                return;
            case 0:
                SharedPreferences prefs = PreferenceHelper.getSharedPreferences(owner.keyboardManager.wnnIme);
                SharedPreferences.Editor editor = prefs.edit();

                editor.putBoolean("opt_easy_input_mode_key", false);
                // commit writes synchronously, so the stored value is in place before the input
                // mode is changed below.
                editor.commit();

                IWnnIME mIme = owner.keyboardManager.wnnIme;
                // Without an IME the preference is still saved but the keyboard itself is not
                // updated.
                if (mIme != null) {
                    KeyEventSender.sendEvent(-268435427, mIme);
                    owner.keyboardManager.setOptionState(1, false);
                    owner.keyboardManager.changeInputMode(0);

                    owner.keyboardManager.updateSettingPanelItem(R.string.ti_setting_panel_item_name_easy_input_mode, 0);
                }
                break;
        }
    }
}
