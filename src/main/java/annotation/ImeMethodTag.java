package annotation;

/**
 * Marker annotation of the input method's classes and members; it has no members and no effect.
 */
public @interface ImeMethodTag {
}
