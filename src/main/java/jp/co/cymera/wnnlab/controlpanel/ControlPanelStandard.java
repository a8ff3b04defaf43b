package jp.co.cymera.wnnlab.controlpanel;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The settings screen (the launcher activity). Here only its open state: {@link #instance} is
 * the open screen, or null while none is open.
 */
public class ControlPanelStandard extends AppCompatActivity {
    /** The open settings screen, or null. */
    public static ControlPanelStandard instance;

    /** The screen opens. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    /** The screen closes. */
    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
