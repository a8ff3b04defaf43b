package jp.co.cymera.wnnlab.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

import jp.co.cymera.wnnlab.IWnnIME;

import theme.ThemeColors;

/**
 * Custom AbsoluteLayout for inset drawing.
 */
public class DrawInsetAbsoluteLayout extends AbsoluteLayout {
    /** IME instance */
    public final IWnnIME ime = IWnnIME.instance;

    /** Paint object for inset */
    public Paint paint;


    /**
     * Constructor.
     *
     * @param context Context object
     * @param attrs   Attributes
     */
    public DrawInsetAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
        // Without a background the group would skip onDraw, and the inset strip with it.
        setWillNotDraw(false);
    }


    @Override
    public final void onDraw(Canvas canvas) {
        if (ime != null) {
            int bottomPadding = ime.getBottomInset();
            int convertedBottom = ime.consumedBottomInset;

            // Only the part of the bottom inset not already consumed is painted. For example, an
            // inset of 48 with 16 consumed fills rows height-48 to height-16.
            if (bottomPadding > convertedBottom) {
                if (paint == null) {
                    paint = new Paint();
                }
                // Below M the color is not set, so the paint keeps its current color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    paint.setColor(ThemeColors.getInsetColor(getContext()));
                }
                canvas.drawRect(
                        0,
                        getHeight() - bottomPadding, getWidth(), getHeight() - convertedBottom,
                        paint);
            }
        }
        // The base drawing runs after the strip, so anything it paints lands on top of it.
        super.onDraw(canvas);
    }

}
