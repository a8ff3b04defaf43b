/*
 * Passes symbol input through untouched: accept never edits the composing text and always reports
 * it complete, so no key is held back waiting for another.
 */
package filter;

import jp.co.cymera.wnnlab.ComposingFilter;
import jp.co.cymera.wnnlab.ComposingText;

/**
 * Direct input of symbols: what is typed goes on unchanged.
 */
public class DirectFilter implements ComposingFilter {
    /** Leaves the text as typed. Returns true: nothing waits for more keys. */
    @Override
    public boolean accept(ComposingText text) {
        return true;
    }
}
