/*
 * Holds the result of reading a nine-patch border in four public final fields that the constructor
 * sets once. The lists, rect and array are stored as references, not copies, so a caller that
 * keeps them sees any later change to them. The ranges in xDivs and yDivs cut the image into a
 * grid whose regions are indexed row by row in colors.
 */
package ninepatch;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * What the one-pixel border of a nine-patch image says: the stretchable ranges along each axis,
 * the content padding, and one colour hint for each region of the grid the ranges cut. Coordinates
 * are in the image without its border.
 */
public class NinePatchData {
    /** Stretchable column ranges, each a Point of start (inclusive) and end (exclusive). */
    public final ArrayList<Point> xDivs;
    /** Stretchable row ranges, each a Point of start (inclusive) and end (exclusive). */
    public final ArrayList<Point> yDivs;
    /** Content padding: left, top, right and bottom distances from the image's edges. */
    public final Rect padding;
    /** One colour hint for each region, row by row; NO_COLOR where the region must be drawn. */
    public final int[] colors;

    /** Colour hint of a region that is not of one solid colour: the region is drawn. */
    public static final int NO_COLOR = 0x00000001;

    /**
     * Holds the parsed border of one nine-patch image.
     *
     * @param xDivs   stretchable column ranges
     * @param yDivs   stretchable row ranges
     * @param padding content padding
     * @param colors  one colour hint per region
     */
    public NinePatchData(ArrayList<Point> xDivs, ArrayList<Point> yDivs, Rect padding, int[] colors) {
        // Nothing here checks the values, and nothing checks that colors holds one entry per
        // region.
        this.xDivs = xDivs;
        this.yDivs = yDivs;
        this.padding = padding;
        this.colors = colors;
    }
}
