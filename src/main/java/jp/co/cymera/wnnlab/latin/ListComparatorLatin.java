package jp.co.cymera.wnnlab.latin;

import java.util.Comparator;

import jp.co.cymera.wnnlab.WnnWord;

/**
 * ラテン文字用の候補リスト比較クラス
 *
 */
public class ListComparatorLatin implements Comparator<WnnWord> {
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
        // Sorts by reading, not candidate as the other comparators do. An empty reading throws.
        String s1 = o1.reading;
        String s2 = o2.reading;

        boolean b1 = isLatin(s1.charAt(0));
        boolean b2 = isLatin(s2.charAt(0));
        if (b1 == b2) {
            // alphabet <=> alphabet, and non-alphabet <=> non-alphabet
            return s1.compareTo(s2);
        } else if (b1) {
            // alphabet < non-alphabet
            return -1;
        } else {
            // non-alphabet > alphabet
            return 1;
        }
    }

    /** Ascii, Latin-1 Supplement, Latin Extended-A, Latin Extended-B, Latin Extended Additional, Latin Extended-C, Latin Extended-D の範囲を見る */
    private boolean isLatin(char c) {
        // Starting at space puts ASCII digits and punctuation in the Latin group, so "1a" sorts
        // with "abc" ahead of Cyrillic words. Control characters below space do not.
        if (' ' <= c && c <= 0x024F) {
            return true;
        }
        else if (0x1e00 <= c && c <= 0x1eff) {
            return true;
        }
        else if (0x2c60 <= c && c <= 0x2c7f) {
            return true;
        }
        else if (0xa720 <= c && c <= 0xa7ff) {
            return true;
        }
        return false;
    }
}
