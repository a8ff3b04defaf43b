/*
 * Toggles the customize my theme screen's preview between two sizes. Each click reads the
 * fragment's previewEnlarged flag and asks the fragment for the opposite size. It then sets the
 * button's bitmap and spoken description to the action the following click will perform.
 */
package jp.co.cymera.wnnlab;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import jp.co.cymera.wnnlab.controlpanel.theme.KeyboardThemeCustomFragment;

/**
 * Zoom button of the landscape preview of the customize my theme screen: toggles the preview
 * between half and full size and swaps the button's icon and description.
 */
public final class KeyboardThemeCustomClickListener implements View.OnClickListener {

    /** The customize my theme screen. */
    public final KeyboardThemeCustomFragment fragment;

    /** The zoom button. */
    public final ImageView button;

    /** Resources for the descriptions. */
    public final Resources resources;

    /** Kind of button; 1 is the preview zoom button. */
    public final int kind;

    /** Creates the listener of the given kind for the screen's zoom button. */
    public KeyboardThemeCustomClickListener(KeyboardThemeCustomFragment fragment, ImageView button,
            Resources resources, int kind) {
        // The listener keeps these references for its lifetime and holds no zoom state of its own;
        // the fragment's flag is the only record of the current size.
        this.fragment = fragment;
        this.button = button;
        this.resources = resources;
        this.kind = kind;
    }

    /** Enlarges a halved preview or halves an enlarged one, and updates the button to match. */
    @Override
    public void onClick(View view) {
        // The target state is the negation of the flag as read before the resize call.
        boolean enlarged = !fragment.previewEnlarged;
        fragment.updatePreviewSize(enlarged);
        if (enlarged) {
            // Once enlarged, the button offers zooming out, so its image and description name the
            // next action, not the current state.
            button.setImageBitmap(fragment.zoomOutBitmap);
            button.setContentDescription(resources.getString(R.string.ti_description_mytheme_reduce_preview));
        } else {
            button.setImageBitmap(fragment.zoomInBitmap);
            button.setContentDescription(resources.getString(R.string.ti_description_mytheme_enlarge_preview));
        }
    }
}
