package jp.co.cymera.wnnlab.controlpanel.calibration;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.preference.DialogPreference;

import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnUtility;
import jp.co.cymera.wnnlab.controlpanel.BooleanCallback;

import preference.PreferenceHelper;

public class WnnTapCalibrationResetDialogPreference
extends DialogPreference
implements BooleanCallback {
	/** Application context **/
	public final Context context;
	
	/**
	 * Constructor
	 * @param context		Application context
	 * @param attributeSet	set of attributes
	 */
	public WnnTapCalibrationResetDialogPreference(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		this.context = context;
		
		setDialogTitle("");
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onDialogClosed(final boolean different) {
		// A false argument leaves every tap calibration value in place.
		if (different) {
			if (context != null) {
				SharedPreferences pref = PreferenceHelper.getSharedPreferences(context);
				// Portrait and landscape values are cleared together, and these keys must match
				// exactly the names under which the values were stored.
				pref.edit()
					.remove("tap_calibration_data_learning_count_portrait")
					.remove("tap_calibration_data_result_total_portrait")
					.remove("tap_calibration_data_calibration_level_portrait")
					.remove("tap_calibration_data_learning_count_landscape")
					.remove("tap_calibration_data_result_total_landscape")
					.remove("tap_calibration_data_caribration_level_landscape")
					.commit();
				
				// Removing the stored keys does not touch a running engine's tapCalibrationData, so
				// it is reset as well. With no engine instance, only the stored values are cleared.
				IWnnIME engine = IWnnIME.instance;
				if (engine != null) {
					engine.tapCalibrationData.allocateData();
				}
				
				// The toast is shown only after both the stored and the in-memory data have been
				// reset.
				WnnUtility.showToast(R.string.ti_preference_tap_calibration_reset_finish_message,
						Toast.LENGTH_SHORT);
			}
		}
	}
}
