package jp.co.cymera.wnnlab.decoemoji;

import java.util.ArrayList;

import emoji.DecoEmojiInfo;

/**
 * The deco-emoji of one category of the deco-emoji app ({@link #groupId}, {@link #categoryId}).
 * They come only through that app's service; without it a category holds none.
 */
public class DecoEmojiList {
    /** The category to load. */
    public int categoryId;

    /** The group of the category to load (0 the default group). */
    public int groupId;

    /** The deco-emoji of the category loaded last, in order. */
    public final ArrayList<DecoEmojiInfo> entries = new ArrayList<>();

    /** Loads the deco-emoji of the category: none while no deco-emoji service gives any. */
    public void load() {
        entries.clear();
    }
}
