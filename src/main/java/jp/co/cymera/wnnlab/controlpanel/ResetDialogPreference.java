/*
 * A dialog preference whose OK runs one of two shared actions, chosen by its key: clearing the
 * learning dictionary or resetting the settings. The same class serves both entries, so the key
 * string decides which data OK wipes.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * The confirm of "clear learning dictionary" (key {@code clear_learning_dictionary}) or of
 * "reset settings" (any other key); OK does it.
 */
public class ResetDialogPreference extends DialogPreference implements BooleanCallback {
    /** A preference inflated from a settings screen. */
    public ResetDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** OK clears the learning or resets the settings. */
    @Override
    public void onDialogClosed(boolean positive) {
        // Cancel or dismiss closes with false and changes nothing.
        if (!positive) {
            return;
        }
        // The constant is the receiver of equals, so a null key falls to the reset branch.
        if ("clear_learning_dictionary".equals(getKey())) {
            IWnnClearLearningDictionaryDialogCommon.getInstance().okBtnAction(getContext());
        } else {
            ResetSettingsDialogCommon.getInstance().okBtnAction(getContext());
        }
    }
}
