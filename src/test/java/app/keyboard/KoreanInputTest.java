/*
 * Robolectric tests of Korean input. Two tests drive an ImeHost for ko with typed tokens.
 * compositionRules calls HangulFilter.compose directly through the compose helper, which flattens
 * each returned segment into its text, from and to. tearDown destroys the service of any host that
 * a test built.
 */
package app.keyboard;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import jp.co.cymera.wnnlab.ImeHost;
import jp.co.cymera.wnnlab.StrSegment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Korean input: Hangul composed from jamo, the mode keys and the punctuation keys. */
@RunWith(RobolectricTestRunner.class)
public class KoreanInputTest {
    /** The keyboard of a test, or null. */
    private ImeHost host;

    /** The keyboard service ends, so that no later test sees it as the running one. */
    @After
    public void tearDown() {
        if (host != null) {
            host.ime.onDestroy();
        }
    }

    /** The syllables HangulFilter composes from the jamo of a string, with their jamo ranges. */
    private static String compose(String jamo) {
        // Each char becomes one list entry, so from and to count jamo positions.
        List<String> chars = new ArrayList<>();
        for (char c : jamo.toCharArray()) {
            chars.add(String.valueOf(c));
        }
        StringBuilder out = new StringBuilder();
        for (StrSegment s : HangulFilter.compose(chars)) {
            // Text, from and to are appended with no separator, so 닭03 means that 닭 covers jamo 0
            // to 3, both ends inclusive.
            out.append(s.string).append(s.from).append(s.to);
        }
        return out.toString();
    }

    @Test
    public void jamoComposeSyllablesThatTheNextSyllableOrSpaceCommits() {
        host = new ImeHost("qwerty", "", "ko", "");
        host.type("ㅎ ㅏ ㄴ");
        // The syllable keeps composing until something follows it.
        assertEquals("한", host.composing());
        host.type("ㄱ ㅡ ㄹ");
        // 한 is committed once ㄱ starts a new syllable, and the editor text also shows the 글 that
        // is still composing.
        assertEquals("한글", host.editor.getText().toString());
        assertEquals("글", host.composing());
        host.type("<del> <del>");
        // Each delete removes one jamo: 글 becomes 그, then ㄱ.
        assertEquals("ㄱ", host.composing());
        host.type("ㅗ ㅏ <space>");
        // ㄱ, ㅗ and ㅏ combine into 과, and the space commits it and is typed itself.
        assertEquals("한과 ", host.editor.getText().toString());
        assertEquals("", host.composing());
    }

    @Test
    public void modeKeysSwitchHangulLettersAndNumbersAndPunctuationKeysToggle() {
        host = new ImeHost("qwerty", "", "ko", "");
        HangulKeyboard keyboard = (HangulKeyboard) host.ime.getCurrentDefaultSoftKeyboard();
        host.type("ㅎ ㅏ <mode>");
        // The mode-changed event reaches the delegate: the syllable is committed.
        assertEquals(Arrays.asList(0, ""), Arrays.asList(keyboard.keyMode, host.composing()));
        host.type("a <mode> 1 <mode>");
        assertEquals(3, keyboard.keyMode);
        host.type(",. ,. ,.");
        // Repeated presses of the ,. key toggle the mark, so three presses end on a comma.
        assertEquals("하a1,", host.editor.getText().toString());
        host.type(",. ㅇ");
        // One more press toggles it to a full stop. ㅇ is typed as a jamo, so the last mode key
        // returned to Hangul.
        assertEquals("하a1.ㅇ", host.editor.getText().toString());
    }

    @Test
    public void compositionRules() {
        // Compound finals, a final moving to the next initial, compound vowels, a lone vowel.
        assertEquals("닭03", compose("ㄷㅏㄹㄱ"));
        // Before a vowel, ㄱ moves on to start 기, so 달 covers 0–2 and 기 covers 3–4.
        assertEquals("달02기34", compose("ㄷㅏㄹㄱㅣ"));
        // ㅇ can start the next syllable itself, so ㄹㄱ stays a compound final.
        assertEquals("닭03이45", compose("ㄷㅏㄹㄱㅇㅣ"));
        // ㅡ and ㅣ form the compound vowel of 의.
        assertEquals("의02", compose("ㅇㅡㅣ"));
        // Two initials in a row stay lone jamo, each in its own segment.
        assertEquals("ㄱ00ㄱ11아23", compose("ㄱㄱㅇㅏ"));
        // A leading vowel stands alone, and ㄸ is not a final, so it also stays alone.
        assertEquals("ㅏ00ㄸ11", compose("ㅏㄸ"));
        assertEquals("따01ㄸ22", compose("ㄸㅏㄸ"));
        // A character that is not a jamo ends the syllable and passes through as its own segment.
        assertEquals("가01,22", compose("ㄱㅏ,"));
    }
}
