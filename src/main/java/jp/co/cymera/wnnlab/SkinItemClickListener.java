/*
 * Handles a tap in one of two list dialogs, chosen by which constructor built the listener: a skin
 * list (mode 0) and a mushroom list (mode 1). Several fields are typed Object because each mode
 * stores a different kind of value in them, and onItemClick casts them back according to the mode.
 * In the skin list, a skin the user has is loaded, saved as the chosen data name, applied by
 * reloading the keyboard and added to the stored tag list. In the mushroom list, choosing "use"
 * opens a confirmation dialog, while choosing "not use" is saved at once and updates the setting
 * panel.
 */
package jp.co.cymera.wnnlab;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogParams;

/**
 * The listener for item clicks in the skin list (mode 0) and the mushroom list (mode 1).
 *
 */
public final class SkinItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    /**
     * Holds a ContentLinkageManager in mode 0 and a KeyboardManager in mode 1.
     */
    public final Object owner;
    /**
     * Holds an ArrayList of "hdName,userName" entries in mode 0 and a String array of labels in
     * mode 1.
     */
    public final Object items;
    public final BaseInputView inputView;
    /**
     * In mode 0, the text searched for the chosen user name to decide whether the skin is
     * available. In mode 1, the value compared with the tapped label, so tapping it again asks for
     * no confirmation.
     */
    public final String tags;
    /**
     * Holds the default String for the tag list preference in mode 0 and the Resources used for
     * label lookups in mode 1.
     */
    public final Object defaultTags;
    /**
     * Holds the IWnnIME to reload in mode 0 and the preference editor in mode 1.
     */
    public final Object target;
    public final SharedPreferences prefs;

    public SkinItemClickListener(KeyboardManager owner, BaseInputView inputView, String[] items, String tag,
            Resources res, SharedPreferences.Editor editor, SharedPreferences prefs) {
        this.mode = 1;
        this.owner = owner;
        this.inputView = inputView;
        this.items = items;
        this.tags = tag;
        this.defaultTags = res;
        this.target = editor;
        this.prefs = prefs;
    }

    public SkinItemClickListener(ContentLinkageManager owner, ArrayList<String> items, BaseInputView inputView,
            String tag, IWnnIME target, SharedPreferences prefs, String defaultTags) {
        this.mode = 0;
        this.owner = owner;
        this.items = items;
        this.inputView = inputView;
        this.tags = tag;
        this.target = target;
        this.prefs = prefs;
        this.defaultTags = defaultTags;
    }

    /**
     * @see
     *      android.widget.AdapterView.OnItemClickListener#onItemClick(android
     *      .widget.AdapterView, android.view.View, int, long)
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        switch (this.mode) {
        case 0:
            ArrayList<String> itemList =
                (ArrayList<String>)this.items;

            // A position at or past the list size, for example 3 in a three-item list, only closes
            // the dialog.
            if (position >= itemList.size()) {
                this.inputView.closeDialog();
                return;
            }
            else {
                String item = itemList.get(position);
                // Each entry needs at least two comma-separated fields: "a,b" gives the data name
                // "a" and the user name "b".
                String dataNameHd = item.split(",")[0];
                String dataNameUser = item.split(",")[1];

                // The selected skin is not available yet: guide the user instead
                if (!this.tags.contains(dataNameUser)) {
                    // Which guide dialog appears depends on ContentLinkageManager's check of that
                    // package against 2200. The list dialog stays open in both cases.
                    if (ContentLinkageManager.isPackageMissingOrOld(
                            "jp.co.cymera.wnnext.hackadoll",
                            2200)) {
                        ContentLinkageManager.showCourseStartDialog();
                    }
                    else {
                        ContentLinkageManager.showPurchasedGuideDialog();
                    }
                    return;
                }

                // The skin is loaded and its name stored before the keyboard reload, so the reload
                // sees the new skin.
                this.inputView.closeDialog();

                KeyboardSkinData.getInstance().loadSkin(ContentLinkageManager.pluginDataName,
                                                   dataNameHd);

                IWnnIME wnn = IWnnIME.instance;
                // With no running instance, the data name is not saved, but the reload below still
                // happens.
                if (wnn != null) {
                    SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(wnn).edit();

                    if (editor != null) {
                        editor.putString(ContentLinkageManager.prefixedKey("hd_data_name"),
                                         dataNameHd);
                        editor.commit();
                    }
                }
                ((IWnnIME)this.target).reloadKeyboard();

                String prefKey =
                    ContentLinkageManager.prefixedKey("selected_skin_tag_list");
                // The tag list is comma-terminated: "a," with the user name "b" becomes "a,b,". A
                // name the list already contains is not added again.
                String prefValue = this.prefs.getString(prefKey, (String)this.defaultTags);
                if (prefValue != null && !prefValue.contains(dataNameUser)) {
                    SharedPreferences.Editor editor = this.prefs.edit();
                    editor.putString(prefKey, prefValue + dataNameUser + ",");
                    editor.commit();
                }
            }
            break;
        default:
            this.inputView.closeDialog();
            String[] itemsList = (String[])this.items;
            final String val = itemsList[position];
            // A "use" label that differs from the current value opens a confirmation, and its OK
            // button hands the label to ClickActionListener with 2. Otherwise a "not use" label is
            // stored in opt_mushroom and committed at once, and the panel gets 0 for the plugin
            // item and 2 for the entire-text-send item. Any other label only closes the list
            // dialog.
            if (!val.equals(this.tags)
                    && val.equals(((Resources)this.defaultTags).getString(R.string.mushroom_list_item_use))) {
                AlertDialogBuilder builder = this.inputView.createDialogBuilder();
                AlertDialogParams p = builder.params;
                builder.setTitle(R.string.ti_preference_attention_dialog_title_txt);
                p.iconId = android.R.drawable.ic_dialog_alert;
                builder.setMessage(R.string.ti_preference_mushroom_dialog_message_txt);
                builder.setPositiveButton(R.string.ti_dialog_button_ok_txt,
                           new ClickActionListener(this, val, 2));
                builder.setNegativeButton(R.string.ti_dialog_button_cancel_txt,
                           null);
                // Cancel has no click listener and only dismisses the dialog. Cancelling, for
                // example with the back key, runs MushroomCancelListener, which sets the plugin
                // item back to 0.
                p.onCancelListener = new MushroomCancelListener(this);
                this.inputView.showDialog(builder);
            }
            else if (val.equals(((Resources)this.defaultTags).getString(R.string.mushroom_list_item_notuse))) {
                ((SharedPreferences.Editor)this.target).putString("opt_mushroom", val);
                ((SharedPreferences.Editor)this.target).commit();
                ((KeyboardManager)this.owner).updateSettingPanelItem(R.string.ti_setting_panel_item_name_plugin, 0);
                ((KeyboardManager)this.owner).updateSettingPanelItem(R.string.ti_setting_panel_item_name_plugin_entire_text_send, 2);
            }
            break;
        }
    }

    /**
     * Cancel of the mushroom confirmation: the setting stays as it was (not in use), and the
     * setting panel shows the plugin item as not in use.
     */
    public static final class MushroomCancelListener implements DialogInterface.OnCancelListener {
        /** The mushroom list listener (mode 1) whose confirmation was cancelled */
        public final SkinItemClickListener listener;

        /** @param listener the mushroom list listener (mode 1) whose confirmation was cancelled */
        public MushroomCancelListener(SkinItemClickListener listener) {
            this.listener = listener;
        }

        /** {@inheritDoc} */
        @Override
        public void onCancel(DialogInterface dialog) {
            ((KeyboardManager) listener.owner).updateSettingPanelItem(R.string.ti_setting_panel_item_name_plugin, 0);
        }
    }
}
