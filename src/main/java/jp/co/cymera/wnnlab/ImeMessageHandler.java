/*
 * Processes messages on the looper passed to the constructor. Only what == 0 is acted on, and
 * every other code is ignored.
 */
package jp.co.cymera.wnnlab;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class ImeMessageHandler extends Handler {
    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        if (message.what == 0) {
            IWnnIME iWnnIME = IWnnIME.instance;
            // Message 0 always ends in a NullPointerException.
            throw null;
        }
    }

    public ImeMessageHandler(Looper looper) {
        super(looper);
    }
}
