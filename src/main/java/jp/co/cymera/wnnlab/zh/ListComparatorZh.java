package jp.co.cymera.wnnlab.zh;

import java.util.Comparator;

import jp.co.cymera.wnnlab.WnnWord;

/**
 * Comparator according to Chinese character code.
 */
public class ListComparatorZh implements Comparator<WnnWord> {


    /**
     * Determine whether the character is Zhongwen Character or not. 
     * <ul><li>In case of true:"\u3100 - \u312F"
     * <br><li>In case of false:others</ul>
     * @param c	target character
     * @return true:Zhongwen Character
     * <br>false:others Character
     */
    private boolean isZhongwen(char c) {
        return ('\u3100' <= c && c <= '\u312f');
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(WnnWord word1, WnnWord word2) {

        String chKey1 = word1.candidate;
        String chKey2 = word2.candidate;
  
        // An empty candidate makes charAt throw.
        boolean mozhon1 = isZhongwen(chKey1.charAt(0));
        boolean mozhon2 = isZhongwen(chKey2.charAt(0));
        
        // Words starting with a character from U+3100 to U+312F sort first. Ties are broken by
        // String.compareTo, which orders by UTF-16 code unit.
        if (mozhon1 == mozhon2) {
            return chKey1.compareTo(chKey2);
        } else if (mozhon1 == true) {
            return -1;
        }
        return 1;
    }
}
