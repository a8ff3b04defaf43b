/*
 * Observer that turns each posted Integer into the list's bottom padding. The left, top and right
 * padding are read back and passed through unchanged, so a post only ever changes the bottom.
 */
package observer;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Applies the bottom padding posted by the activity (an Integer) to a list, so that its last rows
 * can scroll out from under the system bars.
 */
public final class RecyclerViewObserver implements Observer {

    /** The list that gets the padding. */
    public final RecyclerView recyclerView;

    /**
     * @param recyclerView the list that gets the padding
     */
    public RecyclerViewObserver(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** Sets the value as the bottom padding of the list. */
    @Override
    public void onChanged(Object value) {
        // A null list, or a value that is not an Integer (a null post included), is ignored.
        if (recyclerView != null && value instanceof Integer) {
            // Without clipping the rows draw into the padding while they scroll.
            recyclerView.setClipToPadding(false);
            // The cast unboxes the posted value as pixels; for example, 48 gives a 48-pixel bottom
            // padding.
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                    recyclerView.getPaddingRight(), (Integer) value);
        }
    }
}
