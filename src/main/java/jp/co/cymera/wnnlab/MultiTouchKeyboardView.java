/*
 * Turns touches into key presses for one held key at a time. onTouchEvent follows a single finger
 * in trackedPointer and feeds that finger's coordinates to the base view's onKeyDown, onKeyMove,
 * onKeyUp and cancelTouchEvent. When a new finger lands, the held key is released at its finger's
 * current spot before the new key is pressed, so keys come out in the order the fingers landed.
 * The setters, setShifted and drawKey share the capsLock and capsLockMode flags, and each setter
 * redraws so the shift key's look follows the flags.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A keyboard view for fast typing with several fingers: when a second finger lands while a key
 * is held, the held key is typed as if its finger had lifted, and the new finger's key is held.
 * It also keeps the shift and caps lock state of letter keyboards.
 */
public class MultiTouchKeyboardView extends KeyboardView {
    /** Key code of the shift key. */
    private static final int KEYCODE_SHIFT = -1;

    /** Whether caps lock is on (shift stays on after a letter). */
    public boolean capsLock = false;

    /** Whether the shift key shows the caps lock state (a locked shift) rather than a one-shot shift. */
    public boolean capsLockMode = false;

    /** The finger that holds the key, or null. */
    public PointerSnapshot trackedPointer = null;

    /**
     * Creates a multi-touch keyboard view.
     *
     * @param context Context
     * @param attrs   Attributes of the layout, or null
     */
    public MultiTouchKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the shift state; turning shift off also turns caps lock off.
     *
     * @param shifted true for capitals
     * @return true if the state changed
     */
    @Override
    public boolean setShifted(boolean shifted) {
        if (!shifted) {
            // Both flags are cleared before the base call, so a later setShifted(true) starts as a
            // one-shot shift rather than a lock.
            capsLock = false;
            capsLockMode = false;
        }
        return super.setShifted(shifted);
    }

    /**
     * Sets caps lock.
     *
     * @param capsLock true for caps lock on
     */
    public void setCapsLock(boolean capsLock) {
        this.capsLock = capsLock;
        invalidate();
    }

    /**
     * Sets whether the shift key shows a locked shift (caps lock on).
     *
     * @param capsLockMode true to show the lock
     */
    public void setCapsLockMode(boolean capsLockMode) {
        this.capsLockMode = capsLockMode;
        // Turning the mode on also forces capsLock on; turning it off leaves capsLock as it was.
        if (capsLockMode) {
            capsLock = true;
        }
        invalidate();
    }

    /**
     * Draws a key; the shift key is drawn held while caps lock is on.
     */
    @Override
    public void drawKey(Canvas canvas, Keyboard.Key key, boolean pressed) {
        // The length check keeps keys with an empty codes array from throwing; a shift key with
        // codes {-1} is drawn pressed while capsLock is true, even with no finger on it.
        boolean locked = capsLock && (key.codes.length > 0) && (key.codes[0] == KEYCODE_SHIFT);
        super.drawKey(canvas, key, pressed || locked);
    }

    /**
     * Every action returns true so the view keeps receiving the rest of the gesture, including the
     * other fingers' events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // The first finger of a gesture is always at pointer index 0.
            trackedPointer = new PointerSnapshot(event, 0);
            onKeyDown(trackedPointer.x, trackedPointer.y, event);
            return true;
        case MotionEvent.ACTION_POINTER_DOWN:
            // The held key is typed as if lifted; the new finger takes over.
            if (trackedPointer != null) {
                // Pointer indexes can shift between events, so the held finger is looked up again
                // by its id; a result below 0 means it is absent from this event and no key is
                // released.
                int held = event.findPointerIndex(trackedPointer.pointerId);
                if (held >= 0) {
                    onKeyUp(event.getX(held), event.getY(held));
                }
            }
            // The new finger is at the action index, not index 0, because other fingers are still
            // down.
            trackedPointer = new PointerSnapshot(event, index);
            onKeyDown(trackedPointer.x, trackedPointer.y, event);
            return true;
        case MotionEvent.ACTION_MOVE:
            // Moves of any finger other than the tracked one are ignored.
            if (trackedPointer != null) {
                int held = event.findPointerIndex(trackedPointer.pointerId);
                if (held >= 0) {
                    onKeyMove(event.getX(held), event.getY(held));
                }
            }
            return true;
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
            // A finger that lifts without being tracked already had its key released when a newer
            // finger took over, so its lift does nothing.
            if ((trackedPointer != null) && (event.getPointerId(index) == trackedPointer.pointerId)) {
                // The lift position is read from the lifted pointer's own index in this event.
                PointerSnapshot lifted = new PointerSnapshot(event, index);
                trackedPointer = null;
                onKeyUp(lifted.x, lifted.y);
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            // A cancel drops the held finger without typing its key.
            trackedPointer = null;
            cancelTouchEvent();
            return true;
        default:
            return true;
        }
    }
}
