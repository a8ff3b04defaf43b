package util;

import java.util.HashMap;

/**
 * Lookup table of key codes, characters or language tags (boxed int or String keys) to values
 * (mostly boxed ints), read back with get and a cast.
 */
public class IntKeyMap extends HashMap<Object, Object> {
    /** Serialization version of the map. */
    private static final long serialVersionUID = 1L;
}
