package util;

import android.app.Activity;

import java.util.Map;

/**
 * Small static helpers that the tables and screens share: filling a lookup table one entry at a
 * time while handing the next key on, and telling whether a screen can still be updated.
 */
public final class KeyEventSender {
    /** Not instantiated. */
    private KeyEventSender() {
    }

    /**
     * Stores resId under key in map and returns next, so that nested calls fill a table of
     * consecutive keys: the value one call returns is the key the enclosing call stores.
     *
     * @param resId the value to store (a resource id)
     * @param map   the table to fill
     * @param key   the key to store resId under
     * @param next  the value handed back to the caller
     * @return next
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int putAndNext(int resId, Map map, Integer key, int next) {
        map.put(key, resId);
        return next;
    }

    /**
     * Tells whether a screen may still be changed: it exists and is neither finishing nor
     * destroyed.
     *
     * @param activity the screen, or null
     * @return true when the activity is there and alive
     */
    public static boolean isAvailable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
