package jp.co.cymera.wnnlab.controlpanel;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.DialogPreference;

import jp.co.cymera.wnnlab.DialogClickHandler;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.SettingsDialogClickListener;

/**
 * Dialog preference of key vibration time setting.
 */
public class KeyVibrateDialogPreference extends DialogPreference
        implements ViewClickCallback, ControlPanelPreferenceDialogFragmentCompat.OnPrepareDialogBuilderListener, BooleanCallback {

    /** SeekBar that can set the vibration time */
    public SeekBar seekBar        = null;

    /** TextView that displays the current setting value */
    public TextView summaryText   = null;

    /** Constructor */
    public KeyVibrateDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.xml.iwnnime_pref_keyvibrate);
    }

    /**
     * Save the vibration time set on the SeekBar.
     *
     * @param positiveResult {@code true} to save the value
     */
    @Override
    public final void onDialogClosed(boolean positiveResult){
        // This preference's OK handler passes true and the cancel button passes no handler, so
        // only OK saves. seekBar must already be bound by onBindDialogView.
        if (positiveResult) {
            int vibrateTime = seekBar.getProgress();
            KeyVibrateSettingCommon.getInstance().saveVibrateTime(vibrateTime);
        }
    }

    /**
     * Bind and initialize the views of the dialog.
     *
     * @param view    View of the dialog
     */
    @Override
    public final void onBindDialogView(View view) {
        // Views are looked up on every bind, and the shared settings object is re-initialised with
        // the new SeekBar and TextView.
        seekBar = (SeekBar) view.findViewById(R.id.key_vibrate_seekbar);
        summaryText = (TextView) view.findViewById(R.id.key_vibrate_text);

        KeyVibrateSettingCommon.getInstance().init(getContext(), seekBar, summaryText);
    }

    /**
     * Set the contents of dialog.
     *
     * @param builder    The contents dialog builder
     */
    @Override
    @Keep
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        Resources res = getContext().getResources();
        builder.setPositiveButton(R.string.ti_dialog_button_ok_txt, new DialogClickHandler(6, this));

        // Initial button
        String title            = res.getString(R.string.ti_preference_key_height_clear_txt);
        // The clear button uses a different handler from OK; this method does not reset the
        // SeekBar itself.
        SettingsDialogClickListener listener = new SettingsDialogClickListener(9);

        builder.setNeutralButton(title, listener);

        // Cancel has no listener; the dialog then closes with a false result and nothing is saved.
        builder.setNegativeButton(R.string.ti_dialog_button_cancel_txt, null);
    }
}
