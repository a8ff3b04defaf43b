package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import annotation.ImeMethodTag;

/**
 * The switch preference which shows under "Key" tab of customize my theme screen
 */
public class KeyboardThemeCustomSwitchPreference extends SwitchPreference {
    //========================================================================================
    // Variable definition
    //========================================================================================
    /** The custom my theme view model */
    public MyThemeViewModel viewModel = null;
    /** The key event listener */
    public KeyboardThemeCustomFragment.KeyboardThemeCustomViewOnKeyListener keyListener = null;

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        //Get the custom my theme data
        KeyboardThemeItem data = viewModel.getCustomMyThemeDataInfo();
        //Update toggle according to corresponding key
        switch (getKey()) {
            case "pref_mytheme_custom_key_edging": {
                // keyTopEdge is 1 when edging is on and 0 when it is off.
                mChecked = (1 == data.keyTopEdge);
                break;
            }
            case "pref_mytheme_custom_key_bg": {
                mChecked = (0 == data.keyFrame);
                break;
            }
            case "pref_mytheme_custom_key_frame": {
                // The two switches share keyFrame: 0 means background and frame are on, 1
                // means frame only, and 2 means neither.
                mChecked = (0 == data.keyFrame) || (1 == data.keyFrame);
                break;
            }
            default: {
                // Do nothing
                break;
            }
        }
        //Set up the event handler
        holder.itemView.setOnKeyListener(keyListener);
        super.onBindViewHolder(holder);
    }

    @Override
    public final void onClick() {
        // super.onClick toggles mChecked first, so flag below is the new state.
        super.onClick();
        //Get the custom my theme data
        KeyboardThemeItem data = viewModel.getCustomMyThemeDataInfo();
        //Update value according to corresponding key
        final boolean flag = mChecked;  //Get edit value
        switch (getKey()) {
            case "pref_mytheme_custom_key_edging": {
                if (flag) {
                    data.keyTopEdge = 1;
                } else {
                    data.keyTopEdge = 0;
                }
                break;
            }
            case "pref_mytheme_custom_key_bg": {
                if (flag) {
                    // Turning the background on also turns the frame on (0). Turning it off leaves
                    // the frame on (1).
                    data.keyFrame = 0;
                } else {
                    data.keyFrame = 1;
                }
                break;
            }
            case "pref_mytheme_custom_key_frame": {
                if (flag) {
                    // Turning the frame on leaves the background off (1). Turning it off also
                    // turns the background off (2).
                    data.keyFrame = 1;
                } else {
                    data.keyFrame = 2;
                }
                break;
            }
            default: {
                // Do nothing
                break;
            }
        }
        // The edited item is written back to the view model.
        viewModel.updateCustomMyThemeDataInfo(data);
    }

    //========================================================================================
    // Constructor
    //========================================================================================
    /**
     * Constructor
     *
     * @param context  The application's environment.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     */
    public KeyboardThemeCustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //========================================================================================
    // Original method
    //========================================================================================
    /**
     * Set up the custom my theme view model
     *
     * @param viewModel  The view model
     */
    @ImeMethodTag
    public void setViewModel(MyThemeViewModel viewModel) {
        // This must run before the preference is bound or clicked.
        this.viewModel = viewModel;
        //Set up the event handler
        this.keyListener = new KeyboardThemeCustomFragment.KeyboardThemeCustomViewOnKeyListener(viewModel);
    }
}
