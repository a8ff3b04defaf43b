package jp.co.cymera.wnnlab;

/**
 * Passes keyboard events to the view's input listener. The listener is read on each call, so
 * replacing it takes effect at once.
 */
public final class KeyboardViewActionForwarder implements KeyboardInputListener {
    /** The keyboard view whose input listener receives the events. */
    public final KeyboardView keyboardView;

    /**
     * Mode changes are forwarded without a call to onInputDelivered: no input is delivered.
     */
    @Override
    public final void onModeChanged(final int mode) {
        keyboardView.inputListener.onModeChanged(mode);
    }

    /**
     * Function keys are forwarded without a call to onInputDelivered.
     */
    @Override
    public final void onFunctionKey(final int keyCode) {
        keyboardView.inputListener.onFunctionKey(keyCode);
    }

    /**
     * Always returns true, whatever the listener does with the update.
     */
    @Override
    public final boolean onCandidatesUpdated(final int[] candidates, final int numberOfCandidates) {
        keyboardView.inputListener.onCandidatesUpdated(candidates, numberOfCandidates);
        // onInputDelivered runs only after the listener has returned.
        keyboardView.onInputDelivered();
        return true;
    }

    /**
     * Texts are forwarded, then the view learns that the input was delivered.
     */
    @Override
    public final void onTextCommitted(final CharSequence text) {
        keyboardView.inputListener.onTextCommitted(text);
        keyboardView.onInputDelivered();
    }

    /**
     * Creates the forwarder of a keyboard view.
     *
     * @param keyboardView The keyboard view whose input listener receives the events
     */
    public KeyboardViewActionForwarder(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }
}
