/*
 * Draws pageCount dots from its public fields. The position and colour setters call invalidate, so
 * the next draw shows the change. pageCount has no setter and is used at whatever redraw comes
 * next.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The page indicator under a pager: a dot a page, the current page's dot filled in the indicator
 * colour, the others drawn as rings.
 */
public class ViewPagerIndicator extends View {
    /** The number of pages. */
    public int pageCount;

    /** The page shown. */
    public int currentPosition;

    /** The colour of the dots. */
    public int indicatorColor = 0xff808080;

    /** The paint of the dots. */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** An indicator inflated from a layout. */
    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Marks the page shown. */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        invalidate();
    }

    /** Sets the colour of the dots. */
    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    /** Draws the dots in a row, centred. */
    @Override
    protected void onDraw(Canvas canvas) {
        // Dot size follows the view's height: the radius is a quarter of it, so each dot is half
        // as tall as the view, and centres are two diameters apart.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        // Centres the row. For example, width 200, height 20 and 3 pages give radius 5, step 20
        // and a first x of (200 - 40) / 2 = 80, then 100 and 120.
        float x = (getWidth() - step * (pageCount - 1)) / 2f;
        paint.setColor(indicatorColor);
        paint.setStrokeWidth(radius / 3);
        for (int i = 0; i < pageCount; i++, x += step) {
            // Only the dot whose index equals currentPosition is filled. A position outside 0 to
            // pageCount - 1 leaves every dot a ring.
            paint.setStyle((i == currentPosition) ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
        }
    }
}
