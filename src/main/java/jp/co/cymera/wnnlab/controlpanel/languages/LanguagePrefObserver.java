package jp.co.cymera.wnnlab.controlpanel.languages;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import java.util.HashSet;

import jp.co.cymera.wnnlab.KeyboardLanguagePackData;

public final
class LanguagePrefObserver
implements Observer {
	/** Kind of update: 0 for preference updates, 1 for the last enabled language */
	public final int mode;

	/** Current fragment */
	public final SelectLanguagesFragment fragment;

	/**
	 * Constructor
	 *
	 * @param fragment Current fragment
	 */
	public LanguagePrefObserver(final SelectLanguagesFragment fragment) {
		super();

		// Mode 0 handles Bundle updates from preferenceUpdateLiveData. The second constructor
		// selects mode 1 for String keys.
		this.mode = 0;
		this.fragment = fragment;
	}

	/** {@inheritDoc} */
	@SuppressWarnings({ "rawtypes" })
	@Override
	public final void onChanged(final Object update) {
		switch (mode) {
		case 0: {
			String key;
			boolean value;
			Bundle updateBundle = (Bundle) update;
			key = updateBundle.getString("bundle_key_pref_key", "");
			value = updateBundle.getBoolean("bundle_key_new_value", false);
			// Updates for any other key are ignored.
			if ("pref_select_languages_use_system_locales".equals(key)) {
				HashSet<String> systemLocales = null;
				// System locale languages are looked up only when the mode is turned on. When it
				// is turned off, the language switches keep their checked state.
				if (value) {
					FragmentActivity activity = fragment.requireActivity();
					KeyboardLanguagePackData packData = KeyboardLanguagePackData.getInstance();
					systemLocales = packData.getSystemLocaleLanguages(activity);
				}
				PreferenceGroup prefScreen = fragment.getPreferenceScreen();
				// Every child is cast to SwitchPreference, so the screen must contain only
				// switches.
				for (int idx = 0, size = prefScreen.getPreferenceCount(); idx < size; idx++) {
					SwitchPreference pref = (SwitchPreference) prefScreen.getPreference(idx);
					if ("pref_select_languages_use_system_locales".equals(pref.getKey())) {
						if (pref.isChecked() != value) {
							pref.setChecked(value);
						}
					} else {
						// Language switches are enabled only while the system-locales value is
						// off, as the fragment does when it builds them.
						pref.setEnabled(!value);
						if (systemLocales != null) {
							pref.setChecked(systemLocales.contains(pref.getKey()));
						}
					}
				}
			}
			return;
		}
		default: {
			String key = (String) update;
			PreferenceGroup prefScreen = fragment.getPreferenceScreen();
			for (int idx = 0, size = prefScreen.getPreferenceCount(); idx < size; idx++) {
				Preference pref = (SwitchPreference) prefScreen.getPreference(idx);
				if (key.equals(pref.getKey())) {
					// Keep the switch enabled only while another language stays enabled
					pref.setEnabled(false);
					if (KeyboardLanguagePackData.getEnabledLanguages(fragment.requireActivity()).size() > 1) {
						pref.setEnabled(true);
					}
				}
			}
			return;
		}
		}
	}

	/**
	 * Constructor for last enabled language updates
	 *
	 * @param fragment Current fragment
	 * @param packData Language pack data
	 */
	public LanguagePrefObserver(final SelectLanguagesFragment fragment, final KeyboardLanguagePackData packData) {
		super();

		// The packData argument is not stored; only the fragment and mode 1 are kept.
		this.mode = 1;
		this.fragment = fragment;
	}
}
