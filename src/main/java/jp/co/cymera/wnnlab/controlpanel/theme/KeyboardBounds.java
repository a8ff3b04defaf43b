package jp.co.cymera.wnnlab.controlpanel.theme;

import jp.co.cymera.wnnlab.Keyboard;

/**
 * The preview keyboard with the language, input method, keyboard type, language category and
 * orientation it was built for.
 */
public final class KeyboardBounds {

    public int keyboardType;

    public int languageCategory;

    public int languageId;

    public int inputMethod;

    public int orientation;
    /**
     * Keyboard object
     */
    public Keyboard keyboard;
}
