package jp.co.cymera.wnnlab;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ClipboardViewHolder extends RecyclerView.ViewHolder {

    /** TextView object for displaying text */
    public TextView itemText = null;

    /** ImageView object for displaying icon */
    public ImageView selectIcon = null;

    /**
     * Constructor
     *
     * @param itemView        ListCell view
     */
    public ClipboardViewHolder(View itemView) {
        super(itemView);

        // Views are looked up once here, so binding a recycled row needs no new search. A field is
        // null if the layout lacks its id.
        itemText = (TextView) itemView.findViewById(R.id.clipboard_item);

        selectIcon = (ImageView) itemView.findViewById(R.id.clipboard_select);
    }
}
