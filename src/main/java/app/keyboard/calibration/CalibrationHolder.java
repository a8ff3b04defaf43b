/*
 * Holds a fixed reference to a shared CalibrationState and adds no behaviour of its own.
 */
package app.keyboard.calibration;

public final class CalibrationHolder
        implements CalibrationTouchCallback
{
    public final CalibrationState state;

    public CalibrationHolder(CalibrationState state)
    {
        super();
        this.state = state;
    }
}
