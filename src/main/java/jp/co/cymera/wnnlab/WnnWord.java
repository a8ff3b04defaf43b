/*
 * Holds one word entry: its reading, candidate and text strings, attribute, flags, emoji info,
 * comment, and position fields. The shorter constructors pass defaults to the full constructor.
 */
package jp.co.cymera.wnnlab;

import androidx.annotation.Keep;
import emoji.DecoEmojiInfo;

public class WnnWord {
    public int seq;

    public String reading;

    public String candidate;

    public String text;

    public int attribute;

    /**
     * flags, wordInfo and comment are fixed when the word is built. The other fields can be
     * changed later.
     */
    public final int flags;

    public final DecoEmojiInfo wordInfo;

    public final String comment;

    public String extraText;

    @Keep
    public int inputLen = 0;

    /**
     * Starts at -1, and no constructor sets it.
     */
    public int index = -1;

    public String annotationText = null;

    public WnnWord() {
        // reading and candidate start as empty strings, not null. The number fields start at 0,
        // and the other references at null.
        this(0, "", "", null, 0, 0, null, null);
    }

    public WnnWord(String reading, String candidate) {
        this(0, reading, candidate, null, 0, 0, null, null);
    }

    public WnnWord(String reading, String candidate, int attribute, int strokeCount)
    {
        this( attribute, reading, candidate, null, strokeCount, 0, null, null);
    }

    /**
     * A word with each of its fields given.
     */
    public WnnWord(int seq,
                   String reading,
                   String candidate,
                   String extraText,
                   int attribute,
                   int flags,
                   DecoEmojiInfo wordInfo,
                   String comment) {
        this.seq = seq;
        this.reading = reading;
        this.candidate = candidate;
        this.extraText = extraText;
        this.attribute = attribute;
        this.flags = flags;
        this.wordInfo = wordInfo;
        this.comment = comment;
    }
}
