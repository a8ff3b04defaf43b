/*
 * Plain mutable holder of the three strings of one voice tag; the constructor fills them, and the
 * public fields can be changed later.
 */
package voicetag;

/**
 * One voice tag of external contents: the tag that names a voice, the candidate key it is shown
 * under, and the reading of the voice.
 */
public class VoiceTagEntry {
    /** The candidate key the voice belongs to. */
    public String key;
    /** The voice tag; it also names the voice file in KeyboardSkinData.voiceFileMap. */
    public String tag;
    /** The reading of the voice. */
    public String reading;

    /**
     * Makes one voice tag entry.
     *
     * @param key     the candidate key
     * @param tag     the voice tag
     * @param reading the reading
     */
    public VoiceTagEntry(String key, String tag, String reading) {
        // The strings are stored as given, with no null or empty checks.
        this.key = key;
        this.tag = tag;
        this.reading = reading;
    }
}
