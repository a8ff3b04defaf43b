/*
 * Keeps the dialog's entryButton enabled only when its text fields hold enough input, rechecking
 * both fields on every text change rather than only the changed one. Mode 0 requires readingEdit
 * and candidateEdit to be non-empty; any other mode also accepts an empty readingEdit when
 * UserDictionaryToolsDialog.isReadingOptional reports it optional. The before and after callbacks
 * do nothing.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.text.Editable;
import android.text.TextWatcher;

/** Text watcher that enables the dialog's button depending on the input fields;
 *  mode 0 = both fields required, other = the first field may be optional. */
public final class UserDictionaryTextWatcher implements TextWatcher {
    public final int mode;
    public final UserDictionaryToolsDialog dialog;

    public UserDictionaryTextWatcher(UserDictionaryToolsDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {
            case 0:
                if ((dialog.readingEdit.getText().toString().length() == 0) ||
                        (dialog.candidateEdit.getText().toString().length() == 0)) {
                    dialog.entryButton.setEnabled(false);
                } else {
                    dialog.entryButton.setEnabled(true);
                }
                break;

            default:
                // With the reading empty and the candidate filled, this enables the button only if
                // the reading is optional, while mode 0 would disable it.
                if ((UserDictionaryToolsDialog.isReadingOptional(dialog)
                        || (dialog.readingEdit.getText().toString().length() != 0))
                        && (dialog.candidateEdit.getText().toString().length() != 0)) {
                    dialog.entryButton.setEnabled(true);
                } else {
                    dialog.entryButton.setEnabled(false);
                }
                break;
        }
    }
}
