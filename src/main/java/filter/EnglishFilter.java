/*
 * Passes English letters through as typed: accept never edits the composing text and always
 * reports it complete, so no key waits for a later one.
 */
package filter;

import jp.co.cymera.wnnlab.ComposingFilter;
import jp.co.cymera.wnnlab.ComposingText;

/**
 * English input: letters stay in the reading as typed, so the text is always complete.
 */
public class EnglishFilter implements ComposingFilter {
    /** Leaves the text as typed. Returns true: nothing waits for more keys. */
    @Override
    public boolean accept(ComposingText text) {
        return true;
    }
}
