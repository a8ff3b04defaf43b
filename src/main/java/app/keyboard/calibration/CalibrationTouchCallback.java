package app.keyboard.calibration;

/**
 * What the calibration keyboard view reports its touches to (a {@link CalibrationHolder}, whose
 * state the view reads).
 */
public interface CalibrationTouchCallback {
}
