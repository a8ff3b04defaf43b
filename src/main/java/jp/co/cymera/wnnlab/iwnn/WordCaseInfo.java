package jp.co.cymera.wnnlab.iwnn;

import android.content.Context;

/**
 * 変換情報(大文字小文字の判定)を保持するクラス; also the task of a dictionary backup or restore:
 * its context, folder or file ({@link #path}) and chosen dictionaries ({@link #flags}: 1 learning,
 * 2 user).
 */
public final class WordCaseInfo {

    /**
     * Always null after the three-argument constructor.
     */
    public Object listener;

    /** context */
    public Object context;
    /** 単語; for a backup or restore, the folder or file. */
    public String path;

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
        this.listener = null;
        this.context = context;
        this.path = kanaListHead;
        this.flags = caseType;
    }

    /**
     * Leaves flags 0, with path and context null.
     */
    public WordCaseInfo() {
    }

    /**
     * caseTypeを計算
     * @param head 判定する単語
     */
    public static void updateCaseType(WordCaseInfo w,String head) {
        w.path = head;
        // For null or empty head, path is still replaced, but flags keeps its previous value.
        if (head != null && !head.isEmpty()) {
            char c = head.charAt(0);
            if (Character.isUpperCase(c)) {
                // 2文字以上ある場合のみ次の文字を見る
                if (head.length() > 1) {
                    // 単語先頭2文字が大文字の場合、単語が大文字.
                    if (Character.isUpperCase(head.charAt(1))) {
                        // "ABc" gives 1, "Abc" and "A" give 3, "abc" and "1ab" give 0. This method
                        // never sets 2.
                        w.flags = 1;
                        return;
                    }
                }
                w.flags = 3;
            } else {
                w.flags = 0;
            }
        }
    }

    /** 0...小文字<br>
     * 1…英字(1)<br>
     * 2…英字(2)<br>
     * 3…単語先頭英字のみ大文字<br>; for a backup or restore, the chosen dictionaries. */
    public int flags;
}
