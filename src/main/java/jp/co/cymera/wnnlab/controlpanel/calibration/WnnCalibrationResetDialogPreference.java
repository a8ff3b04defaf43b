/*
 * Clears the stored flick calibration when its dialog closes with a positive result. The four
 * direction-border keys are removed from the shared preferences, the keyboard reloads its flick
 * angles, and a short toast confirms the reset. A negative result changes nothing.
 */
package jp.co.cymera.wnnlab.controlpanel.calibration;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.preference.DialogPreference;

import jp.co.cymera.wnnlab.FlickKeyboardView;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnUtility;
import jp.co.cymera.wnnlab.controlpanel.BooleanCallback;

import preference.PreferenceHelper;

public class WnnCalibrationResetDialogPreference
extends DialogPreference
implements BooleanCallback {
	/** Application context **/
	public final Context context;
	
	/**
	 * Constructor
	 * @param context		Application context
	 * @param attributeSet	set of attributes
	 */
	public WnnCalibrationResetDialogPreference(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		this.context = context;
		
		// An empty title leaves the dialog without heading text.
		setDialogTitle("");
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onDialogClosed(final boolean different) {
		if (different) {
			if (context != null) {
				SharedPreferences pref = PreferenceHelper.getSharedPreferences(context);
				// commit writes synchronously, so the removal is stored before loadFlickAngles
				// runs below.
				pref.edit()
					.remove("flick_calibration_left_up")
					.remove("flick_calibration_up_right")
					.remove("flick_calibration_right_down")
					.remove("flick_calibration_down_left")
					.commit();
				// The keyboard goes back to the default borders.
				FlickKeyboardView.loadFlickAngles(context);
				
				WnnUtility.showToast(R.string.ti_preference_flick_calibration_reset_finish_message,
						Toast.LENGTH_SHORT);
			}
		}
	}
}
