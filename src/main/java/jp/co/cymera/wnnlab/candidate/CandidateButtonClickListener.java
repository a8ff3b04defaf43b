/*
 * Routes a click on a candidate-list button to the candidates manager, using the action code fixed
 * at construction. Code 0 runs the manager's button action. Code 1 dismisses the candidates. Code
 * 2 sends a delete key to the IME. Any other code passes the clicked view to the manager.
 */
package jp.co.cymera.wnnlab.candidate;

import android.view.View;

import jp.co.cymera.wnnlab.IWnnIME;

/**
 * The candidates list buttons on click listener.
 */
public final class CandidateButtonClickListener implements View.OnClickListener {
    /**
     * The manager's ime field is read at click time, so a null IME makes actions 1 and 2 do
     * nothing.
     */
    public final CandidatesManager manager;
    public final int action;

    public CandidateButtonClickListener(CandidatesManager manager, int action) {
        this.action = action;
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        IWnnIME parentIME = null;

        switch(action) {
            case 0 :
                manager.handleButtonAction();
                break;
            case 1 :
                parentIME = manager.ime;
                if (parentIME != null) {
                    // The input view is refreshed only after the candidates are dismissed, and
                    // only when the IME has not locked it.
                    manager.dismissCandidates();
                    if (!manager.ime.isInputViewLocked()) {
                        manager.ime.updateInputView();
                    }
                }
                break;
            case 2 :
                parentIME = manager.ime;
                if (parentIME != null) {
                    parentIME.processKeyEventDel();
                }
                break;
            default:
                manager.handleButtonClick(v);
        }
    }
}
