/*
 * Forwards each click on a color swatch to the adapter's item event listener. The listener is read
 * at click time, so one set after construction is used, and clicks do nothing while none is set.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.view.View;

/** カスタム着せ替えの色選択クリック処理.  */
public final class KeyboardThemeColorPickerClickListener implements View.OnClickListener {

    /**
     * コンストラクタ.
     */
    public KeyboardThemeColorPickerClickListener(
            final KeyboardThemeColorPickerAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public final void onClick(final View view) {
        final KeyboardThemeCustomColorPickerItemListener listener =
                mAdapter.itemEventListener;
        if (listener != null) {
            listener.onKeyboardThemeColorPickerItemClick(view);
        }
    }

    /** カスタム着せ替えのカラーピッカーアダプタ参照.  */
    public final KeyboardThemeColorPickerAdapter mAdapter;
}
