package utils;

import android.content.Context;
import android.view.PointerIcon;

/**
 * Pointer icons of the keyboard's views.
 */
public final class PointerIconFactory {
    /** Not instantiated. */
    private PointerIconFactory() {
    }

    /** The hand pointer icon, shown over a view that can be tapped. */
    public static PointerIcon create(Context context) {
        return PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HAND);
    }
}
