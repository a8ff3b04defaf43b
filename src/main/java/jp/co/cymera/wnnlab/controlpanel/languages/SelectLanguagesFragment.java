/*
 * Builds the language selection switches at runtime on top of the screen loaded from XML. A switch
 * for using the system locales comes first, then one switch per subtype from
 * KeyboardLanguagePackData. Each switch is backed by a shared SelectLanguagesDataStore, so
 * toggling goes through its putBoolean and getBoolean. Keys listed by getHiddenValueList hide
 * matching switches. Two LanguagePrefObserver instances, tied to the view lifecycle, watch the
 * view model's preference-update and last-enabled LiveData so the switches follow the changes the
 * data store reports.
 */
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
	public final void onViewCreated(final View v, final Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		// Holds the host activity, used as the context of every switch and as the data store's
		// activity.
		FragmentActivity fragment = requireActivity();
		PreferenceGroup prefScreen = getPreferenceScreen();

		SelectLanguagesViewModel viewModel = this.viewModel;
		// One data store serves every switch, and both of its fields must be set before any value
		// is read or written.
		SelectLanguagesDataStore dataStore = new SelectLanguagesDataStore();
		dataStore.activity = fragment;
		dataStore.viewModel = viewModel;
		SwitchPreference uiPref = new SwitchPreference(fragment, null);
		String key  = "pref_select_languages_use_system_locales";
		String sMainText = uiPref.getContext().getString(R.string.ti_preference_select_languages_use_system_locales_txt);
		uiPref.setKey(key);
		uiPref.setTitle(sMainText);
		uiPref.setPreferenceDataStore(dataStore);
		prefScreen.addPreference(uiPref);

		// A switch whose key is in the restricted list is hidden.
		ArrayList<String> descList = WnnCustomFunctionUtility.getHiddenValueList();
		if (descList != null) {
			for (int idx = 0; idx < descList.size(); idx++) {
				// The loop does not stop at the first match; any occurrence of the key hides the
				// switch.
				if (descList.get(idx).equals("pref_select_languages_use_system_locales")) {
					uiPref.setVisible(false);
				}
			}
		}

		KeyboardLanguagePackData packData = KeyboardLanguagePackData.getInstance();
		ArrayList<InputMethodSubtype> languagePacks =
				packData.getSubtypes(fragment, false);
		boolean systemLocales = KeyboardLanguagePackData.isUseSystemLocales(fragment);
		for (InputMethodSubtype subtype : languagePacks) {
			uiPref = new SwitchPreference(fragment, null);
			// The subtype key becomes the preference key, which the data store adds to, removes
			// from or looks up in the enabled-languages set.
			key  = WnnUtility.getSubtypeKey(subtype);
			sMainText = KeyboardLanguagePackData.getSubtypeName(fragment, subtype);
			uiPref.setKey(key);
			uiPref.setTitle(sMainText);
			// Language switches start enabled only while the system-locales setting is off;
			// LanguagePrefObserver mode 0 keeps the two in step.
			uiPref.setEnabled(!systemLocales);
			uiPref.setPreferenceDataStore(dataStore);
			prefScreen.addPreference(uiPref);

			if (descList != null) {
				// systemLocalesHidden is set when the restricted list contains the system-locales
				// key.
				boolean systemLocalesHidden = false;
				for (int idx = 0; idx < descList.size(); idx++) {
					String prefKey = descList.get(idx);
					if (prefKey.equals(WnnUtility.getSubtypeKey(subtype))) {
						uiPref.setVisible(false);
					}
					if (prefKey.equals("pref_select_languages_use_system_locales")) {
						systemLocalesHidden = true;
					}
				}

				// If the enabled set holds exactly one key and it is this switch's key, the switch
				// is disabled so the last language cannot be turned off. LanguagePrefObserver mode
				// 1 re-enables it once more than one language is enabled.
				if (systemLocalesHidden) {
					// The only enabled language can not be switched off
					HashSet<String> selectedLanguages = KeyboardLanguagePackData.getEnabledLanguages(fragment);
					if (selectedLanguages.size() == 1) {
						for (String selectedLanguage : selectedLanguages) {
							if (selectedLanguage.equals(uiPref.getKey())) {
								uiPref.setEnabled(false);
							}
						}
					}
				}
			}
		}

		// The activity's initialize normally creates these already; the check keeps observe from
		// being called on null.
		if (viewModel.preferenceUpdateLiveData == null) {
			viewModel.preferenceUpdateLiveData = new MutableLiveData();
		}
		// Tied to the view lifecycle owner, so this observer is dropped when the view is destroyed
		// and a new one is added when the view is rebuilt.
		viewModel.preferenceUpdateLiveData.observe(getViewLifecycleOwner(), new LanguagePrefObserver(this));
		if (viewModel.lastEnabledLiveData == null) {
			viewModel.lastEnabledLiveData = new MutableLiveData();
		}
		// The two-argument constructor selects mode 1, which reads each posted value as a
		// preference key.
		viewModel.lastEnabledLiveData.observe(getViewLifecycleOwner(), new LanguagePrefObserver(this, packData));
	}

	/** {@inheritDoc} */
	@Override
	public final void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
		// The XML supplies the screen; onViewCreated later appends the switches to it.
		setPreferencesFromResource(R.xml.iwnnime_pref_select_languages, rootKey);
	}

	/** {@inheritDoc} */
	@Override
	public final void setupViews() {
		FragmentActivity owner = requireActivity();
		// The provider is keyed on the activity from requireActivity(), so every lookup with that
		// owner returns the same SelectLanguagesViewModel.
		ViewModelProvider provider = new ViewModelProvider(owner);
		SelectLanguagesViewModel viewModel = provider.get(SelectLanguagesViewModel.class);
		this.viewModel = viewModel;
	}
}
