/*
 * Shows one advice chosen by index: its title, its text, an on/off toggle bound to a boolean
 * preference, and a button to the next advice. The index reads four parallel arrays (titles, keys,
 * texts and DEFAULTS), so they must keep the same length and order. The toggle's look is set here
 * from the stored value. It is then handed to AdviceToggleClickListener with the preferences, key
 * and default resource, so the listener can flip it.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import jp.co.cymera.wnnlab.R;

/**
 * One advice page: its title and text, a button that turns the advice on or off, and a button to
 * the next advice (after the last one, the first).
 */
public class OnePointAdviceDetailedActivity extends Activity {

    /** Extra that holds the index of the advice to show. */
    public static final String INDEX_KEY = "detailed_index_key";

    /** Default of each advice's preference, in the order of R.array.one_point_advice_keys. */
    public static final int[] DEFAULTS = {R.bool.one_point_advice_flick_default,
            R.bool.one_point_advice_convert_default, R.bool.one_point_advice_language_default};

    /** Shows the advice of the index extra and wires its two buttons. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_point_advice_detailed);
        // Without the extra the first advice shows; an index past the arrays' end throws when the
        // arrays are read.
        int index = getIntent().getIntExtra(INDEX_KEY, 0);
        Resources res = getResources();
        String[] titles = res.getStringArray(R.array.one_point_advice_titles);
        // The key names this advice's boolean in the default shared preferences.
        String key = res.getStringArray(R.array.one_point_advice_keys)[index];
        setTitle(titles[index]);
        ((TextView) findViewById(R.id.advice_text)).setText(res.getStringArray(R.array.one_point_advice_texts)[index]);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Button toggle = findViewById(R.id.advice_toggle);
        // Like AdviceToggleClickListener, the button shows what a click will do.
        boolean enabled = preferences.getBoolean(key, res.getBoolean(DEFAULTS[index]));
        // When enabled, the button shows the off frame and label, since a click turns it off; the
        // default resource decides until the key is first stored.
        toggle.setBackgroundResource(enabled ? R.drawable.one_point_advice_off_button_frame
                : R.drawable.one_point_advice_on_button_frame);
        toggle.setText(enabled ? R.string.ti_onepoint_advice_off_button : R.string.ti_onepoint_advice_on_button);
        // The listener gets the default's resource id, not its value. The next button wraps with a
        // modulo: with three titles, index 2 leads to (2 + 1) % 3 = 0, the first advice.
        toggle.setOnClickListener(new AdviceToggleClickListener(this, preferences, key, DEFAULTS[index], toggle));
        findViewById(R.id.advice_next).setOnClickListener(
                new DetailedAdviceClickListener(this, (index + 1) % titles.length));
    }
}
