/*
 * Handles a button press in a dialog shown over the input view, with the branch chosen by the
 * action code given at construction. Action 0 opens the app store details page of one fixed
 * package. Every other code starts the purchase activity of the linked plugin. Both paths launch
 * from the IME and then close the dialog through the view.
 */
package jp.co.cymera.wnnlab;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Dialogのボタン押下アクション
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final IWnnIME ime;
    public final BaseInputView view;

    public DialogActionListener(IWnnIME ime, BaseInputView dv, int action) {
        this.action = action;
        this.ime = ime;
        this.view = dv;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is set because the launch comes from the IME and not from an activity's
                // own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=jp.co.cymera.funkey"));
                ime.startActivity(intent);
                view.closeDialog();
            }
            break;

            default: {
                Intent startIntent = new Intent();

                ExternalContentData contents = ExternalContentData.getInstance();
                // The common settings must be loaded before the purchase activity's class name can
                // be read from them.
                contents.loadSetting(ContentLinkageManager.pluginDataName, "settingfile_common");
                String activityName = contents.getString("class_purchase_activity");
                startIntent.setComponent(new ComponentName(ContentLinkageManager.pluginPackage, activityName));
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.putExtra("request_type", "start");
                ime.startActivity(startIntent);
                
                // Hide this dialog
                view.closeDialog();
            }
            break;
        }
    }
}
