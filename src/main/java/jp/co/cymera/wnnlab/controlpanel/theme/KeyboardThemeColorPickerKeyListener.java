/*
 * Passes key events on a color swatch to the adapter's current item event listener and returns its
 * result. With no listener it returns false, so the event is not consumed and goes on to the
 * view's default key handling.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.view.KeyEvent;
import android.view.View;

/**
 * カスタム着せ替えの場合のカラー選択キー処理.
 */
public final class KeyboardThemeColorPickerKeyListener implements View.OnKeyListener {

    /**
     * コンストラクタ.
     */
    public KeyboardThemeColorPickerKeyListener(
            final KeyboardThemeColorPickerAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public final boolean onKey(final View view, final int keyCode, final KeyEvent event) {
        final KeyboardThemeCustomColorPickerItemListener listener =
                mAdapter.itemEventListener;
        return listener != null && listener.onKeyboardThemeColorPickerItemKey(
                view, keyCode, event);
    }

    /** カスタム着せ替えのカラーピッカーアダプタ参照.  */
    public final KeyboardThemeColorPickerAdapter mAdapter;
}
