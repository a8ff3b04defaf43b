/*
 * Hosts one screen of the settings, built from the preference XML at the root key, and routes its
 * dialogs and confirmations. Two paths cross it. A tap on a dialog preference goes through
 * onDisplayPreferenceDialog to a router dialog. Switching on a confirmed preference goes through
 * onPreferenceChange to a confirm dialog, whose OK returns as a fragment result that sets the
 * value directly. While resumed, the screen is registered with the shared preferences, and
 * onKeyChanged mirrors stored booleans onto its switches.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import java.util.HashSet;
import java.util.Set;

import jp.co.cymera.wnnlab.PreferenceChangeListener;
import jp.co.cymera.wnnlab.R;

/**
 * A screen of the settings: the main screen of {@code R.xml.iwnnime_pref}, or its sub screen
 * that the root key names. Its preferences' dialogs are the ControlPanel*DialogFragmentCompat
 * routers, which hand the dialog's events to the preference. Turning on the text plug-ins or the
 * first web API asks first; the confirm's OK comes back as a fragment result under the
 * preference's key. While the screen is shown it listens to the preferences, so that a value
 * changed elsewhere (the keyboard's setting panel) shows on its preference.
 */
public class ControlPanelPrefFragment extends BaseTitledFragment implements Preference.OnPreferenceChangeListener {
    /** The tag of the preference dialogs. */
    public static final String DIALOG_TAG = "control_panel_preference_dialog";

    /** The keys of the preferences whose turning on is confirmed first. */
    public static final String[] CONFIRMED_KEYS = {"opt_mushroom", "opt_multiwebapi"};

    /** The keys of the calibration entries (the flick calibration screen and the two resets). */
    public static final String[] CALIBRATION_KEYS = {"flick_calibration", "flick_calibration_reset", "tap_calibration_reset"};

    /** The listener to the preferences (kind 1), held while registered. */
    public final PreferenceChangeListener preferenceChangeListener = new PreferenceChangeListener(this, 1);

    /** Loads the screen, and listens for the confirmations of its confirmed preferences. */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A null rootKey inflates the whole main screen, while a sub screen's key inflates only
        // that screen, so every lookup below may find nothing on a given screen.
        setPreferencesFromResource(R.xml.iwnnime_pref, rootKey);
        for (String key : CALIBRATION_KEYS) {
            Preference preference = findPreference(key);
            // The calibration entries stay in the XML on every configuration and are only hidden
            // when the bool resource is false.
            if (preference != null && !isCalibrationAvailable(getResources())) {
                preference.setVisible(false);
            }
        }
        // Each confirmed key gets both the veto listener and a result listener tied to this
        // fragment's lifecycle, so a confirm's OK is delivered only to a live screen that owns
        // that key.
        for (String key : CONFIRMED_KEYS) {
            Preference preference = findPreference(key);
            if (preference == null) {
                continue;
            }
            preference.setOnPreferenceChangeListener(this);
            // setValue and setValues do not call the change listener, so applying the confirmed
            // value here does not loop back into onPreferenceChange and its confirm.
            getParentFragmentManager().setFragmentResultListener(key, this, (resultKey, result) -> {
                if (preference instanceof ListPreference) {
                    ((ListPreference) preference).setValue(getString(R.string.mushroom_list_item_use));
                } else {
                    ((MultiSelectListPreference) preference).setValues(new HashSet<>(result.getStringArrayList("values")));
                }
            });
        }
    }

    /**
     * A confirmed preference is about to change: the text plug-ins to "use", or the web APIs from
     * none to some, are asked about first and stay as they are until the confirm's OK.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        DialogFragment confirm;
        Bundle args = new Bundle();
        args.putString("key", preference.getKey());
        if (preference instanceof MushroomListPreference) {
            if (!getString(R.string.mushroom_list_item_use).equals(newValue)) {
                return true;
            }
            confirm = new MushroomListPreference.MushroomPreferenceHost();
        } else {
            Set<String> values = (Set<String>) newValue;
            // Only a change from an empty stored set to a non-empty one is confirmed. For example,
            // {} to {"a"} asks first, while {"a"} to {"a","b"} or anything to {} passes straight
            // through.
            if (values.isEmpty() || !((MultiSelectListPreference) preference).getValues().isEmpty()) {
                return true;
            }
            args.putStringArrayList("values", new java.util.ArrayList<>(values));
            confirm = new WebApiListPreference.WebApiPreferenceHost();
        }
        confirm.setArguments(args);
        confirm.show(getParentFragmentManager(), DIALOG_TAG);
        // Returning false vetoes the change, so the stored value stays as it was until the
        // confirm's result listener sets it.
        return false;
    }

    /** A dialog preference opens its dialog through the router of its kind. */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // A dialog already showing under the shared tag blocks a second one, for example on a
        // quick double tap.
        if (getParentFragmentManager().findFragmentByTag(DIALOG_TAG) != null) {
            return;
        }
        DialogFragment dialog = preference instanceof ListPreference ? new ControlPanelListPreferenceDialogFragmentCompat()
                : preference instanceof MultiSelectListPreference ? new ControlPanelMultiSelectListPreferenceDialogFragmentCompat()
                : new ControlPanelPreferenceDialogFragmentCompat();
        Bundle args = new Bundle();
        args.putString("key", preference.getKey());
        dialog.setArguments(args);
        // The target fragment lets the router dialog reach this screen and find its preference
        // there by the key in the arguments.
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), DIALOG_TAG);
    }

    /**
     * Whether the calibration is offered on this screen configuration (the bool resource
     * calibration_available).
     */
    public static boolean isCalibrationAvailable(Resources res) {
        return res.getBoolean(R.bool.calibration_available);
    }

    /** Starts listening to the preferences. */
    @Override
    public void onResume() {
        super.onResume();
        // The listener is kept in a field because shared preferences hold their listeners only
        // weakly, and a listener with no other reference could be collected while registered.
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
        // Only switches whose key is actually stored are updated, so a removed key does not flip a
        // switch to false.
        if (preference instanceof TwoStatePreference && prefs.contains(key)) {
            ((TwoStatePreference) preference).setChecked(prefs.getBoolean(key, false));
        }
    }
}
