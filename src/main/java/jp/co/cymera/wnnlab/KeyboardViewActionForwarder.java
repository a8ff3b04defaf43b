package jp.co.cymera.wnnlab;

/**
 * Passes keyboard events to the view's input listener. The listener is read on each call, so
 * replacing it takes effect at once.
 */
public final class KeyboardViewActionForwarder implements KeyboardInputListener {
    public final KeyboardView keyboardView;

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
    public final boolean onCandidatesUpdated(final int[] candView, final int i) {
        keyboardView.inputListener.onCandidatesUpdated(candView, i);
        // onInputDelivered runs only after the listener has returned.
        keyboardView.onInputDelivered();
        return true;
    }

    @Override
    public final void onTextCommitted(final CharSequence text) {
        keyboardView.inputListener.onTextCommitted(text);
        keyboardView.onInputDelivered();
    }

    public KeyboardViewActionForwarder(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }
}
