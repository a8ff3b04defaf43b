package jp.co.cymera.wnnlab.controlpanel;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import jp.co.cymera.wnnlab.ContentLinkageManager;

import jp.co.cymera.wnnlab.controlpanel.theme.BrightnessFragment;

/** Seek bar listener; mode 0 = key vibration setting, mode 1 = theme brightness, mode 2 = the linked skin's transparency. */
public final class MultiSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final Object target;

    public MultiSeekBarListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // target must match mode: KeyVibrateSettingCommon for 0, BrightnessFragment for 1, SharedPreferences for 2.
        // A mismatch throws ClassCastException.
        switch (mode) {
            case 0:
                ((KeyVibrateSettingCommon) target).updateSummary();
                break;
            case 1:
                ((BrightnessFragment) target).setBrightness(progress + 50);
                break;
            case 2:
                // target: the not-reset preferences; unpaid, the position goes back to 50.
                ((SharedPreferences) target).edit().putInt("current_seek_position", progress).commit();
                ContentLinkageManager.applySeekAlpha();
                seekBar.setProgress(((SharedPreferences) target).getInt("current_seek_position", 50));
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
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                break;
            case 1:
                break;
        }
    }
}
