/*
 * Hover listener for accessibility. With actionId 0 it announces a view's content description when
 * the pointer enters or leaves the view, and on enter it closes any open candidate popup. Other
 * ids only report whether accessibility is active. The return value tells the view whether the
 * hover was consumed.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import jp.co.cymera.wnnlab.candidate.CandidatesManager;

public final class ViewHoverListener implements View.OnHoverListener {
    public final int actionId;

    public ViewHoverListener(int actionId) {
        this.actionId = actionId;
    }

    @Override // android.view.View.OnHoverListener
    public final boolean onHover(View view, MotionEvent motionEvent) {
        switch (this.actionId) {
            case 0: {
                int actionMasked = motionEvent.getActionMasked();
                Context context = view.getContext();
                // The event is consumed only when accessibility is active and the view has a
                // content description. True is then returned for any hover action, including moves
                // that announce nothing.
                if (KeyboardAccessibilityUtils.isAccessibilityActive(context)) {
                    CharSequence contentDescription = view.getContentDescription();
                    if (contentDescription != null) {
                        int id = view.getId();
                        if (actionMasked != MotionEvent.ACTION_HOVER_ENTER) {
                            if (actionMasked == MotionEvent.ACTION_HOVER_EXIT) {
                                // Exit announces selection events only, while enter announces all
                                // events.
                                KeyboardAccessibilityUtils.announceSelectionEvents(context, contentDescription, view, id, null);
                            }
                        } else {
                            KeyboardAccessibilityUtils.announceAllEvents(context, contentDescription, view, id, null);
                            // On enter an open candidate popup is dismissed. With no IME instance
                            // or no candidates manager this step is skipped.
                            IWnnIME iWnnIME = IWnnIME.instance;
                            if (iWnnIME != null) {
                                CandidatesManager currentCandidatesManager = iWnnIME.getCurrentCandidatesManager();
                                if (currentCandidatesManager != null && currentCandidatesManager.isPopupShowing()) {
                                    currentCandidatesManager.dismissPopup();
                                }
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
            default:
                // Any other id consumes every hover while accessibility is active, without
                // announcing anything.
                return KeyboardAccessibilityUtils.isAccessibilityActive(view.getContext());
        }
    }
}
