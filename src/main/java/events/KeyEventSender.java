/*
 * Wraps a code, and optionally an int, in a new ImeCommand and hands it to the given input
 * method's sendCommand. Each call builds a fresh command, and nothing is sent when the input
 * method is null.
 */
package events;

import command.ImeCommand;
import jp.co.cymera.wnnlab.IWnnIME;

/**
 * Sends a command code to the running input method: keyboards, candidate lists, dialogs and
 * settings screens use it to post an {@link ImeCommand} to {@link IWnnIME#sendCommand}.
 */
public final class KeyEventSender {
    /** Not instantiated. */
    private KeyEventSender() {
    }

    /**
     * Posts a command with no argument to the input method.
     *
     * @param code the command code
     * @param ime  the input method, or null when none runs (nothing is sent then)
     */
    public static void sendEvent(int code, IWnnIME ime) {
        if (ime != null) {
            // The command's chars, strings, event and word stay null and its value stays 0.
            ime.sendCommand(new ImeCommand(code));
        }
    }

    /**
     * Posts a command with an integer argument to the input method.
     *
     * @param code  the command code
     * @param value the command's integer argument
     * @param ime   the input method, or null when none runs (nothing is sent then)
     */
    public static void sendEventWithValue(int code, int value, IWnnIME ime) {
        if (ime != null) {
            // The value is stored in ImeCommand.value; for example, HangulKeyboard sends 0, 1 or 2
            // after a mode change, or 105 for the symbol mode.
            ime.sendCommand(new ImeCommand(code, value));
        }
    }
}
