/*
 * An Observer that rewrites one view's bottom padding each time an Integer is posted and leaves
 * the other three sides as they are.
 */
package jp.co.cymera.wnnlab;

import android.view.View;

import androidx.lifecycle.Observer;

/**
 * Applies the bottom padding posted by the activity (an Integer) to a view, so that its end stays
 * clear of the system bars.
 */
public final class ViewPaddingObserver implements Observer<Integer> {

    /** The view that gets the padding. */
    public final View view;

    /**
     * @param view the view that gets the padding
     */
    public ViewPaddingObserver(View view) {
        this.view = view;
    }

    /** Sets the value as the bottom padding of the view. */
    @Override
    public void onChanged(Integer bottom) {
        // The other paddings are read back on every change, so only the bottom moves; for example,
        // a posted 48 makes the bottom padding 48 px.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
    }
}
