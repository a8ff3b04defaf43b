/*
 * Handles a confirmation dialog's button press by closing the dialog, committing one boolean
 * preference and refreshing the matching setting panel item. The mode fixed at construction
 * decides which preference is written and with what value, so one class serves several dialogs.
 * The caller supplies the editor, and this listener commits it on each click.
 */
package jp.co.cymera.wnnlab;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Dialog button listener that saves a plugin setting and updates the setting panel.
 * 
 *
 */
public final class PreferenceToggleListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final KeyboardManager manager;
    public final BaseInputView view;
    public final SharedPreferences.Editor editor;

    public PreferenceToggleListener(KeyboardManager km, BaseInputView view,
            SharedPreferences.Editor editor, int id) {
        this.mode = id;
        this.manager = km;
        this.view = view;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Mode 0 turns entire-text sending on and mode 1 turns it off. Every other mode turns on
        // automatic web API connection and also sets the manager's flag.
        switch (this.mode) {
        case 0:
            this.view.closeDialog();
            this.editor.putBoolean("opt_wnnconnector_all_gettext", true);
            // commit writes synchronously, so the stored value is in place before the panel item
            // is refreshed.
            this.editor.commit();
            // The item gets 1 here, matching the stored true; mode 1 passes 0 alongside false.
            this.manager.updateSettingPanelItem(R.string.ti_setting_panel_item_name_plugin_entire_text_send, 1);
            break;
        case 1:
            this.view.closeDialog();
            this.editor.putBoolean("opt_wnnconnector_all_gettext", false);
            this.editor.commit();
            this.manager.updateSettingPanelItem(R.string.ti_setting_panel_item_name_plugin_entire_text_send, 0);
            break;
        default:
            this.view.closeDialog();
            this.editor.putBoolean("opt_multiwebapi_auto_connect", true);
            this.editor.commit();
            this.manager.webApiAutoConnect = true;
            this.manager.updateSettingPanelItem(R.string.ti_setting_panel_item_name_auto_cloud_henkan, 1);
            break;
        }
    }
}
