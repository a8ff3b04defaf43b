package jp.co.cymera.wnnlab.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.cymera.wnnlab.ImeHost;

/** Job 1 of the candidate area: the pager's adapter makes the page's list, which the bar shows. */
@RunWith(RobolectricTestRunner.class)
public class CandidatePagesTest {
    @Test
    public void thePagerMakesThePageListThatTheBarShows() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        host.type("k a");
        CandidatesManager manager = host.ime.getCurrentCandidatesManager();
        assertTrue(manager.viewPager.getAdapter() instanceof CandidatesPagerAdapter);
        assertEquals(1, manager.viewPager.getAdapter().getCount());
        TextCandidatesList list = manager.textCandidatesList;
        assertSame(list, manager.candidatesListMap.get(0));
        assertSame(manager.viewPager, list.getCandidatesListView().getParent());
        assertTrue(manager.viewPager.getHeight() > 0);
    }
}
