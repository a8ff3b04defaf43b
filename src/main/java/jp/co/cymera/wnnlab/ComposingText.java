/*
 * Keeps three layers of a composing text linked by segment indexes. Each segment of layers 1 and 2
 * stores the from..to range it covers one layer down, and layer-0 segments get a negative from
 * since nothing lies below them. Every edit keeps these links and the cursors consistent. Inserts
 * and deletes renumber the links of the next layer up through shiftLinks. below translates a
 * position into the layer underneath, and setCursor uses it to pull the lower cursors along.
 */
package jp.co.cymera.wnnlab;

import java.util.ArrayList;
import java.util.List;

/**
 * The text being composed, kept in three layers of {@link StrSegment}s, each with its own cursor
 * (a segment index from 0 to size):
 * layer 0 holds the typed characters (one segment a key), layer 1 the reading (kana) made from
 * them, layer 2 the converted clauses. A segment of layer 1 or 2 covers the segments from..to of
 * the layer below. Typed text enters with {@code insertStrSegment(LAYER0, LAYER1, seg)}; the
 * filters rewrite layer 1 with {@link #replaceStrSegment}; a converter fills layer 2 with
 * {@code setCursor(LAYER2, n); replaceStrSegment(LAYER2, clauses, n)} (n = size(LAYER2)), each
 * clause's from/to set to the layer-1 segments it converts.
 * Inserting or deleting in a layer drops the layers above it (replacing too, unless it keeps the
 * number of segments); deleting also removes the segments below that the deleted ones covered.
 */
public class ComposingText {
    /** Layer of the typed characters. */
    public static final int LAYER0 = 0;

    /** Layer of the reading. */
    public static final int LAYER1 = 1;

    /** Layer of the converted clauses. */
    public static final int LAYER2 = 2;

    /** Number of layers. */
    private static final int LAYER_COUNT = 3;

    /** Segments of each layer. */
    private final List<List<StrSegment>> layers = new ArrayList<>();

    /** Cursor of each layer. */
    private final int[] cursors = new int[LAYER_COUNT];

    /** An empty composing text. */
    public ComposingText() {
        for (int i = 0; i < LAYER_COUNT; i++) {
            layers.add(new ArrayList<StrSegment>());
        }
    }

    /** Number of segments in the layer. */
    public int size(int layer) {
        return layers.get(layer).size();
    }

    /** Cursor of the layer (number of segments before it). */
    public int getCursor(int layer) {
        return cursors[layer];
    }

    /**
     * Sets the cursor of the layer, clamped to 0..size; the layers below follow it to the end of
     * what the segments before it cover. Returns the cursor set.
     */
    public int setCursor(int layer, int pos) {
        // E.g. a layer-2 clause covering reading segments 0..3, cursor set to 1: layer 1 gets 4,
        // then layer 0 gets the end of what reading segment 3 covers.
        cursors[layer] = Math.max(0, Math.min(pos, size(layer)));
        for (int k = layer; k > LAYER0; k--) {
            cursors[k - 1] = below(k, cursors[k]);
        }
        return cursors[layer];
    }

    /** Moves the cursor of the layer by diff segments (clamped). Returns the cursor set. */
    public int moveCursor(int layer, int diff) {
        return setCursor(layer, cursors[layer] + diff);
    }

    /** Text of the whole layer. */
    public String toString(int layer) {
        return toString(layer, 0, size(layer) - 1);
    }

    /** Text of the segments from..to (inclusive, clamped) of the layer; empty if to < from. */
    public String toString(int layer, int from, int to) {
        List<StrSegment> segs = layers.get(layer);
        StringBuilder sb = new StringBuilder();
        for (int i = Math.max(0, from); i <= to && i < segs.size(); i++) {
            sb.append(segs.get(i).string);
        }
        return sb.toString();
    }

    /** The segment at pos of the layer (-1 = the last one), or null if there is none. */
    public StrSegment getStrSegment(int layer, int pos) {
        List<StrSegment> segs = layers.get(layer);
        if (pos < 0) {
            pos = segs.size() - 1;
        }
        return (0 <= pos && pos < segs.size()) ? segs.get(pos) : null;
    }

    /**
     * Inserts the segment at the cursor of toLayer, in every layer from fromLayer up to toLayer,
     * each copy covering the new one below it, and puts those cursors after it.
     */
    public void insertStrSegment(int fromLayer, int toLayer, StrSegment str) {
        // Every layer's insertion point is worked out from the top down before anything moves,
        // each lower one being the end of what the segments before the target cursor cover.
        int[] pos = new int[LAYER_COUNT];
        pos[toLayer] = cursors[toLayer];
        for (int k = toLayer; k > fromLayer; k--) {
            pos[k - 1] = below(k, pos[k]);
        }
        for (int k = fromLayer; k <= toLayer; k++) {
            StrSegment seg;
            if (k == fromLayer) {
                // The lowest new segment covers nothing: in layer 0 its range is -1..-2, in a
                // higher layer it is the empty range b..b-1 at the matching point below.
                int b = (k > LAYER0) ? below(k, pos[k]) : -1;
                seg = new StrSegment(str.string, b, b - 1);
            } else {
                seg = new StrSegment(str.string, pos[k - 1], pos[k - 1]);
            }
            // The next layer's links are shifted before that layer gets its own new segment, so
            // only the old segments move; shifting afterwards would push the new segment's link
            // one place past its target.
            if (k < LAYER2) {
                shiftLinks(k + 1, pos[k], 1);
            }
            // E.g. on an empty text, inserting "k" from layer 0 to 1 adds layer-0 "k" (-1..-2) and
            // then layer-1 "k" covering 0..0, leaving both cursors at 1.
            layers.get(k).add(pos[k], seg);
            cursors[k] = pos[k] + 1;
        }
        dropAbove(toLayer);
    }

    /**
     * Deletes the segments from..to (inclusive, clamped) of the layer and what they cover in the
     * layers below. Returns the layer's new size.
     */
    public int deleteStrSegment(int layer, int from, int to) {
        from = Math.max(0, from);
        to = Math.min(to, size(layer) - 1);
        if (from > to) {
            return size(layer);
        }
        int[] f = new int[LAYER_COUNT];
        int[] t = new int[LAYER_COUNT];
        f[layer] = from;
        t[layer] = to;
        int lowest = layer;
        // Walks down to find what the range covers; it stops at layer 0 (negative from) or at a
        // segment covering nothing, such as one inserted straight into layer 1.
        for (int k = layer; k > LAYER0; k--) {
            int lf = layers.get(k).get(f[k]).from;
            int lt = Math.min(layers.get(k).get(t[k]).to, size(k - 1) - 1);
            if (lf < 0 || lf > lt) {
                break;
            }
            f[k - 1] = lf;
            t[k - 1] = lt;
            lowest = k - 1;
        }
        // Deletes from the lowest layer up; e.g. reading segment 2 covering typed 3..4: layer 0
        // loses 3..4 and layer-1 links at 5 or more drop by 2, then layer 1 loses segment 2.
        for (int k = lowest; k <= layer; k++) {
            int n = t[k] - f[k] + 1;
            layers.get(k).subList(f[k], t[k] + 1).clear();
            if (k < LAYER2) {
                shiftLinks(k + 1, t[k] + 1, -n);
            }
            // A cursor after the range moves back by the count, one inside it goes to the range's
            // start, one before it stays.
            if (cursors[k] > t[k]) {
                cursors[k] -= n;
            } else if (cursors[k] > f[k]) {
                cursors[k] = f[k];
            }
        }
        dropAbove(layer);
        return size(layer);
    }

    /**
     * Deletes the segment after the cursor (rightside) or before it, as the delete keys do.
     * Returns the layer's new size.
     */
    public int delete(int layer, boolean rightside) {
        int cursor = cursors[layer];
        if (rightside) {
            // At either end the index falls outside the layer, and the clamping in
            // deleteStrSegment makes it a no-op; e.g. cursor 0 deleting leftward asks for -1..-1.
            return deleteStrSegment(layer, cursor, cursor);
        }
        return deleteStrSegment(layer, cursor - 1, cursor - 1);
    }

    /**
     * Replaces the num segments before the cursor of the layer with segs and puts the cursor
     * after them. A new segment whose from is negative covers what the replaced ones covered.
     * The layers above stay when the number of segments is kept (a respelling), else they drop.
     */
    public void replaceStrSegment(int layer, StrSegment[] segs, int num) {
        List<StrSegment> list = layers.get(layer);
        int end = cursors[layer];
        int start = Math.max(0, end - num);
        int rangeFrom;
        int rangeTo;
        // The range the replaced segments covered; with nothing replaced it is an empty range at
        // the matching point below, or -1..-2 in layer 0.
        if (start < end) {
            rangeFrom = list.get(start).from;
            rangeTo = list.get(end - 1).to;
        } else {
            rangeFrom = (layer > LAYER0) ? below(layer, start) : -1;
            rangeTo = rangeFrom - 1;
        }
        list.subList(start, end).clear();
        for (int i = 0; i < segs.length; i++) {
            StrSegment s = segs[i];
            boolean linked = s.from >= 0;
            list.add(start + i, new StrSegment(s.string, linked ? s.from : rangeFrom,
                                               linked ? s.to : rangeTo));
        }
        cursors[layer] = start + segs.length;
        // With the count unchanged the indexes above still match, so those layers are kept; the
        // layers below and their cursors are never touched here.
        if (segs.length != end - start) {
            dropAbove(layer);
        }
    }

    /** Replaces all segments of the layer with segs, keeping the cursor where it is (clamped). */
    public void replaceStrSegmentCurrentCursor(int layer, StrSegment[] segs) {
        int cursor = cursors[layer];
        // Putting the cursor at the end first makes size(layer) the count before it, so every
        // segment is replaced; the old cursor is then set back, clamped to the new size.
        cursors[layer] = size(layer);
        replaceStrSegment(layer, segs, size(layer));
        setCursor(layer, cursor);
    }

    /** Empties every layer. */
    public void clear() {
        for (int k = 0; k < LAYER_COUNT; k++) {
            layers.get(k).clear();
            cursors[k] = 0;
        }
    }

    /** Position in the layer below that matches position pos of layer (after what pos covers). */
    private int below(int layer, int pos) {
        if (pos <= 0) {
            return 0;
        }
        // One past the last lower segment covered by the segment before pos, clamped to the lower
        // layer's size: with layer-1 segments covering 0..1 and 2..2, below(1, 2) is 3.
        int to = layers.get(layer).get(pos - 1).to;
        return Math.max(0, Math.min(to + 1, size(layer - 1)));
    }

    /** Adds delta to the links of the layer that point at start or after it in the layer below. */
    private void shiftLinks(int layer, int start, int delta) {
        for (StrSegment seg : layers.get(layer)) {
            if (seg.from >= start) {
                seg.from += delta;
            }
            if (seg.to >= start) {
                seg.to += delta;
            }
        }
    }

    /** Empties the layers above the layer. */
    private void dropAbove(int layer) {
        for (int k = layer + 1; k < LAYER_COUNT; k++) {
            layers.get(k).clear();
            cursors[k] = 0;
        }
    }
}
