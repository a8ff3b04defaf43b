package jp.co.cymera.wnnlab;

/**
 * Receives the key actions of a keyboard view: presses, releases, typed keys and texts, long
 * presses and cancelled keys.
 */
public interface KeyboardActionListener {
    /**
     * A key was pressed down.
     *
     * @param keyCode Key code of the pressed key
     */
    public void onPress(int keyCode);

    /**
     * A key was released.
     *
     * @param keyCode Key code of the released key
     */
    public void onRelease(int keyCode);

    /**
     * A key was typed.
     *
     * @param codes   All codes of the key
     * @param keyCode The key code that was typed (the first code, or the one a flick or toggle chose)
     * @return true if the key was handled
     */
    public boolean onKey(int[] codes, int keyCode);

    /**
     * A key typed a text.
     *
     * @param text The text
     */
    public void onText(CharSequence text);

    /**
     * A key was held down.
     *
     * @param key The key
     * @return true if the long press was handled (the view then shows no mini keyboard)
     */
    public boolean onLongPress(Keyboard.Key key);

    /**
     * A pressed key was cancelled (the touch left it or was taken away).
     *
     * @param keyCode Key code of the cancelled key
     */
    public void onKeyCancel(int keyCode);
}
