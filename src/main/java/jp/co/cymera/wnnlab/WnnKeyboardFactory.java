package jp.co.cymera.wnnlab;

import android.content.Context;

import androidx.annotation.Keep;

/**
 * Builds one Keyboard lazily and caches it. A second cached Keyboard is used for condition bit 0x800
 * when the first reports an input state.
 */
public class WnnKeyboardFactory {

    public final int layout;
    public final Context context;
    public final int mode;
    public final String keyboardName;
    public Keyboard keyboard = null;
    @Keep
    private Keyboard mKeyboardInputState = null;

    public WnnKeyboardFactory(Context context, int layout) {
        this.keyboardName = null;
        this.layout = layout;
        this.context      = context;
        this.mode         = 0;
    }

    public WnnKeyboardFactory(Context context, String keyboardName) {
        this.keyboardName = keyboardName;
        this.layout = -1;
        this.context      = context;
        this.mode         = 0;
    }

    /**
     * layout is always 8 here, and the third argument is ignored.
     */
    public WnnKeyboardFactory(Context context, int mode, int unused) {
        this.keyboardName = null;
        this.layout = 8;
        this.context      = context;
        this.mode         = mode;
    }

    public WnnKeyboardFactory(int mode, Context context, String keyboardName) {
        this.keyboardName = keyboardName;
        this.layout = -1;
        this.context      = context;
        this.mode         = mode;
    }

    public final Keyboard createKeyboard(int keyMode, int keyboardType, int condition) {
    // Built once. Later calls return the cached keyboard even when keyMode, keyboardType or
    // condition differ.
    if (keyboard == null) {
        keyboard = new Keyboard(context, layout, keyboardName, keyMode, keyboardType, condition, mode, true);
        }
    // With bit 0x800 set, a separate instance is returned if an input state exists. Otherwise the
    // plain keyboard is returned.
    if ((condition & 0x800) != 0) {
        if (mKeyboardInputState != null) {
            return mKeyboardInputState;
        }
        if (keyboard.hasInputState() == true) {
            mKeyboardInputState = new Keyboard(context, layout, keyboardName, keyMode, keyboardType, condition, mode, true);
            return mKeyboardInputState;
        }
    }
        return keyboard;
    }

    @Keep
    public Keyboard getKeyboard(int keyMode, int condition) {
        return createKeyboard(keyMode, 0, condition);
    }
}
