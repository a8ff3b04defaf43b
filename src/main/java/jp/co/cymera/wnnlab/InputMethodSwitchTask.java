/*
 * Runs the IME's switch back to the previously used input method for the given window token. If
 * the system switches, nothing else happens. Otherwise, with fallbackHide the soft keyboard is
 * closed and the IME window is hidden. Without it, a message with code 2 is posted to the IME
 * handler, but only while the input view is showing.
 */
package jp.co.cymera.wnnlab;

import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

public final class InputMethodSwitchTask implements Runnable {
    public final IWnnIME ime;
    public final InputMethodManager inputMethodManager;
    public final IBinder token;
    public final boolean fallbackHide;

    public InputMethodSwitchTask(IWnnIME ime, InputMethodManager inputMethodManager, IBinder token, boolean fallbackHide) {
        this.ime = ime;
        this.inputMethodManager = inputMethodManager;
        this.token = token;
        this.fallbackHide = fallbackHide;
    }

    @Override
    public final void run() {
        Handler handler = ime.handler;
        if(this.inputMethodManager.switchToLastInputMethod(this.token)) {
            return;
        }
        
        if(this.fallbackHide == true) {
            DefaultSoftKeyboard softKeyboard = ime.getCurrentDefaultSoftKeyboard();
            if(softKeyboard != null) {
                softKeyboard.closeKeyboard();
            }
            ime.requestHideSelf(0);
            return;
        }

        if(ime.isInputViewShown()) {
            // The hasMessages check keeps repeated runs from queueing a second pending message.
            if(!handler.hasMessages(2)) {
                Message message = handler.obtainMessage(2);
                handler.sendMessageDelayed(message, 0L);
            }
        }
    }
}
