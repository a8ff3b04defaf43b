/*
 * Holds one color swatch for the picker list; the constructor does not set imageView, so it stays
 * null until assigned.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * カラー選択でのImageViewを利用するためのホルダークラス.
 */
public final class KeyboardThemeColorPickerViewHolder extends RecyclerView.ViewHolder {

    /**
     * コンストラクタ.
     */
    public KeyboardThemeColorPickerViewHolder(final View view) {
        super(view);
    }

    /** イメージ. */
    public ImageView imageView;
}
