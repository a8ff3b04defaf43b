package jp.co.cymera.wnnlab.controlpanel.languages;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodSubtype;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.HashSet;

import jp.co.cymera.wnnlab.KeyboardLanguagePackData;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.ViewModelFragment;
import jp.co.cymera.wnnlab.WnnCustomFunctionUtility;
import jp.co.cymera.wnnlab.WnnUtility;

public class SelectLanguagesFragment
extends ViewModelFragment<SelectLanguagesViewModel> {
	/** {@inheritDoc} */
	@Override
	@SuppressWarnings("rawtypes")
	public final void M(final View v, final Bundle savedInstanceState) {
		super.M(v, savedInstanceState);

		FragmentActivity fragment = P();
		PreferenceGroup prefScreen = this.a0.g;

		SelectLanguagesViewModel viewModel = (SelectLanguagesViewModel) this.viewModel;
		SelectLanguagesDataStore dataStore = new SelectLanguagesDataStore();
		dataStore.fragment = fragment;
		dataStore.viewModel = viewModel;
		SwitchPreference uiPref = new SwitchPreference(fragment, null);
		String key  = "pref_select_languages_use_system_locales";
		String sMainText = uiPref.b.getString(R.string.ti_preference_select_languages_use_system_locales_txt);
		uiPref.D(key);
		uiPref.F(sMainText);
		// All switches share one data store, so every read and write goes through
		// SelectLanguagesDataStore.
		uiPref.d_3 = dataStore;
		prefScreen.K(uiPref);

		// A switch whose key is in the restricted list is passed to G(false).
		ArrayList<String> descList = WnnCustomFunctionUtility.getRestrictedPreferenceKeys();
		if (descList != null) {
			for (int idx = 0; idx < descList.size(); idx++) {
				if (descList.get(idx).equals("pref_select_languages_use_system_locales")) {
					uiPref.G(false);
				}
			}
		}

		KeyboardLanguagePackData packData = KeyboardLanguagePackData.getInstance();
		ArrayList<InputMethodSubtype> languagePacks =
				packData.getSubtypes(fragment, false);
		boolean systemLocales = KeyboardLanguagePackData.isUseSystemLocales(fragment);
		for (InputMethodSubtype subtype : languagePacks) {
			uiPref = new SwitchPreference(fragment, null);
			key  = WnnUtility.getSubtypeKey(subtype);
			sMainText = KeyboardLanguagePackData.getSubtypeName(fragment, subtype);
			uiPref.D(key);
			uiPref.F(sMainText);
			// Language switches start with B receiving the opposite of the system-locales setting;
			// LanguagePrefObserver mode 0 keeps the two in step.
			uiPref.B(!systemLocales);
			uiPref.d_3 = dataStore;
			prefScreen.K(uiPref);

			if (descList != null) {
				// navLongPressMode is set when the restricted list contains the system-locales
				// key.
				boolean navLongPressMode = false;
				for (int idx = 0; idx < descList.size(); idx++) {
					String prefKey = descList.get(idx);
					if (prefKey.equals(WnnUtility.getSubtypeKey(subtype))) {
						uiPref.G(false);
					}
					if (prefKey.equals("pref_select_languages_use_system_locales")) {
						navLongPressMode = true;
					}
				}

				if (navLongPressMode) {
					// The only enabled language can not be switched off
					HashSet<String> selectedLanguages = KeyboardLanguagePackData.getEnabledLanguages(fragment);
					if (selectedLanguages.size() == 1) {
						for (String selectedLanguage : selectedLanguages) {
							if (selectedLanguage.equals(uiPref.n)) {
								uiPref.B(false);
							}
						}
					}
				}
			}
		}

		// Both LiveData fields must exist before any switch is toggled, because the data store
		// posts to them without a null check.
		if (viewModel.preferenceUpdateLiveData == null) {
			viewModel.preferenceUpdateLiveData = new MutableLiveData();
		}
		viewModel.preferenceUpdateLiveData.observe(q(), new LanguagePrefObserver(this));
		if (viewModel.lastEnabledLiveData == null) {
			viewModel.lastEnabledLiveData = new MutableLiveData();
		}
		// This observer runs in mode 1 and receives language keys posted to lastEnabledLiveData.
		viewModel.lastEnabledLiveData.observe(q(), new LanguagePrefObserver(this, packData));
	}

	/** {@inheritDoc} */
	@Override
	public final void a0(final Bundle savedInstanceState, final String rootKey) {
		d0(rootKey, R.xml.iwnnime_pref_select_languages);
	}

	/** {@inheritDoc} */
	@Override
	public final void setupViews() {
		FragmentActivity owner = P();
		// The provider is keyed on the activity from P(), so every lookup with that owner returns
		// the same SelectLanguagesViewModel.
		ViewModelProvider provider = new ViewModelProvider(owner);
		SelectLanguagesViewModel viewModel = (SelectLanguagesViewModel) provider.get(SelectLanguagesViewModel.class);
		this.viewModel = viewModel;
	}
}
