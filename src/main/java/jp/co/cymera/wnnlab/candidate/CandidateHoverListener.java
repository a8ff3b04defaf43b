/*
 * Keeps the candidate list's selection in step with a hovering pointer. Enter and move events
 * select the hovered CandidateTextView by its view id, while other hover events only clear the
 * highlight.
 */
package jp.co.cymera.wnnlab.candidate;

import android.view.MotionEvent;
import android.view.View;

/**
 * The hover listener of the candidates display area.
 */
public final class CandidateHoverListener implements View.OnHoverListener {
    public final CandidatesList candidatesList;

    public CandidateHoverListener(CandidatesList list) {
        this.candidatesList = list;
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        if (!(v instanceof CandidateTextView)) {
            return false;
        }

        CandidateTextView view = (CandidateTextView)v;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER:
                // The view id is used as the selected index, and the old highlight is cleared
                // before updateSelection draws the new one.
                candidatesList.selectedIndex = view.getId();
                candidatesList.clearHighlight();
                candidatesList.updateSelection();
                break;
            default:
                candidatesList.clearHighlight();
                // Returning false leaves exit and other hover events unconsumed.
                return false;
        }
        return true;
    }
}
