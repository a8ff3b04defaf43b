package jp.co.cymera.wnnlab.controlpanel;

/**
 * A list preference that handles the close of its dialog itself: the dialog fragment skips the
 * default value saving and calls this instead.
 */
public interface DialogClosedPreference {
    /**
     * The dialog was closed.
     *
     * @param positiveResult {@code true} if the dialog was closed with the positive button
     */
    void onDialogClosed(boolean positiveResult);
}
