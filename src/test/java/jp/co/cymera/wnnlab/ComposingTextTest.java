/*
 * Builds a composing text from romaji keys with RomanFilter and checks that its three layers stay
 * linked: keys in layer 0, kana reading in layer 1, converted clauses in layer 2. Each segment of
 * a higher layer records through from and to the span it covers in the layer below. Committing a
 * clause or deleting kana must delete the matching spans below and shift the later indexes.
 */
package jp.co.cymera.wnnlab;

import static org.junit.Assert.assertEquals;

import filter.RomanFilter;
import org.junit.Test;

/** The layers of a composing text stay linked when clauses are committed or kana deleted. */
public class ComposingTextTest {
    /** "kyouha" typed with the romaji filter: reading きょ|う|は over six keys. */
    private static ComposingText kyouha() {
        ComposingText text = new ComposingText();
        RomanFilter filter = new RomanFilter();
        for (char c : "kyouha".toCharArray()) {
            // The filter runs after every key, so complete romaji turns into kana as it is typed.
            text.insertStrSegment(0, 1, new StrSegment(String.valueOf(c)));
            filter.accept(text);
        }
        return text;
    }

    @Test
    public void committingAClauseRemovesItsReadingAndKeys() {
        ComposingText text = kyouha();
        // Two clauses are set: 今日 over reading segments 0 to 1, and は over segment 2.
        text.replaceStrSegment(2, new StrSegment[] {
            new StrSegment("今日", 0, 1), new StrSegment("は", 2, 2)}, 0);
        // The clause cursor goes after the first clause, the span the commit below takes.
        text.setCursor(2, 1);

        // Commit the first clause, as the IME does after the user picks it.
        assertEquals("今日", text.toString(2, 0, text.getCursor(2) - 1));
        // Deleting the clause also deletes its reading and keys, so は becomes the only clause,
        // covering reading 0 to 0, with keys "ha".
        text.deleteStrSegment(2, 0, text.getCursor(2) - 1);

        assertEquals("は", text.toString(2));
        assertEquals("は", text.toString(1));
        assertEquals("ha", text.toString(0));
        StrSegment clause = text.getStrSegment(2, 0);
        assertEquals(0, clause.from);
        assertEquals(0, clause.to);
        assertEquals(0, text.getCursor(2));
    }

    @Test
    public void deletingKanaInTheMiddleDeletesItsKeys() {
        ComposingText text = kyouha();
        // One reading segment back puts the cursor before は, which is key 4, after "kyou".
        text.moveCursor(1, -1);
        assertEquals(4, text.getCursor(0));

        // Deleting backward removes う and its key "u", so the reading cursor drops to 1 and the
        // key cursor to 3.
        text.delete(1, false);
        assertEquals("きょは", text.toString(1));
        assertEquals("kyoha", text.toString(0));
        assertEquals(1, text.getCursor(1));
        assertEquals(3, text.getCursor(0));

        // A key typed now goes between きょ and は, in both layers.
        text.insertStrSegment(0, 1, new StrSegment("u"));
        // Only the new "u" is converted; it becomes reading segment 2, over key 3, and は moves to
        // segment 3 over key 4.
        new RomanFilter().accept(text);
        assertEquals("きょうは", text.toString(1));
        assertEquals("kyouha", text.toString(0));
        assertEquals(3, text.getStrSegment(1, 1).from);
        assertEquals(4, text.getStrSegment(1, 2).from);
    }
}
