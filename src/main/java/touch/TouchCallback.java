package touch;

import android.view.MotionEvent;
import android.view.View;

/** Receives the touches on the rows of a list, with the row's index. */
public interface TouchCallback {
    /** Called for each touch event on the row at {@code index}; {@code view} is the row's view. */
    void onItemTouch(View view, MotionEvent event, int index);
}
