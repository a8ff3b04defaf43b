/*
 * Handles the storage permission button. The first click requests READ_EXTERNAL_STORAGE through
 * the fragment with REQUEST_CODE, and later clicks request again while the system would still show
 * a rationale. Once a request has been made and no rationale is shown, a click opens the app's
 * details settings instead. The requested flag lives only in this listener, so a new listener
 * starts by requesting again.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Click listener of the button of the storage permission screen. The first click asks for the
 * permission; once the system no longer shows the request, a click opens the app's settings.
 */
public final class ThemePermissionClickListener implements View.OnClickListener {

    /** Request code of the permission request. */
    public static final int REQUEST_CODE = 5;

    /** The permission screen. */
    public final ThemePermissionFragment fragment;
    /** Activity of the screen. */
    public final Activity activity;
    /** Whether the permission was asked for from this screen. */
    public boolean requested = false;

    /**
     * @param fragment the permission screen
     * @param activity activity of the screen
     */
    public ThemePermissionClickListener(ThemePermissionFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    /** Asks for READ_EXTERNAL_STORAGE, or opens the app's settings when asking shows nothing. */
    @Override
    public void onClick(View view) {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        // After a plain denial the rationale check is true and the request repeats; after a denial
        // with "don't ask again" it is false, which picks the settings branch.
        if (!requested || fragment.shouldShowRequestPermissionRationale(permission)) {
            requested = true;
            fragment.requestPermissions(new String[] {permission}, REQUEST_CODE);
        } else {
            // The user declined for good; the permission can only be granted in the settings.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            fragment.startActivity(intent);
        }
    }
}
