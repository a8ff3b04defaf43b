/*
 * Dispatches clicks in the candidates display area to the candidate list by action code. Codes 0
 * to 2 first call prepareButtonClick, then press the mushup, primary or secondary button. Code 3
 * treats the clicked view as a candidate. Unknown codes behave like code 1.
 */
package jp.co.cymera.wnnlab.candidate;

import android.view.View;
import android.widget.TextView;

/**
 * The click of the candidates display area listener.
 */
public final class CandidateClickListener implements View.OnClickListener {
    public final CandidatesList candidatesList;
    public final int action;

    public CandidateClickListener(CandidatesList list, int action) {
        this.action = action;
        this.candidatesList = list;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                candidatesList.prepareButtonClick();
                candidatesList.clickMushupButton();
                break;
            case 1:
                candidatesList.prepareButtonClick();
                candidatesList.onPrimaryButtonClick();
                break;
            case 2:
                candidatesList.prepareButtonClick();
                candidatesList.onSecondaryButtonClick();
                break;
            case 3:
                // A candidate click is ignored unless the view is a TextView that is shown and the
                // list has an IME attached, so hidden views or a detached list do nothing.
                if (v instanceof TextView && v.isShown()) {
                    if (candidatesList.ime != null) {
                        candidatesList.onCandidateClick((TextView) v);
                    }
                }
                break;
            default:
                candidatesList.prepareButtonClick();
                candidatesList.onPrimaryButtonClick();
                break;
        }
    }
}
