/*
 * Shows a list of clipboard texts in reverse, so row 0 is the last item added. Beside the list it
 * keeps two sets of item indexes: the pins, which removeItem renumbers when an item goes, and the
 * checks of selection mode. Binding turns a row position into an item index. It gives the row and
 * its mark each a TouchListener holding that index, so a touch reaches touchCallback with the
 * item's index rather than the row's position.
 */
package jp.co.cymera.wnnlab;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;

import touch.TouchCallback;

/**
 * The rows of the clipboard history, newest on top: one text row per item and its mark, orange when
 * pinned; in selection mode the mark is blue for a checked row and grey for the others.
 * {@link TouchListener} passes the touches on a row to {@link #touchCallback} with the item's index.
 */
public final class ClipboardAdapter extends RecyclerView.Adapter<ClipboardViewHolder> {
    /** The clipboard texts, newest last. */
    public final ArrayList<String> items = new ArrayList<>();

    /** Indexes (into {@link #items}) of the pinned items. */
    public final HashSet<Integer> pinnedIndexes = new HashSet<>();

    /** Receives the touches on the rows, or null. */
    public TouchCallback touchCallback;

    /** Indexes (into {@link #items}) of the entries checked in selection mode. */
    public final HashSet<Integer> checkedItems = new HashSet<>();

    /** Whether the rows are being checked (to pin or delete them) rather than pasted. */
    public boolean selectionMode;

    /** Whether the item at {@code index} is pinned. */
    public boolean isPinned(int index) {
        return pinnedIndexes.contains(index);
    }

    /**
     * Removes the item at {@code index}; its pin goes with it and the pins of the items after it
     * move down by one.
     */
    public void removeItem(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        // Removing shifts every later item down by one, so the pin set is rebuilt: pins before the
        // removed item stay, its own pin is dropped and later pins lose one, e.g. pins {1, 3} with
        // item 1 removed become {2}.
        items.remove(index);
        HashSet<Integer> moved = new HashSet<>();
        for (int pinned : pinnedIndexes) {
            if (pinned < index) {
                moved.add(pinned);
            } else if (pinned > index) {
                moved.add(pinned - 1);
            }
        }
        pinnedIndexes.clear();
        pinnedIndexes.addAll(moved);
    }

    /** Makes a row: the item text and, after it, the select icon. */
    @Override
    public ClipboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(parent.getContext());
        text.setId(R.id.clipboard_item);
        text.setMaxLines(2);
        // Width 0 with weight 1 lets the text take whatever width the mark leaves.
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // 8 dp in pixels; the mark is a square of twice that, 16 dp, with the same 8 dp margin on
        // each side.
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setTextColor(0xFF263238);
        ImageView icon = new ImageView(parent.getContext());
        icon.setId(R.id.clipboard_select);
        LinearLayout.LayoutParams mark = new LinearLayout.LayoutParams(2 * padding, 2 * padding);
        mark.setMargins(padding, padding, padding, padding);
        row.addView(icon, mark);
        return new ClipboardViewHolder(row);
    }

    /** Shows the item of row {@code position} (the newest first) with its mark, and passes on its touches. */
    @Override
    public void onBindViewHolder(ClipboardViewHolder holder, int position) {
        // Rows run newest first while items is newest last: with 3 items, row 0 shows index 2 and
        // row 2 shows index 0.
        int index = items.size() - 1 - position;
        holder.itemText.setText(items.get(index));
        // INVISIBLE rather than GONE keeps the mark's space, so the text has the same width
        // whether a row is pinned or not.
        holder.selectIcon.setVisibility(selectionMode || isPinned(index) ? View.VISIBLE : View.INVISIBLE);
        holder.selectIcon.setBackgroundColor(!selectionMode ? 0xFFFB8C00
                : checkedItems.contains(index) ? 0xFF1E88E5 : 0xFFCFD8DC);
        // New listeners on every bind, because a recycled row may now show another index; the last
        // argument tells a touch on the row (0) from one on the mark (1).
        holder.itemView.setOnTouchListener(new TouchListener(this, index, 0));
        holder.selectIcon.setOnTouchListener(new TouchListener(this, index, 1));
    }

    /** The number of items. */
    @Override
    public int getItemCount() {
        return items.size();
    }
}
