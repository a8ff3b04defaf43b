/*
 * Sorts WnnWord lists with the Japanese, English, Latin and Chinese comparators and checks the
 * resulting order of the texts. Each case puts its own script first and everything else after it,
 * each part in code point order. For English, Apple sorts before banana because capital A (U+0041)
 * precedes b, while 1st and éclair follow in code order.
 */
package jp.co.cymera.wnnlab;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import jp.co.cymera.wnnlab.jajp.ListComparatorEn;
import jp.co.cymera.wnnlab.jajp.ListComparatorJaJp;
import jp.co.cymera.wnnlab.latin.ListComparatorLatin;
import jp.co.cymera.wnnlab.zh.ListComparatorZh;
import org.junit.Test;

/** The word-list sort orders: their own script first, then the rest, each by code order. */
public class ListComparatorsTest {
    /** Sorts words made of the given candidates (readings too for byReading) and gives the sorted texts. */
    private static List<String> sort(Comparator<WnnWord> order, boolean byReading, String... texts) {
        ArrayList<WnnWord> words = new ArrayList<>();
        for (String t : texts) {
            // The unused field gets the same "-" in every word, so only the given texts decide the
            // order.
            words.add(byReading ? new WnnWord(t, "-") : new WnnWord("-", t));
        }
        words.sort(order);
        ArrayList<String> sorted = new ArrayList<>();
        for (WnnWord w : words) {
            sorted.add(byReading ? w.reading : w.candidate);
        }
        return sorted;
    }

    @Test
    public void eachListSortsItsOwnScriptFirst() {
        assertEquals(Arrays.asList("あい", "かな", "カナ", "漢字"),
                     sort(new ListComparatorJaJp(), false, "漢字", "かな", "カナ", "あい"));
        assertEquals(Arrays.asList("Apple", "banana", "1st", "éclair"),
                     sort(new ListComparatorEn(), false, "banana", "1st", "éclair", "Apple"));
        // The Latin list sorts by reading: Ü (U+00DC) follows z but still comes before the
        // Cyrillic word.
        assertEquals(Arrays.asList("apple", "zoo", "Ünter", "мир"),
                     sort(new ListComparatorLatin(), true, "мир", "zoo", "Ünter", "apple"));
        // Bopomofo comes first, ㄅ (U+3105) before ㄇ (U+3107), then abc and the Han word in code
        // order.
        assertEquals(Arrays.asList("ㄅㄆ", "ㄇ", "abc", "中文"),
                     sort(new ListComparatorZh(), false, "中文", "ㄅㄆ", "abc", "ㄇ"));
    }
}
