package jp.co.cymera.wnnlab.controlpanel;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;

/**
 * List preference of the Mushroom (text helper app) setting. The dialog keeps the default list
 * setup; when a host is set, a neutral button posts an empty fragment result under the key of
 * this preference to the host's fragment manager.
 */
public class MushroomListPreference extends ListPreference {
    /** The fragment hosting the preference screen. */
    public interface MushroomPreferenceHost {
        /**
         * @return the fragment manager the fragment result is posted to
         */
        FragmentManager getParentFragmentManager();
    }

    /** Host receiving the neutral button result, or {@code null} for no neutral button. */
    public MushroomPreferenceHost host = null;

    /** Label of the neutral button. */
    public CharSequence neutralButtonText = null;

    /**
     * Constructor.
     *
     * @param context the context
     * @param attrs   the XML attributes
     */
    public MushroomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the neutral button after the default list setup.
     *
     * @param builder the dialog builder
     */
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (host != null && neutralButtonText != null) {
            final MushroomPreferenceHost target = host;
            final String key = getKey();
            builder.setNeutralButton(neutralButtonText,
                    (dialog, which) -> target.getParentFragmentManager().setFragmentResult(key, new Bundle()));
        }
    }
}
