package jp.co.cymera.wnnlab;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.SeekBar;

/**
 * Click listener.
 */
public final class FlickSensitivityClickListener implements DialogInterface.OnClickListener {

    public final SeekBar seekBar;

    public final int minProgress;

    public final int baseValue;

    public final SharedPreferences.Editor prefEditor;

    public final BaseInputView inputView;

    /**
     * Constructor.
     *
     * @param seekBar Seek bar
     * @param minProgress Minimum progress
     * @param baseValue Base value for computation of progress
     * @param prefEditor Preference editor
     * @param inputView Input view to refresh
     */
    public FlickSensitivityClickListener(SeekBar seekBar, int minProgress, int baseValue,
            SharedPreferences.Editor prefEditor, BaseInputView inputView) {
        this.seekBar = seekBar;
        this.minProgress = minProgress;
        this.baseValue = baseValue;
        this.prefEditor = prefEditor;
        this.inputView = inputView;
    }

    /** {@inheritDoc} **/
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Worked example: progress 7, minProgress 2 and baseValue 3 give 5, which is stored as 3 +
        // |5 + 3| = 11.
        int progress = seekBar.getProgress() - minProgress;
        int flickSensitivity = baseValue + Math.abs(progress + baseValue);
        // The value is saved as a string under "flick_sensitivity_relative", and the input view is
        // refreshed only after commit() returns.
        prefEditor.putString("flick_sensitivity_relative",
                String.valueOf(flickSensitivity));
        prefEditor.commit();
        inputView.refresh();
    }
}
