/*
 * Shared base for the custom theme colour preferences. Once setViewModel supplies the theme view
 * model, getColorForKey maps a preference key to the matching colour field of the model's custom
 * theme data. The same call builds a key listener bound to that model, which subclasses attach to
 * their views.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public abstract class KeyboardThemeCustomColorBasePreference extends Preference {

    public MyThemeViewModel viewModel = null;
    public KeyboardThemeCustomFragment.KeyboardThemeCustomViewOnKeyListener keyListener = null;

    public KeyboardThemeCustomColorBasePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns 0 when no view model is set or the key matches none of the eight cases; as an ARGB
     * value, 0 is fully transparent. A null key would throw in the string switch.
     */
    public final int getColorForKey(String key) {
        if(viewModel != null) {
            KeyboardThemeItem data = viewModel.getCustomMyThemeDataInfo();

            switch(key) {
                case "pref_mytheme_custom_key_frame_bg_color": return data.keyFrameColor;
                case "pref_mytheme_custom_key_enter_bg_color": return data.keyEnterBgColor;
                case "pref_mytheme_custom_key_edging_color": return data.keyTopEdgeColor;
                case "pref_mytheme_custom_key_char_color": return data.keyTopCharColor;
                case "pref_mytheme_custom_key_preview_bg_color": return data.keyPreviewBgColor;
                case "pref_mytheme_custom_key_preview_char_color": return data.keyPreviewCharColor;
                case "pref_mytheme_custom_select_mode_char_color": return data.keyInputModeSelectCharColor;
                case "pref_mytheme_custom_select_mode_edging_color": return data.keyInputModeSelectEdgeColor;
            }
        }
        return 0;
    }

    //init
    public final void setViewModel(MyThemeViewModel _viewModel) {
        viewModel = _viewModel;
        // keyListener stays null until this runs, so a subclass that binds before initialisation
        // attaches null.
        keyListener = new KeyboardThemeCustomFragment.KeyboardThemeCustomViewOnKeyListener(_viewModel);
    }

}
