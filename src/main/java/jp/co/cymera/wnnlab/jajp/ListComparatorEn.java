package jp.co.cymera.wnnlab.jajp;

import java.util.Comparator;

import jp.co.cymera.wnnlab.WnnWord;

/**
 * list Comparator class for English
 *
 */
public class ListComparatorEn implements Comparator<WnnWord> {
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

        // An empty candidate throws StringIndexOutOfBoundsException. Only ASCII A-Z and a-z count
        // as letters, so "é" sorts with non-letters.
        boolean b1 = isAlphabet(s1.charAt(0));
        boolean b2 = isAlphabet(s2.charAt(0));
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

    private boolean isAlphabet(char c) {
        if (('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z')) {
            return true;
        } else {
            return false;
        }
    }
}
