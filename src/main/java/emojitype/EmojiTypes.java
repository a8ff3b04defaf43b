/*
 * Holds one static helper that turns an emoji type number into its mask bit.
 */
package emojitype;

/**
 * Emoji types (the sets of emoji a text field or a deco-emoji supports) as bits of a mask.
 */
public final class EmojiTypes {
    /** Not instantiated. */
    private EmojiTypes() {
    }

    /** The mask bit of an emoji type (type n is bit n; a type outside 0..30 gives no bit). */
    public static int toMask(int type) {
        // Type 5 gives 32; negative types and types from 31 up give 0.
        return (0 <= type && type < 31) ? (1 << type) : 0;
    }
}
