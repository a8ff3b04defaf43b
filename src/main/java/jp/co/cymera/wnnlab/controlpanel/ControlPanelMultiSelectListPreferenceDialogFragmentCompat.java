package jp.co.cymera.wnnlab.controlpanel;

import androidx.preference.DialogPreference;

import annotation.ImeMethodTag;
import dialog.ContentsDialogBuilder;
import preference.MultiSelectDialogState;

/**
 * Passes dialog events only to preferences that implement the nested interfaces.
 */
public class ControlPanelMultiSelectListPreferenceDialogFragmentCompat extends MultiSelectDialogState {
    @ImeMethodTag
    public interface OnPrepareDialogBuilderListener {
        void onPrepareDialogBuilder(ContentsDialogBuilder builder);
    }
    
    @ImeMethodTag
    public interface OnDialogClosedListener {
        void onDialogClosed(boolean positiveResult, ControlPanelMultiSelectListPreferenceDialogFragmentCompat multiSelectListPreferenceDialogFragment);
    }
    
    @Override
    public final void onDialogClosed(boolean positiveResult) {
        DialogPreference dialogPreference = getPreference();
        if (dialogPreference instanceof OnDialogClosedListener) {
            ((OnDialogClosedListener) dialogPreference).onDialogClosed(positiveResult, this);
        }
    }
    @Override
    public final void onPrepareDialogBuilder(ContentsDialogBuilder builder) {
        DialogPreference dialogPreference = getPreference();
        if (dialogPreference instanceof OnPrepareDialogBuilderListener) {
            ((OnPrepareDialogBuilderListener) dialogPreference).onPrepareDialogBuilder(builder);
        }
    }
}
