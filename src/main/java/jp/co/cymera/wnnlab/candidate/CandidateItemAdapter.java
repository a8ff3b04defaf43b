/*
 * Forwards every RecyclerView.Adapter callback to the ViewHolderAdapter in delegate, so the owning
 * list decides how candidate items are made, bound, typed, counted, recycled and attached. The
 * adapter keeps no state of its own beyond that reference, and the owner must set delegate before
 * the RecyclerView asks to create or bind any item.
 */
package jp.co.cymera.wnnlab.candidate;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter of a candidate list's RecyclerView: it hands every call to the list that owns it
 * ({@link #delegate}).
 */
public final class CandidateItemAdapter extends RecyclerView.Adapter<CandidateViewHolder> {
    /** The list that makes, binds and counts the items. */
    public ViewHolderAdapter delegate;

    /** {@inheritDoc} */
    @Override
    public CandidateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegate.onCreateViewHolder(parent, viewType);
    }

    /** {@inheritDoc} */
    @Override
    public void onBindViewHolder(CandidateViewHolder holder, int position) {
        delegate.onBindViewHolder(holder, position);
    }

    /** {@inheritDoc} */
    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    /** {@inheritDoc} No items while no list owns the adapter. */
    @Override
    public int getItemCount() {
        // A null delegate reports zero items, so a RecyclerView given this adapter before an owner
        // is set has nothing to create or bind.
        return (null == delegate) ? 0 : delegate.getItemCount();
    }

    /** {@inheritDoc} */
    @Override
    public void onViewRecycled(CandidateViewHolder holder) {
        delegate.onViewRecycled(holder);
    }

    /** {@inheritDoc} */
    @Override
    public void onViewAttachedToWindow(CandidateViewHolder holder) {
        delegate.onViewAttachedToWindow(holder);
    }
}
