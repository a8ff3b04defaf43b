package jp.co.cymera.wnnlab.controlpanel;

/** Callback receiving a boolean value. */
public interface BooleanCallback {
    /**
     * Called with the checked state of the toggled control.
     */
    void onToggled(boolean checked);
}
