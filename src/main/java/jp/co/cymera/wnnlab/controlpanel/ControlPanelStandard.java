/*
 * Runs the settings activity: it replaces the content with a preference fragment for the main
 * screen, or for a sub screen pushed on the back stack. On a fresh start, an intent page opens
 * that sub screen right away. Then at most one ControlPanelHost dialog follows: the terms of use
 * until they are agreed, otherwise the image-permission offer on SDK 33 and later. The static
 * instance exposes the live activity and is cleared only by that same activity.
 */
package jp.co.cymera.wnnlab.controlpanel;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.iwnn.StaticLayoutCompat;

/**
 * The settings screen, the app's launcher activity. It shows the main preference screen, and on
 * it the sub screen that the intent extra {@code page} names; a tap goes into a sub screen. On a
 * start before the terms of use are agreed it asks for the agreement; after that, while the
 * keyboard may not read images (Android 13 and later), it offers to ask for that permission.
 */
public class ControlPanelStandard extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    /** The open settings screen, or null. */
    public static ControlPanelStandard instance;

    /** The screen opens on the main screen or on the page of the intent. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the restore check, so a recreated activity also becomes the current instance.
        instance = this;
        // After recreation the fragment manager restores the screens and any open dialog itself,
        // so adding them again would duplicate them.
        if (savedInstanceState != null) {
            return;
        }
        showScreen(null, "ti_preference_title_txt", false);
        String page = getIntent().getStringExtra("page");
        if (page != null) {
            // Runs the commit above at once, so the main fragment is attached and its preferences
            // are inflated before the page is looked up in them.
            getSupportFragmentManager().executePendingTransactions();
            ControlPanelPrefFragment main = (ControlPanelPrefFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            onPreferenceStartScreen(main, main.findPreference(page));
        }
        // -1 means no dialog. The terms take priority, and the image offer is only considered once
        // the terms are agreed.
        int dialog = -1;
        // The agreement lives in a separate preference file from the usual settings, read with
        // false as the default.
        if (!getSharedPreferences("not_reset_settings_pref", MODE_PRIVATE).getBoolean("terms_agree", false)) {
            dialog = ControlPanelHost.TERMS;
        } else if (Build.VERSION.SDK_INT >= 33
                && StaticLayoutCompat.hasReadMediaImages(this) != PackageManager.PERMISSION_GRANTED) {
            dialog = ControlPanelHost.IMAGES;
        }
        if (dialog >= 0) {
            ControlPanelHost host = new ControlPanelHost();
            Bundle args = new Bundle();
            args.putInt("dialog", dialog);
            host.setArguments(args);
            host.show(getSupportFragmentManager(), "control_panel_dialog");
        }
    }

    /** A sub screen was tapped: it opens, and Back returns. */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen screen) {
        // The sub screen's title resource name travels in the screen's extras under fragmentTitle,
        // and the new fragment reads it from the same argument name.
        showScreen(screen.getKey(), screen.getExtras().getString("fragmentTitle"), true);
        return true;
    }

    /**
     * Shows a screen of the settings.
     *
     * @param rootKey    the key of the sub screen, or null for the main screen
     * @param title      the name of the title's string resource
     * @param backStack  whether Back returns to the screen shown before
     */
    public void showScreen(String rootKey, String title, boolean backStack) {
        ControlPanelPrefFragment fragment = new ControlPanelPrefFragment();
        Bundle args = new Bundle();
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, rootKey);
        args.putString("fragmentTitle", title);
        fragment.setArguments(args);
        androidx.fragment.app.FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment);
        if (backStack) {
            // The back stack entry is named by the root key, which is null for the main screen.
            transaction.addToBackStack(rootKey);
        }
        transaction.commit();
    }

    /** The screen closes. */
    @Override
    protected void onDestroy() {
        // A newer activity may already have replaced the instance, so only the activity that is
        // still registered clears it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * The dialogs of the settings screen, by the argument {@code dialog}: the terms of use
     * ({@link #TERMS}) or the offer to ask for the image permission ({@link #IMAGES}).
     */
    public static class ControlPanelHost extends DialogFragment {
        /** The terms-of-use dialog. */
        public static final int TERMS = 0;

        /** The image permission dialog. */
        public static final int IMAGES = 1;

        /** Builds the dialog that the argument names. */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            // The dialog kind is read from the arguments rather than a field, so it survives the
            // fragment being recreated.
            if (requireArguments().getInt("dialog") == TERMS) {
                // The terms are agreed to or the settings close; Back does not pass them.
                setCancelable(false);
                builder.setTitle(R.string.ti_terms_of_use_title_txt)
                        .setMessage(R.string.ti_terms_of_use_txt)
                        .setPositiveButton(R.string.ti_terms_of_use_agree_txt, new TermsAgreeClickListener(this, requireActivity()))
                        .setNegativeButton(R.string.ti_terms_of_use_disagree_txt, (dialog, which) -> requireActivity().finish());
            } else {
                // The negative button's listener is expected to dismiss this host, which leaves
                // the image permission unrequested.
                builder.setTitle(R.string.ti_preference_attention_dialog_title_txt)
                        .setMessage(R.string.ti_image_permission_message_txt)
                        .setPositiveButton(R.string.ti_dialog_button_ok_txt, new MediaPermissionClickListener(this, requireActivity()))
                        .setNegativeButton(R.string.ti_dialog_button_cancel_txt, new DismissClickListener(this));
            }
            return builder.create();
        }
    }
}
