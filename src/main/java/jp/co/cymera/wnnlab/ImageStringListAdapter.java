/*
 * Builds the rows of a single-choice list that has a radio button, an optional icon, text and an
 * optional front label. getView reads per-position lists set on the public fields for several
 * things: disabled rows are dimmed, the checked position is marked, icons, alternative labels,
 * dividers and text colours are picked, and each radio button bound is collected. Recycled rows
 * are reset field by field, so each setting overwrites what an earlier position left.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public final class ImageStringListAdapter extends ArrayAdapter<Object> {
    public int layoutResId;
    /**
     * Drawables by position; a list shorter than the items leaves the later rows with no image.
     */
    public ArrayList icons;
    /**
     * Position whose radio button is shown checked; every other row is unchecked.
     */
    public int checkedPosition;
    /**
     * Grows with every distinct radio button that getView binds, and it is never cleared here.
     */
    public ArrayList buttons;
    /**
     * Boolean per position; when non-null it must cover every position shown, and a true entry
     * dims the row to alpha 0.35.
     */
    public ArrayList disabledFlags;
    /**
     * Boolean per position; true gives the row the divider background and false clears it.
     */
    public ArrayList dividerFlags;
    public int buttonVisibility;
    /**
     * Alternative labels; textIndexes picks one per position for the front text view.
     */
    public CharSequence[] textItems;
    public ArrayList textIndexes;
    /**
     * Integer colours by position, or only entry 0 when singleColor is true; a null entry keeps
     * the current colour.
     */
    public ArrayList textColors;
    public boolean singleColor;

    public ImageStringListAdapter(IWnnIME ime) {
        super(ime, 0);
        this.icons = null;
        this.checkedPosition = 0;
        this.buttons = new ArrayList();
        this.disabledFlags = null;
        this.dividerFlags = null;
        this.buttonVisibility = View.VISIBLE;
        this.textItems = null;
        this.textIndexes = null;
        this.textColors = null;
        this.singleColor = false;
        this.layoutResId = R.layout.image_string_list_layout_contents;
    }

    public ImageStringListAdapter(Context ctx, int textViewResourceId, Object[] objects) {
        super(ctx, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        Context ctx = getContext();
        float baseline = 1.0F;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                // Without an inflater an empty View is returned, so the row shows nothing.
                return new View(ctx);
            }
            view = inflater.inflate(this.layoutResId, parent, false);
        } else {
            view = convertView;
        }

        // getting disabled positions
        if ((this.disabledFlags != null) &&
            ((Boolean) this.disabledFlags.get(position)).booleanValue()) {
            // Disabled rows draw their button and text at 35% opacity; the others stay fully
            // opaque.
            baseline = 0.35F;
        }
        
        // buttons
        RadioButton button = (RadioButton) view.findViewById(R.id.list_button_area);
        if (button != null) {
            button.setChecked(this.checkedPosition == position);
            button.setAlpha(baseline);
            // A recycled row's button is already in the list and is not added again.
            if (!this.buttons.contains(button)) {
                this.buttons.add(button);
            }
            button.setVisibility(this.buttonVisibility);
        }
        
        // icons
        ImageView image = (ImageView) view.findViewById(R.id.list_image_area);
        if (image != null && this.icons != null) {
            int size = this.icons.size();
            if (size > position) {
                image.setImageDrawable((Drawable) this.icons.get(position));
            } else {
                // The image is cleared because a recycled row may still show another position's
                // icon.
                image.setImageDrawable(null);
            }
        }

        // text
        TextView textView = (TextView) view.findViewById(R.id.list_text_area_back);
        Object item = getItem(position);
        if (textView != null && item != null) {
            if (item instanceof CharSequence) {
                textView.setText((CharSequence) item);
            } else {
                textView.setText(item.toString());
            }
            textView.setAlpha(baseline);
        }
        
        // text for front button
        TextView textViewFront = (TextView) view.findViewById(R.id.list_text_area_front);
        // Example: textIndexes [2, -1] with three textItems shows textItems[2] in front at
        // position 0 and hides the back text, while the out-of-range index at position 1 shows the
        // back text; positions past the end of textIndexes also fall back to the back text.
        if (this.textItems != null && this.textIndexes != null && 
                position < this.textIndexes.size()) {
            int textIdx = (int) this.textIndexes.get(position);
            if(0 <= textIdx && textIdx < this.textItems.length) {
                if (textViewFront != null) {
                    textViewFront.setText(this.textItems[textIdx]);
                }
                if (textViewFront != null) {
                    textViewFront.setVisibility(View.VISIBLE);
                }
                if (textView != null) {
                    textView.setVisibility(View.GONE);
                }
            } else {
                if (textViewFront != null) {
                    textViewFront.setVisibility(View.GONE);
                }
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (textViewFront != null) {
                textViewFront.setVisibility(View.GONE);
            }
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
            }
        }
        
        // divider area
        if (this.dividerFlags != null) {
            if (((Boolean) this.dividerFlags.get(position)).booleanValue()) {
                view.setBackgroundResource(R.drawable.wnn_divider);
            } else {
                // Clearing matters for recycled rows that earlier had a divider.
                view.setBackgroundDrawable(null);
            }
        }
        
        // The colour applies only to the back text view and not to the front label.
        if (this.textColors != null) {
            Integer color;
            if (this.singleColor) {
                color = (Integer) this.textColors.get(0);
            } else {
                color = (Integer) this.textColors.get(position);
            }
            
            if (color != null && textView != null) {
                textView.setTextColor(color.intValue());
            }
        }
        
        return view;
    }
}
