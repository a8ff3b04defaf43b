package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.c0_2;
import androidx.fragment.app.t0_2;
import androidx.fragment.app.v0_2;

import jp.co.cymera.wnnlab.ActionClickListener;
import jp.co.cymera.wnnlab.R;

/**
 * A class displaying the permission request screen for the keyboard theme.
 */
public class ThemePermissionFragment extends androidx.fragment.app.z_2 {
    /**
     * Starts as portrait and is overwritten with the real orientation when the view is created.
     */
    public int screenOrientation = 1;

    @Override
    public View B(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.keyboard_theme_permission, container, false);
    }

    @Override
    public void I() {
        G = true;

        final c0_2 activity = this.P();
        // The my theme screen opens only once the permission is granted; otherwise this screen
        // stays.
        if (android.support.v4.media.a_2.w(activity) == PackageManager.PERMISSION_GRANTED) {
            final Intent intent = new Intent(activity, KeyboardThemeMyTheme.class);
            intent.putExtra("screen_orientation", this.screenOrientation);
            this.X(intent);
            final v0_2 fragmentManager = this.m();
            fragmentManager.y(new t0_2(fragmentManager, -1, 0), false);
        }
    }

    @Override
    public void M(final View view, final Bundle savedInstanceState) {
        final c0_2 activity = this.P();

        final int currentOrientation = activity.getResources().getConfiguration().orientation;
        this.screenOrientation = currentOrientation;
        // Locks rotation to the current orientation: landscape (2) maps to
        // SCREEN_ORIENTATION_LANDSCAPE (0), anything else to portrait (1).
        activity.setRequestedOrientation(currentOrientation == 2 ? 0 : 1);

        final Button permissionButton = view.findViewById(R.id.permission_button);
        permissionButton.setOnClickListener(new ActionClickListener(this, activity, 5));
    }
}
