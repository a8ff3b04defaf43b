/*
 * Holds four strings, all filled once by the constructor. SkinIndex.add reads yearMonth from it to
 * track the newest release.
 */
package contents;

/**
 * One skin of the skin index of a contents plugin.
 */
public final class SkinEntry {
    /** Tag of the skin (also its data name) */
    public String tag;

    /** Display name of the skin */
    public String name;

    /** Setting-file tag of the skin's thumbnail drawable */
    public String thumbnailKey;

    /** "&lt;year&gt;_&lt;month&gt;_" of the skin's release */
    public String yearMonth;

    /**
     * Constructor.
     *
     * @param tag          tag of the skin
     * @param name         display name
     * @param thumbnailKey setting-file tag of the thumbnail
     * @param yearMonth    "&lt;year&gt;_&lt;month&gt;_" of the release
     */
    public SkinEntry(String tag, String name, String thumbnailKey, String yearMonth) {
        this.tag = tag;
        this.name = name;
        this.thumbnailKey = thumbnailKey;
        // yearMonth may be null or not numeric; SkinIndex.add then still lists the skin but skips
        // it for the newest month.
        this.yearMonth = yearMonth;
    }
}
