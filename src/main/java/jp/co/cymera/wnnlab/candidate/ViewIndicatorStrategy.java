package jp.co.cymera.wnnlab.candidate;

import android.view.View;

/**
 * This class provides a tabhost items of listener for {@link SymbolCandidatesCategoryListTabHost}.
 * This items will use a defined view.
 * 
 * @see SymbolCandidatesCategoryListTabHost
 */
public final class ViewIndicatorStrategy implements SymbolCandidatesCategoryListTabHost.IndicatorStrategy {
    public final View view;

    public ViewIndicatorStrategy(View view) {
        this.view = view;
    }

    /* @see jp.co.cymera.wnnlab.candidate.SymbolCandidatesCategoryListTabHost.IndicatorStrategy#createIndicatorView() */
    @Override
    public final View createIndicatorView() {
        // Returns the same view instance on every call. An Android view can have only one parent
        // at a time.
        return view;
    }
}
