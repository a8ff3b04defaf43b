/*
 * Merges a voiced or semi-voiced sound mark into the kana typed before it, inside layer 1 of the
 * composing text. accept looks only at the two segments just before the layer-1 cursor, so it has
 * to run after each key is added. When those segments are a kana that takes the mark followed by
 * the mark, both become one segment that holds the marked kana and spans both key ranges. Anything
 * else is left as it is, and the text is always reported complete.
 */
package filter;

import jp.co.cymera.wnnlab.ComposingFilter;
import jp.co.cymera.wnnlab.ComposingText;
import jp.co.cymera.wnnlab.StrSegment;

/**
 * Kana input: kana keys go into the reading as typed; a voiced or semi-voiced sound mark typed
 * after a kana that takes it joins that kana (か + ゛ = が, は + ゜ = ぱ).
 */
public class KanaFilter implements ComposingFilter {
    /** Kana (hiragana and katakana) that take the voiced sound mark: the voiced one follows each. */
    private static final String VOICEABLE = "かきくけこさしすせそたちつてとはひふへほカキクケコサシスセソタチツテトハヒフヘホ";

    /** Kana that take the semi-voiced sound mark: the semi-voiced one is two code points on. */
    private static final String SEMI_VOICEABLE = "はひふへほハヒフヘホ";

    /** Voiced sound marks: spacing, combining and half-width. */
    private static final String VOICED_MARKS = "\u309B\u3099\uFF9E";

    /** Semi-voiced sound marks: spacing, combining and half-width. */
    private static final String SEMI_VOICED_MARKS = "\u309C\u309A\uFF9F";

    /** Joins a sound mark just before the cursor of layer 1 to the kana before it. Returns true. */
    @Override
    public boolean accept(ComposingText text) {
        int cursor = text.getCursor(ComposingText.LAYER1);
        // With fewer than two segments before the cursor there cannot be a kana followed by a
        // mark.
        if (cursor < 2) {
            return true;
        }
        StrSegment kana = text.getStrSegment(ComposingText.LAYER1, cursor - 2);
        StrSegment mark = text.getStrSegment(ComposingText.LAYER1, cursor - 1);
        // The mark segment has to be exactly one char. The kana segment may hold several chars,
        // and only its last char is marked.
        if (kana.string == null || kana.string.isEmpty() || mark.string == null
            || mark.string.length() != 1) {
            return true;
        }
        char base = kana.string.charAt(kana.string.length() - 1);
        char joined = 0;
        if (VOICED_MARKS.indexOf(mark.string.charAt(0)) >= 0) {
            if (VOICEABLE.indexOf(base) >= 0) {
                // Each voiced kana is the next code point after its base, e.g. か U+304B + 1 = が
                // U+304C.
                joined = (char) (base + 1);
            } else if (base == '\u3046' || base == '\u30A6') {
                // う and ウ are not in VOICEABLE because their voiced forms are not the next code
                // point, so they map straight to ゔ and ヴ.
                joined = (base == '\u3046') ? '\u3094' : '\u30F4';
            }
        } else if (SEMI_VOICED_MARKS.indexOf(mark.string.charAt(0)) >= 0
                   && SEMI_VOICEABLE.indexOf(base) >= 0) {
            // Example: は U+306F + 2 = ぱ U+3071.
            joined = (char) (base + 2);
        }
        if (joined != 0) {
            // Any earlier chars of the kana segment are kept, and only its last char is swapped
            // for the joined one.
            String str = kana.string.substring(0, kana.string.length() - 1) + joined;
            // The two segments become one that covers kana.from to mark.to, so the keys behind
            // both still point at the result.
            text.replaceStrSegment(ComposingText.LAYER1, new StrSegment[] {
                new StrSegment(str, kana.from, mark.to)}, 2);
        }
        return true;
    }
}
