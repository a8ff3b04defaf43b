package contents;

/**
 * Kind of a linked content item; its tag starts with the prefix of its kind
 * ({@link SkinVoiceNames#typePrefixes}).
 */
public enum ContentsType {
    /** A keyboard skin */
    Skin,
    /** A voice of the voice list */
    VoiceList
}
