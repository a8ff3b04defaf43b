/*
 * Runs one-time work after the IME's input-view frame lays out. Window insets are updated only on
 * releases above Android 14, and the IME is told that the input view has laid out. The listener
 * then unregisters itself, so later layout passes do not repeat this work.
 */
package jp.co.cymera.wnnlab;

import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * Global-layout listener of the IME input-view frame (action 0, target the IWnnIME).
 */
public final class GlobalLayoutHandler implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int action;
    public final Object target;

    public GlobalLayoutHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onGlobalLayout() {
        switch (action) {
            case 0: {
                IWnnIME ime = (IWnnIME) this.target;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    ime.updateWindowInsets();
                }
                ime.onInputViewLayout();

                ime.inputViewFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } 
            break;
        }
    }
}
