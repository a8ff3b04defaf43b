/*
 * Paints a solid base color, then a bitmap decoded from a resource. The bitmap is scaled by the
 * keyboard manager's scale and centered in the part of the view below the keyboard menu area.
 * Drawing needs an image, an IME instance, a keyboard manager, the input view base layout and the
 * menu view. If any of them is missing, nothing is drawn.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

public class WnnView
    extends View {

    /**
     * Created lazily at the first full draw and reused afterwards.
     */
    public Paint paint = null;
    /**
     * The view owns this bitmap: it is recycled when it is cleared or replaced.
     */
    public Bitmap dispImage = null;
    public int dispBaseColor = 0;

    public WnnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Keep
    public void clearDispImageBitmap() {
        if( dispImage != null ){
            // A recycled bitmap can no longer be drawn, so the reference is dropped right after.
            dispImage.recycle();
            dispImage = null;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if ( dispImage == null ) { return; }

        IWnnIME ime = IWnnIME.instance;
        if (ime == null) {
            return;
        }
        KeyboardManager manager = ime.getCurrentKeyboardManager();
        if (manager == null) {
            return;
        }

        View inputViewBaseLayout = ime.getCurrentInputViewBaseLayout();
        // Without the base layout, not even the base color is painted.
        if (inputViewBaseLayout != null) {
            View menuView = inputViewBaseLayout.findViewById(R.id.inputview_keyboard_menu_area);
            if (menuView == null ) {
                return;
            }
            if( paint == null ){
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setAlpha(255);
            }

            int width = getWidth();
            int height = getHeight();
            paint.setColor(dispBaseColor);
            canvas.drawRect(0, 0, width, height, paint);

            // The y scale is used for both sides, so the aspect ratio is kept. A 200x100 image at
            // scale 1.5 becomes 300x150.
            float wscale = manager.getScale(0).y;

            int dispWidth = (int)(dispImage.getWidth() * wscale);
            int dispHeight = (int)(dispImage.getHeight() * wscale);
            // A scaled copy is made on every draw.
            Bitmap displayBitmap = Bitmap.createScaledBitmap(dispImage,
                                                             dispWidth,
                                                             dispHeight, true);
            if ( null != displayBitmap )
            {
                int menuHeight = menuView.getMeasuredHeight();
                // With a 1080x600 view, a menu 100 high and a 300x150 bitmap, x = (1080-300)/2 =
                // 390 and y = 100 + (600-100-150)/2 = 275.
                canvas.drawBitmap(displayBitmap,
                                  ( width - displayBitmap.getWidth() ) / 2,
                                  menuHeight + ( height - menuHeight - displayBitmap.getHeight() ) / 2,
                                  null);
                // createScaledBitmap returns the source itself when the size does not change, and
                // recycling that would destroy the stored image.
                if ( dispImage != displayBitmap )
                {
                    displayBitmap.recycle();
                }
            }
        }
    }

    public void setDispBaseColor(int color) {
        // The new color is used from the next draw on. This call does not trigger a redraw.
        dispBaseColor = color;
    }

    public void setDispImageBitmap(int resource) {
        // The previous bitmap is recycled first. If there is no context, or decoding yields null,
        // there is no image and onDraw paints nothing.
        clearDispImageBitmap();
        Context context = getContext();
        if( context != null ){
            dispImage = BitmapFactory.decodeResource(context.getResources(), resource);
        }
    }
}
