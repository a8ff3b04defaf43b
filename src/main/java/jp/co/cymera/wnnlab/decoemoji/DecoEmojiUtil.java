/*
 * Picks the text of a candidate word to commit or to display, and falls back to an empty string so
 * callers never get null.
 */
package jp.co.cymera.wnnlab.decoemoji;

import jp.co.cymera.wnnlab.WnnWord;

/**
 * Helpers for words that may be deco-emoji (image emoji of the deco-emoji app).
 */
public final class DecoEmojiUtil {
    /** Not instantiated. */
    private DecoEmojiUtil() {
    }

    /**
     * The text to commit for a word: its candidate text (empty for a word without one); for a word
     * of the symbol palette (attribute bit 16) its reading, which for a chosen variant is the variant.
     */
    public static CharSequence toCommitText(WnnWord word) {
        if (null == word || null == word.candidate) {
            return "";
        }
        // Example: a palette word with attribute 0x11 and a reading gives its reading. With bit 16
        // clear, or with no reading, it gives its candidate.
        return (0 != (word.attribute & 16) && null != word.reading) ? word.reading : word.candidate;
    }

    /** The text a candidate cell shows for a word: a deco-emoji's own text, else the candidate text (empty for none). */
    public static CharSequence getDisplayText(WnnWord word) {
        if (null == word) {
            return "";
        }
        // A deco-emoji's info text wins over the candidate, even when the candidate is null.
        if (null != word.wordInfo && null != word.wordInfo.value) {
            return word.wordInfo.value;
        }
        return (null == word.candidate) ? "" : word.candidate;
    }
}
