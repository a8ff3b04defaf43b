/*
 * Sizes the calibration area to the height the keyboard would have by default. When the window
 * gains focus, the layout works out a default keyboard height from resources and divides it by the
 * display height. It then posts that ratio as message 0 to its CalibrationLayoutHandler, which
 * runs on the looper of the thread that built the view. setConstraint, reachable through the
 * static updateConstraint, turns a ratio into constraint biases on four margin views.
 */
package jp.co.cymera.wnnlab.controlpanel.calibration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import handler.CalibrationLayoutHandler;

import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnUtility;

/**
 * Layout that sizes the calibration area to the default keyboard height.
 *
 */
public class WnnCalibrationLayout extends ConstraintLayout {
    /** Context */
    public Context context = null;

    /** UI handler */
    public final CalibrationLayoutHandler uiHandler = new CalibrationLayoutHandler(this, Looper.myLooper(), 5);

    /**
     * Constructor
     *
     * @param context      Context
     * @param attributeSet set of attributes
     */
    public WnnCalibrationLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Kept for the resource lookups in getDefaultKeyboardHeight and for the display-size query
        // on focus.
        this.context = context;
    }

    /**
     * Set constraints of the given layout.
     *
     * @param layout      Target layout
     * @param heightRatio Height ratio
     */
    public static void updateConstraint(WnnCalibrationLayout layout, float heightRatio) {
        // Static entry to setConstraint for callers that hold only a layout reference.
        layout.setConstraint(heightRatio);
    }

    /**
     * Only gaining focus triggers a recalculation; losing focus just passes through to the
     * superclass.
     */
    @Override
    public final void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // The display this layout is shown on.
            Display display = getDisplay();
            Point length = WnnUtility.getDisplaySize(context, display);
            // A zero height would make the ratio below divide by zero, so nothing is posted until
            // both sides are positive.
            if ((length.x > 0) && (length.y > 0)) {
                float defaultHeight = getDefaultKeyboardHeight();
                // Example: a default height of 800 px on a display 2000 px tall gives 0.4.
                float ratio = (defaultHeight / length.y);
                CalibrationLayoutHandler handler = uiHandler;
                Message msg = handler.obtainMessage(0, ratio);
                // The freshly obtained message is not queued yet, so this drops only an older
                // pending ratio and leaves just the newest one waiting when focus changes quickly.
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0);
                }
                // With zero delay the update still runs on a later pass of the handler's looper,
                // not inside this callback.
                handler.sendMessageDelayed(msg, 0);
            }
        }
    }

    /**
     * Calc default height of keyboard view from resource values.
     *
     * @return Calculated height of keyboard view
     */
    private int getDefaultKeyboardHeight() {
        Resources res = context.getResources();

        // Look up a height defined for this hardware ("hardware,height")
        String[] heads = res.getStringArray(R.array.keyboard_heights);
        String                displayHeights = null;
        if (heads != null) {
            for (String conf : heads) {
                int comma = conf.indexOf(',');
                // Each entry has the form hardware,height, and the first one whose part before the
                // comma equals Build.HARDWARE wins. Entries without a comma are skipped.
                if ((comma >= 0) && conf.substring(0, comma).equals(Build.HARDWARE)) {
                    displayHeights = conf.substring(comma + 1);
                    break;
                }
            }
        }
        // A matched value is in dp and is scaled by density, so 200 at density 2.0 gives 400 px.
        // No match, or an empty value after the comma, falls back to the keyboardHeight dimension.
        float displayHeight = (TextUtils.isEmpty(displayHeights))
                ? res.getDimension(R.dimen.keyboardHeight)
                : Float.parseFloat(displayHeights) * res.getDisplayMetrics().density;

        // Check size range
        DisplayMetrics metrics = res.getDisplayMetrics();
        // Both limits are fractions of the screen height in pixels. Base and parent base are
        // equal, so 50% or 50%p of 2000 px both give 1000.
        float maxHeight = res.getFraction(R.fraction.maxKeyboardHeight, metrics.heightPixels, metrics.heightPixels);
        float minHeight = res.getFraction(R.fraction.minKeyboardHeight, metrics.heightPixels, metrics.heightPixels);
        // A negative minimum fraction switches the base to the screen width, with the sign
        // removed.
        if (minHeight < 0) {
            minHeight = -res.getFraction(R.fraction.minKeyboardHeight, metrics.widthPixels, metrics.widthPixels);
        }
        // The minimum is applied last, so it wins if it ever exceeds the maximum.
        displayHeight = Math.min(displayHeight, maxHeight);
        displayHeight = Math.max(displayHeight, minHeight);

        // The cast drops any fractional pixel.
        return (int) displayHeight;
    }

    /**
     * Set constraints.
     *
     * @param heightRatio Height ratio
     */
    private void setConstraint(float heightRatio) {
        ConstraintSet setEditor = new ConstraintSet();
        setEditor.clone(this);
        setEditor.setHorizontalBias(R.id.calibration_margine_left, 0.0f);
        setEditor.setHorizontalBias(R.id.calibration_margine_right, 0.0f);
        // Only the top margin depends on the ratio: 0.4 gives a vertical bias of 0.6, while the
        // other margins stay at bias 0.
        setEditor.setVerticalBias(R.id.calibration_margine_top, 1 - heightRatio);
        setEditor.setVerticalBias(R.id.calibration_margine_bottom, 0.0f);
        // The edited copy affects the children only once it is applied here.
        setEditor.applyTo(this);
    }
}
