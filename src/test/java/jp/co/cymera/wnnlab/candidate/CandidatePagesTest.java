/*
 * Checks how CandidatesManager's ViewPager, its CandidatesPagerAdapter and the per-page lists fit
 * together after a reading is typed. The adapter's page 0 list is the same instance the manager
 * shows, and that list's view is placed inside the pager. A second case sets the IME's handwriting
 * flag before typing. This makes the current list a TextCandidatesListHW with five items per page
 * and an index bar that shows position over total.
 */
package jp.co.cymera.wnnlab.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.cymera.wnnlab.ImeHost;

/** Jobs 1 and 6 of the candidate area: the pager's adapter makes the page's list, which the bar shows. */
@RunWith(RobolectricTestRunner.class)
public class CandidatePagesTest {
    @Test
    public void thePagerMakesThePageListThatTheBarShows() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        host.type("k a");
        CandidatesManager manager = host.ime.getCurrentCandidatesManager();
        assertTrue(manager.viewPager.getAdapter() instanceof CandidatesPagerAdapter);
        // Ordinary conversion candidates occupy a single pager page.
        assertEquals(1, manager.viewPager.getAdapter().getCount());
        TextCandidatesList list = manager.textCandidatesList;
        // candidatesListMap is keyed by page index; page 0 must hold the very list the manager
        // shows.
        assertSame(list, manager.candidatesListMap.get(0));
        assertSame(manager.viewPager, list.getCandidatesListView().getParent());
        // A height above zero shows the pager was laid out, not only attached.
        assertTrue(manager.viewPager.getHeight() > 0);
    }

    @Test
    public void handwritingShowsVerticalPagesOfFiveWithAnIndexBar() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        // Set before typing so that the candidates typed next are shown in the handwriting list.
        host.ime.handwriting = true;
        host.type("k a");
        String total = String.valueOf(host.candidates().size());
        TextCandidatesListHW list = (TextCandidatesListHW) host.ime.getCurrentCandidatesManager().textCandidatesList;
        assertEquals(5, list.getItemCount());
        // With nothing selected yet, the bar shows a dash in place of the position.
        assertEquals("-/" + total, list.indexBar.getText().toString().trim());
        host.type("<hw:62> <hw:62> <hw:93>");
        assertEquals(1, list.pageIndex);
        // The bar counts from 1, so "6/" is the sixth candidate, the first of page 1 when pages
        // hold five.
        assertEquals("6/" + total, list.indexBar.getText().toString().trim());
        host.type("<hw:21>");
        // Moving back by one crosses to the last entry of page 0, shown as 5.
        assertEquals("5/" + total, list.indexBar.getText().toString().trim());
        // The candidates area must be at least as tall as the vertical list view it contains.
        assertTrue(host.ime.getCurrentInputViewBaseLayout().candidatesArea.getHeight() >= list.getCandidatesListView().getHeight());
    }
}
