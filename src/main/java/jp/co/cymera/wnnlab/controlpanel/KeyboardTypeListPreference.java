package jp.co.cymera.wnnlab.controlpanel;

import android.content.Context;
import android.util.AttributeSet;

import preference.PreferenceHelper;

/**
 * List preference of the keyboard type of a key mode in one orientation (0 QWERTY, 1 12-key,
 * 3 50-key), stored as a string under {@code input_mode_type_<orientation>#<mode>}.
 */
public class KeyboardTypeListPreference extends KeyboardTypeBaseListPreference {
    /**
     * Constructor.
     *
     * @param context the context
     * @param attrs   the XML attributes (key, entries and entry values)
     */
    public KeyboardTypeListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The saved keyboard type of key mode {@code mode} in orientation {@code orientation}
     * (0 portrait, 1 landscape), as stored; null when none is saved.
     */
    public static String getKeyboardType(Context context, int mode, int orientation) {
        return PreferenceHelper.getSharedPreferences(context)
                .getString("input_mode_type_" + orientation + "#" + mode, null);
    }
}
