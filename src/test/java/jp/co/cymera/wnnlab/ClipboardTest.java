/*
 * Copies go through ImeHost's "<copy:…>" token into a history that keeps ten entries and is saved
 * to shared preferences. The clipboard panel lists the entries newest first, so a row tap pastes
 * items[size-1-row]. Selection mode pins or deletes entries, and pinned ones are spared when the
 * list overflows. The tests read the panel's ClipboardAdapter for its items and pinned indexes.
 */
package jp.co.cymera.wnnlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import preference.PreferenceHelper;

/** The clipboard history: copies join it, the panel pastes its entries, selection mode pins and deletes. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {
    /**
     * The panel's adapter holds the item list, oldest first, and the set of pinned indexes.
     */
    private static ClipboardAdapter clips(ImeHost host) {
        return (ClipboardAdapter) host.ime.getCurrentKeyboardManager().clipboardView.getAdapter();
    }

    @Test
    public void eachCopyJoinsTheSavedListOfAtMostTen() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        // After twelve copies t0 and t1 have dropped out, leaving t2 to t11.
        for (int i = 0; i < 12; i++) {
            host.type("<copy:t" + i + ">");
        }
        // Copying t5 again moves it to the end instead of adding a duplicate.
        host.type("<copy:t5>");
        assertEquals(Arrays.asList("t2", "t3", "t4", "t6", "t7", "t8", "t9", "t10", "t11", "t5"), clips(host).items);
        // The list is saved as a JSON array under clipboard_item.
        assertEquals("[\"t2\",\"t3\",\"t4\",\"t6\",\"t7\",\"t8\",\"t9\",\"t10\",\"t11\",\"t5\"]",
            PreferenceHelper.getSharedPreferences(host.ime).getString("clipboard_item", null));
    }

    @Test
    public void aTapOnARowPastesItsEntry() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        // Rows count from the newest entry, so row 1 is "first" and row 0 "second", and pasting
        // them in that order gives "firstsecond".
        host.type("<copy:first> <copy:second> <clipboard> <clip:1> <clip:0>");
        assertEquals("firstsecond", host.editor.getText().toString());
        host.type("<clip-done>");
        assertFalse(host.ime.getCurrentKeyboardManager().isClipboardShown());
    }

    @Test
    public void selectionModePinsAndDeletesAndPinsSurviveNewCopies() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        for (int i = 0; i < 10; i++) {
            host.type("<copy:t" + i + ">");
        }
        // With t0 to t9 saved, rows 9 and 8 are t0 and t1, which become pinned indexes 0 and 1.
        host.type("<clipboard> <clip-pin> <clip:9> <clip:8> <clip-done>");
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), clips(host).pinnedIndexes);
        // Rows 0 and 7 are t9 and t2 and get deleted, leaving eight entries; t9, new and newer
        // bring eleven, so the oldest unpinned entry, t3, goes while the pinned t0 and t1 stay.
        host.type("<clip-delete> <clip:0> <clip:7> <clip-done> <copy:t9> <copy:new> <copy:newer>");
        assertEquals(Arrays.asList("t0", "t1", "t4", "t5", "t6", "t7", "t8", "t9", "new", "newer"), clips(host).items);
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), clips(host).pinnedIndexes);
        // The pins are saved as a string set of indexes.
        assertEquals(new HashSet<>(Arrays.asList("0", "1")),
            PreferenceHelper.getSharedPreferences(host.ime).getStringSet("clipboard_pinned_item", null));
    }
}
