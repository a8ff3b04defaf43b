/*
 * Runs on the given Looper and turns focus-loss messages into calls on a BaseInputView: with mode
 * 0 it acts only on what 1, and with any other mode only on what 2. Every other message is
 * ignored.
 */
package jp.co.cymera.wnnlab;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class InputViewMessageHandler extends Handler {
    public final int mode;
    public final BaseInputView view;

    @Override
    public final void handleMessage(final Message msg) {
        switch (mode) {
            case 0 -> {
                if (1 == msg.what) {
                    view.onWindowFocusLost();
                }
            }
            // Every nonzero mode takes this branch, not just 1.
            default -> {
                if (2 == msg.what) {
                    view.onSubWindowFocusLost();
                }
            }
        }
    }
    /**
     * Constructor
     *
     * @param baseInputView View
     * @param looper Looper of Handler
     * @param mode Selects which message is handled
     */
    public InputViewMessageHandler(final BaseInputView baseInputView, final Looper looper, final int mode) {
        // The looper decides which thread runs handleMessage, and so which thread makes the view
        // callbacks.
        super(looper);
        this.mode = mode;
        view = baseInputView;
    }
}
