/*
 * Supplies grid span sizes from a per-position list. A position past the end of the list, or a
 * null list, takes a span of one.
 */
package jp.co.cymera.wnnlab.candidate;

import java.util.ArrayList;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Span size of each candidate item.
 *
 */
public final class CandidateSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public ArrayList<Integer> spanSizes = null;

    @Override
    public final int getSpanSize(int position) {
        int ret = 1;

        if(spanSizes != null && spanSizes.size() > position){
            ret = spanSizes.get(position);
        }
        return ret;
    }
}
