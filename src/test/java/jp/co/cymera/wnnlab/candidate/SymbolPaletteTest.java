/*
 * Exercises the symbol palette through ImeHost scripts. The symbol key puts CandidatesManager into
 * symbol mode with seven category pages and tabs, and a <list:N> token switches the sub menu list,
 * which sets symbolType. Each helper reads the current SymbolCandidatesList back through the
 * manager, so taps, long presses, tab changes and hardware keys act on whichever list is showing.
 * Some cases store the easy input preference or the static accessibility flag before typing the
 * keys those settings affect. History is checked both on screen and through a fresh
 * IWnnSymbolEngine.
 */
package jp.co.cymera.wnnlab.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import java.util.Arrays;
import jp.co.cymera.wnnlab.ImeHost;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.iwnn.IWnnSymbolEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The symbol palette as the symbol key opens it: categories, commits, variants, history, keys, images. */
@RunWith(RobolectricTestRunner.class)
public class SymbolPaletteTest {
    /** The keyboard with the palette opened by the symbol key, showing list tab N of its sub menu (0 symbols). */
    private static ImeHost palette(int list) {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        // The symbol key and the list token go in one script, so the palette is already open when
        // the list switch arrives.
        host.type("記号 <list:" + list + ">");
        return host;
    }

    private static CandidatesManager manager(ImeHost host) {
        return host.ime.getCurrentCandidatesManager();
    }

    private static SymbolCandidatesList shown(ImeHost host) {
        // The cast throws if the manager is showing anything but a symbol list, so a case that has
        // left symbol mode fails here.
        return (SymbolCandidatesList) manager(host).getCurrentList();
    }

    @Test
    public void theSymbolKeyOpensTheCategoryPagesAndTheSubMenuSwitchesLists() {
        ImeHost host = palette(0);
        CandidatesManager manager = manager(host);
        assertTrue(manager.isSymbolMode());
        assertEquals(7, manager.viewPager.getAdapter().getCount());
        assertEquals(7, manager.tabHost.getTabCount());
        // The palette opens on page 1, not page 0; tab 0 is the history, as the tap-and-history
        // case shows.
        assertEquals(1, manager.viewPager.getCurrentItem());
        assertEquals("\u3001", host.candidates().get(0));
        int[] lists = {2, 3, 8, 1};
        for (int i = 0; i < lists.length; i++) {
            // (i + 1) % 4 sends tokens 1, 2, 3, 0 in turn, and each must give the matching entry
            // of lists: 2, 3, 8, then 1.
            host.type("<list:" + (i + 1) % lists.length + ">");
            assertEquals(lists[i], manager.symbolType);
        }
        // The action key leaves symbol mode, and the pager falls back to a single page for
        // ordinary candidates.
        host.type("<action>");
        assertFalse(manager.isSymbolMode());
        assertEquals(1, manager.viewPager.getAdapter().getCount());
        host.type("k a");
        assertTrue(manager.getCurrentList() instanceof TextCandidatesList);
        assertFalse(host.candidates().isEmpty());
    }

    @Test
    public void tabsScrollStripAndEasyInputButtonsChangeTheCategory() {
        ImeHost host = palette(0);
        CandidatesManager manager = manager(host);
        host.type("<tab:3>");
        assertEquals(3, manager.viewPager.getCurrentItem());
        assertEquals("\u2190", host.candidates().get(0));
        manager.selectCategory(5);
        // The tab is checked only after onPageChanged, which is called by hand after
        // selectCategory.
        manager.onPageChanged();
        assertEquals(5, manager.tabHost.getCurrentTab());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("opt_easy_input_mode_key", true).commit();
        // With easy input stored, the palette is reopened: two nexts and one prev from page 1 land
        // on page 2, and the category bar shows that category's name.
        host.type("<action> 記号 <next> <next> <prev>");
        assertEquals(2, manager.viewPager.getCurrentItem());
        assertEquals(manager.categories.get(2),
            ((TextView) manager.categoryBarView.findViewById(R.id.category_symbol_view_area)).getText().toString());
    }

    @Test
    public void aTappedSymbolIsCommittedWithItsHintAndGoesIntoTheHistory() {
        ImeHost host = palette(0);
        // Found by value, so the hint read next and the tap both use the same index.
        int note = host.candidates().indexOf("\u203b");
        assertEquals("\u3053\u3081", shown(host).candidates.get(note).extraText);
        host.type("<tap:" + note + "> <tab:0>");
        assertEquals("\u203b", host.editor.getText().toString());
        assertEquals(Arrays.asList("\u203b"), host.candidates());
        // A new engine reads the same history, so the tap was stored and not only shown.
        assertEquals(Arrays.asList("\u203b"), new IWnnSymbolEngine(host.ime).getHistory());
    }

    @Test
    public void aLongPressOpensTheVariantsOfAnEmojiOrTheWordOfASymbol() {
        ImeHost host = palette(2);
        // On list 2, a long press on entry 0 opens a variant grid, and cell 3 commits the
        // two-code-point form asserted next.
        host.type("<tab:2> <longtap:0> <cell:3>");
        assertEquals("\uD83D\uDC4D\uD83C\uDFFD", host.editor.getText().toString());
        host.type("<tab:1> <longtap:0>");
        // On tab 1, the long press shows a clickable word view instead; its cell 0 appends to the
        // editor.
        assertTrue(shown(host).longPressWordView.isClickable());
        host.type("<cell:0>");
        assertEquals("\uD83D\uDC4D\uD83C\uDFFD\uD83D\uDE00", host.editor.getText().toString());

        // A tap in easy input opens the variants, unless a screen reader (which skips them) is on: it commits.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("opt_easy_input_mode_key", true).commit();
        host.type("<action> 記号 <next> <next>");
        // The flag is static and stays on for the rest of this case; with it on, the tap commits
        // directly.
        ImeHost.setAccessibility(true);
        host.type("<tap:0>");
        assertEquals("\uD83D\uDC4D\uD83C\uDFFD\uD83D\uDE00\uD83D\uDC4D", host.editor.getText().toString());
    }

    @Test
    public void thePaletteDeleteKeyDeletesAndRepeatsWhileHeld() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        // Five kana are committed by enter before the palette opens, so one delete press leaves
        // four.
        host.type("a i u e o <enter> 記号 <delete-button>");
        assertEquals("\u3042\u3044\u3046\u3048", host.editor.getText().toString());
        // Held for 500 ms, the key repeats and deletes at least two more characters.
        host.type("<delete-button:500>");
        assertTrue(host.editor.getText().length() < 3);
    }

    @Test
    public void aHistoryEntryWhoseDialogHidesIsRemoved() {
        ImeHost host = palette(0);
        // Hidden on another tab, the dialog leaves the history as it is.
        host.type("<tap:0> <tap:1> <longtap:0> <cancel> <tab:0>");
        assertEquals(Arrays.asList("\u3002", "\u3001"), host.candidates());
        // On the history tab, a long press then cancel removes entry 0, the newest, both on screen
        // and in the engine's stored history.
        host.type("<longtap:0> <cancel>");
        assertEquals(Arrays.asList("\u3001"), host.candidates());
        assertEquals(Arrays.asList("\u3001"), new IWnnSymbolEngine(host.ime).getHistory());
    }

    @Test
    public void hardwareKeysMoveThroughTheGridAndEnterCommits() {
        ImeHost host = palette(0);
        // divisionNum is read as the row length: 1 + row means the moves ended one row below cell
        // 1.
        int row = shown(host).divisionNum;
        host.type("<hw:22> <hw:22> <hw:20>");
        assertEquals(1 + row, shown(host).focusedPosition);
        host.type("<hw:21> <hw:19> <hw:123>");
        // However the two moves before it go, the last key puts focus on the final cell, which
        // Enter then commits.
        assertEquals(host.candidates().size() - 1, shown(host).focusedPosition);
        host.type("<hw:66>");
        assertEquals(host.candidates().get(host.candidates().size() - 1), host.editor.getText().toString());
    }

    @Test
    public void theImagesListShowsTheImagesInDownloadsWithThePermission() throws Exception {
        ImeHost host = palette(3);
        // List 3 is the images list, with symbolType 8 and no entries while Downloads holds no
        // images.
        assertEquals(8, manager(host).symbolType);
        assertTrue(host.candidates().isEmpty());
        ImeHost.addDownloadImage("blue.png", Color.BLUE);
        ImeHost.addDownloadImage("red.jpg", Color.RED);
        ImeHost.addDownloadImage("notes.txt", Color.BLACK);
        // The files are added after the list opened, so the list is switched to again to reload
        // it; the text file is left out, and red.jpg, added last, comes first.
        host.type("<list:3>");
        assertEquals(2, host.candidates().size());
        assertTrue(host.candidates().get(0).endsWith("/red.jpg"));
        assertTrue(host.candidates().get(1).endsWith("/blue.png"));
    }
}
