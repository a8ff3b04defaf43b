/*
 * Fills list rows from an object array, pairing each position with the same position in the
 * optional drawables list. A row with a drawable shows the icon area and uses the item text size.
 * A row without one shows a divider line, uses the title text size and is reported as disabled by
 * isEnabled. getView inflates new rows from the layout in the public layoutResId field. Once
 * drawables is set, it must hold an entry for every position.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter that shows an optional Drawable beside each item.
 */
public final class DrawableListAdapter extends ArrayAdapter<Object> {

    /** Array to store Drawable */
    public ArrayList<Drawable> drawables = null;

    /** Layout ID to use for display */
    public int layoutResId;

    /**
     * Constructor
     *
     * @param context        parent Context
     * @param layoutResId    layout ID passed to the base adapter
     * @param objects        array of display objects
     */
    public DrawableListAdapter(Context context, int layoutResId, Object[] objects) {
        // The base adapter keeps the objects; getItem returns them by position.
        super(context, layoutResId, objects);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        View view = convertView;
        // A recycled row is reused as it is; only a null convertView leads to inflation.
        if (view == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Without an inflater service an empty View is returned in place of a row.
            if (inflater == null) {
                /* create dummy */
                return new View(context);
            }
            /* create a view */
            view = inflater.inflate(layoutResId, parent, false);
        }
        /* get Drawable */
        Drawable drawable = null;
        if (drawables != null) {
            // drawables.get throws if the list is shorter than the adapter's item count.
            drawable = drawables.get(position);
        }

        /* set Drawable */
        ImageView imageView = (ImageView) view.findViewById(R.id.list_image_area);
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
            ImageView dividerLine = (ImageView) view.findViewById(R.id.divider_line);
            View dummyArea = view.findViewById(R.id.list_dummy_area);
            LinearLayout iconArea = (LinearLayout) view.findViewById(R.id.list_icon_area);
            // The divider, dummy and icon views are used without null checks, so any layout that
            // has list_image_area must also contain all three.
            if (drawable == null) {
                dividerLine.setVisibility(View.VISIBLE);
                dummyArea.setVisibility(View.GONE);
                iconArea.setVisibility(View.GONE);
            } else {
                dividerLine.setVisibility(View.GONE);
                dummyArea.setVisibility(View.VISIBLE);
                iconArea.setVisibility(View.VISIBLE);
            }
        }

        /* set text */
        TextView textView = (TextView) view.findViewById(R.id.list_text_area);
        Object list = getItem(position);
        if ((textView != null) && (list != null)) {
            // CharSequence items are set directly so their spans are kept; other objects show
            // their toString.
            if (list instanceof CharSequence) {
                textView.setText((CharSequence) list);
            } else {
                textView.setText(list.toString());
            }
            Resources res = context.getResources();
            // The pixel dimension is passed with COMPLEX_UNIT_PX so it is not scaled a second
            // time.
            int txtSize = (drawable == null) ?
                    res.getDimensionPixelSize(R.dimen.app_list_txt_size_title) :
                    res.getDimensionPixelSize(R.dimen.app_list_txt_size_item);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

            // Only the dark theme overrides the text color; otherwise the layout's own color is
            // kept.
            if (WnnUtility.isDarkTheme(context)) {
                textView.setTextColor(res.getColor(R.color.dialog_text_color));
            }
        }
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled(int position) {
        boolean enableItem = false;
        // A row is enabled only when a drawable exists for it; a null drawables list disables
        // every row.
        if (drawables == null) {
            enableItem = false;
        } else if (drawables.get(position) == null) {
            enableItem = false;
        } else {
            enableItem = true;
        }

        return enableItem;
    }
}
