/*
 * Forwards touches on a clipboard list item to the adapter's touch callback, together with the
 * item's index. It always consumes the event by returning true, even when no callback is set. Kind
 * 0 and every other kind take identical steps.
 */
package jp.co.cymera.wnnlab;

import android.view.MotionEvent;
import android.view.View;

import touch.TouchCallback;

public final class TouchListener implements View.OnTouchListener {
    public final int index;
    public final ClipboardAdapter owner;
    public final int kind;

    public TouchListener(ClipboardAdapter adapter, int index, int kind) {
        this.kind = kind;
        this.owner = adapter;
        this.index = index;
    }
    
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        TouchCallback touchCallback;
        
        switch (kind) {
            default:
                // The callback is read from the adapter on each touch, so a callback set after
                // this listener was created is still used.
                touchCallback = this.owner.touchCallback;
                if (touchCallback != null) {
                    touchCallback.onItemTouch(v, event, index);
                }
                return true;
            case 0:
                touchCallback = this.owner.touchCallback;
                if (touchCallback != null) {
                    touchCallback.onItemTouch(v, event, index);
                }
                return true;
        }
    }
}
