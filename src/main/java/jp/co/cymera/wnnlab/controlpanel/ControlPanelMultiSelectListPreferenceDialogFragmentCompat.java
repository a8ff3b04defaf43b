/*
 * A multi-select list dialog fragment that hands its build and close hooks to the preference when
 * it implements the matching nested interface. Neither override calls the superclass, so the
 * library never sets up the list items or saves the selection here. A preference must do both in
 * these callbacks, or its dialog gets no library list and nothing is stored.
 */
package jp.co.cymera.wnnlab.controlpanel;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.DialogPreference;
import androidx.preference.MultiSelectListPreferenceDialogFragmentCompat;

import annotation.ImeMethodTag;

public class ControlPanelMultiSelectListPreferenceDialogFragmentCompat extends MultiSelectListPreferenceDialogFragmentCompat {
    @ImeMethodTag
    public interface OnPrepareDialogBuilderListener {
        void onPrepareDialogBuilder(AlertDialog.Builder builder);
    }
    
    @ImeMethodTag
    public interface OnDialogClosedListener {
        void onDialogClosed(boolean positiveResult, ControlPanelMultiSelectListPreferenceDialogFragmentCompat multiSelectListPreferenceDialogFragment);
    }
    
    @Override
    public final void onDialogClosed(boolean positiveResult) {
        DialogPreference dialogPreference = getPreference();
        // The fragment is passed along so the listener can read the dialog's selection state.
        if (dialogPreference instanceof OnDialogClosedListener) {
            ((OnDialogClosedListener) dialogPreference).onDialogClosed(positiveResult, this);
        }
    }
    @Override
    public final void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        DialogPreference dialogPreference = getPreference();
        if (dialogPreference instanceof OnPrepareDialogBuilderListener) {
            ((OnPrepareDialogBuilderListener) dialogPreference).onPrepareDialogBuilder(builder);
        }
    }
}
