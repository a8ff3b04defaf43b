/*
 * Holds one public constant array of twelve attribute ids.
 */
package app.styleable.theme;

// Attribute id array.
public abstract class ThemeAttrs {

    public static final int[] themeAttrs = {16842948, 16842987, 16842993, 2130968929, 2130968930, 2130968931,
            2130968932, 2130968933, 2130969088, 2130969322, 2130969373, 2130969379};
}
