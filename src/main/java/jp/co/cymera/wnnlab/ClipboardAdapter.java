package jp.co.cymera.wnnlab;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;

import touch.TouchCallback;

/**
 * The rows of the clipboard history: one text row per item, the pinned ones marked by their select
 * icon. {@link TouchListener} passes the touches on a row to {@link #touchCallback}.
 */
public final class ClipboardAdapter extends RecyclerView.Adapter<ClipboardViewHolder> {
    /** The clipboard texts, newest first. */
    public final ArrayList<String> items = new ArrayList<>();

    /** Indexes (into {@link #items}) of the pinned items. */
    public final HashSet<Integer> pinnedIndexes = new HashSet<>();

    /** Receives the touches on the rows, or null. */
    public TouchCallback touchCallback;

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
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ImageView icon = new ImageView(parent.getContext());
        icon.setId(R.id.clipboard_select);
        icon.setImageResource(android.R.drawable.btn_star_big_on);
        row.addView(icon, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ClipboardViewHolder(row);
    }

    /** Shows the item at {@code position}, with the select icon when it is pinned. */
    @Override
    public void onBindViewHolder(ClipboardViewHolder holder, int position) {
        holder.itemText.setText(items.get(position));
        holder.selectIcon.setVisibility(isPinned(position) ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    /** The number of items. */
    @Override
    public int getItemCount() {
        return items.size();
    }
}
