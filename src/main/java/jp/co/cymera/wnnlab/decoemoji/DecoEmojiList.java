/*
 * Fills entries with the deco-emoji of one group and category, read from the deco-emoji manager of
 * the running IWnnIME. Set groupId and categoryId, then call load; each call starts from an empty
 * list.
 */
package jp.co.cymera.wnnlab.decoemoji;

import android.os.RemoteException;

import java.util.ArrayList;

import emoji.DecoEmojiInfo;
import jp.co.cymera.wnnlab.IWnnIME;

/**
 * The deco-emoji of one category of the deco-emoji app ({@link #groupId}, {@link #categoryId}).
 * They come through that app's service; without it a category holds none.
 */
public class DecoEmojiList {
    /** The category to load. */
    public int categoryId;

    /** The group of the category to load (0 the default group). */
    public int groupId;

    /** The deco-emoji of the category loaded last, in order. */
    public final ArrayList<DecoEmojiInfo> entries = new ArrayList<>();

    /** Loads the deco-emoji of the category from the deco-emoji app's service: none while it is not bound. */
    public void load() {
        // Cleared first, so entries of an earlier category never remain when the service is not
        // bound.
        entries.clear();
        IWnnIME ime = IWnnIME.instance;
        if (null == ime || null == ime.decoEmojiManager) {
            return;
        }
        try {
            // Each text becomes a DecoEmojiInfo with only its value set, in the order the service
            // returns them.
            for (String text : ime.decoEmojiManager.getDecoEmoji(groupId, categoryId)) {
                DecoEmojiInfo info = new DecoEmojiInfo();
                info.value = text;
                entries.add(info);
            }
        } catch (RemoteException e) {
            // The app went: the category stays empty.
        }
    }
}
