/*
 * Each constructor sets the code and at most one argument field, leaving the others null or 0, so
 * a receiver reads the field that belongs to the code. Arrays, events and words are stored by
 * reference, so later changes by the sender show through. Only one argument per command is
 * possible, since no constructor takes two.
 */
package command;

import android.view.KeyEvent;

import jp.co.cymera.wnnlab.WnnWord;

/**
 * A command to the input method: a negative command code (such as -268435444, show a symbol list,
 * or -268435445, commit a word) with the one argument that code needs. Keyboards, candidate lists
 * and settings screens build one and hand it to the input method.
 */
public class ImeCommand {
    /** The command code. */
    public int code;

    /** The characters typed, for character input commands; null otherwise. */
    public char[] chars;

    /** The strings of the command (a symbol or candidate list), or null. */
    public String[] strings;

    /** The key event the command carries, or null. */
    public KeyEvent keyEvent;

    /** The word to commit, or null. */
    public WnnWord word;

    /** The integer argument of the command; 0 when it has none. */
    public int value;

    /** A command with no argument. */
    public ImeCommand(int code) {
        this.code = code;
    }

    /** A command with an integer argument. */
    public ImeCommand(int code, int value) {
        this.code = code;
        this.value = value;
    }

    /** A command with typed characters. */
    public ImeCommand(int code, char[] chars) {
        this.code = code;
        // The array is kept as given, not copied.
        this.chars = chars;
    }

    /** A command with a list of strings. */
    public ImeCommand(int code, String[] strings) {
        this.code = code;
        // The list is kept as given, so a shared array such as punctuationKeys is passed on
        // unchanged.
        this.strings = strings;
    }

    /** A command with a key event. */
    public ImeCommand(int code, KeyEvent keyEvent) {
        this.code = code;
        this.keyEvent = keyEvent;
    }

    /** A command with a word. */
    public ImeCommand(int code, WnnWord word) {
        this.code = code;
        this.word = word;
    }
}
