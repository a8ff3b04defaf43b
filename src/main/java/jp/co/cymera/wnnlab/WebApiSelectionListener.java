/*
 * Handles the button of the multi web API selection dialog: it closes the dialog, gathers the
 * labels of the checked items and decides whether to apply them at once. With an earlier non-empty
 * selection, the new set is saved and the connections are updated. With nothing checked, only the
 * cloud flag broadcast runs. A first-time non-empty choice instead saves an empty set and shows an
 * attention dialog whose buttons decide the outcome.
 */
package jp.co.cymera.wnnlab;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.HashSet;
import java.util.Set;

import dialog.AlertDialogBuilder;

/**
 * MultiWebApiの選択ダイアログのボタンをタップ時のアクション
 */
public final class WebApiSelectionListener implements DialogInterface.OnClickListener {
    public final KeyboardManager keyboardManager;
    public final BaseInputView view;
    public final CharSequence[] items;
    /**
     * Parallel to items: checked[i] tells whether items[i] is selected, so it must be at least as
     * long as items.
     */
    public final boolean[] checked;
    /**
     * Selection stored before the dialog opened; null or empty means there was none.
     */
    public final Set selectedSet;
    public final SharedPreferences.Editor editor;
    public final SharedPreferences prefs;
    public final Resources resources;

    public WebApiSelectionListener(KeyboardManager keyboardManager, BaseInputView view, CharSequence[] items, boolean[] checked, Set selectedSet, SharedPreferences.Editor editor, SharedPreferences prefs, Resources resources) {
        this.keyboardManager = keyboardManager;
        this.view = view;
        this.items = items;
        this.checked = checked;
        this.selectedSet = selectedSet;
        this.editor = editor;
        this.prefs = prefs;
        this.resources = resources;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BaseInputView dv = view;
        dv.closeDialog();

        HashSet<String> set = new HashSet<String>();
        int i = 0;
        while (i < items.length) {
            if (checked[i]) {
                set.add(items[i].toString());
            }
            i++;
        }

        boolean val = false;
        // Example: prior {A} with {B} checked saves {B}; prior empty with nothing checked saves
        // nothing and only broadcasts; prior empty with {B} checked takes the else branch.
        if ((selectedSet != null && !selectedSet.isEmpty())
            || set.isEmpty()) {
            //以前の設定があった場合、または接続先を一つも選択していない場合は、エラーなく選択が完了したとみなして進む
            if (selectedSet != null && !selectedSet.isEmpty()) {
                editor.putStringSet("opt_multiwebapi", set);
                editor.commit();
                boolean value = resources.getBoolean(
                        R.bool.webapi_auto_connect_value);
                val = prefs.getBoolean("opt_multiwebapi_auto_connect", value);
                
                KeyboardManager.updateWebApiConnections(keyboardManager, set, val);
            }

            // Send contents cloud enable flag
            ContentLinkageManager contentsManager = ContentLinkageManager.getInstance();
            contentsManager.sendBooleanBroadcast(ContentLinkageManager.isCloudWnnEnabled(),
                "jp.co.cymera.wnnext.hackadoll.CLOUD_ENABLE_EVENT", "contents_cloud_enable");
        } else {
            //以前の設定がないかつ接続先を一つでも選択した場合
            editor.putStringSet("opt_multiwebapi", new HashSet<String>());
            editor.commit();
            AlertDialogBuilder builderHint = dv.createDialogBuilder();
            builderHint.setTitle(R.string.ti_preference_attention_dialog_title_txt);
            builderHint.params.iconId = android.R.drawable.ic_dialog_alert;
            builderHint.setMessage(R.string.ti_preference_webapi_dialog_message_txt);
            builderHint.setPositiveButton(R.string.ti_dialog_button_ok_txt,
                  new ClickActionListener(this, set, 3));
            builderHint.setNegativeButton(R.string.ti_dialog_button_cancel_txt,
                  new DialogClickHandler(2, this));
            dv.showDialog(builderHint);
        }
    }
}
