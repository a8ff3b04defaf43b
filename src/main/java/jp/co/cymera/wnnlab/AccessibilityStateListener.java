/*
 * Forwards every accessibility on/off change to the input method, which then rereads the state
 * itself, so the enabled flag is ignored.
 */
package jp.co.cymera.wnnlab;

import android.view.accessibility.AccessibilityManager;

public final class AccessibilityStateListener implements AccessibilityManager.AccessibilityStateChangeListener {
    public final IWnnIME ime;

    public AccessibilityStateListener(IWnnIME ime) {
        this.ime = ime;
    }

    @Override
    public void onAccessibilityStateChanged(boolean enabled) {
        this.ime.updateAccessibilityState();
    }
}
