package jp.co.cymera.wnnlab.controlpanel;

import android.content.Context;
import android.view.View;

import androidx.preference.DialogPreference;

import annotation.ImeMethodTag;
import dialog.ContentsDialogBuilder;
import preference.ViewDialogState;

/**
 * Lets the preference supply, bind and react to a custom dialog view.
 */
public class ControlPanelPreferenceDialogFragmentCompat extends ViewDialogState {
    @ImeMethodTag
    public interface OnPrepareDialogBuilderListener {
        void onPrepareDialogBuilder(ContentsDialogBuilder builder);
    }
    
    @Override
    public final void onBindDialogView(View view) {
        super.onBindDialogView(view);
        DialogPreference dialogPreference = getPreference();
        // Runs after super has bound the view, so the callback sees the bound view.
        if (dialogPreference instanceof ViewClickCallback) {
            ((ViewClickCallback) dialogPreference).onPanelClick(view);
        }
    }

    @Override
    public final View onCreateDialogView(Context context) {
        DialogPreference dialogPreference = getPreference();
        // The preference's layout fully replaces the default dialog view.
        if (dialogPreference instanceof LayoutFactory) {
            return ((LayoutFactory) dialogPreference).createLayout(context);
        }
        return super.onCreateDialogView(context);
    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        DialogPreference dialogPreference = getPreference();
        if (dialogPreference instanceof BooleanCallback) {
            ((BooleanCallback) dialogPreference).onToggled(positiveResult);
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
