/*
 * Resolves the keyboard's colours and drawables. The static helpers read a resource from the given
 * context's theme through ContextCompat. getKeyboardColor first asks the shared KeyboardSkinData
 * for a colour filed under the resource's entry name. It falls back to the app's own colour when
 * that skin is not applied or does not map the name.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Colours and drawables of the keyboard, resolved against the theme of the context they are
 * asked for (the IME service's theme for the keyboard).
 */
public final class KeyboardResourcesDataManager {
    /** The one instance. */
    private static final KeyboardResourcesDataManager INSTANCE = new KeyboardResourcesDataManager();

    /**
     * Private, so INSTANCE is the only object; the static helpers need no instance at all.
     */
    private KeyboardResourcesDataManager() {
    }

    /** The one instance; never null. */
    public static KeyboardResourcesDataManager getInstance() {
        return INSTANCE;
    }

    /** The colour {@code colorRes} in the theme of {@code context}, as ARGB. */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** The drawable {@code drawableRes} in the theme of {@code context}, or null. */
    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    /** The colour {@code colorRes} of the keyboard: the applied skin's colour of that name, else the app's. */
    public int getKeyboardColor(Context context, int colorRes) {
        KeyboardSkinData skin = KeyboardSkinData.getInstance();
        if (skin.isApplied()) {
            // The skin maps tags by entry name, so R.color.x is looked up as "x", and a skin
            // colour under that name overrides the app's colour for every caller.
            Integer color = skin.getColor(context.getResources().getResourceEntryName(colorRes));
            if (null != color) {
                return color;
            }
        }
        return getColor(context, colorRes);
    }
}
