/*
 * Holds public constant arrays of attribute ids, one array per group. Nothing in the class
 * computes or changes them.
 */
package app.styleable.sets;

// Attribute id arrays.
public abstract class AttrSets {

    public static final int[] frameAttrs = {16843173, 16843551, 16844359, 2130968620, 2130969079};

    public static final int[] listAttrs = {2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962,
            2130968963, 2130968964};

    public static final int[] viewAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968955, 2130968965,
            2130968966, 2130968967, 2130969537};

    public static final int[] colorAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051};

    /**
     * Starts with the same id as frameAttrs.
     */
    public static final int[] dividerAttrs = {16843173, 16844052};
}
