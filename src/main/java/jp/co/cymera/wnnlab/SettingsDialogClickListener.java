/*
 * Dialog button listener whose actionId picks what a click does. 0 opens a store details page from
 * the IME service, 6 and 9 restore the default key vibration time, and every other value returns
 * without any action. The which argument doesn't affect the result.
 */
package jp.co.cymera.wnnlab;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.co.cymera.wnnlab.controlpanel.KeyVibrateSettingCommon;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int actionId;

    public SettingsDialogClickListener(int i) {
        this.actionId = i;
    }

    private final void emptyDialogActionA(DialogInterface dialogInterface, int i) {
    }

    private final void emptyDialogActionB(DialogInterface dialogInterface, int i) {
    }

    private final void emptyDialogActionC(DialogInterface dialogInterface, int i) {
    }

    private final void emptyDialogActionD(DialogInterface dialogInterface, int i) {
    }

    private final void emptyDialogActionE(DialogInterface dialogInterface, int i) {
    }

    private final void emptyDialogActionF(DialogInterface dialogInterface, int i) {
    }

    private final void emptyDialogActionG(DialogInterface dialogInterface, int i) {
    }

    private final void emptyDialogActionH(DialogInterface dialogInterface, int i) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(final DialogInterface dialogInterface, int i) {
        switch (this.actionId) {
            case 0: {
                // IWnnIME.instance must be set for this case, because the intent is started from
                // that service without a null check.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity
                // is started from the IME service rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=jp.co.cymera.wnnext.hackadoll"));
                IWnnIME.instance.startActivity(intent);
                return;
            }
            // Ids 1 to 5 only break out of the switch, which ends the method just as a return
            // would.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                break;
            case 6: {
                KeyVibrateSettingCommon keyVibrateSettingCommon = KeyVibrateSettingCommon.getInstance();
                // Saving the default time puts the key vibration setting back to its default.
                // Cases 6 and 9 do the same work and differ only in ending by break or by falling
                // through to the return.
                int defaultVibrateTime = keyVibrateSettingCommon.getDefaultVibrateTime();
                keyVibrateSettingCommon.saveVibrateTime(defaultVibrateTime);
                break;
            }
            case 9: {
                KeyVibrateSettingCommon keyVibrateSettingCommon = KeyVibrateSettingCommon.getInstance();
                int defaultVibrateTime = keyVibrateSettingCommon.getDefaultVibrateTime();
                keyVibrateSettingCommon.saveVibrateTime(defaultVibrateTime);
            }
            // falls through
            case 7:
            case 8:
                return;
            default:
                return;
        }
    }
}
