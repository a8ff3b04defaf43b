/*
 * Plain JUnit tests of RomanFilter. The type helper inserts each character into a fresh
 * ComposingText from layer 0 to layer 1 and calls accept after every key, so the filter sees the
 * romaji grow one key at a time. Layer 1 text is then compared with the expected kana.
 */
package filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.cymera.wnnlab.ComposingText;
import jp.co.cymera.wnnlab.StrSegment;
import org.junit.Test;

/** Romaji typed key by key into a composing text, as the Japanese input feeds the filter. */
public class RomanFilterTest {
    /** Types each character as one key (layer 0 and 1) and runs the filter after it. */
    private static ComposingText type(String keys) {
        ComposingText text = new ComposingText();
        RomanFilter filter = new RomanFilter();
        for (char c : keys.toCharArray()) {
            text.insertStrSegment(ComposingText.LAYER0, ComposingText.LAYER1,
                                  new StrSegment(String.valueOf(c)));
            filter.accept(text);
        }
        return text;
    }

    @Test
    public void romajiBecomesKana() {
        assertEquals("きょうは", type("kyouha").toString(1));
        assertEquals("きって", type("kitte").toString(1));
        // With nnn, nn gives ん and the third n starts に.
        assertEquals("こんにちは", type("konnnichiha").toString(1));
        // With only nn, the pair is used up as ん, leaving ichiha to give いちは.
        assertEquals("こんいちは", type("konnichiha").toString(1));
        // n' gives ん, and a final n waits as the possible start of a kana.
        assertEquals("きんえn", type("kin'en").toString(1));
        assertEquals("さんぽ", type("sanpo").toString(1));
        // - becomes ー, the comma and full stop become 、 and 。, and the x and l prefixes give small
        // kana.
        assertEquals("らーめん、ぁっ。", type("ra-men,xaltu.").toString(1));
        assertEquals("てぃっしゅ", type("thisshu").toString(1));
    }

    @Test
    public void kanaCoversItsKeysAndUnfinishedRomajiWaits() {
        ComposingText text = type("kyouk");
        assertEquals("きょうk", text.toString(1));
        StrSegment kyo = text.getStrSegment(1, 0);
        assertEquals(0, kyo.from);
        // きょ spans the layer-0 keys k, y and o, 0 to 2 with both ends inclusive.
        assertEquals(2, kyo.to);
        assertEquals(5, text.size(0));
        // Layer 0 keeps all five keys, and layer 1 holds きょ, う and the pending k, with the cursor
        // after the third.
        assertEquals(3, text.getCursor(1));

        // A lone pending k converts nothing, so accept returns false.
        assertFalse(new RomanFilter().accept(text));
        text.insertStrSegment(ComposingText.LAYER0, ComposingText.LAYER1, new StrSegment("k"));
        // A second k makes kk, which gives っ and leaves the last k pending.
        assertTrue(new RomanFilter().accept(text));
        assertEquals("きょうっk", text.toString(1));
    }
}
