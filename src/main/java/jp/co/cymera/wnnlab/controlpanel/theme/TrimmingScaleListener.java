/*
 * Turns pinch gestures into zoom on the trimming image view, using the focus point captured when
 * the gesture begins as a fixed pivot for the whole gesture.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.graphics.PointF;
import android.view.ScaleGestureDetector;

/**
 * Listener called on scale gesture
 */
public final class TrimmingScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final KeyboardThemeTrimmingImageView imageView;

    public TrimmingScaleListener(final KeyboardThemeTrimmingImageView imageView) {
        super();
        this.imageView = imageView;
    }

    @Override
    public boolean onScale(final ScaleGestureDetector detector) {
        // Returning true makes the detector measure each factor from the previous event, so
        // scaleImageAround applies small incremental steps.
        final float factor = detector.getScaleFactor();
        final PointF lastTouchPoint = this.imageView.mLastTouch;
        this.imageView.scaleImageAround(factor, lastTouchPoint.x, lastTouchPoint.y);
        super.onScale(detector);
        return true;
    }

    @Override
    public boolean onScaleBegin(final ScaleGestureDetector detector) {
        this.imageView.mLastTouch = new PointF(detector.getFocusX(), detector.getFocusY());
        return super.onScaleBegin(detector);
    }
}
