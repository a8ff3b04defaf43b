package app.keyboard.calibration;

import java.util.HashMap;

import util.KeyEventSender;
import jp.co.cymera.wnnlab.controlpanel.calibration.WnnCalibrationActivity;
import jp.co.cymera.wnnlab.controlpanel.calibration.WnnCalibrationKeyboardView;

/**
 * State of the calibration screen shown by {@link WnnCalibrationActivity}.
 */
public final class CalibrationState
{
    public static final String[] kanaKeys = { "な", "に", "ぬ", "ね", "の" };

    public int[][] keyCoordinates;

    public HashMap learnedValues;

    /**
     * Set by the key listener when a key other than -205 is pressed.
     */
    public boolean flickPending;

    public int calibrationStep;

    public WnnCalibrationActivity activity;
    public WnnCalibrationKeyboardView keyboardView;

    public void reset()
    {

        if (learnedValues != null)
        {
            // Learned values are cleared in place, so other holders of the map see the emptied
            // map.
            learnedValues.clear();
        }
        calibrationStep = 1;

        // The data reset above always happens. Only the screen changes below depend on this check.
        if (!KeyEventSender.isAvailable(activity))
        {
            return;
        }

        activity.dimMessageAreas();
        // Disable left and right buttons
        activity.rightButton.setEnabled(false);
        activity.leftButton.setEnabled(false);
    }

    /**
     * Returns the angle in degrees (0 to 359) of the line between the midpoints of
     * the two results' start and end coordinates.
     */
    public int computeAngle(final String[] result0, final String[] result2)
    {
        // Input that is too short gives 0, the same value as a line pointing along +x.
        if ((result0 == null) || (result0.length < 4) || (result2 == null) ||
            (result2.length < 4))
        {
            return 0;
        }

        // Each coordinate is the average of the two results. Non-numeric strings make parseDouble
        // throw NumberFormatException.
        final double startX = (Double.parseDouble(result2[0]) + Double.parseDouble(result0[0])) / 2.0;
        final double startY = (Double.parseDouble(result2[1]) + Double.parseDouble(result0[1])) / 2.0;
        final double endX = (Double.parseDouble(result2[2]) + Double.parseDouble(result0[2])) / 2.0;
        final double endY = (Double.parseDouble(result2[3]) + Double.parseDouble(result0[3])) / 2.0;

        final double angle = Math.atan2(endY - startY, endX - startX);
        // Negative atan2 values are shifted by 2π, and the cast truncates. Example: start (0,0),
        // end (0,10) gives π/2, which is 90. End (0,-10) gives -π/2, then 3π/2, which is 270.
        return (int) ((angle < 0.0 ? angle + 2 * Math.PI : angle) * 360.0 / (2 * Math.PI));
    }
}
