package jp.co.cymera.wnnlab;

import android.app.backup.BackupManager;
import android.content.ComponentCallbacks;
import android.content.SharedPreferences;

import jp.co.cymera.wnnlab.controlpanel.ControlPanelPrefFragment;
import jp.co.cymera.wnnlab.controlpanel.ControlPanelStandard;

/**
 * Listener for preferences.
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Kind of listener.
     *  0: Listener for {@link IWnnIME}
     *  other: Listener for {@link ControlPanelPrefFragment}
     */
    public final int listenerKind;

    /**
     * Link to parent objects.
     */
    public final ComponentCallbacks target;

    /**
     * Constructor.
     *
     * @param target Link to parent objects.
     * @param kind Kind of listener.
     */
    public PreferenceChangeListener(ComponentCallbacks target, int kind) {
        super();
        listenerKind = kind;
        this.target = target;
    }

    /** {@inheritDoc} */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // The kind decides the cast of target. Kind 0 needs an IWnnIME, and every other kind needs
        // a ControlPanelPrefFragment.
        switch (listenerKind) {
        case 0:
            // The backup is flagged only while the control panel has no instance.
            if (ControlPanelStandard.instance == null) {
                BackupManager.dataChanged(((IWnnIME) target).getPackageName());
            }
            break;
        default:
            // A null key is skipped. Android passes null when the preferences are cleared.
            if (key != null) {
                ((ControlPanelPrefFragment) target).onKeyChanged(key);
            }
            break;
        }
    }
}
