/*
 * Links the keyboard service to a plug-in app through an activity result. onCreate passes the
 * incoming text on to the plug-in, and onActivityResult hands the reply to the running IWnnIME
 * instance; every path ends in finish. The EXTRA_ENTIRE flag of the starting intent is read only
 * when committing.
 */
package jp.co.cymera.wnnlab;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

/**
 * An invisible activity that runs a text plug-in ("mushroom") app for the keyboard (an IME
 * service cannot get an activity's result): it starts the plug-in on the text of the extra
 * {@code replace_key}, hands the text the plug-in returns to the keyboard, and closes.
 */
public class TextPluginActivity extends Activity {
    /** The intent action a text plug-in app answers. */
    public static final String ACTION_MUSHROOM = "com.adamrocker.android.simeji.ACTION_INTERCEPT";

    /** The intent category of a text plug-in that replaces the text it gets. */
    public static final String CATEGORY_MUSHROOM = "com.adamrocker.android.simeji.REPLACE";

    /** The extra of the text given to the plug-in and returned by it. */
    public static final String EXTRA_TEXT = "replace_key";

    /** The extra telling that the text is the editor's entire text (else the composing text). */
    public static final String EXTRA_ENTIRE = "entire_text";

    /** Starts the plug-in on the text; closes at once when no plug-in is installed. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the activity is being recreated with the plug-in already started, so
        // it is not started a second time; its reply still comes to onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Intent plugin = new Intent(ACTION_MUSHROOM).addCategory(CATEGORY_MUSHROOM)
                .putExtra(EXTRA_TEXT, getIntent().getStringExtra(EXTRA_TEXT));
        try {
            // Request code 0 is not checked when the reply comes, because this activity asks for
            // no other result.
            startActivityForResult(plugin, 0);
        } catch (ActivityNotFoundException e) {
            finish();
        }
    }

    /** The plug-in's answer: the keyboard commits the text it returned; then this closes. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled plug-in, a missing reply intent and a reply without the text all give null,
        // so nothing is committed, but the activity still closes.
        String text = (resultCode == RESULT_OK && data != null) ? data.getStringExtra(EXTRA_TEXT) : null;
        if (text != null && IWnnIME.instance != null) {
            IWnnIME.instance.commitTextPluginResult(text, getIntent().getBooleanExtra(EXTRA_ENTIRE, false));
        }
        finish();
    }
}
