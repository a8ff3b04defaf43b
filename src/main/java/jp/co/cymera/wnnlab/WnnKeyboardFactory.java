package jp.co.cymera.wnnlab;

import android.content.Context;

import androidx.annotation.Keep;

/**
 * Builds one Keyboard lazily and caches it. A second cached Keyboard is used for status bit 0x800
 * when the first reports an input state.
 */
public class WnnKeyboardFactory {

    public final int keyboardType;
    public final Context context;
    public final int mode;
    public final String keyboardName;
    public Keyboard keyboard = null;
    @Keep
    private Keyboard mKeyboardInputState = null;

    public WnnKeyboardFactory(Context context, int keyboardType) {
        this.keyboardName = null;
        this.keyboardType = keyboardType;
        this.context      = context;
        this.mode         = 0;
    }

    public WnnKeyboardFactory(Context context, String keyboardName) {
        this.keyboardName = keyboardName;
        this.keyboardType = -1;
        this.context      = context;
        this.mode         = 0;
    }

    /**
     * keyboardType is always 8 here, and the third argument is ignored.
     */
    public WnnKeyboardFactory(Context context, int mode, int unused) {
        this.keyboardName = null;
        this.keyboardType = 8;
        this.context      = context;
        this.mode         = mode;
    }

    public WnnKeyboardFactory(int mode, Context context, String keyboardName) {
        this.keyboardName = keyboardName;
        this.keyboardType = -1;
        this.context      = context;
        this.mode         = mode;
    }

    public final Keyboard createKeyboard(int keyId, int shiftState, int status) {
    // Built once. Later calls return the cached keyboard even when keyId, shiftState or status
    // differ.
    if (keyboard == null) {
        keyboard = new Keyboard(context, keyboardType, keyboardName, keyId, shiftState, status, mode, true);
        }
    // With bit 0x800 set, a separate instance is returned if an input state exists. Otherwise the
    // plain keyboard is returned.
    if ((status & 0x800) != 0) {
        if (mKeyboardInputState != null) {
            return mKeyboardInputState;
        }
        if (keyboard.hasInputState() == true) {
            mKeyboardInputState = new Keyboard(context, keyboardType, keyboardName, keyId, shiftState, status, mode, true);
            return mKeyboardInputState;
        }
    }
        return keyboard;
    }

    @Keep
    public Keyboard getKeyboard(int keyId, int shiftState) {
        return createKeyboard(keyId, 0, shiftState);
    }
}
