/*
 * Mutable holder for one String value that code can set and read.
 */
package jp.co.cymera.wnnlab;

public final class StringHolder {
    public String value;
}
