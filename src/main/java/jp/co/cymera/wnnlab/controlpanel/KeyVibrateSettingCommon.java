package jp.co.cymera.wnnlab.controlpanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.preference.PreferenceManager;

import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.ApiCompat;

/**
 * Control panel preference control class<br>
 * <br>
 * <h4>Property name:</h4>
 * <ul>
 * <li>key_vibrate_time</li>
 * </ul>
 */
public class KeyVibrateSettingCommon {

    /** Private minimum vibration time */
    public int minTime = 0;

    /** Private default vibration time */
    public int defaultTime = 0;

    /** SeekBar that can set the vibration time */
    public SeekBar seekBar        = null;

    /** TextView that displays the current setting value */
    public TextView summaryText   = null;

    /**
     * context, minTime and defaultTime stay at their initial values until init runs. Before that,
     * minTime is 0 and no clamping applies.
     */
    public Context context = null;

    /** singleton instance */
    public static KeyVibrateSettingCommon instance = null;

    /**
     * Get the instance.
     *
     * @return   Instance
     */
    public static synchronized KeyVibrateSettingCommon getInstance() {
        // Lazy creation inside a synchronized method, so concurrent first calls still share one
        // instance.
        if (instance == null)
            instance = new KeyVibrateSettingCommon();
        return instance;
    }

    /**
     * Save the position of the vibration time bar.
     *
     * @param keyVibrationTime  Position of the vibration time bar
     */
    public final void saveVibrateTime(int keyVibrationTime) {
        // check minimum setting time.
        int saveTime = keyVibrationTime;
        // Values below the minimum are raised to it. There is no upper clamp here; the SeekBar max
        // limits the value instead. Example: minimum 10 and bar at 4 saves 10.
        if (keyVibrationTime < minTime) {
            saveTime = minTime;
        }

        // Save the vibration time.
        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        pref.putInt("key_vibrate_time", saveTime);
        // commit writes synchronously; its boolean result is ignored.
        pref.commit();
    }

    /** Update the content display */
    public final void updateSummary() {
        //  Check whether the value is normal
        int vibrateTime = seekBar.getProgress();

        // The clamped value is used both to pick the plural form and as the format argument, so
        // the text never shows less than the minimum even while the bar sits below it.
        String msg = context.getResources().getQuantityString(R.plurals.ti_preference_key_vibration_time_summary_txt,
                (vibrateTime < minTime) ? minTime : vibrateTime,
                (vibrateTime < minTime) ? minTime : vibrateTime);

        summaryText.setText(msg);
    }

    /** Initialize the object */
    public final void init(Context context, SeekBar seekBar, TextView summaryText){
        this.context = context;

        Resources res = context.getResources();
        minTime = res.getInteger(R.integer.vibrate_time_min);
        int maxTime = res.getInteger(R.integer.vibrate_time_max);
        defaultTime = res.getInteger(R.integer.vibrate_time_default_value);
        this.seekBar  = seekBar;
        this.summaryText  = summaryText;

        this.seekBar.setOnSeekBarChangeListener(new MultiSeekBarListener(0, this));
        this.seekBar.setOnTouchListener(this::onSeekBarTouch);
        // setMax must come before setProgress, because SeekBar clamps progress to the current max
        // and a larger stored value would otherwise be cut off.
        this.seekBar.setMax(maxTime);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);
        int value = pref.getInt("key_vibrate_time", defaultTime);
        // A stored value below the minimum is rewritten in preferences, not just shown as the
        // minimum.
        if (value < minTime) {
            saveVibrateTime(minTime);
            value = minTime;
        }
        this.seekBar.setProgress(value);

        updateSummary();
    }

    /**
     * Touch on the vibration time bar: when the finger is lifted, the device vibrates once for
     * the time shown, as a preview.
     *
     * @param view  the seek bar
     * @param event the touch event
     * @return {@code false}, so the seek bar still handles the touch itself
     */
    public final boolean onSeekBarTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && context != null) {
            int time = Math.max(seekBar.getProgress(), minTime);
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator() && time > 0) {
                vibrator.vibrate(ApiCompat.createOneShotVibration(time));
            }
        }
        return false;
    }

    /**
     * Get the default value of key vibration time.
     *
     * @return   Default value of key vibration time.
     */
    @Keep
    public int getDefaultVibrateTime() {
        return defaultTime;
    }
}
