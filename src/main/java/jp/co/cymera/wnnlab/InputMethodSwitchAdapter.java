/*
 * Builds each row of a single-choice list of input methods: a radio button marked at
 * selectedIndex, a main title and an optional subtitle. The caller sets titles, subtitles and
 * selectedIndex directly. The list passed to the constructor only sets how many rows there are.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class InputMethodSwitchAdapter extends ArrayAdapter {
    /**
     * Indexed by row position, like titles. Both must hold at least as many entries as the
     * adapter's list, or getView throws.
     */
    public ArrayList subtitles;
    public int selectedIndex;
    public ArrayList titles;

    public InputMethodSwitchAdapter(Context context, int i, List list) {
        super(context, i, list);
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // A null view means there is no row to recycle. Without a LayoutInflater an empty View is
        // returned, and that row shows nothing.
        if (view == null) {
            Context context = getContext();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (layoutInflater == null) {
                return new View(context);
            }
            view = layoutInflater.inflate(R.layout.input_method_switch_item, viewGroup, false);
        }
        ((RadioButton) view.findViewById(R.id.radio)).setChecked(this.selectedIndex == i);
        TextView textView = (TextView) view.findViewById(R.id.title_main);
        TextView textView2 = (TextView) view.findViewById(R.id.title_sub);
        // Example: with selectedIndex 2, only row 2 has its radio checked, and its texts come from
        // titles.get(2) and subtitles.get(2).
        String str = (String) this.titles.get(i);
        String str2 = (String) this.subtitles.get(i);
        // Both branches set visibility because a recycled
        // row keeps the state of its previous item.
        if (TextUtils.isEmpty(str2)) {
            textView.setText(str);
            textView2.setVisibility(View.GONE);
        } else {
            textView.setText(str);
            textView2.setText(str2);
            textView2.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
