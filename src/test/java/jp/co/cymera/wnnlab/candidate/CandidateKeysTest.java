/*
 * Types a reading on an ImeHost keyboard to get a seven-entry candidate list, then sends hardware
 * key codes one at a time and reads the shown text list's selectedIndex after each. The walk
 * covers moving within a page, jumping between pages, wrapping past either end, and reaching both
 * ends directly. It then commits a chosen entry with Enter. One paging key moves from 1 to 5 and
 * then wraps to 0, and the other goes from 0 back to 5.
 */
package jp.co.cymera.wnnlab.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.cymera.wnnlab.ImeHost;

/** Job 7 of the candidate area: hardware keys move the candidate selection and Enter commits it. */
@RunWith(RobolectricTestRunner.class)
public class CandidateKeysTest {
    /** The selected index of the shown list after each key. */
    private static int select(ImeHost host, String key) {
        // The index is read right after type returns, so each result depends on type having
        // finished handling the key; the helper does not wait.
        host.type(key);
        return host.ime.getCurrentCandidatesManager().getCurrentTextList().selectedIndex;
    }

    @Test
    public void keysMoveTheSelectionAcrossPagesAndEnterCommits() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        host.type("n i");
        // Seven entries are enough to span more than one page, which the paging and wrapping steps
        // below rely on.
        assertEquals(7, host.candidates().size());
        // The first key both selects index 0 and expands the candidate area, as the next assertion
        // shows.
        assertEquals(0, select(host, "<hw:62>"));
        assertTrue(host.ime.getCurrentCandidatesManager().isExpanded());
        assertEquals(1, select(host, "<hw:22>"));
        assertEquals(5, select(host, "<hw:93>"));
        assertEquals(0, select(host, "<hw:93>"));
        assertEquals(5, select(host, "<hw:92>"));
        assertEquals(6, select(host, "<hw:123>"));
        assertEquals(0, select(host, "<hw:20>"));
        assertEquals(6, select(host, "<hw:21>"));
        assertEquals(0, select(host, "<hw:122>"));
        // The second candidate's text is captured before the selection moves to it, so the
        // committed text can be compared with it.
        String second = host.candidates().get(1);
        select(host, "<hw:22>");
        // Enter commits the selected entry: the editor holds exactly that text and nothing is left
        // composing.
        host.type("<hw:66>");
        assertEquals(second, host.editor.getText().toString());
        assertEquals("", host.composing());
    }
}
