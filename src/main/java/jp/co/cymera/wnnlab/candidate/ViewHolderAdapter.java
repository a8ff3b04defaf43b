package jp.co.cymera.wnnlab.candidate;

import android.view.ViewGroup;

/**
 * Adapter callbacks of a RecyclerView that are handled by a candidate list.
 *
 */
public interface ViewHolderAdapter {

    /**
     * Callback called when needed in RecyclerView
     * Create a ViewHolder
     *
     * @param parent RecyclerView
     * @param viewType View type
     * @return ViewHolder
     */
    CandidateViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * Callback called when needed in RecyclerView
     *
     * @param itemViewHolder ViewHolder
     * @param position position
     */
    void onBindViewHolder(CandidateViewHolder itemViewHolder, int position);

    /**
     * Obtain a view type callback.
     *
     * @param position position
     * @return view type
     */
    int getItemViewType(int position);

    /**
     * Acquire the callback of the number of items.
     *
     * @return number of items
     */
    int getItemCount();

    /**
     * Callback when a view is recycled.
     *
     * @param holder ViewHolder
     */
    void onViewRecycled(CandidateViewHolder holder);

    /**
     * Callback when a view is attached to the window.
     *
     * @param holder ViewHolder
     */
    void onViewAttachedToWindow(CandidateViewHolder holder);
}
