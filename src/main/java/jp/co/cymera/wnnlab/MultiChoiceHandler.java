/*
 * Handles check-box taps in multi-choice dialogs. Action 0 keeps a boolean array in step with the
 * dialog and caps the number of selections. Action 1 passes the tap to a MultiChoicePreference.
 */
package jp.co.cymera.wnnlab;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import jp.co.cymera.wnnlab.controlpanel.MultiChoicePreference;

public final class MultiChoiceHandler implements DialogInterface.OnMultiChoiceClickListener {
    public final int action;
    public final Object target;

    public MultiChoiceHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        switch (action) {
            case 0: {
                boolean[] isSelected = (boolean[]) this.target;
                int cnt = 0;
                for (int i = 0; i < isSelected.length; i++) {
                    if (isSelected[i]) {
                        cnt++;
                    }
                }
                // The count is taken before this tap is recorded, so with six items already
                // checked, checking a seventh is undone in both the list view and the array, and a
                // toast is shown; unchecking is always accepted.
                if ((cnt > 5) && isChecked) {
                    ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                    isSelected[which] = false;
                    WnnUtility.showToast(R.string.ti_preference_max_selected_error_txt, Toast.LENGTH_SHORT);
                } else {
                    isSelected[which] = isChecked;
                }
            } break;

            case 1:
                ((MultiChoicePreference) this.target).onItemChecked(dialog, which, isChecked);
                break;
        }
    }
}
