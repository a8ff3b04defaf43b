/*
 * Delivers deferred messages on a chosen looper to a target object, choosing what to do from the
 * type fixed at construction. Only type 5 with message 0 acts: it passes the target, cast to
 * WnnCalibrationLayout, and the Float in obj to the static updateConstraint. Any other type or
 * message is ignored.
 */
package handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.cymera.wnnlab.controlpanel.calibration.WnnCalibrationLayout;

/**
 * A handler that runs deferred work on its target; the type says what the target is. Type 5: a
 * {@link WnnCalibrationLayout}, whose message 0 (obj the keyboard height ratio, a Float) sizes the
 * calibration area.
 */
public class CalibrationLayoutHandler extends Handler {
    /** The object the messages act on. */
    public final Object target;

    /** What the target is (5: the calibration layout). */
    public final int type;

    /**
     * Creates the handler.
     *
     * @param target The object the messages act on
     * @param looper The looper to run on
     * @param type   What the target is
     */
    public CalibrationLayoutHandler(Object target, Looper looper, int type) {
        // Passing the looper makes handleMessage run on that looper's thread.
        super(looper);
        this.target = target;
        this.type = type;
    }

    /** Runs a message on the target. */
    @Override
    public void handleMessage(Message msg) {
        if (type == 5 && msg.what == 0) {
            // The target has to be a WnnCalibrationLayout and obj a Float, or these casts throw
            // ClassCastException.
            WnnCalibrationLayout.updateConstraint((WnnCalibrationLayout) target, (Float) msg.obj);
        }
    }
}
