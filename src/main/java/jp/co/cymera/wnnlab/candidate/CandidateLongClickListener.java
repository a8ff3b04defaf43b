/*
 * Handles long clicks for two kinds of target, chosen by the action code. Code 0 casts the target
 * to a CandidatesList and passes a shown TextView to its candidate long-click handler. Any other
 * code casts the target to a CandidatesManager, then dismisses the candidates and refreshes the
 * input view. The target must therefore match the action code.
 */
package jp.co.cymera.wnnlab.candidate;

import android.view.View;
import android.widget.TextView;

import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.KeyboardAccessibilityUtils;

/**
 * The long click listener of the candidates list.
 */
public final class CandidateLongClickListener implements View.OnLongClickListener {
    public final Object target;
    public final int action;

    public CandidateLongClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public boolean onLongClick(View view) {
        // Starts as consumed, so the manager path reports true even when accessibility being
        // active skips the dismissal.
        boolean consumed = true;
        CandidatesList list = null;

        switch (action) {
            case 0:
                list = (CandidatesList)target;
                // With long click disabled or a non-text view, the press is reported as unhandled.
                // A TextView that is not shown keeps the default true.
                if (!list.longClickEnabled || !(view instanceof TextView)) {
                    consumed = false;
                } else if (((view instanceof TextView) && ((TextView)view).isShown())) {
                    TextView v = (TextView)view;
                    consumed = list.onCandidateLongClick(v);
                }
                break;
            default:
                CandidatesManager manager = (CandidatesManager)target;

                final IWnnIME parentIME = manager.ime;
                if (KeyboardAccessibilityUtils.isAccessibilityActive(parentIME)) {
                    break;
                }
                manager.dismissCandidates();
                parentIME.updateInputView();
                break;
        }
        return consumed;
    }
}
