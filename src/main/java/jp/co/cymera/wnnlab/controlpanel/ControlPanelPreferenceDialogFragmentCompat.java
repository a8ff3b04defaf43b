/*
 * A plain preference dialog fragment that routes each dialog hook to the preference by the
 * interface it implements. LayoutFactory supplies the content view, ViewClickCallback binds it,
 * BooleanCallback handles the close, and the nested listener configures the builder. Close and
 * builder hooks never call the superclass, so an unmatched preference gets no close handling and
 * the library's builder setup is skipped.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import annotation.ImeMethodTag;

public class ControlPanelPreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat {
    @ImeMethodTag
    public interface OnPrepareDialogBuilderListener {
        void onPrepareDialogBuilder(AlertDialog.Builder builder);
    }
    
    @Override
    public final void onBindDialogView(View view) {
        // Library binding runs first, so the preference sees the view after the library has filled
        // it.
        super.onBindDialogView(view);
        DialogPreference dialogPreference = getPreference();
        if (dialogPreference instanceof ViewClickCallback) {
            ((ViewClickCallback) dialogPreference).onBindDialogView(view);
        }
    }

    @Override
    public final View onCreateDialogView(Context context) {
        DialogPreference dialogPreference = getPreference();
        if (dialogPreference instanceof LayoutFactory) {
            return ((LayoutFactory) dialogPreference).createLayout(context);
        }
        // Without a LayoutFactory, the library inflates the preference's own dialog layout
        // resource.
        return super.onCreateDialogView(context);
    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        DialogPreference dialogPreference = getPreference();
        if (dialogPreference instanceof BooleanCallback) {
            ((BooleanCallback) dialogPreference).onDialogClosed(positiveResult);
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
