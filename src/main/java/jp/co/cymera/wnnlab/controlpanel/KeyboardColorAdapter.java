/*
 * Supplies a grid of color swatches, one per entry in colors, and draws a frame on the one at
 * selectedPosition; item ids are the positions themselves. While initialSelect is true, the first
 * swatch found equal to the stored "select_keyboard_color" preference becomes the selection.
 * ColorSelectClickListener sets selectedPosition and clears initialSelect directly to show a
 * reverted choice.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.cymera.wnnlab.R;
import preference.PreferenceHelper;

public final class KeyboardColorAdapter extends BaseAdapter {
    public boolean initialSelect;
    public ArrayList<Integer> colors;
    public int selectedPosition;
    public int itemLayout;
    public LayoutInflater inflater;
    public KeyboardSelectColor picker;

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //ImageView(色枠)
        ImageView colorView;
        // The ImageView is kept as the row's tag, so recycled rows reuse it without another
        // findViewById.
        if (convertView == null) {//初回表示時View生成
            convertView = inflater.inflate(itemLayout, parent, false);
            colorView = (ImageView) convertView.findViewById(R.id.keyboard_color_view);
            convertView.setTag(colorView);
        } else {//View使いまわし表現
            colorView = (ImageView) convertView.getTag();
        }

        SharedPreferences pref =
                PreferenceHelper.getSharedPreferences(picker);

        //誰も選択されていない状態で表示された場合、選択されたものだけ選択状態表示にする
        if (initialSelect &&
                colors.get(position).equals(pref.getInt("select_keyboard_color",
                        colors.get(0)))) {
            // With no color stored, the default colors.get(0) makes position 0 the match; if no
            // entry matches, initialSelect stays true and nothing is framed.
            selectedPosition = position;
            initialSelect = false;
        }

        //選択状態表示
        if (initialSelect || position != selectedPosition) {
            // While initialSelect is still true, every swatch is drawn unselected.
            colorView.setImageResource(R.color.no_select_color);
        } else {
            colorView.setImageResource(R.drawable.select_frame_color);
        }

        colorView.setBackgroundColor(colors.get(position));

        return convertView;
    }
}
