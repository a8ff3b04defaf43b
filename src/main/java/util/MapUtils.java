package util;

import java.util.Map;

/**
 * Map lookups that tolerate a missing map.
 */
public final class MapUtils {
    /** Not instantiated. */
    private MapUtils() {
    }

    /** The value stored under key in map, or null when there is none or map is null. */
    public static Object get(Object key, Map<?, ?> map) {
        return (map == null) ? null : map.get(key);
    }
}
