/*
 * Pins the integer variation types that CandidatesList.getVariationType returns for emoji readings
 * on different Android levels. Each call writes Build.VERSION.SDK_INT through Robolectric's
 * ReflectionHelpers and then puts it back. The type number selects a variant layout: -1 for none,
 * 1 for tones only, several gendered and person-with-object kinds, right-facing kinds from level
 * 34, and 10 or 11 for tone pairs. The tone-pair types come back as 0 when the level's table lacks
 * the reading. Direct lookups into emojiVariantsApi30, Api31 and Api35 and their alt forms check
 * that the tables agree with the types.
 */
package jp.co.cymera.wnnlab.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The rules of {@link CandidatesList#getVariationType} and its tone-pair tables, by Android level. */
@RunWith(RobolectricTestRunner.class)
public class EmojiVariationTest {
    /** The variation type of a reading on an Android level (the run's level 35 comes back after). */
    private static int type(int sdk, String reading) {
        // SDK_INT is a static field seen by every test in the run, so it is overwritten only
        // around this one call.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        int type = CandidatesList.getVariationType(reading);
        // Put back at once, so later calls and tests see the run's level 35 again.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        return type;
    }

    /** Skin tones alone; a toned form and a non-emoji have no variants. */
    @Test
    public void toneOnly() {
        assertEquals(1, type(35, "\uD83D\uDC4D"));
        assertEquals(1, type(28, "\u270C\uFE0F"));
        // A reading that already carries a tone gets -1, the same as a character that is not an
        // emoji.
        assertEquals(-1, type(35, "\uD83D\uDC4D\uD83C\uDFFD"));
        assertEquals(-1, type(35, "\u3042"));
    }

    /** Gendered emoji: 8, 4 and 9 from API 29 on; 2, 5, 4, 6 and 7 below it. */
    @Test
    public void gender() {
        assertEquals(8, type(35, "\uD83D\uDE4B"));
        assertEquals(9, type(35, "\uD83D\uDC6F"));
        assertEquals(4, type(35, "\uD83E\uDDDF"));
        assertEquals(2, type(28, "\uD83D\uDE4B"));
        assertEquals(5, type(28, "\uD83D\uDC6E"));
        assertEquals(6, type(28, "\uD83D\uDC6F"));
        assertEquals(7, type(28, "\uD83C\uDFC3\u200D\u2640\uFE0F"));
        // At level 29 this reading falls back to the tone-only type 1.
        assertEquals(1, type(29, "\uD83D\uDC70"));
    }

    /** A person with an object: person, woman and man rows with tones ("woman, ZWJ, object" on API 29). */
    @Test
    public void personWithObject() {
        assertEquals(3, type(35, "\uD83E\uDDD1\u200D\u2695\uFE0F"));
        assertEquals(3, type(29, "\uD83D\uDC69\u200D\uD83C\uDF3E"));
    }

    /** Walking (12) and a person with a cane (13) face right from API 34 on; before that 8 and 3. */
    @Test
    public void facingRight() {
        assertEquals(12, type(35, "\uD83D\uDEB6"));
        assertEquals(8, type(33, "\uD83D\uDEB6"));
        assertEquals(13, type(35, "\uD83E\uDDD1\u200D\uD83E\uDDAF"));
        assertEquals(3, type(33, "\uD83E\uDDD1\u200D\uD83E\uDDAF"));
    }

    /** Tone pairs: 10 and 11 where the level's table has them, 0 where it has not. */
    @Test
    public void tonePairs() {
        assertEquals(10, type(35, "\uD83E\uDD1D"));
        // 0 rather than -1: the reading is a tone-pair kind, but the level 31 table has no entry
        // for it.
        assertEquals(0, type(31, "\uD83E\uDD1D"));
        assertEquals(11, type(31, "\uD83D\uDC8F"));
        assertEquals(0, type(30, "\uD83D\uDC8F"));
        // Index 8 of the same row is empty in the API 30 table but holds a composed pair in the
        // API 31 table, so the table must be chosen per level.
        assertEquals("", CandidatesList.emojiVariantsApi30.get("\uD83D\uDC6D")[8]);
        assertEquals("\uD83D\uDC69\uD83C\uDFFB\u200D\uD83E\uDD1D\u200D\uD83D\uDC69\uD83C\uDFFC",
                CandidatesList.emojiVariantsApi31.get("\uD83D\uDC6D")[8]);
    }

    /** Every reading that reaches the type 10 or 11 table on API 35 has an entry there. */
    @Test
    public void tablesCoverReachableKeys() {
        // Each base-table key must get type 10 on API 35 and also appear in the API 35 table; the
        // reading is the failure message, so a key missing from one table names itself.
        for (String reading : CandidatesList.emojiVariants.keySet()) {
            assertTrue(reading, 10 == type(35, reading) && CandidatesList.emojiVariantsApi35.containsKey(reading));
        }
        // The same cross-check for the alternate table and type 11.
        for (String reading : CandidatesList.emojiVariantsAlt.keySet()) {
            assertTrue(reading, 11 == type(35, reading) && CandidatesList.emojiVariantsAltApi35.containsKey(reading));
        }
    }
}
