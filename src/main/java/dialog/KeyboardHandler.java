/*
 * Runs a one-message timer on the given looper's thread. Each toggle key press calls
 * restartToggleDelay, and when no press comes within TOGGLE_DELAY, the message makes the keyboard
 * forget its previous key code. The handler holds the keyboard it clears and a type number that is
 * fixed at creation.
 */
package dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.cymera.wnnlab.DefaultSoftKeyboard;

/**
 * The delayed messages of a soft keyboard: {@link #MSG_END_TOGGLE} ends the toggle of the last
 * toggle key, so that its next press starts a new character (the input delegate ends its own
 * toggle after the same delay).
 */
public class KeyboardHandler extends Handler {

    /** Message: the toggle of the last toggle key ends. */
    public static final int MSG_END_TOGGLE = 1;

    /** Delay in milliseconds after which a toggle ends. */
    public static final long TOGGLE_DELAY = 1000;

    /** The keyboard. */
    public final DefaultSoftKeyboard keyboard;

    /** Which keyboard's handler this is (6: the Japanese keyboard). */
    public final int type;

    /**
     * Creates the handler.
     *
     * @param keyboard The keyboard
     * @param looper   The looper of the input method's thread
     * @param type     Which keyboard's handler this is
     */
    public KeyboardHandler(DefaultSoftKeyboard keyboard, Looper looper, int type) {
        // Messages are handled on the looper's thread, so setPrevInputKeyCode runs there.
        super(looper);
        this.keyboard = keyboard;
        this.type = type;
    }

    /** (Re)starts the delay after which the toggle ends. */
    public void restartToggleDelay() {
        // Removing first keeps at most one message pending, so presses 400 ms apart keep pushing
        // the end back, and the toggle ends 1000 ms after the last press.
        removeMessages(MSG_END_TOGGLE);
        sendEmptyMessageDelayed(MSG_END_TOGGLE, TOGGLE_DELAY);
    }

    /** Ends the toggle: the keyboard forgets its last key. */
    @Override
    public void handleMessage(Message msg) {
        // Other message codes and a null keyboard are ignored.
        if (msg.what == MSG_END_TOGGLE && keyboard != null) {
            keyboard.setPrevInputKeyCode(0);
        }
    }
}
