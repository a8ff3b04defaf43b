/*
 * Re-runs the candidate layout after a scroll, but only in symbol mode with the symbol view
 * visible, viewType 1 and isScrollChangePending set. The pending flag is cleared on every scroll
 * callback, so only the first scroll after it is set can trigger the update.
 */
package jp.co.cymera.wnnlab.candidate;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 候補のスクロールを検知するリスナ。
 *
 */
public final class CandidatesScrollListener implements ViewTreeObserver.OnScrollChangedListener {

    /**
     * Candidates view pane manager instance.
     */
    public final CandidatesManager manager;

    /**
     * Constructor.
     *
     * @param manager CandidateManager instance
     */
    public CandidatesScrollListener( CandidatesManager manager ) {
        this.manager = manager;
    }

    @Override
    public final void onScrollChanged(){
        CandidatesManager manager = this.manager;
        if( manager.isSymbolMode ){
            View v = manager.symbolView;
            if( v != null &&
                v.getVisibility(  ) == View.VISIBLE &&
                manager.viewType == 1 &&
                manager.isScrollChangePending ){
                CandidatesManager.updateCandidatesLayout( manager );
            }
        }

        // The flag is cleared even outside symbol mode or when the update was skipped, so a
        // pending request never outlives the next scroll callback.
        manager.isScrollChangePending = false;
    }
}
