/*
 * A list preference dialog fragment that lets the preference take over building and closing its
 * dialog. Each hook checks the preference's type. DialogClosedPreference fully replaces the
 * library's close handling, including saving the value. Other preferences get library behavior
 * plus an optional listener callback that also receives this fragment.
 */
package jp.co.cymera.wnnlab.controlpanel;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreferenceDialogFragmentCompat;

import annotation.ImeMethodTag;

public class ControlPanelListPreferenceDialogFragmentCompat extends ListPreferenceDialogFragmentCompat {
    public interface OnPrepareDialogBuilderListener {
        @ImeMethodTag
        void onPrepareDialogBuilder(AlertDialog.Builder builder);
    }
    
    public interface OnDialogClosedListener {
        @ImeMethodTag
        void onDialogClosed(boolean positiveResult, ControlPanelListPreferenceDialogFragmentCompat listPreferenceDialogFragment);
    }
    
    @Override
    public final void onDialogClosed(boolean positiveResult) {
        DialogPreference dialogPreference = getPreference();
        // When the preference takes over closing, the library's own value saving is skipped, so
        // the preference must store the choice itself.
        if (dialogPreference instanceof DialogClosedPreference) {
            ((DialogClosedPreference)dialogPreference).onDialogClosed(positiveResult);
        } else {
            super.onDialogClosed(positiveResult);
            if (dialogPreference instanceof OnDialogClosedListener) {
                ((OnDialogClosedListener)dialogPreference).onDialogClosed(positiveResult, this);
            }
        }
    }
    @Override
    public final void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        DialogPreference dialogPreference = getPreference();
        // The check order matters. MushroomListPreference gets the library's list setup first and
        // adds to it. A DialogBuilderPreference replaces that setup entirely and receives this
        // fragment so it can close the dialog.
        if (dialogPreference instanceof MushroomListPreference) {
            MushroomListPreference p = (MushroomListPreference)dialogPreference;
            super.onPrepareDialogBuilder(builder);
            p.onPrepareDialogBuilder(builder);
        } else if (dialogPreference instanceof DialogBuilderPreference) {
            ((DialogBuilderPreference) dialogPreference).onPrepareDialogBuilder(builder, this);
        } else {
            super.onPrepareDialogBuilder(builder);
            if (dialogPreference instanceof OnPrepareDialogBuilderListener) {
                ((OnPrepareDialogBuilderListener)dialogPreference).onPrepareDialogBuilder(builder);
            }            
        }
    }
}
