package jp.co.cymera.wnnlab.decoemoji;

import jp.co.cymera.wnnlab.WnnWord;

/**
 * Helpers for words that may be deco-emoji (image emoji of the deco-emoji app).
 */
public final class DecoEmojiUtil {
    /** Not instantiated. */
    private DecoEmojiUtil() {
    }

    /** The text to commit for a word: its candidate text (empty for a word without one). */
    public static CharSequence toCommitText(WnnWord word) {
        if (null == word || null == word.candidate) {
            return "";
        }
        return word.candidate;
    }
}
