package contents;

/**
 * Sales category of a linked content item; it is the second field of the item's tag
 * ({@link SkinVoiceNames#categoryNames}).
 */
public enum VoiceCategory {
    /** Needs the purchase */
    Toll,
    /** Free for everyone */
    Free,
    /** Gift unlocked for purchasers */
    TollGift,
    /** Gift unlocked for everyone */
    FreeGift
}
