package jp.co.cymera.wnnlab.controlpanel;

import android.view.View;

/** A preference that binds the views of its dialog. */
public interface ViewClickCallback {
    /**
     * Called with the dialog's view after the dialog fragment has bound it.
     */
    void onBindDialogView(View view);
}
