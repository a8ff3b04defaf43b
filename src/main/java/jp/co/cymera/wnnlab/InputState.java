/*
 * Mutable holder pairing an enabled flag with an int position.
 */
package jp.co.cymera.wnnlab;

public final class InputState {
    public boolean enabled;
    public int position;
}
