package jp.co.cymera.wnnlab.controlpanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import jp.co.cymera.wnnlab.R;

/**
 * Button Event handler used for one point advice toggle switch.
 *
 */
public final class AdviceToggleClickListener implements View.OnClickListener {

    /**
     * SharedPreferences holding the setting
     */
    public final SharedPreferences preferences;

    /**
     * Key name used for SharedPreference
     */
    public final String key;

    /**
     * Resource id of the default value used for SharedPreference
     */
    public final int defaultValue;

    /**
     * A reference of {@linkplain OnePointAdviceDetailedActivity}
     */
    public final OnePointAdviceDetailedActivity activity;

    /**
     * A reference of Button widget.
     */
    public final Button button;

    /**
     * Constructs a new event handler.
     *
     * @param activity A reference of {@linkplain OnePointAdviceDetailedActivity}
     * @param preferences SharedPreferences holding the setting
     * @param key SharedPreference key
     * @param defaultValue Resource id of the default value
     * @param button A reference of Button widget
     */
    public AdviceToggleClickListener(OnePointAdviceDetailedActivity activity,
                              SharedPreferences preferences,
                              String key,
                              int defaultValue,
                              Button button) {
        this.activity = activity;
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // The activity serves as the Context for reading resources.
        Context context = activity;
        // The resource boolean is only the fallback; a value stored under key takes precedence.
        boolean enabled = context.getResources().getBoolean(defaultValue);
        enabled = preferences.getBoolean(key, enabled);
        SharedPreferences.Editor writer = preferences.edit();
        // The button shows what the next click will do. After disabling it shows the "on" frame
        // and text; after enabling it shows the "off" ones.
        if (enabled) {
            // set disable setting
            writer.putBoolean(key, false);
            button.setBackground(
                    context.getResources().getDrawable(R.drawable.one_point_advice_on_button_frame));
            button.setText(
                    context.getResources().getText(R.string.ti_onepoint_advice_on_button));
        } else {
            // set enable setting
            writer.putBoolean(key, true);
            button.setBackground(
                    context.getResources().getDrawable(R.drawable.one_point_advice_off_button_frame));
            button.setText(
                    context.getResources().getText(R.string.ti_onepoint_advice_off_button));
        }
        // commit writes synchronously, so the next click reads the value stored here.
        writer.commit();
    }
}
