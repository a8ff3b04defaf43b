package jp.co.cymera.wnnlab.controlpanel.languages;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceDataStore;

import annotation.ImeMethodTag;

import java.util.ArrayList;
import java.util.HashSet;

import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.KeyboardLanguagePackData;
import jp.co.cymera.wnnlab.WnnCustomFunctionUtility;

/**
 * Backs every switch on the language screen. A key is either the system-locales key or a subtype
 * key.
 */
public class SelectLanguagesDataStore extends PreferenceDataStore {
	/** Activity that owns the preferences */
	public FragmentActivity activity;

	/** ViewModel reference */
	public SelectLanguagesViewModel viewModel;

	/**
	 * Store value of Boolean preference.
	 *
	 * @param key Preference's key to be stored
	 * @param value Preference's value
	 */
	@ImeMethodTag
	public void putBoolean(final String key, final boolean value) {
		FragmentActivity f = activity;
		KeyboardLanguagePackData packData = KeyboardLanguagePackData.getInstance();
		boolean isLanguagesChanged = false;
		// The system-locales switch changes the mode instead of the enabled language set.
		if ("pref_select_languages_use_system_locales".equals(key)) {
			isLanguagesChanged = applyUseSystemLocales(value);
		} else {
			HashSet<String> enableLanguages = KeyboardLanguagePackData.getEnabledLanguages(f);
			if (value) {
				enableLanguages.add(key);
			} else {
				enableLanguages.remove(key);
			}

			ArrayList<String> descList = WnnCustomFunctionUtility.getHiddenValueList();
			if (descList != null) {
				for (int idx = 0; idx < descList.size(); idx++) {
					// Only when the system-locales switch is restricted are the remaining
					// languages reported. With two left, both are posted, and the observer
					// disables a switch only while one language or fewer stays enabled.
					if (descList.get(idx).equals("pref_select_languages_use_system_locales")) {
						// Report the languages that remain enabled when only a few are left
						if (enableLanguages.size() < 3) {
							for (String lang : enableLanguages) {
								viewModel.lastEnabledLiveData.setValue(lang);
							}
						}
						break;
					}
				}
			}

			// An empty language set is never saved; switching off the last language turns system
			// locales on instead.
			if (enableLanguages.isEmpty()) {
				isLanguagesChanged = applyUseSystemLocales(true);
			} else {
				KeyboardLanguagePackData.saveEnabledLanguages(f, enableLanguages);
				isLanguagesChanged = packData.applyLanguages(f);
			}
		}

		// The engine's subtypes are updated only when a change was reported and an engine instance
		// exists.
		if (isLanguagesChanged) {
			IWnnIME engine = IWnnIME.instance;
			if (engine != null) {
				engine.updateEnabledSubtypes(packData.getSubtypes(f, true));
			}
		}
	}

	/**
	 * Retrieve value of Boolean preference.
	 *
	 * @param key Preference's key which is requested
	 * @param defValue default value
	 * @return      value of Boolean preference
	 */
	@ImeMethodTag
	public boolean getBoolean(final String key, final boolean defValue) {
		boolean returnValue = defValue;
		FragmentActivity f = activity;
		if ("pref_select_languages_use_system_locales".equals(key)) {
			returnValue = KeyboardLanguagePackData.isUseSystemLocales(f);
		} else {
			KeyboardLanguagePackData packData = KeyboardLanguagePackData.getInstance();
			// While system locales are in use, the switches show the system locale languages, not
			// the saved set.
			HashSet<String> enableLanguages = KeyboardLanguagePackData.isUseSystemLocales(f)
					? packData.getSystemLocaleLanguages(f) : KeyboardLanguagePackData.getEnabledLanguages(f);
			returnValue = enableLanguages.contains(key);
		}

		return returnValue;
	}

	/**
	 * Apply UseSystemLocales setting.
	 *
	 * @param enable It true, only use input locale
	 * @return If true, enabled languages is changed.
	 */
	public final boolean applyUseSystemLocales(final boolean enable) {
		FragmentActivity f = activity;
		KeyboardLanguagePackData packData = KeyboardLanguagePackData.getInstance();
		packData.setUseSystemLocales(f, enable);
		// When system locales are turned off, their languages are saved as the enabled set, so the
		// switches keep the states shown before.
		if (!enable) {
			KeyboardLanguagePackData.saveEnabledLanguages(f, packData.getSystemLocaleLanguages(f));
		}
		boolean isLanguagesChanged = packData.applyLanguages(f);

		// LanguagePrefObserver reads these two bundle keys in mode 0.
		Bundle notification = new Bundle();
		notification.putString("bundle_key_pref_key", "pref_select_languages_use_system_locales");
		notification.putBoolean("bundle_key_new_value", enable);
		viewModel.preferenceUpdateLiveData.setValue(notification);
		return isLanguagesChanged;
	}
}
