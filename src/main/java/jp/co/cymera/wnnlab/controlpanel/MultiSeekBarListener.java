package jp.co.cymera.wnnlab.controlpanel;

import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.SeekBarPreference;

import jp.co.cymera.wnnlab.controlpanel.theme.BrightnessFragment;

/** Seek bar listener; mode 0 = key vibration setting, mode 1 = theme brightness,
 *  other = SeekBarPreference. */
public final class MultiSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final Object target;

    public MultiSeekBarListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // target must match mode: KeyVibrateSettingCommon for 0, BrightnessFragment for 1,
        // otherwise SeekBarPreference. A mismatch throws ClassCastException.
        switch (mode) {
            case 0:
                ((KeyVibrateSettingCommon) target).updateSummary();
                break;
            case 1:
                ((BrightnessFragment) target).setBrightness(progress + 50);
                break;
            default:
                SeekBarPreference preference = (SeekBarPreference) target;
                // While dragging, the value is applied only when Z is set or U is false. Otherwise
                // only the shown number changes.
                if (fromUser && (preference.Z || !preference.U)) {
                    preference.L(seekBar);
                } else {
                    // Uses the same offset as the release check below, so the shown number matches
                    // what is compared with Q.
                    int value = progress + jp.co.cymera.wnnlab.R;
                    TextView valueView = preference.W;
                    if (valueView != null) {
                        valueView.setText(String.valueOf(value));
                    }
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                break;
            case 1:
                break;
            default:
                ((SeekBarPreference) target).U = true;
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                break;
            case 1:
                break;
            default:
            {
                SeekBarPreference preference = (SeekBarPreference) target;
                // The flag is cleared before applying, so the final value is applied once on
                // release, and only if it differs from Q.
                preference.U = false;
                if ((seekBar.getProgress() + jp.co.cymera.wnnlab.R) != preference.Q) {
                    preference.L(seekBar);
                }
                break;
            }
        }
    }
}
