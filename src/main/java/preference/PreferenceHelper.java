/*
 * Builds the name of the default preferences file from the package name and opens that file
 * privately. Both methods are static, and the class keeps no state.
 */
package preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default shared preferences (the file the settings screens write), reached from the
 * input method, its views and its receivers.
 */
public final class PreferenceHelper {
    /** Not instantiated. */
    private PreferenceHelper() {
    }

    /** The name of the default preferences file: the package name followed by "_preferences". */
    public static String getPreferencesName(Context context) {
        return context.getPackageName() + "_preferences";
    }

    /** The default shared preferences of the app, or null when context is null. */
    public static SharedPreferences getSharedPreferences(Context context) {
        // A null context gives null rather than an exception, so callers must check the result.
        if (context == null) {
            return null;
        }
        // With package com.example.app, the file opened is com.example.app_preferences;
        // MODE_PRIVATE keeps it to this app.
        return context.getSharedPreferences(getPreferencesName(context), Context.MODE_PRIVATE);
    }
}
