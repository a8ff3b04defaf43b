package jp.co.cymera.wnnlab.controlpanel.theme;

import jp.co.cymera.wnnlab.Keyboard;

/**
 * A mutable holder for a keyboard's size, origin and padding, with no checks.
 */
public final class KeyboardBounds {

    public int width;

    public int height;

    public int startX;

    public int startY;

    public int padding;
    /**
     * Keyboard object
     */
    public Keyboard keyboard;
}
