/*
 * A gesture listener that overrides only onScroll, sending each drag step to the trimming view.
 * Taps, flings and other gestures keep the default handling, and kind is stored but not read here.
 */
package jp.co.cymera.wnnlab;

import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.cymera.wnnlab.controlpanel.theme.KeyboardThemeTrimmingImageView;

/** Gestures of the my-theme trimming view: a drag moves the image. */
public final class TrimmingGestureListener extends GestureDetector.SimpleOnGestureListener {

    /** The trimming view whose image is moved. */
    public final KeyboardThemeTrimmingImageView view;

    /** Kind of gesture handling; 1 is the trimming view. */
    public final int kind;

    /** Creates the listener for the trimming view. */
    public TrimmingGestureListener(KeyboardThemeTrimmingImageView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    /** Moves the image by the scrolled distance. */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector gives the distance moved since the previous scroll event, positive when
        // the finger moves left or up. The view's answer is returned as whether the scroll was
        // consumed.
        return view.translateImage(distanceX, distanceY);
    }
}
