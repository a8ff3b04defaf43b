/*
 * A plain mutable holder that ties a segment's text to an inclusive range of indices in the layer
 * below. All constructors lead into the three-argument one, and -1 in both from and to marks a
 * segment not yet linked.
 */
package jp.co.cymera.wnnlab;

/**
 * One segment of a {@link ComposingText} layer: its text and the range of segments of the layer
 * below that it was made from.
 */
public class StrSegment {
    /** The text of the segment. */
    public String string;

    /** First segment of the layer below that this segment covers (inclusive), -1 if not linked. */
    public int from;

    /** Last segment of the layer below that this segment covers (inclusive), -1 if not linked. */
    public int to;

    /** A segment with the given text, not yet linked to the layer below. */
    public StrSegment(String str) {
        // Both bounds at -1 mark the unlinked state. A linked segment made from a single lower
        // segment has from equal to to, for example 3 and 3.
        this(str, -1, -1);
    }

    /** A segment with the given characters, not yet linked to the layer below. */
    public StrSegment(char[] chars) {
        this(new String(chars), -1, -1);
    }

    /** A segment with the given text covering the segments from..to (inclusive) of the layer below. */
    public StrSegment(String str, int from, int to) {
        this.string = str;
        this.from = from;
        this.to = to;
    }
}
