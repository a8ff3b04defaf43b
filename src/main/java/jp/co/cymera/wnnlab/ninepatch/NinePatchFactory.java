/*
 * Parses the one-pixel border of a nine-patch bitmap into NinePatchData. Black runs on the top and
 * left edges become the stretchable ranges, runs on the bottom and right edges become the content
 * padding, and a colour array sized by the region count is filled with NO_COLOR. The helpers work
 * on single border lines read with getPixels and keep no state.
 */
package jp.co.cymera.wnnlab.ninepatch;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

import ninepatch.NinePatchData;

/**
 * Reads the border of a nine-patch image (a PNG whose outermost pixels mark, in opaque black, the
 * stretchable ranges on the top and left edges and the content area on the bottom and right edges).
 */
public final class NinePatchFactory {
    /** Not instantiated. */
    private NinePatchFactory() {
    }

    /**
     * Parses the border of a nine-patch bitmap that still has its one-pixel border.
     *
     * @param bitmap the whole image, border included
     * @return the ranges, padding and region colours in the coordinates of the image without its
     *         border, or null when the image is too small or marks no stretchable range on the top
     *         or the left edge
     */
    public static NinePatchData parseNinePatch(Bitmap bitmap) {
        // Fewer than 3 pixels leaves no inner pixel between the two border lines; for example,
        // width 2 gives contentWidth 0.
        if (bitmap == null || bitmap.getWidth() < 3 || bitmap.getHeight() < 3) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int contentWidth = width - 2;
        int contentHeight = height - 2;
        int[] top = new int[contentWidth];
        int[] bottom = new int[contentWidth];
        int[] left = new int[contentHeight];
        int[] right = new int[contentHeight];
        // Each read skips the corner pixels: the rows start at x 1 and the columns at y 1, so
        // index 0 of each array is the first inner pixel.
        bitmap.getPixels(top, 0, contentWidth, 1, 0, contentWidth, 1);
        bitmap.getPixels(bottom, 0, contentWidth, 1, height - 1, contentWidth, 1);
        bitmap.getPixels(left, 0, 1, 0, 1, 1, contentHeight);
        bitmap.getPixels(right, 0, 1, width - 1, 1, 1, contentHeight);

        ArrayList<Point> xDivs = markedRanges(top);
        ArrayList<Point> yDivs = markedRanges(left);
        if (xDivs.isEmpty() || yDivs.isEmpty()) {
            return null;
        }
        // Without marks on the bottom or right edge the content area is the stretchable area.
        ArrayList<Point> xPadding = markedRanges(bottom);
        ArrayList<Point> yPadding = markedRanges(right);
        Point xContent = xPadding.isEmpty()
                ? new Point(xDivs.get(0).x, xDivs.get(xDivs.size() - 1).y) : spanOf(xPadding);
        Point yContent = yPadding.isEmpty()
                ? new Point(yDivs.get(0).x, yDivs.get(yDivs.size() - 1).y) : spanOf(yPadding);
        // Padding is the distance from each inner edge to the content area; for example,
        // contentWidth 20 with content 3 to 15 gives left 3 and right 20 - 15 = 5.
        Rect padding = new Rect(xContent.x, yContent.x, contentWidth - xContent.y, contentHeight - yContent.y);

        int[] colors = new int[regionCount(xDivs, contentWidth) * regionCount(yDivs, contentHeight)];
        java.util.Arrays.fill(colors, NinePatchData.NO_COLOR);
        return new NinePatchData(xDivs, yDivs, padding, colors);
    }

    /** The runs of opaque black pixels in one border line, as start (inclusive) and end (exclusive). */
    private static ArrayList<Point> markedRanges(int[] pixels) {
        ArrayList<Point> ranges = new ArrayList<>();
        int start = -1;
        // The loop runs one index past the end so that a run reaching the last pixel is closed
        // too. Only exact opaque black counts, so any other colour or alpha ends a run.
        for (int i = 0; i <= pixels.length; i++) {
            boolean marked = i < pixels.length && pixels[i] == Color.BLACK;
            if (marked && start < 0) {
                start = i;
            } else if (!marked && start >= 0) {
                ranges.add(new Point(start, i));
                start = -1;
            }
        }
        return ranges;
    }

    /** From the start of the first range to the end of the last. */
    private static Point spanOf(ArrayList<Point> ranges) {
        return new Point(ranges.get(0).x, ranges.get(ranges.size() - 1).y);
    }

    /** How many regions the ranges cut a line of the given length into. */
    private static int regionCount(ArrayList<Point> divs, int length) {
        // Each range adds itself and the gap after it, plus one leading gap, and a range touching
        // an edge drops that gap. For example, ranges 0 to 4 and 8 to 10 over length 10 give 5 - 1
        // - 1 = 3 regions.
        int count = divs.size() * 2 + 1;
        if (divs.get(0).x == 0) {
            count--;
        }
        if (divs.get(divs.size() - 1).y == length) {
            count--;
        }
        return count;
    }
}
