/*
 * Copies one pointer's id and coordinates, plus the event's meta state, out of a MotionEvent, so
 * the values stay usable after the event object is reused.
 */
package jp.co.cymera.wnnlab;

import android.view.MotionEvent;

public final class PointerSnapshot {
    public final int pointerId;
    public final float x;
    public final float y;
    public final int metaState;

    public PointerSnapshot(MotionEvent event, int pointerIndex) {
        pointerId = event.getPointerId(pointerIndex);
        x = event.getX(pointerIndex);
        y = event.getY(pointerIndex);
        metaState = event.getMetaState();
    }
}
