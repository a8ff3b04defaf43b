package jp.co.cymera.wnnlab.controlpanel.theme;

import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;

import jp.co.cymera.wnnlab.R;

/**
 * Key preview Fragment for custom.<br>
 */
public class CustomKeyPreviewPreferenceFragment extends KeyboardThemeCustomColorPickerFragment {

	/** Preview area background color select button. */
	public KeyboardThemeCustomColorSelectPreference previewBgColor = null;
	/** Preview area character color select button. */
	public KeyboardThemeCustomColorSelectPreference previewCharColor = null;

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		Preference pickerPref;
		// This must run before the lookups below, which read viewModel and colorPicker.
		super.onViewCreated(view, savedInstanceState);

		previewBgColor = findPreference("pref_mytheme_custom_key_preview_bg_color");
		previewBgColor.setViewModel((MyThemeViewModel) viewModel);

		previewCharColor = findPreference("pref_mytheme_custom_key_preview_char_color");
		previewCharColor.setViewModel((MyThemeViewModel) viewModel);

		// On restore, both colors are shown and the picker is hidden. The saved flag only selects
		// which scroll position to restore.
		if(savedInstanceState != null){
			previewBgColor.setVisible(true);
			previewCharColor.setVisible(true);
			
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
		setPreferencesFromResource(R.xml.iwnnime_pref_mytheme_custom_keypreview, rootKey);
	}

	@Override
	public final void setPickerDisplayed(final boolean displayed) {
		// Both settings are hidden while the picker is shown. Keep this list in step with the
		// restore branch of onViewCreated.
		previewBgColor.setVisible(!displayed);
		previewCharColor.setVisible(!displayed);
		super.setPickerDisplayed(displayed);
	}	
}
