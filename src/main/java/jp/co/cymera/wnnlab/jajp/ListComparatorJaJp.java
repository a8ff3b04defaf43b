package jp.co.cymera.wnnlab.jajp;

import java.util.Comparator;

import jp.co.cymera.wnnlab.WnnWord;

/**
 * list Comparator class for Japanese
 *
 */
public class ListComparatorJaJp implements Comparator<WnnWord> {
    /**
     *
     * @param   o1      the first object to be compared.
     * @param   o2      the second object to be compared.
     * @return  a negative integer, zero, or a positive integer as the
     * 		first argument is less than, equal to, or greater than the
     * 		second.
     */
    @Override
	public int compare(WnnWord o1, WnnWord o2) {
        String s1 = o1.candidate;
        String s2 = o2.candidate;

        // An empty candidate throws. Katakana and kanji count as non-hiragana and sort after every
        // hiragana word.
        boolean b1 = isHiragana(s1.charAt(0));
        boolean b2 = isHiragana(s2.charAt(0));
        if (b1 == b2) {
            // hiragana <=> hiragana, and non-hiragana <=> non-hiragana
            return s1.compareTo(s2);
        } else if (b1) {
            // hiragana < non-hiragana
            return -1;
        } else {
            // non-hiragana > hiragana
            return 1;
        }
    }

    private boolean isHiragana(char ch){
        // Covers U+3041 to U+3096, the small and full hiragana letters; marks such as U+309B fall
        // outside.
        if('\u3041' <= ch && ch <= '\u3096'){
            return true;
        } else {
            return false;
        }
    }
}
