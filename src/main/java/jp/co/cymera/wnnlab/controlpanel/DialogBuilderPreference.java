package jp.co.cymera.wnnlab.controlpanel;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * A list preference that builds its whole dialog content itself: the dialog fragment skips the
 * default list setup and hands the builder over.
 */
public interface DialogBuilderPreference {
    /**
     * Sets the contents of the dialog.
     *
     * @param builder  the dialog builder
     * @param fragment the dialog fragment showing this preference (used to dismiss it)
     */
    void onPrepareDialogBuilder(AlertDialog.Builder builder, PreferenceDialogFragmentCompat fragment);
}
