/*
 * Static wrappers around single framework calls that need newer Android API levels, covering
 * bitmap decoding, notification channels and builders, color spaces, tooltips, text auto-sizing,
 * font variation and one-shot vibration. Each method only forwards its arguments and keeps no
 * state.
 */
package jp.co.cymera.wnnlab;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.os.VibrationEffect;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public abstract class ApiCompat {

    public static void clearPreferredColorSpace(BitmapFactory.Options options) {
        // Setting the option to null means the decode asks for no particular color space.
        options.inPreferredColorSpace = null;
    }

    public static Notification.Builder newNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel newNotificationChannel(String channelId, String name) {
        // Each channel built here has high importance; callers choose only the id and the visible
        // name.
        return new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static void setTooltip(CharSequence tooltipText, View view) {
        view.setTooltipText(tooltipText);
    }

    public static void setUniformAutoSizeText(TextView textView, int minTextSize, int maxTextSize, int stepSize) {
        // The three sizes are read as pixels (COMPLEX_UNIT_PX), not scaled units.
        textView.setAutoSizeTextTypeUniformWithConfiguration(minTextSize, maxTextSize, stepSize, TypedValue.COMPLEX_UNIT_PX);
    }

    public static VibrationEffect createOneShotVibration(long duration) {
        // The duration is in milliseconds and the device's default strength is used.
        return VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static void noOp() {
    }

    public static void setFontVariation(TextView textView, String settings) {
        textView.setFontVariationSettings(settings);
    }

    public static void setAutoSizePresets(TextView textView, int[] sizes) {
        // The preset sizes are also read as pixels.
        textView.setAutoSizeTextTypeUniformWithPresetSizes(sizes, TypedValue.COMPLEX_UNIT_PX);
    }
}
