/*
 * Dialog button listener that closes the input view's current dialog. Every actionId, including
 * ones not listed, ends in closeDialog, so neither the id nor the button pressed changes the
 * result.
 */
package jp.co.cymera.wnnlab;

import android.content.DialogInterface;

public final class InputViewClickListener implements DialogInterface.OnClickListener {
    public final int actionId;
    public final BaseInputView inputView;

    public InputViewClickListener(BaseInputView baseInputView, int actionId) {
        this.actionId = actionId;
        this.inputView = baseInputView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is not read.
        switch (this.actionId) {
            case 0:
                this.inputView.closeDialog();
                return;
            case 1:
                this.inputView.closeDialog();
                return;
            case 2:
                this.inputView.closeDialog();
                return;
            case 3:
                this.inputView.closeDialog();
                return;
            case 4:
                this.inputView.closeDialog();
                return;
            default:
                this.inputView.closeDialog();
                return;
        }
    }
}
