/*
 * Handles back while the colour picker is open by closing it through the fragment's
 * setPickerDisplayed(false). It starts disabled, so back goes elsewhere until it is enabled.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import androidx.activity.OnBackPressedCallback;

/** Back while the colour picker is open: closes the picker. Enabled only while it is shown. */
public final class KeyboardThemeColorPickerBackCallback extends OnBackPressedCallback {

    /** The settings list that shows the picker. */
    public final KeyboardThemeCustomColorPickerFragment fragment;

    /** Creates the callback, disabled, for the fragment's picker. */
    public KeyboardThemeColorPickerBackCallback(KeyboardThemeCustomColorPickerFragment fragment) {
        // Created disabled: while disabled, the dispatcher passes back presses to other callbacks
        // or the activity.
        super(false);
        this.fragment = fragment;
    }

    /** Closes the picker. */
    @Override
    public void handleOnBackPressed() {
        fragment.setPickerDisplayed(false);
    }
}
