/*
 * Applies a tapped color swatch to the custom theme being edited and moves the selection highlight
 * to that swatch. A click reads the swatch's background color and writes it into the one
 * KeyboardThemeItem field chosen by the preference's colorKey. It then hands the item back to the
 * view model and updates the adapter of the preference's color list. Key events are passed through
 * to the preference's own key listener.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * カスタム着せ替えのカラーピッカー項目のイベント処理.
 */
public final class KeyboardThemeCustomColorPickerItemListener
        implements KeyboardThemeColorPickerAdapter.OnKeyboardThemeColorPickerItemEventListener {

    /**
     * コンストラクタ.
     */
    public KeyboardThemeCustomColorPickerItemListener(
            final KeyboardThemeCustomColorPickerPreference preference) {
        mPreference = preference;
    }

    @Override
    public final void onKeyboardThemeColorPickerItemClick(final View view) {
        // Only a ColorDrawable background carries a color to pick; any other background, or none,
        // makes the click do nothing.
        final Drawable drawable = view.getBackground();

        if (drawable instanceof ColorDrawable) {
            final int selectedColor = ((ColorDrawable) drawable).getColor();

            final KeyboardThemeItem item = mPreference.viewModel
                    .getCustomMyThemeDataInfo();
            // colorKey must be non-null, since a switch on a null String throws
            // NullPointerException. A key not listed leaves the item unchanged, but the item is
            // still handed back to the view model below.
            final String key = mPreference.colorKey;
            switch (key) {
                case "pref_mytheme_custom_key_frame_bg_color":
                    item.keyFrameColor = selectedColor;
                    break;
                case "pref_mytheme_custom_key_enter_bg_color":
                    item.keyEnterBgColor = selectedColor;
                    break;
                case "pref_mytheme_custom_key_edging_color":
                    item.keyTopEdgeColor = selectedColor;
                    break;
                case "pref_mytheme_custom_key_char_color":
                    item.keyTopCharColor = selectedColor;
                    break;
                case "pref_mytheme_custom_key_preview_bg_color":
                    item.keyPreviewBgColor = selectedColor;
                    break;
                case "pref_mytheme_custom_key_preview_char_color":
                    item.keyPreviewCharColor = selectedColor;
                    break;
                case "pref_mytheme_custom_select_mode_edging_color":
                    item.keyInputModeSelectEdgeColor = selectedColor;
                    break;
                case "pref_mytheme_custom_select_mode_char_color":
                    item.keyInputModeSelectCharColor = selectedColor;
                    break;
                default:
                    break;
            }
            // The item is changed in place above and then handed back, so this runs for every
            // color click, even when no key matched.
            mPreference.viewModel.updateCustomMyThemeDataInfo(item);

            if (mPreference.colorRecyclerView != null) {
                final RecyclerView.Adapter<?> adapter =
                        mPreference.colorRecyclerView.getAdapter();

                if (adapter instanceof KeyboardThemeColorPickerAdapter) {
                    final KeyboardThemeColorPickerAdapter colorPickerAdapter =
                            (KeyboardThemeColorPickerAdapter) adapter;
                    // Records the chosen color in the adapter, then clears the old selected view
                    // before marking this one, so the highlight moves from the previous swatch to
                    // the tapped one.
                    colorPickerAdapter.setSelectedColor(selectedColor);

                    if (colorPickerAdapter.selectedView != null) {
                        colorPickerAdapter.selectedView.setSelected(false);
                    }
                    colorPickerAdapter.selectedView = view;
                    view.setSelected(true);
                }
            }
        }
    }

    @Override
    public final boolean onKeyboardThemeColorPickerItemKey(
            final View view, final int keyCode, final KeyEvent event) {
        // Returns false when the preference has no key listener, leaving the event unhandled.
        return mPreference.keyListener != null
                && mPreference.keyListener.onKey(view, keyCode, event);
    }

    /** カスタム着せ替え設定画面. */
    public final KeyboardThemeCustomColorPickerPreference mPreference;
}
