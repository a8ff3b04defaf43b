/*
 * Touch listener that returns true for every event, whatever its kind, so touches stop at the view
 * it is set on.
 */
package touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that takes every touch, so the view under it does not react; kind 4 is the back
 * of the landscape preview of the customize my theme screen.
 */
public final class KeyboardThemeCustomTouchListener implements View.OnTouchListener {

    /** Kind of view the listener is set on; 4 is the landscape preview back. */
    public final int kind;

    /** Creates the listener of the given kind. */
    public KeyboardThemeCustomTouchListener(int kind) {
        // Only stored; onTouch never reads kind.
        this.kind = kind;
    }

    /** Consumes the touch. */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true marks each event as handled, so the view's own touch handling and its
        // parents never see it.
        return true;
    }
}
