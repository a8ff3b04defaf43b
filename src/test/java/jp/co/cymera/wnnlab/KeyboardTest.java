/*
 * Loads the 12-key Japanese layout through WnnKeyboardFactory with the fixed option word and finds
 * keys by their codes. It checks their labels, flick and toggle characters, the repeatable delete
 * key, and which of two space keys is present. The first argument of createKeyboard picks the
 * kana: 3 gives hiragana labels and 4 gives katakana, as the assertions show.
 */
package jp.co.cymera.wnnlab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 12-key layout as the Japanese keyboard loads it through its factory. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    /** Options as the theme preview passes them: all optional keys off, no input. */
    private static final int CONDITION = 0x55511601;

    @Test
    public void twelveKeyHiraganaHasKanaAndFunctionKeys() {
        Context context = RuntimeEnvironment.getApplication();
        WnnKeyboardFactory factory = new WnnKeyboardFactory(context, R.xml.keyboard_12key_jp_layout);
        Keyboard keyboard = factory.createKeyboard(3, 1, CONDITION);

        assertEquals(4, keyboard.rows.size());
        // getKeyIndex gives -1 for a code the keyboard lacks, so looking up a key by code both
        // finds it and proves it is there.
        Keyboard.Key na = keyboard.getKey(keyboard.getKeyIndex(-205));
        assertEquals("な", na.label);
        // The flick characters of a kana key run through its column, from な to の.
        assertArrayEquals(new String[] {"な", "に", "ぬ", "ね", "の"}, na.flickChars);
        Keyboard.Row middle = keyboard.rows.get(2);
        // Row 2 has や at its middle index, keys.size() / 2.
        assertEquals("や", ((Keyboard.Key) middle.keys.get(middle.keys.size() / 2)).label);

        Keyboard.Key delete = keyboard.getKey(keyboard.getKeyIndex(-100));
        assertTrue(delete.repeatable);
        // The delete key's right edge equals the keyboard width, so it ends its row.
        assertEquals(keyboard.width, delete.x + delete.width);
        assertEquals("空白", keyboard.getKey(keyboard.getKeyIndex(32)).label);
        // Without composed text the plain space key (code 32) is present and code -121 is absent;
        // the composing keyboard below swaps the two.
        assertEquals(-1, keyboard.getKeyIndex(-121));

        // With text composed (bit 0x800) the factory gives the keyboard whose space key converts.
        Keyboard composing = factory.createKeyboard(3, 1, CONDITION | 0x800);
        // The changed option word yields a separate keyboard object, not the same one relabelled.
        assertNotSame(keyboard, composing);
        assertEquals("変換", composing.getKey(composing.getKeyIndex(-121)).label);
        assertEquals(-1, composing.getKeyIndex(32));
    }

    @Test
    public void katakanaModeWritesKanaKeysInKatakana() {
        Context context = RuntimeEnvironment.getApplication();
        Keyboard keyboard = new WnnKeyboardFactory(context, R.xml.keyboard_12key_jp_layout)
            .createKeyboard(4, 1, CONDITION);
        Keyboard.Key a = keyboard.getKey(keyboard.getKeyIndex(-201));
        assertEquals("ア", a.label);
        // Index 5 of the toggle characters of ア is the small ァ.
        assertEquals("ァ", a.toggleChars[5]);
    }
}
