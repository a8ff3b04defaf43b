/*
 * Holds the child views of one my-theme list row for a RecyclerView, so its title, preview,
 * summary, icon and label can be reached without looking them up again.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.utils.widget.ImageFilterView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder object for MyTheme list
 */

public final class ThemeViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;

    public ImageFilterView previewImage;

    public TextView summaryView;

    public ImageView iconImage;

    public TextView labelView;

    /**
     * Class construct function.
     *
     * @param itemView View instance
     */
    public ThemeViewHolder(View itemView) {
        // Every view field starts null and nothing here finds it in itemView; each stays null
        // until assigned.
        super(itemView);
        this.titleView = null;
        this.previewImage = null;
        this.summaryView = null;
        this.iconImage = null;
        this.labelView = null;
    }

}
