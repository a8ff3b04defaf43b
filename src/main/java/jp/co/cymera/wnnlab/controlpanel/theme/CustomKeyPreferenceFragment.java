package jp.co.cymera.wnnlab.controlpanel.theme;

import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;

import jp.co.cymera.wnnlab.R;
import listener.PreferenceClickListener;

/**
 * My theme key Fragment for custom.<br>
 */
public class CustomKeyPreferenceFragment extends KeyboardThemeCustomColorPickerFragment {

	/** custom key frame switch. */
	public KeyboardThemeCustomSwitchPreference frameSwitch = null;
	/** custom key background switch. */
	public KeyboardThemeCustomSwitchPreference backgroundSwitch = null;
	/** custom key edging switch. */
	public KeyboardThemeCustomSwitchPreference edgingSwitch = null;
	/** custom key frame background color select button. */
	public KeyboardThemeCustomColorSelectPreference frameBgColor = null;
	/** custom key enter background color select button. */
	public KeyboardThemeCustomColorSelectPreference enterBgColor = null;
	/** custom key character color select button. */
	public KeyboardThemeCustomColorSelectPreference charColor = null;
	/** custom key edging color select button. */
	public KeyboardThemeCustomColorSelectPreference edgingColor = null;
	/** custom key select mode character color select button. */
	public KeyboardThemeCustomColorSelectPreference selectModeCharColor = null;
	/** custom key select mode edging color select button. */
	public KeyboardThemeCustomColorSelectPreference selectModeEdgingColor = null;
	/** listener when click. */
	public final PreferenceClickListener frameClickListener = new PreferenceClickListener(22, this);


	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		Preference pickerPref;
		// This must run before the lookups below, which read viewModel and colorPicker.
		super.onViewCreated(view, savedInstanceState);

		frameSwitch = findPreference("pref_mytheme_custom_key_frame");
		frameSwitch.setViewModel((MyThemeViewModel) viewModel);
		// Only the frame switch gets the click listener.
		frameSwitch.setOnPreferenceClickListener(frameClickListener);

		backgroundSwitch = findPreference("pref_mytheme_custom_key_bg");
		backgroundSwitch.setViewModel((MyThemeViewModel) viewModel);
		int keyMode = viewModel.getCustomMyThemeDataInfo().keyFrame;
		// The background switch is enabled only for key modes 0 and 1; other modes disable it.
		boolean isEnable = 0 == keyMode
				|| 1 == keyMode;
		backgroundSwitch.setEnabled(isEnable);

		edgingSwitch = findPreference("pref_mytheme_custom_key_edging");
		edgingSwitch.setViewModel((MyThemeViewModel) viewModel);

		frameBgColor = findPreference("pref_mytheme_custom_key_frame_bg_color");
		frameBgColor.setViewModel((MyThemeViewModel) viewModel);

		enterBgColor = findPreference("pref_mytheme_custom_key_enter_bg_color");
		enterBgColor.setViewModel((MyThemeViewModel) viewModel);

		charColor = findPreference("pref_mytheme_custom_key_char_color");
		charColor.setViewModel((MyThemeViewModel) viewModel);

		edgingColor = findPreference("pref_mytheme_custom_key_edging_color");
		edgingColor.setViewModel((MyThemeViewModel) viewModel);

		selectModeCharColor = findPreference("pref_mytheme_custom_select_mode_char_color");
		selectModeCharColor.setViewModel((MyThemeViewModel) viewModel);

		selectModeEdgingColor = findPreference("pref_mytheme_custom_select_mode_edging_color");
		selectModeEdgingColor.setViewModel((MyThemeViewModel) viewModel);

		// On restore, all settings are shown and the picker is hidden, whatever was saved.
		// "is_display_picker" only chooses which saved scroll position to use: the settings list's
		// position when the picker was open, else the current one.
		if(savedInstanceState != null){
			frameSwitch.setVisible(true);
			backgroundSwitch.setVisible(true);
			edgingSwitch.setVisible(true);
			frameBgColor.setVisible(true);
			enterBgColor.setVisible(true);
			charColor.setVisible(true);
			edgingColor.setVisible(true);
			selectModeCharColor.setVisible(true);
			selectModeEdgingColor.setVisible(true);

			pickerPref = colorPicker;
			pickerPref.setVisible(false);

			boolean isDisplayPicker = savedInstanceState.getBoolean("is_display_picker", false);

			int firstItemIndex = (int)(savedInstanceState.getInt("current_first_item_index", 0));
			int firstItemOffset = (int)(savedInstanceState.getInt("current_first_item_offset", 0));
			if (isDisplayPicker) {
				firstItemIndex = (int)(savedInstanceState.getInt("settings_first_item_index", 0));
				firstItemOffset = (int)(savedInstanceState.getInt("settings_first_item_offset", 0));
			}
			scheduleRestoreScroll(firstItemIndex, firstItemOffset);
		}else{
			// A fresh start shows the settings and hides the picker.
			setPickerDisplayed(false);
		}
	}

	/**
	 * create preference fragment.
	 *
	 * @param savedInstanceState	Bundle (not used)
	 * @param rootKey	root preference key
	 */
	@Override
	public final void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
		// savedInstanceState is ignored; the XML is inflated under rootKey.
		setPreferencesFromResource(R.xml.iwnnime_pref_mytheme_custom_key, rootKey);
	}

	@Override
	public final void setPickerDisplayed(final boolean displayed) {
		// Every setting is hidden while the picker is shown. This list must match the one in the
		// restore branch of onViewCreated.
		frameSwitch.setVisible(!displayed);
		backgroundSwitch.setVisible(!displayed);
		edgingSwitch.setVisible(!displayed);
		frameBgColor.setVisible(!displayed);
		enterBgColor.setVisible(!displayed);
		charColor.setVisible(!displayed);
		edgingColor.setVisible(!displayed);
		selectModeCharColor.setVisible(!displayed);
		selectModeEdgingColor.setVisible(!displayed);
		// The superclass runs after the settings' visibility has been set.
		super.setPickerDisplayed(displayed);
	}	
}
