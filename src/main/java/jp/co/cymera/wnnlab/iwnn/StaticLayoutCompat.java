/*
 * Gathers platform calls that depend on the API level behind static methods with no shared state.
 * They check the media-images permission, build a StaticLayout over a whole text, set its line
 * limit and text direction, and clear a popup's enter and exit transitions.
 */
package jp.co.cymera.wnnlab.iwnn;

import android.content.ContextWrapper;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.widget.PopupWindow;

/**
 * APIレベル依存の呼び出しをまとめたヘルパー
 */
public abstract class StaticLayoutCompat {
    public static int hasReadMediaImages(ContextWrapper cw) {
        // Returns the raw check result, PackageManager's granted (0) or denied (-1) value, rather
        // than a boolean.
        return cw.checkSelfPermission("android.permission.READ_MEDIA_IMAGES");
    }

    public static StaticLayout.Builder obtainStaticLayoutBuilder(CharSequence source, int width, TextPaint paint, int hyphenationFrequency) {
        // The builder always spans the whole source, from 0 to its length. The hyphenation setter
        // returns the same builder, so the call chains.
        return StaticLayout.Builder.obtain(source, 0, source.length(), paint, width).setHyphenationFrequency(hyphenationFrequency);
    }
    public static void applyMaxLines(StaticLayout.Builder builder, int maxLines) {
        builder.setMaxLines(maxLines);
    }
    public static void applyTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic textDir) {
        builder.setTextDirection(textDir);
    }

    public static void clearEnterTransition(PopupWindow cw) {
        cw.setEnterTransition(null);
    }
    public static void clearExitTransition(PopupWindow cw) {
        cw.setExitTransition(null);
    }
}
