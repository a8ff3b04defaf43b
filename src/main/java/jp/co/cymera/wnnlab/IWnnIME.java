package jp.co.cymera.wnnlab;

import android.inputmethodservice.InputMethodService;

/**
 * The keyboard's input method service. It holds the input delegate of the current language.
 */
public class IWnnIME extends InputMethodService {
    /** The running input method, or null. */
    public static IWnnIME instance;

    /** Becomes the running input method. */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** Stops being the running input method. */
    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
