/*
 * One class serves two unrelated roles, chosen by kind. As a preference click listener it sets the
 * enabled state of the key background switch from the saved key frame, and as a LiveData observer
 * it finishes the activity. Each method does nothing for the other kind.
 */
package listener;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.preference.Preference;

import jp.co.cymera.wnnlab.controlpanel.theme.CustomKeyPreferenceFragment;

/**
 * Listener of the my-theme screens. Kind 22: click on the key frame switch of the "Key" tab
 * (CustomKeyPreferenceFragment); the key background switch is enabled only while the frame is on.
 * Kind 23: observer of the finish LiveData of the my-theme activity; a posted value closes it.
 */
public final class PreferenceClickListener implements Preference.OnPreferenceClickListener, Observer<Integer> {

    /** Kind of listener: 22 frame switch click, 23 close the activity. */
    public final int kind;

    /** The fragment (kind 22) or the activity (kind 23). */
    public final Object target;

    /** Creates the listener of the given kind for the fragment or activity. */
    public PreferenceClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 22: after the frame switch changed the key frame type, enables the key background
     * switch for types 0 and 1 (frame on) and rebinds it to the new type.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false for other kinds lets the preference handle the click itself.
        if (22 != kind) {
            return false;
        }
        CustomKeyPreferenceFragment fragment = (CustomKeyPreferenceFragment) target;
        if (null == fragment.backgroundSwitch || null == fragment.viewModel) {
            return false;
        }
        int keyFrame = fragment.viewModel.getCustomMyThemeDataInfo().keyFrame;
        // Key frame 0 or 1 enables the switch; any other value, such as 2, disables it.
        fragment.backgroundSwitch.setEnabled(0 == keyFrame || 1 == keyFrame);
        return true;
    }

    /** Kind 23: closes the activity. */
    @Override
    public void onChanged(Integer value) {
        // The posted value is not read, so any change, even null, closes the activity.
        if (23 == kind) {
            ((FragmentActivity) target).finish();
        }
    }
}
