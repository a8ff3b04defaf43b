/*
 * Routes clicks on symbol candidate views to the owning SymbolCandidatesList according to mode.
 * Mode 0 plays touch feedback and commits the clicked view, and mode 1 forwards a TextView to the
 * long-click handler. Any other mode plays feedback and confirms the current selection.
 */
package jp.co.cymera.wnnlab.candidate;

import android.view.View;
import android.widget.TextView;

/**
 * 記号候補一覧のクリックを処理するリスナ。
 *
 */
public final class SymbolCandidatesClickListener implements View.OnClickListener {

    /**
     * Function selector.
     */
    public final int mode;

    /**
     * Symbol candidates list instance.
     */
    public final SymbolCandidatesList list;

    /**
     * Constructor.
     *
     * @param list CandidateList instance
     * @param mode function selector
     */
    public SymbolCandidatesClickListener( SymbolCandidatesList list, int mode ) {
        this.mode = mode;
        this.list = list;
    }

    /** @see android.view.View.OnClickListener#onClick(android.view.View) */
    @Override
    public final void onClick(View v){
        switch (this.mode) {
        case 0:
            this.list.playTouchFeedback(  );
            this.list.onCommitCandidateView( v );
            return;
        case 1:
            // A view that is not a TextView is ignored in mode 1, and no feedback is played on
            // this path.
            if( v instanceof TextView ){
                this.list.onCandidateLongClick( (TextView) v );
            }
            return;
        default:
            this.list.playTouchFeedback(  );
            this.list.onConfirmSelection(  );
            return;
        }
    }
}
