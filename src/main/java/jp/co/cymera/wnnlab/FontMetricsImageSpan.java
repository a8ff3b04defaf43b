/*
 * An ImageSpan whose getSize returns the base class's width. After the base class has filled the
 * font metrics, it sets top equal to ascent, so the line gets no extra room above the ascent.
 */
package jp.co.cymera.wnnlab;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public final class FontMetricsImageSpan extends ImageSpan {

    public FontMetricsImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fmi) {

        int size = super.getSize(paint, text, start, end, fmi);

        // fmi is null when only the width is requested, and then nothing is adjusted.
        if (fmi != null) {
            fmi.top = fmi.ascent;
        }

        return size;
    }
}
