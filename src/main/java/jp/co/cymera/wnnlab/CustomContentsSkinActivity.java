/*
 * Builds its screen in code: an EditText and two buttons, each handing its own type (0 or 1) to a
 * CustomSkinClickListener that does the work. The static isShowing flag is true from onResume to
 * onPause, so other code can check it without a reference to the activity.
 */
package jp.co.cymera.wnnlab;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The skin customize screen: a text field to try the keyboard with the skin on, a button that
 * brings the skin list back over the keyboard and one that closes the screen. While it is in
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
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(editText);
        layout.addView(newButton(R.string.ti_skin_list_txt, 0));
        layout.addView(newButton(R.string.ti_voice_list_item_close_txt, 1));
        setContentView(layout);
    }

    /** A button of the text that runs a {@link CustomSkinClickListener} of the type. */
    private Button newButton(int text, int type) {
        Button button = new Button(this);
        button.setText(text);
        // The listener gets the activity and the type, which is all that tells the two buttons
        // apart.
        button.setOnClickListener(new CustomSkinClickListener(this, type));
        return button;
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
