package jp.co.cymera.wnnlab.controlpanel;

import android.view.View;

/** Callback receiving a clicked view. */
public interface ViewClickCallback {
    /**
     * Called with the view that was clicked, and with nothing else.
     */
    void onPanelClick(View v);
}
