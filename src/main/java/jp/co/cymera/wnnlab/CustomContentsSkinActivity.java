package jp.co.cymera.wnnlab;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

/**
 * The skin customize screen: a text field to try the keyboard with the skin on. While it is in
 * front, the skin list hides its customize entry.
 */
public class CustomContentsSkinActivity extends Activity {
    /** True while the screen is in front */
    public static boolean isShowing = false;

    /** The field that brings up the keyboard */
    public EditText editText;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editText = new EditText(this);
        setContentView(editText);
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        isShowing = false;
        super.onPause();
    }
}
