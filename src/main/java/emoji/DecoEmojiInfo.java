package emoji;

/**
 * Information on one deco-emoji (an image emoji of the deco-emoji app) that a {@link
 * jp.co.cymera.wnnlab.WnnWord} carries. Its members come with the symbol list that reads them.
 */
public class DecoEmojiInfo {
    /** The deco-emoji's text (the symbol it commits as). */
    public String value;

    /** The deco-emoji's emoji type (see {@link emojitype.EmojiTypes#toMask}). */
    public int type;
}
