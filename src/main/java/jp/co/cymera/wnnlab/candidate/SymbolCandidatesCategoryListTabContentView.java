/*
 * Gives the tab host a new, empty content view for every tab. The tag is ignored, so every tab
 * gets the same kind of blank view.
 */
package jp.co.cymera.wnnlab.candidate;

import android.content.Context;
import android.view.View;

/**
 * The content of the tabs of the symbol palette's tab strip: an empty view, since the pager
 * beside the strip shows the category a tab selects.
 */
public class SymbolCandidatesCategoryListTabContentView implements SymbolCandidatesCategoryListTabHost.TabContentFactory {
    /** The context the content views are made in. */
    public final Context context;

    /** Content views made in context. */
    public SymbolCandidatesCategoryListTabContentView(Context context) {
        this.context = context;
    }

    /** {@inheritDoc} An empty view of no size. */
    @Override
    public View createTabContent(String tag) {
        View view = new View(context);
        // Both minimums are zero so that the blank view asks for no space in the content frame.
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
    }
}
