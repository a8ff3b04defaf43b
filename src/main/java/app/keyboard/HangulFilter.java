/*
 * Turns the jamo of layer 1 into Hangul syllables of layer 2. accept copies layer 1's strings into
 * a list, and compose walks them once while holding a pending syllable: its first index, initial,
 * medial and final, as typed. compose closes that syllable through add whenever the next jamo
 * cannot extend it. syllable turns the pending parts into one precomposed character by the Unicode
 * Hangul formula, and join looks up compound vowels and finals in COMPOUNDS. The three tables'
 * orders are that formula's index orders, so reordering them changes every syllable.
 */
package app.keyboard;

import java.util.ArrayList;
import java.util.List;

import jp.co.cymera.wnnlab.ComposingFilter;
import jp.co.cymera.wnnlab.ComposingText;
import jp.co.cymera.wnnlab.StrSegment;

/**
 * Composes Hangul syllables by rule from the typed jamo (compatibility jamo, one a segment of
 * layer 1) into layer 2, one segment a syllable covering its jamo: an initial, a medial and a
 * final, compound vowels and finals, and a final that moves to the next syllable's initial when a
 * vowel follows. Any other character is a segment of its own.
 */
public class HangulFilter implements ComposingFilter {
    /** The initial consonants, in syllable order. */
    private static final String INITIALS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
    /** The medial vowels, in syllable order (U+314F to U+3163). */
    private static final String MEDIALS = "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅘㅙㅚㅛㅜㅝㅞㅟㅠㅡㅢㅣ";
    /** The finals, in syllable order after "no final". */
    private static final String FINALS = "ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";
    /** Compound jamo: each entry is two jamo and the one they make (vowels, then finals). */
    private static final String[] COMPOUNDS = {"ㅗㅏㅘ", "ㅗㅐㅙ", "ㅗㅣㅚ", "ㅜㅓㅝ", "ㅜㅔㅞ", "ㅜㅣㅟ", "ㅡㅣㅢ",
        "ㄱㅅㄳ", "ㄴㅈㄵ", "ㄴㅎㄶ", "ㄹㄱㄺ", "ㄹㅁㄻ", "ㄹㅂㄼ", "ㄹㅅㄽ", "ㄹㅌㄾ", "ㄹㅍㄿ", "ㄹㅎㅀ", "ㅂㅅㅄ"};

    /** Rebuilds layer 2 from layer 1, its cursor at the end. Always accepts. */
    @Override
    public boolean accept(ComposingText text) {
        int size = text.size(ComposingText.LAYER1);
        List<String> jamo = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Only the segment strings are kept; a segment of more than one character is not
            // treated as a jamo by compose.
            jamo.add(text.getStrSegment(ComposingText.LAYER1, i).string);
        }
        List<StrSegment> syllables = compose(jamo);
        // The cursor is at the end of layer 2 and the layer's size is passed as the count, so the
        // replacement covers the whole layer and each call rebuilds layer 2 from layer 1.
        text.setCursor(ComposingText.LAYER2, text.size(ComposingText.LAYER2));
        text.replaceStrSegment(ComposingText.LAYER2, syllables.toArray(new StrSegment[0]), text.size(ComposingText.LAYER2));
        // Leaves the layer 2 cursor after the last syllable.
        text.setCursor(ComposingText.LAYER2, syllables.size());
        return true;
    }

    /** The syllables of the jamo, each covering its jamo's indexes (from..to). */
    public static List<StrSegment> compose(List<String> jamo) {
        List<StrSegment> out = new ArrayList<>();
        // The pending syllable: start is its first jamo index, initial is 0 when it has none,
        // medial holds one or two vowels and last holds zero to two consonants, with compounds
        // kept as their typed pairs until syllable joins them.
        int start = 0;
        char initial = 0;
        String medial = "";
        String last = "";
        for (int i = 0; i < jamo.size(); i++) {
            String s = jamo.get(i);
            // A longer segment gets 0, which is in neither table, so it falls to the
            // other-character branch.
            char c = (s.length() == 1) ? s.charAt(0) : 0;
            boolean vowel = MEDIALS.indexOf(c) >= 0;
            boolean consonant = INITIALS.indexOf(c) >= 0;
            if (!vowel && !consonant) {
                // Closes the pending syllable (nothing when it is empty) and gives the character a
                // segment of its own, after which the pending state restarts past it.
                add(out, syllable(initial, medial, last), start, i - 1);
                out.add(new StrSegment(s, i, i));
                start = i + 1;
                initial = 0;
                medial = "";
                last = "";
            } else if (consonant) {
                String compound = join(last, c);
                // A new syllable starts when an initial has no vowel yet (ㄱ then ㄴ leaves ㄱ
                // alone), a vowel has no initial, the final is already compound or does not join
                // with c, or c can never be a final (ㄸ, ㅃ, ㅉ are not in FINALS).
                if (0 != initial && medial.isEmpty() || !medial.isEmpty() && 0 == initial
                    || !last.isEmpty() && (last.length() > 1 || null == compound)
                    || last.isEmpty() && !medial.isEmpty() && FINALS.indexOf(c) < 0) {
                    add(out, syllable(initial, medial, last), start, i - 1);
                    start = i;
                    initial = c;
                    medial = "";
                    last = "";
                } else if (medial.isEmpty()) {
                    // Reached only with neither an initial nor a vowel, so c becomes the initial.
                    initial = c;
                } else {
                    // Reached only with an initial and a vowel; a second consonant is appended
                    // only after join found their compound, so ㄹ then ㄱ is kept as the pair ㄹㄱ.
                    last = last.isEmpty() ? String.valueOf(c) : last + c;
                }
            } else if (!last.isEmpty()) {
                // A vowel after a final: the final's last consonant starts the next syllable.
                add(out, syllable(initial, medial, last.substring(0, last.length() - 1)), start, i - 2);
                // For ㄱ ㅏ ㄴ ㅏ, at i = 3 the pending 간 is closed as 가 over 0..1 and 나 starts at 2,
                // the index of the moved ㄴ; with ㄹㄱ pending only ㄱ moves and ㄹ stays as the final.
                start = i - 1;
                initial = last.charAt(last.length() - 1);
                medial = String.valueOf(c);
                last = "";
            } else if (medial.isEmpty() || null != join(medial, c) && medial.length() == 1) {
                medial += c;
            } else {
                add(out, syllable(initial, medial, last), start, i - 1);
                start = i;
                initial = 0;
                medial = String.valueOf(c);
            }
        }
        // Closes the last pending syllable; for an empty list nothing is pending and the result is
        // empty.
        add(out, syllable(initial, medial, last), start, jamo.size() - 1);
        return out;
    }

    /** Adds a syllable covering from..to, when it is not empty. */
    private static void add(List<StrSegment> out, String syllable, int from, int to) {
        // syllable gives an empty string only when nothing is pending, so no empty segment is ever
        // added.
        if (!syllable.isEmpty()) {
            out.add(new StrSegment(syllable, from, to));
        }
    }

    /** The jamo that two jamo (given as a string of one and a character) make, or null. */
    private static String join(String first, char second) {
        for (String compound : COMPOUNDS) {
            // Only a one-character first jamo can join, so a final that is already compound never
            // takes a third consonant.
            if (first.length() == 1 && compound.charAt(0) == first.charAt(0) && compound.charAt(1) == second) {
                return compound.substring(2);
            }
        }
        return null;
    }

    /**
     * The text of a syllable: a precomposed syllable for an initial and a medial (the jamo are
     * kept as typed, compounds as pairs, and joined here), else the lone jamo.
     */
    private static String syllable(char initial, String medial, String last) {
        // A two-character medial or final was stored only after join succeeded, so joining it
        // again here does not give null.
        String vowel = (medial.length() == 2) ? join(medial.substring(0, 1), medial.charAt(1)) : medial;
        String end = (last.length() == 2) ? join(last.substring(0, 1), last.charAt(1)) : last;
        if (0 == initial || vowel.isEmpty()) {
            // Without both an initial and a vowel, the result is the lone initial, or the vowel
            // (possibly empty) when there is no initial.
            return (0 == initial) ? vowel : String.valueOf(initial);
        }
        // Unicode Hangul index math uses 21 medials and 28 final slots, with slot 0 meaning no
        // final. For example ㅎ (18), ㅏ (0) and final ㄴ (3, so slot 4) give 0xAC00 + 378 * 28 + 4 =
        // 0xD55C, which is 한.
        int code = 0xAC00 + (INITIALS.indexOf(initial) * 21 + MEDIALS.indexOf(vowel.charAt(0))) * 28
            + (end.isEmpty() ? 0 : FINALS.indexOf(end.charAt(0)) + 1);
        return String.valueOf((char) code);
    }
}
