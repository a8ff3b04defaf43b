package jp.co.cymera.wnnlab.iwnn;

import android.content.Context;

/**
 * 変換情報(大文字小文字の判定)を保持するクラス
 *
 */
public final class WordCaseInfo {

    /**
     * Always null after the four-argument constructor.
     */
    public Object owner;

    /** context */
    public Object context;
    /** 単語 */
    public String word;

    /**
     * constructor
     * @param caseType 0...小文字<br>
     *                 1…英字(1)<br>
     *                 2…英字(2)<br>
     *                 3…単語先頭英字のみ大文字<br>
     * @param context <code>Context</code> instance
     * @param kanaListHead tmpKanaListHead
     */
    public WordCaseInfo(int caseType,Context context,String kanaListHead) {
        this.owner = null;
        this.context = context;
        this.word = kanaListHead;
        this.caseType = caseType;
    }

    /**
     * Leaves caseType 0, with word and context null.
     */
    public WordCaseInfo() {
    }

    /**
     * caseTypeを計算
     * @param head 判定する単語
     */
    public static void updateCaseType(WordCaseInfo w,String head) {
        w.word = head;
        // For null or empty head, word is still replaced, but caseType keeps its previous value.
        if (head != null && !head.isEmpty()) {
            char c = head.charAt(0);
            if (Character.isUpperCase(c)) {
                // 2文字以上ある場合のみ次の文字を見る
                if (head.length() > 1) {
                    // 単語先頭2文字が大文字の場合、単語が大文字.
                    if (Character.isUpperCase(head.charAt(1))) {
                        // "ABc" gives 1, "Abc" and "A" give 3, "abc" and "1ab" give 0. This method
                        // never sets 2.
                        w.caseType = 1;
                        return;
                    }
                }
                w.caseType = 3;
            } else {
                w.caseType = 0;
            }
        }
    }

    /** 0...小文字<br>
     * 1…英字(1)<br>
     * 2…英字(2)<br>
     * 3…単語先頭英字のみ大文字<br> */
    public int caseType;
}
