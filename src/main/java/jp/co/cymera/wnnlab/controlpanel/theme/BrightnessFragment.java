/*
 * Shows a seek bar and a percent label for the custom theme's image brightness, which is kept in a
 * view model shared with the hosting activity. onViewCreated assigns valueView and viewModel
 * before calling setBrightness, because setBrightness uses both. setBrightness formats the value
 * as a percent, writes it into the theme item and pushes that item back to the view model.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.text.NumberFormat;

import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.controlpanel.MultiSeekBarListener;

/**
 * Brightness set screen.<br>
 */
public class BrightnessFragment extends Fragment {

	/** View model of theme setting. */
	public MyThemeViewModel viewModel = null;
	/** brightness percent string. */
	public TextView valueView = null;

	@Override
	public final View onCreateView(
			final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.keyboard_theme_custom_image, container, false);
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		valueView = view.findViewById(R.id.value_brightness);
		viewModel = new ViewModelProvider(requireActivity()).get(MyThemeViewModel.class);

		SeekBar seekBar = view.findViewById(R.id.seekbar_brightness);
		int brightness = viewModel.getCustomMyThemeDataInfo().imageBrightness;
		// The bar's progress is offset by 50 from the stored brightness, so a stored 80 sets
		// progress 30.
		seekBar.setProgress(brightness - 50);
		setBrightness(brightness);

		seekBar.setAccessibilityDelegate(new PercentAccessibilityDelegate(this));

		// Listener for brightness
		seekBar.setOnSeekBarChangeListener(
				new MultiSeekBarListener(1, this));

		// KEY Listener
		seekBar.setOnKeyListener(
				new ThemeKeyListener(1, this));
	}

	/**
	 * set brightness percentage.
	 *
	 * @param progress	brightness percentage
	 */
	public final void setBrightness(final int progress) {
		// The value is divided by 100 before percent formatting, so 80 becomes 0.8 and shows as
		// 80% in an English locale.
		String progressString = NumberFormat.getPercentInstance().format((float)progress/100);
		valueView.setText(progressString);

		KeyboardThemeItem info = this.viewModel.getCustomMyThemeDataInfo();
		info.imageBrightness = progress;
		this.viewModel.updateCustomMyThemeDataInfo(info);
	}
}
