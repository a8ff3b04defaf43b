/*
 * Static helpers with no state. Three of them write entries into a caller's map and hand a value
 * back, so that the calls that build a table can be nested. isAvailable guards work on an
 * activity. Every map helper uses Map.put, so a key that is already present is overwritten.
 */
package util;

import android.app.Activity;

import java.util.Map;

/**
 * Small static helpers that the tables and screens share: filling a lookup table one entry or one
 * pair at a time while handing a key or value on, and telling whether a screen can still be
 * updated.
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
        // Arguments are evaluated first, so in putAndNext(10, map, putAndNext(11, map, 2, 1), 0)
        // the inner call stores 2→11 and returns 1. The outer call then stores 1→10 and returns 0.
        map.put(key, resId);
        return next;
    }

    /**
     * Stores two entries in map: first under firstId and second under secondId.
     *
     * @param firstId  the value stored for first (a resource id)
     * @param map      the table to fill
     * @param first    the first key
     * @param secondId the value stored for second (a resource id)
     * @param second   the second key
     */
    public static void putPair(int firstId, Map<Object, Object> map, String first, int secondId,
            String second) {
        // The puts run in order, so when first equals second, secondId is the value that remains.
        map.put(first, firstId);
        map.put(second, secondId);
    }

    /**
     * Stores two entries in map, first under firstId and second under secondId, and returns
     * secondId so that the caller can store it again under another key.
     *
     * @param map      the table to fill
     * @param first    the first key
     * @param firstId  the value stored for first (a resource id)
     * @param secondId the value stored for second (a resource id)
     * @param second   the second key
     * @return secondId
     */
    public static Integer putPairAndGetSecond(Map<Object, Object> map, String first,
            Integer firstId, int secondId, String second) {
        // firstId is a boxed Integer stored as given, so a null firstId reaches map.put as a null
        // value.
        map.put(first, firstId);
        map.put(second, secondId);
        return secondId;
    }

    /**
     * Tells whether a screen may still be changed: it exists and is neither finishing nor
     * destroyed.
     *
     * @param activity the screen, or null
     * @return true when the activity is there and alive
     */
    public static boolean isAvailable(Activity activity) {
        // The && short-circuits, so a null activity gives false before any method is called on it.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
