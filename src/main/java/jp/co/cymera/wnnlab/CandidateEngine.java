/*
 * Rewrites the reading or the typed keys of a ComposingText in one other form and stores it as a
 * single clause in layer 2. convertTo picks the source layer by mode and runs the static character
 * maps below over it. It then places the clause and its cursors. The maps work one char at a time
 * and keep chars they do not know, so they can be chained, as mode 4 chains toKatakana and
 * toHalfWidth.
 */
package jp.co.cymera.wnnlab;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Common base of the engines that give candidates (the conversion engine and the symbol engine).
 * It turns the composing text into its other written forms for the conversion keys.
 */
public abstract class CandidateEngine {
    /** Form: hiragana. */
    private static final int MODE_HIRAGANA = 2;

    /** Form: full-width katakana. */
    private static final int MODE_KATAKANA = 3;

    /** Form: half-width katakana. */
    private static final int MODE_HALF_KATAKANA = 4;

    /** Full-width katakana and punctuation that have a half-width form. */
    private static final String FULL_KANA =
        "ァアィイゥウェエォオカキクケコサシスセソタチッツテトナニヌネノハヒフヘホマミムメモャヤュユョヨ"
        + "ラリルレロヮワヰヱヲンヵヶー。「」、・゛゜";

    /** The half-width forms of FULL_KANA, in the same order. */
    private static final String HALF_KANA =
        "ｧｱｨｲｩｳｪｴｫｵｶｷｸｹｺｻｼｽｾｿﾀﾁｯﾂﾃﾄﾅﾆﾇﾈﾉﾊﾋﾌﾍﾎﾏﾐﾑﾒﾓｬﾔｭﾕｮﾖ"
        + "ﾗﾘﾙﾚﾛﾜﾜｲｴｦﾝｶｹｰ｡｢｣､･ﾞﾟ";

    /**
     * Replaces the conversion layer with one clause holding the whole reading in another form.
     * Modes 2, 3 and 4 write the reading (layer 1) as hiragana, katakana and half-width katakana;
     * modes 5 to 10 write the typed characters (layer 0) as an alphabet: odd modes half-width,
     * even modes full-width, 9/10 lower case, 7/8 upper case, 5/6 capitalised. Any other mode
     * keeps the reading as it is. An empty reading changes nothing.
     */
    public void convertTo(ComposingText text, int mode) {
        // The number of reading segments sets how far the new clause reaches; with none there is
        // nothing to convert and every layer is left untouched.
        int size = text.size(ComposingText.LAYER1);
        if (0 == size) {
            return;
        }
        String form;
        if (MODE_HIRAGANA == mode) {
            form = toHiragana(text.toString(ComposingText.LAYER1));
        } else if (MODE_KATAKANA == mode) {
            form = toKatakana(text.toString(ComposingText.LAYER1));
        } else if (MODE_HALF_KATAKANA == mode) {
            // Katakana first, so a hiragana reading can reach the half-width map: "が" becomes "ガ"
            // and then the two chars "ｶﾞ".
            form = toHalfWidth(toKatakana(text.toString(ComposingText.LAYER1)));
        } else if (5 <= mode && mode <= 10) {
            String typed = text.toString(ComposingText.LAYER0);
            // For example typed "toKYO": modes 9/10 give "tokyo", 7/8 "TOKYO", 5/6 "Tokyo";
            // Locale.ROOT keeps the case mapping the same whatever the device locale.
            if (9 <= mode) {
                typed = typed.toLowerCase(Locale.ROOT);
            } else if (7 <= mode) {
                typed = typed.toUpperCase(Locale.ROOT);
            } else {
                typed = typed.substring(0, 1).toUpperCase(Locale.ROOT)
                    + typed.substring(1).toLowerCase(Locale.ROOT);
            }
            // Even modes go full-width (mode 6 turns "Tokyo" into "Ｔｏｋｙｏ"), odd modes half-width,
            // which also narrows letters typed full-width.
            form = (0 == mode % 2) ? toFullWidth(typed) : toHalfWidth(typed);
        } else {
            form = text.toString(ComposingText.LAYER1);
        }
        // from 0 to size - 1 ties the clause to every reading segment, e.g. 0..2 for three
        // segments, so the one clause stands for the whole reading.
        StrSegment[] clause = {new StrSegment(form, 0, size - 1)};
        text.replaceStrSegmentCurrentCursor(ComposingText.LAYER2, clause);
        // Cursor 1 is just after the only clause; setCursor also moves the layer 1 and layer 0
        // cursors to the end of what that clause covers.
        text.setCursor(ComposingText.LAYER2, 1);
    }

    /** The text with its hiragana turned into katakana. */
    protected static String toKatakana(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Hiragana U+3041..U+3096 and the iteration marks U+309D/U+309E sit 0x60 below their
            // katakana, e.g. あ U+3042 plus 0x60 is ア U+30A2; the long vowel mark and all other
            // chars pass through.
            sb.append(('\u3041' <= c && c <= '\u3096') || c == '\u309D' || c == '\u309E'
                      ? (char) (c + 0x60) : c);
        }
        return sb.toString();
    }

    /** The text with its katakana (full- and half-width) turned into hiragana. */
    protected static String toHiragana(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ('\uFF61' <= c && c <= '\uFF9F') {
                // Half-width katakana (with a following sound mark) first become full-width.
                int end = (i + 1 < text.length() && (text.charAt(i + 1) == '\uFF9E'
                                                     || text.charAt(i + 1) == '\uFF9F')) ? i + 2 : i + 1;
                sb.append(toHiragana(Normalizer.normalize(text.substring(i, end), Normalizer.Form.NFKC)));
                i = end - 1;
            } else {
                // The reverse shift of toKatakana: ア U+30A2 minus 0x60 is あ U+3042; katakana past
                // U+30F6, such as ヷ, have no hiragana here and stay.
                sb.append(('\u30A1' <= c && c <= '\u30F6') || c == '\u30FD' || c == '\u30FE'
                          ? (char) (c - 0x60) : c);
            }
        }
        return sb.toString();
    }

    /** The text with its full-width letters, digits, signs, spaces and katakana made half-width. */
    protected static String toHalfWidth(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ('\uFF01' <= c && c <= '\uFF5E') {
                sb.append((char) (c - 0xFEE0));
            } else if (c == '\u3000') {
                sb.append(' ');
            } else if ('\u30A1' <= c && c <= '\u30FF' || 0 <= FULL_KANA.indexOf(c)) {
                // Decomposing splits a voiced katakana into its base letter and a sound mark.
                String kana = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
                for (int k = 0; k < kana.length(); k++) {
                    char d = kana.charAt(k);
                    // The partner of a piece is taken from HALF_KANA at its FULL_KANA index, so
                    // the two strings must keep the same length and order; the split marks
                    // U+3099/U+309A become ﾞ and ﾟ, so ガ gives カ + U+3099 and then ｶﾞ, while
                    // pieces with no half-width form, such as ヽ, are kept.
                    int pos = FULL_KANA.indexOf(d);
                    sb.append(d == '\u3099' ? '\uFF9E' : d == '\u309A' ? '\uFF9F'
                              : 0 <= pos ? HALF_KANA.charAt(pos) : d);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The text with its ASCII letters, digits, signs and spaces made full-width. */
    protected static String toFullWidth(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ('!' <= c && c <= '~') {
                // ASCII '!'..'~' plus 0xFEE0 gives the full-width forms, e.g. A U+0041 becomes Ａ
                // U+FF21; toHalfWidth undoes it by subtracting the same offset.
                sb.append((char) (c + 0xFEE0));
            } else if (c == ' ') {
                sb.append('\u3000');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
