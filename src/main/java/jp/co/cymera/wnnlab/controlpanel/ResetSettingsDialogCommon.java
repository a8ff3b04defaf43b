/*
 * Holds the settings reset behind a lazily created, synchronized single instance, so every caller
 * shares one object.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.content.Context;

import preference.PreferenceHelper;

/** The reset of all settings, shared by the settings screen and the keyboard's setting panel. */
public class ResetSettingsDialogCommon {
    /** The one instance. */
    private static ResetSettingsDialogCommon instance;

    /** The one instance. */
    public static synchronized ResetSettingsDialogCommon getInstance() {
        if (instance == null) {
            instance = new ResetSettingsDialogCommon();
        }
        return instance;
    }

    /**
     * OK of the reset dialog: every setting goes back to its default. The file
     * {@code not_reset_settings_pref} is another file and stays.
     */
    public void okBtnAction(Context context) {
        // clear() empties every key of the preferences file that PreferenceHelper returns. commit
        // writes synchronously, so the reset is on disk before the method returns.
        PreferenceHelper.getSharedPreferences(context).edit().clear().commit();
    }
}
