/*
 * Fills two shared lookup maps in a static block when the class loads. One maps each ContentsType
 * to the prefix its tags start with; the other maps each VoiceCategory to the two-character tag
 * field that follows.
 */
package contents;

import java.util.HashMap;

/**
 * Names used in the tags of linked skins and voices: a tag is
 * "&lt;type prefix&gt;_&lt;category&gt;_..." (for example a toll skin starts with "skin_10_").
 */
public final class SkinVoiceNames {
    /** Tag prefix of each content kind */
    public static final HashMap<ContentsType, String> typePrefixes = new HashMap<>();

    /** Tag field of each sales category (toll skins are hidden by the field "10") */
    public static final HashMap<VoiceCategory, String> categoryNames = new HashMap<>();

    static {
        typePrefixes.put(ContentsType.Skin, "skin");
        typePrefixes.put(ContentsType.VoiceList, "voice");
        categoryNames.put(VoiceCategory.Toll, "10");
        categoryNames.put(VoiceCategory.Free, "00");
        categoryNames.put(VoiceCategory.TollGift, "11");
        categoryNames.put(VoiceCategory.FreeGift, "01");
    }

    /**
     * Only the static maps are used, so no instance is ever made.
     */
    private SkinVoiceNames() {
    }
}
