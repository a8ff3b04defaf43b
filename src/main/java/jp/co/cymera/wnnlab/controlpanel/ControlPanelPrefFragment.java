package jp.co.cymera.wnnlab.controlpanel;

import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import jp.co.cymera.wnnlab.PreferenceChangeListener;

/**
 * A screen of the settings. While it is shown it listens to the preferences, so that a value
 * changed elsewhere (the keyboard's setting panel) shows on its preference.
 */
public abstract class ControlPanelPrefFragment extends PreferenceFragmentCompat {
    /** The listener to the preferences (kind 1), held while registered. */
    public final PreferenceChangeListener preferenceChangeListener = new PreferenceChangeListener(this, 1);

    /** Starts listening to the preferences. */
    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    /** Stops listening to the preferences. */
    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        super.onPause();
    }

    /** A preference changed: an on/off preference of this screen with that key shows the stored value. */
    public void onKeyChanged(String key) {
        Preference preference = findPreference(key);
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        if (preference instanceof TwoStatePreference && prefs.contains(key)) {
            ((TwoStatePreference) preference).setChecked(prefs.getBoolean(key, false));
        }
    }
}
