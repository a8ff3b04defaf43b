/*
 * One-shot pre-draw hooks for a KeyboardManager. Index 0 removes the base view's listener and
 * updates the layout. Indexes 1, 2 and any other value each remove their listener from a pending
 * view, place that view with its pending data through placePendingView in slot 0, 1 or 2, and
 * clear the pending view and data. Returning true lets the frame draw.
 */
package jp.co.cymera.wnnlab;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final KeyboardManager manager;
    public final int index;

    public ViewPreDrawListener(KeyboardManager km, int index) {
        this.index = index;
        this.manager = km;
    }

    @Override
    public final boolean onPreDraw() {
        ViewTreeObserver vto;
        switch (index) {
            case 0:
                KeyboardManager mgr1 = manager;
                View baseView = mgr1.baseView;
                if (baseView != null) {
                    vto = baseView.getViewTreeObserver();
                    if (vto != null) {
                        // The listener removed is the one stored in basePreDrawListener, so the
                        // manager must keep this instance there for the removal to work.
                        vto.removeOnPreDrawListener(mgr1.basePreDrawListener);
                    }
                }
                // updateLayout runs even when baseView is null.
                mgr1.updateLayout(3);
                break;
            case 1:
                KeyboardManager mgr2 = manager;
                View keyboardView = mgr2.firstPendingView;
                // With no pending view nothing is placed, and this listener is not removed here.
                if (keyboardView != null) {
                    vto = keyboardView.getViewTreeObserver();
                    if (vto != null) {
                        vto.removeOnPreDrawListener(mgr2.firstPreDrawListener);
                    }
                    KeyboardManager.placePendingView(mgr2, mgr2.firstPendingView, mgr2.firstPendingData, 0);

                    // The fields are cleared after placing, so a later call finds null and does
                    // nothing.
                    mgr2.firstPendingView = null;
                    mgr2.firstPendingData = null;
                }
                break;
            case 2:
                KeyboardManager mgr3 = manager;
                View decoKeyboardView = mgr3.secondPendingView;
                if (decoKeyboardView != null) {
                    vto = decoKeyboardView.getViewTreeObserver();
                    if (vto != null) {
                        vto.removeOnPreDrawListener(mgr3.secondPreDrawListener);
                    }
                    KeyboardManager.placePendingView(mgr3, mgr3.secondPendingView, mgr3.secondPendingData, 1);

                    mgr3.secondPendingView = null;
                    mgr3.secondPendingData = null;
                }
                break;
            // Every index other than 0, 1 and 2 uses the third pending view, data and listener.
            default:
                KeyboardManager mgr4 = manager;
                View subMenuView = mgr4.thirdPendingView;
                if (subMenuView != null) {
                    vto = subMenuView.getViewTreeObserver();
                    if (vto != null) {
                        vto.removeOnPreDrawListener(mgr4.thirdPreDrawListener);
                    }
                    KeyboardManager.placePendingView(mgr4, mgr4.thirdPendingView, mgr4.thirdPendingData, 2);

                    mgr4.thirdPendingView = null;
                    mgr4.thirdPendingData = null;
                }
                break;
        }
        return true;
    }
}
