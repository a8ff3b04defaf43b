package jp.co.cymera.wnnlab.controlpanel;

/** Callback receiving a boolean value. */
public interface BooleanCallback {
    /**
     * Called when the dialog closes, with whether it was closed with OK.
     */
    void onDialogClosed(boolean positiveResult);
}
