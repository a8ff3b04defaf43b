/*
 * Turns window focus changes of a BaseInputView into handler messages or direct calls. Mode 0
 * posts what 1 to focusHandler when focus is lost and no dialog of the view is showing; otherwise
 * it calls onWindowFocusKept. Any other mode posts what 2 to subFocusHandler on loss and ignores
 * gaining focus.
 */
package jp.co.cymera.wnnlab;

import android.os.Handler;
import android.view.ViewTreeObserver;

public final class WindowFocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final int mode;
    public final BaseInputView view;
    @Override
    public final void onWindowFocusChanged(final boolean hasFocus) {
        switch (mode) {
            case 0 -> {
                final Handler handler = view.focusHandler;
                if (!hasFocus) {
                    // Losing focus while the view's own dialog is showing counts as keeping focus,
                    // so control falls through to onWindowFocusKept.
                    if (view.currentDialog == null || !view.currentDialog.isShowing()) {
                        // At most one what-1 message is left pending: repeated losses before it is
                        // handled do not queue more.
                        if (!handler.hasMessages(1)) {
                            handler.sendMessage(handler.obtainMessage(1));
                        }

                        return;
                    }
                }

                view.onWindowFocusKept();
            }
            default -> {
                final Handler handler = view.subFocusHandler;
                if (!hasFocus) {
                    // This uses the same single-pending rule as mode 0, with what 2 and no dialog
                    // check.
                    if (!handler.hasMessages(2)) {
                        handler.sendMessage(handler.obtainMessage(2));
                    }
                }
            }
        }
    }

    /**
     * Constructor
     *
     * @param baseInputView View
     * @param mode Selects which handler is notified
     */
    public WindowFocusListener(final BaseInputView baseInputView, final int mode) {
        this.mode = mode;
        view = baseInputView;
    }
}
