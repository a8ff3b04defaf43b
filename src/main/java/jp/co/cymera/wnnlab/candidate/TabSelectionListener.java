/*
 * Declares an empty interface with no methods.
 */
package jp.co.cymera.wnnlab.candidate;

public interface TabSelectionListener {
}
