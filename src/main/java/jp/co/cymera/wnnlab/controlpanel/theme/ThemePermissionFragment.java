/*
 * Shows the storage permission screen for themes and locks the activity's orientation while it is
 * open. Each resume checks the read permission, and once it is granted the my theme activity is
 * started with the recorded orientation and this fragment pops itself off the back stack. The
 * button's listener handles the request itself.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.co.cymera.wnnlab.R;

/**
 * A class displaying the permission request screen for the keyboard theme.
 */
public class ThemePermissionFragment extends androidx.fragment.app.Fragment {
    public int screenOrientation = 1;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.keyboard_theme_permission, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        final FragmentActivity activity = this.requireActivity();
        // This also runs on the first resume, which follows onViewCreated, so screenOrientation
        // already holds the real orientation; a permission granted earlier forwards at once.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            final Intent intent = new Intent(activity, KeyboardThemeMyTheme.class);
            intent.putExtra("screen_orientation", this.screenOrientation);
            this.startActivity(intent);
            final FragmentManager fragmentManager = this.getParentFragmentManager();
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final FragmentActivity activity = this.requireActivity();

        final int currentOrientation = activity.getResources().getConfiguration().orientation;
        this.screenOrientation = currentOrientation;
        // Landscape (2) maps to SCREEN_ORIENTATION_LANDSCAPE (0) and anything else to
        // SCREEN_ORIENTATION_PORTRAIT (1), which locks the current orientation.
        activity.setRequestedOrientation(currentOrientation == 2 ? 0 : 1);

        final Button permissionButton = view.findViewById(R.id.permission_button);
        permissionButton.setOnClickListener(new ThemePermissionClickListener(this, activity));
    }
}
