package jp.co.cymera.wnnlab.candidate;

/**
 * This class notifies that selected tab has been changed.
 * 
 * @see SymbolCandidatesCategoryListTabHost
 */
public interface OnTabChangedListener {

    /**
     * When the tab is changed.
     * 
     * @param tabId The tag ID of tab.
     */
    void onTabChanged(String tabId);
}
