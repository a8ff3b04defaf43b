package jp.co.cymera.wnnlab.candidate;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.cymera.wnnlab.R;

/**
 * The ViewHolder of a candidate item.
 */
public final class CandidateViewHolder extends RecyclerView.ViewHolder {
    /** Main text of the candidate */
    public TextView mainTextView;
    /** Hint text of the candidate */
    public TextView hintTextView;
    /** Space reserved for the read more button */
    public View readMoreButtonSpace;

    public Typeface mainTypeface;
    public Typeface hintTypeface;

    /**
     * @param itemView  View of the item
     */
    public CandidateViewHolder(View itemView) {
        super(itemView);
        mainTextView = null;
        hintTextView = null;
        readMoreButtonSpace = null;

        // Any of these views may be absent from the item layout, leaving its field null.
        mainTextView = (TextView)itemView.findViewById(R.id.item_main);
        hintTextView = (TextView)itemView.findViewById(R.id.item_hint);
        readMoreButtonSpace = itemView.findViewById(R.id.item_read_more_button_space);

        mainTypeface = null;
        hintTypeface = null;
        // The typefaces are kept as inflated, and stay null when the matching view is absent.
        if (mainTextView != null) {
            mainTypeface = mainTextView.getTypeface();
        }
        if (hintTextView != null) {
            hintTypeface = hintTextView.getTypeface();
        }
    }
}
