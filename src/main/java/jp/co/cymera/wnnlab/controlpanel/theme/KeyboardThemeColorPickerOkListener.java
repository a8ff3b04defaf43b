/*
 * Closes the fragment's colour picker when OK is clicked, making the same call as the back
 * callback.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.view.View;

/** OK button of the colour picker: closes the picker. */
public final class KeyboardThemeColorPickerOkListener implements View.OnClickListener {

    /** The settings list that shows the picker. */
    public final KeyboardThemeCustomColorPickerFragment fragment;

    /** Creates the listener for the fragment's picker. */
    public KeyboardThemeColorPickerOkListener(KeyboardThemeCustomColorPickerFragment fragment) {
        this.fragment = fragment;
    }

    /** Closes the picker. */
    @Override
    public void onClick(View view) {
        fragment.setPickerDisplayed(false);
    }
}
