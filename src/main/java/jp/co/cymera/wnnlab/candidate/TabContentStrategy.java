package jp.co.cymera.wnnlab.candidate;

import android.view.View;

/**
 * This class provides a tabhost item of listener class for {@link SymbolCandidatesCategoryListTabHost}.
 * This item will use a defined layout.
 * 
 * @see SymbolCandidatesCategoryListTabHost
 */
public final class TabContentStrategy implements SymbolCandidatesCategoryListTabHost.ContentStrategy {
    public final SymbolCandidatesCategoryListTabHost.TabContentFactory factory;
    public View view;
    public final String tag;

    public TabContentStrategy(String tag, SymbolCandidatesCategoryListTabContentView factory) {
        this.tag = tag;
        this.factory = factory;
    }

    /* @see jp.co.cymera.wnnlab.candidate.SymbolCandidatesCategoryListTabHost.ContentStrategy#getContentView() */
    @Override
    public final View getContentView() {
        // The content view is created once, on first use, and then reused.
        if (view == null) {
            view = factory.createTabContent(tag);
        }
        view.setVisibility(View.VISIBLE);
        return view;
    }

    /* @see jp.co.cymera.wnnlab.candidate.SymbolCandidatesCategoryListTabHost.ContentStrategy#tabClosed() */
    @Override
    public final void tabClosed() {
        // Precondition: getContentView has already run, since view is null until then. Closing
        // hides the view and keeps it for reuse.
        view.setVisibility(View.GONE);
    }
}
