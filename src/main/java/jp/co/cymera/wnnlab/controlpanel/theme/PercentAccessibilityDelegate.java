package jp.co.cymera.wnnlab.controlpanel.theme;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import java.text.NumberFormat;

/**
 * Delegate of brightness percentage for state description is dynamically set.<br>
 */
public final class PercentAccessibilityDelegate extends View.AccessibilityDelegate {

	/** brightness fragment. */
	public final BrightnessFragment mFragment;

	/**
	 * Constructor of PercentAccessibilityDelegate.
	 *
	 * @param fragment			target fragment
	 */
	public PercentAccessibilityDelegate(final BrightnessFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public final void onInitializeAccessibilityNodeInfo(final View host, final AccessibilityNodeInfo info) {
		// The text is rebuilt each time node info is requested, so it reflects the current
		// brightness. Stored 120 gives 1.2, formatted as "120%" in the locale's style.
		super.onInitializeAccessibilityNodeInfo(host, info);
		float value = (float) (mFragment.viewModel.getCustomMyThemeDataInfo().imageBrightness)/100f;
		info.setStateDescription(NumberFormat.getPercentInstance().format(value));
	}
}
