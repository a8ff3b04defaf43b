/*
 * Turns romaji keys into hiragana in layer 1 of the composing text, working only at the layer-1
 * cursor, so it has to run after each key is appended. accept reads the keys not yet converted
 * through pendingRomaji, which takes up to four one-char printable ASCII segments before the
 * cursor. It then tries, in order, the n-before-consonant rule, the longest matching spelling in
 * the table, and the doubled-consonant rule, editing through replaceLastTwo or replaceStrSegment.
 * finish is called before a conversion and turns a trailing lone n into ん, which accept leaves
 * waiting.
 */
package filter;

import java.util.HashMap;

import jp.co.cymera.wnnlab.ComposingFilter;
import jp.co.cymera.wnnlab.ComposingText;
import jp.co.cymera.wnnlab.StrSegment;

/**
 * Romaji input: turns the romaji typed into the reading layer (layer 1) into hiragana, each kana
 * segment covering the keys (layer 0) it came from. A doubled consonant gives っ, "nn", "n'" and
 * an n before a consonant give ん, "-" gives ー.
 */
public class RomanFilter implements ComposingFilter {
    /** Longest romaji spelling in the table. */
    private static final int MAX_LENGTH = 4;

    /** Romaji spellings and their kana, in pairs. */
    private static final String[] TABLE = {
        "a", "あ", "i", "い", "u", "う", "e", "え", "o", "お",
        "ka", "か", "ki", "き", "ku", "く", "ke", "け", "ko", "こ",
        "kya", "きゃ", "kyi", "きぃ", "kyu", "きゅ", "kye", "きぇ", "kyo", "きょ",
        "kwa", "くぁ", "qa", "くぁ", "qi", "くぃ", "qu", "く", "qe", "くぇ", "qo", "くぉ",
        "ca", "か", "ci", "し", "cu", "く", "ce", "せ", "co", "こ",
        "ga", "が", "gi", "ぎ", "gu", "ぐ", "ge", "げ", "go", "ご",
        "gya", "ぎゃ", "gyi", "ぎぃ", "gyu", "ぎゅ", "gye", "ぎぇ", "gyo", "ぎょ", "gwa", "ぐぁ",
        "sa", "さ", "si", "し", "shi", "し", "su", "す", "se", "せ", "so", "そ",
        "sya", "しゃ", "syi", "しぃ", "syu", "しゅ", "sye", "しぇ", "syo", "しょ",
        "sha", "しゃ", "shu", "しゅ", "she", "しぇ", "sho", "しょ",
        "za", "ざ", "zi", "じ", "zu", "ず", "ze", "ぜ", "zo", "ぞ",
        "zya", "じゃ", "zyi", "じぃ", "zyu", "じゅ", "zye", "じぇ", "zyo", "じょ",
        "ja", "じゃ", "ji", "じ", "ju", "じゅ", "je", "じぇ", "jo", "じょ",
        "jya", "じゃ", "jyi", "じぃ", "jyu", "じゅ", "jye", "じぇ", "jyo", "じょ",
        "ta", "た", "ti", "ち", "chi", "ち", "tu", "つ", "tsu", "つ", "te", "て", "to", "と",
        "tya", "ちゃ", "tyi", "ちぃ", "tyu", "ちゅ", "tye", "ちぇ", "tyo", "ちょ",
        "cha", "ちゃ", "chu", "ちゅ", "che", "ちぇ", "cho", "ちょ",
        "cya", "ちゃ", "cyi", "ちぃ", "cyu", "ちゅ", "cye", "ちぇ", "cyo", "ちょ",
        "tsa", "つぁ", "tsi", "つぃ", "tse", "つぇ", "tso", "つぉ",
        "tha", "てゃ", "thi", "てぃ", "thu", "てゅ", "the", "てぇ", "tho", "てょ", "twu", "とぅ",
        "da", "だ", "di", "ぢ", "du", "づ", "de", "で", "do", "ど",
        "dya", "ぢゃ", "dyi", "ぢぃ", "dyu", "ぢゅ", "dye", "ぢぇ", "dyo", "ぢょ",
        "dha", "でゃ", "dhi", "でぃ", "dhu", "でゅ", "dhe", "でぇ", "dho", "でょ", "dwu", "どぅ",
        "na", "な", "ni", "に", "nu", "ぬ", "ne", "ね", "no", "の",
        "nya", "にゃ", "nyi", "にぃ", "nyu", "にゅ", "nye", "にぇ", "nyo", "にょ",
        "nn", "ん", "n'", "ん", "xn", "ん",
        "ha", "は", "hi", "ひ", "hu", "ふ", "he", "へ", "ho", "ほ",
        "hya", "ひゃ", "hyi", "ひぃ", "hyu", "ひゅ", "hye", "ひぇ", "hyo", "ひょ",
        "fa", "ふぁ", "fi", "ふぃ", "fu", "ふ", "fe", "ふぇ", "fo", "ふぉ",
        "fya", "ふゃ", "fyu", "ふゅ", "fyo", "ふょ",
        "ba", "ば", "bi", "び", "bu", "ぶ", "be", "べ", "bo", "ぼ",
        "bya", "びゃ", "byi", "びぃ", "byu", "びゅ", "bye", "びぇ", "byo", "びょ",
        "pa", "ぱ", "pi", "ぴ", "pu", "ぷ", "pe", "ぺ", "po", "ぽ",
        "pya", "ぴゃ", "pyi", "ぴぃ", "pyu", "ぴゅ", "pye", "ぴぇ", "pyo", "ぴょ",
        "ma", "ま", "mi", "み", "mu", "む", "me", "め", "mo", "も",
        "mya", "みゃ", "myi", "みぃ", "myu", "みゅ", "mye", "みぇ", "myo", "みょ",
        "ya", "や", "yi", "い", "yu", "ゆ", "ye", "いぇ", "yo", "よ",
        "ra", "ら", "ri", "り", "ru", "る", "re", "れ", "ro", "ろ",
        "rya", "りゃ", "ryi", "りぃ", "ryu", "りゅ", "rye", "りぇ", "ryo", "りょ",
        "wa", "わ", "wi", "うぃ", "wu", "う", "we", "うぇ", "wo", "を",
        "wha", "うぁ", "whi", "うぃ", "whu", "う", "whe", "うぇ", "who", "うぉ",
        "wyi", "ゐ", "wye", "ゑ",
        "va", "ゔぁ", "vi", "ゔぃ", "vu", "ゔ", "ve", "ゔぇ", "vo", "ゔぉ",
        "vya", "ゔゃ", "vyu", "ゔゅ", "vyo", "ゔょ",
        "xa", "ぁ", "xi", "ぃ", "xu", "ぅ", "xe", "ぇ", "xo", "ぉ",
        "la", "ぁ", "li", "ぃ", "lu", "ぅ", "le", "ぇ", "lo", "ぉ",
        "xya", "ゃ", "xyu", "ゅ", "xyo", "ょ", "lya", "ゃ", "lyu", "ゅ", "lyo", "ょ",
        "xtu", "っ", "xtsu", "っ", "ltu", "っ", "ltsu", "っ",
        "xwa", "ゎ", "lwa", "ゎ", "xka", "ヵ", "lka", "ヵ", "xke", "ヶ", "lke", "ヶ",
        "-", "ー", ",", "、", ".", "。", "[", "「", "]", "」", "~", "〜", "/", "・",
        "!", "！", "?", "？",
    };

    /** Romaji to kana, built from TABLE. */
    private static final HashMap<String, String> ROMAJI = new HashMap<>();

    static {
        // Even indices are spellings and odd indices their kana. A spelling listed twice keeps the
        // later kana, since put overwrites.
        for (int i = 0; i < TABLE.length; i += 2) {
            ROMAJI.put(TABLE[i], TABLE[i + 1]);
        }
    }

    /**
     * Converts the romaji just before the cursor of layer 1. Returns true if some of it became
     * kana, false if it is still waiting for more keys.
     */
    @Override
    public boolean accept(ComposingText text) {
        // Set once an n has become ん, so a later pass that converts nothing still reports that the
        // text changed.
        boolean converted = false;
        // The loop repeats only after the n rule. That rule turns the n into kana, which
        // pendingRomaji stops at, so each pass sees a shorter string and the loop ends.
        while (true) {
            String romaji = pendingRomaji(text);
            int len = romaji.length();
            // There are no ASCII keys before the cursor, so there is nothing to convert.
            if (len == 0) {
                return converted;
            }
            char last = romaji.charAt(len - 1);
            // Example: with pending "nk", the n is followed by neither a vowel nor y, n or an
            // apostrophe, so it becomes ん and the next pass sees "k" alone. "na", "ny", "nn" and
            // "n'" skip this rule and go to the table.
            if (len >= 2 && romaji.charAt(len - 2) == 'n' && "aiueoyn'".indexOf(last) < 0) {
                // An n before a consonant or a mark is ん; the last key is then looked at alone.
                replaceLastTwo(text, "\u3093");
                converted = true;
                continue;
            }
            // Longest suffix first. With pending "ksha", "ksha" misses, "sha" matches, and its
            // three segments become しゃ, leaving the "k" before it unconverted.
            for (int n = len; n > 0; n--) {
                String kana = ROMAJI.get(romaji.substring(len - n));
                if (kana != null) {
                    text.replaceStrSegment(ComposingText.LAYER1,
                                           new StrSegment[] {new StrSegment(kana)}, n);
                    // One match per call ends the method, and the next key triggers the next call.
                    return true;
                }
            }
            // Example: pending "kk" misses the table, so the first k becomes っ and the second k
            // stays to begin the next kana. Vowels, n and anything outside a to z never trigger っ.
            if (len >= 2 && romaji.charAt(len - 2) == last && "aiueon".indexOf(last) < 0
                && 'a' <= last && last <= 'z') {
                // A doubled consonant is っ followed by the consonant.
                replaceLastTwo(text, "\u3063");
                return true;
            }
            // The keys are either the start of a longer spelling or match nothing, so they stay as
            // romaji.
            return converted;
        }
    }

    /** Ends the romaji before a conversion: a last lone "n" becomes ん. */
    public static void finish(ComposingText text) {
        // The cursor is read before any change, so cursor - 1 is the segment holding the final n.
        int cursor = text.getCursor(ComposingText.LAYER1);
        String romaji = pendingRomaji(text);
        // Example: after typing "kan", accept leaves か followed by a pending "n", and here that n
        // segment becomes ん with its own from and to. A trailing "nn" is not changed.
        if (romaji.endsWith("n") && !romaji.endsWith("nn")) {
            StrSegment last = text.getStrSegment(ComposingText.LAYER1, cursor - 1);
            text.replaceStrSegment(ComposingText.LAYER1,
                                   new StrSegment[] {new StrSegment("\u3093", last.from, last.to)}, 1);
        }
    }

    /**
     * Replaces the second-to-last segment before the cursor of layer 1 with kana, keeping the
     * last one.
     */
    private static void replaceLastTwo(ComposingText text, String kana) {
        // This needs two segments before the layer-1 cursor, which the callers ensure by checking
        // len >= 2 first.
        int cursor = text.getCursor(ComposingText.LAYER1);
        StrSegment first = text.getStrSegment(ComposingText.LAYER1, cursor - 2);
        StrSegment second = text.getStrSegment(ComposingText.LAYER1, cursor - 1);
        // The second segment is rebuilt from its own string and range, so it stays a separate
        // unconverted key for the next pass.
        text.replaceStrSegment(ComposingText.LAYER1, new StrSegment[] {
            new StrSegment(kana, first.from, first.to),
            new StrSegment(second.string, second.from, second.to)}, 2);
    }

    /**
     * The romaji not yet converted just before the cursor of layer 1: the trailing segments that
     * are one ASCII character each (not a space), at most MAX_LENGTH of them.
     */
    private static String pendingRomaji(ComposingText text) {
        // Walks backwards from the segment before the cursor and prepends each one, so the result
        // reads in typing order.
        StringBuilder sb = new StringBuilder();
        // The walk is capped at MAX_LENGTH chars, the longest table spelling, so at most four keys
        // are examined.
        for (int pos = text.getCursor(ComposingText.LAYER1) - 1;
             pos >= 0 && sb.length() < MAX_LENGTH; pos--) {
            String s = text.getStrSegment(ComposingText.LAYER1, pos).string;
            // The walk stops at the first segment that is null, longer than one char, a space or
            // control char, or above '~', such as converted kana. Keys behind that segment are not
            // read.
            if (s == null || s.length() != 1 || s.charAt(0) <= ' ' || s.charAt(0) > '~') {
                break;
            }
            sb.insert(0, s);
        }
        return sb.toString();
    }
}
