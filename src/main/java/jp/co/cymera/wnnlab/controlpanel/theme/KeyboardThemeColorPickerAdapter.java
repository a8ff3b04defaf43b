/*
 * Supplies the sixteen preset swatches of the custom theme colour picker to a RecyclerView grid.
 * For each position it turns the colour resource into a colour value and paints the cell
 * background with it. It gives the cell a spoken description from the parallel string array. It
 * marks the cell selected when its colour equals selectedColor. The owner must set context,
 * clickListener and keyListener before the list creates or binds cells, because both paths read
 * them. The bound cell whose colour matches is kept in selectedView.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import annotation.ImeMethodTag;

import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnUtility;

public class KeyboardThemeColorPickerAdapter extends RecyclerView.Adapter<KeyboardThemeColorPickerViewHolder> {
    public KeyboardThemeColorPickerKeyListener keyListener;

    public Context context = null;
    /**
     * Last bound cell whose colour matched selectedColor; binding never resets it, so it keeps
     * that cell until another matching cell is bound.
     */
    public View selectedView = null;
    /**
     * Holds a colour value, not a resource id, because it is compared with each slot's resolved
     * colour.
     */
    public int selectedColor;
    public KeyboardThemeColorPickerClickListener clickListener;

    /**
     * Slot order sets grid position; descriptionResIds must keep the same length and order because
     * binding reads both arrays with the same index.
     */
    public static final int[] colorResIds = new int[] {
            R.color.mytheme_custom_color_01,
            R.color.mytheme_custom_color_02,
            R.color.mytheme_custom_color_03,
            R.color.mytheme_custom_color_04,
            R.color.mytheme_custom_color_05,
            R.color.mytheme_custom_color_06,
            R.color.mytheme_custom_color_07,
            R.color.mytheme_custom_color_08,
            R.color.mytheme_custom_color_09,
            R.color.mytheme_custom_color_10,
            R.color.mytheme_custom_color_11,
            R.color.mytheme_custom_color_12,
            R.color.mytheme_custom_color_13,
            R.color.mytheme_custom_color_14,
            R.color.mytheme_custom_color_15,
            R.color.mytheme_custom_color_16
    };
    public static final int[] descriptionResIds = new int[] {
            R.string.ti_description_mytheme_custom_color_01,
            R.string.ti_description_mytheme_custom_color_02,
            R.string.ti_description_mytheme_custom_color_03,
            R.string.ti_description_mytheme_custom_color_04,
            R.string.ti_description_mytheme_custom_color_05,
            R.string.ti_description_mytheme_custom_color_06,
            R.string.ti_description_mytheme_custom_color_07,
            R.string.ti_description_mytheme_custom_color_08,
            R.string.ti_description_mytheme_custom_color_09,
            R.string.ti_description_mytheme_custom_color_10,
            R.string.ti_description_mytheme_custom_color_11,
            R.string.ti_description_mytheme_custom_color_12,
            R.string.ti_description_mytheme_custom_color_13,
            R.string.ti_description_mytheme_custom_color_14,
            R.string.ti_description_mytheme_custom_color_15,
            R.string.ti_description_mytheme_custom_color_16,
    };

    @ImeMethodTag
    public interface OnKeyboardThemeColorPickerItemEventListener {
        void onKeyboardThemeColorPickerItemClick(View v);
        boolean onKeyboardThemeColorPickerItemKey(View v, int keyCode, KeyEvent event);
    }
    public KeyboardThemeCustomColorPickerItemListener itemEventListener;

    @ImeMethodTag
    public final void setSelectedColor(int i) {
        selectedColor = i;
    }

    @Override
    public final int getItemCount() {
        // Sixteen, the length of colorResIds, so every position has an entry in both arrays.
        return colorResIds.length;  //カラースロット数(この値は変わらないので固定値でも良い)
    }

    @Override
    @ImeMethodTag
    public final void onBindViewHolder(KeyboardThemeColorPickerViewHolder holder, int i) {
        Resources resources = context.getResources();

        int n = colorResIds[i];
        Context context = this.context;
        // Resolving the resource gives the actual colour, so selection is by value: if slot 3
        // resolves to the same int as selectedColor, slot 3 is drawn selected.
        int color = WnnUtility.getColor(context, resources, n);

        holder.imageView.setBackgroundColor(color);
        ImageView imageView = holder.imageView;

        KeyboardThemeColorPickerClickListener clickListener = this.clickListener;
        imageView.setOnClickListener(clickListener);
        imageView.setOnKeyListener(this.keyListener);
        imageView.setContentDescription(resources.getString(descriptionResIds[i]));

        // If two slots resolve to the same value, both appear selected and selectedView ends on
        // whichever was bound last.
        boolean equals = (color == selectedColor);
        imageView.setSelected(equals);

        if(equals) {
            this.selectedView = imageView;
        }
    }

    @Override
    @ImeMethodTag
    public final KeyboardThemeColorPickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the item its layout params
        // and leaves attaching it to the RecyclerView.
        View inflate = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.keyboard_theme_color_picker_item, parent, false);//inflater get
        KeyboardThemeColorPickerViewHolder viewHolder = new KeyboardThemeColorPickerViewHolder(inflate);
        viewHolder.imageView = null;
        // The holder keeps the swatch ImageView, so binding doesn't search the item layout each
        // time.
        viewHolder.imageView = (ImageView)inflate.findViewById(R.id.color_picker_item);//指定したIDを持つItemの参照を生成
        return viewHolder;
    }

}
