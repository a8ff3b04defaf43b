/*
 * Reads colours from a context's theme through styled attributes, with static methods and no
 * state.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

/** Colours taken from the theme of a context. */
public final class ThemeColors {
    private ThemeColors() {
    }

    /**
     * The colour of the strip painted under the keyboard for the system-bar inset: the theme's
     * navigation bar colour, or black when the theme sets none.
     */
    public static int getInsetColor(Context context) {
        // The array asks for one attribute only, so its colour sits at index 0.
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.navigationBarColor});
        try {
            return a.getColor(0, Color.BLACK);
        } finally {
            // The typed array is recycled in finally, so it is released even when getColor throws.
            a.recycle();
        }
    }
}
