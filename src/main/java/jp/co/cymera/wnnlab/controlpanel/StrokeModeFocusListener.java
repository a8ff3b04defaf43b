/*
 * Shows a short toast when a field gains focus while the running IME's current soft keyboard
 * reports input method 4; losing focus does nothing.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.view.View;
import android.widget.Toast;

import jp.co.cymera.wnnlab.DefaultSoftKeyboard;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnUtility;

/** Focus listener that shows a notice when the input method 4 (stroke mode) is active. */
public final class StrokeModeFocusListener implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        IWnnIME ime = IWnnIME.instance;
        // When IWnnIME.instance is null, the check and the toast are skipped.
        if (null != ime) {
            DefaultSoftKeyboard keyboard = ime.getCurrentDefaultSoftKeyboard();
            if (hasFocus && keyboard.getCurrentInputMethod() == 4) {
                WnnUtility.showToast(R.string.ti_user_dictionary_for_stroke_mode, Toast.LENGTH_SHORT);
            }
        }
    } // onFocusChange

}
