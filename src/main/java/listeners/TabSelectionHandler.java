/*
 * Holds the tab host that a tapped tab of the symbol palette selects; the host is fixed once by
 * the constructor and read through the public final field.
 */
package listeners;

import jp.co.cymera.wnnlab.candidate.TabSelectionListener;
import jp.co.cymera.wnnlab.candidate.SymbolCandidatesCategoryListTabHost;

/**
 * The tab selection listener of the symbol palette's tab strip: it names the tab host whose tab
 * a tapped tab selects.
 */
public class TabSelectionHandler implements TabSelectionListener {
    /** The tab host the tabs belong to. */
    public final SymbolCandidatesCategoryListTabHost target;

    /** A listener that selects tabs of target. */
    public TabSelectionHandler(SymbolCandidatesCategoryListTabHost target) {
        // Stored as given, so a null host is not caught here.
        this.target = target;
    }
}
