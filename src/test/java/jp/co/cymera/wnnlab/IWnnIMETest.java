/*
 * Runs the Japanese keyboard through ImeHost as the system and a user would. Each test builds a
 * fresh host with a keyboard type, editor options, languages and hardware keyboard. It then
 * presses soft keys, hardware keys, candidates and dialog buttons, and checks the composing text,
 * the committed text, the candidates, the key mode and the stored preferences. Tests that need a
 * different start build a second host rather than reuse the first.
 */
package jp.co.cymera.wnnlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;
import java.util.Arrays;
import java.util.List;
import jp.co.cymera.wnnlab.jajp.IWnnImeJaJp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import preference.PreferenceHelper;

/** The Japanese keyboard as the host drives it: start, typing, candidates, conversion, modes, hardware keys, languages. */
@RunWith(RobolectricTestRunner.class)
public class IWnnIMETest {
    @Test
    public void startsWithTheKeyboardTypeOfThePreferenceAndTheCandidateArea() {
        ImeHost host = new ImeHost("12key", "", "", "");
        DefaultSoftKeyboard keyboard = host.ime.getCurrentDefaultSoftKeyboard();
        assertTrue(host.ime.getCurrentIWnnIme() instanceof IWnnImeJaJp);
        // ImeHost stores "1" for 12key, "0" for qwerty and "3" for 50key in the preference, and
        // getKeyboardType returns that same number here and below.
        assertEquals(1, keyboard.getKeyboardType());
        assertEquals(3, keyboard.getKeyMode());
        View candidates = host.ime.getCurrentCandidatesManager().rootView;
        // The candidate view must be attached and the input frame laid out to a nonzero height,
        // which ImeHost's layout call provides.
        assertTrue(candidates.getParent() != null && host.ime.inputViewFrame.getHeight() > 0);

        assertEquals(0, new ImeHost("qwerty", "", "", "").ime.getCurrentDefaultSoftKeyboard().getKeyboardType());
        assertEquals(3, new ImeHost("50key", "", "", "").ime.getCurrentDefaultSoftKeyboard().getKeyboardType());
    }

    @Test
    public void kanaKeysToggleFlickAndRomajiComposeAndDeleteRemoves() {
        ImeHost twelve = new ImeHost("12key", "", "", "");
        // Two taps on あ toggle to い, a left flick on な gives に, and か is added, so "いにか" is
        // composing. The composing text carries character styles as well.
        twelve.type("あ あ な← か");
        assertEquals("いにか", twelve.composing());
        assertTrue(twelve.editor.getText().getSpans(0, 3, android.text.style.CharacterStyle.class).length > 0);
        twelve.type("<del>");
        assertEquals("いに", twelve.composing());

        ImeHost qwerty = new ImeHost("qwerty", "", "", "");
        // The doubled t becomes a small っ before た.
        qwerty.type("k a t t a");
        assertEquals("かった", qwerty.composing());
    }

    @Test
    public void theSoundMarkKeyWorksOnTheCharacterShown() {
        ImeHost host = new ImeHost("12key", "", "", "");
        // Five taps on た end on と, and the sound mark key turns the shown と into ど. A down flick
        // on た reaches the same と, and two presses of the mark key take は through ば to ぱ.
        host.type("た た た た た ゛゜小");
        assertEquals("ど", host.composing());
        host.type("<enter> た↓ ゛゜小");
        assertEquals("ど", host.composing());
        host.type("<enter> は ゛゜小 ゛゜小");
        assertEquals("ぱ", host.composing());
    }

    @Test
    public void aSoftKeyVibratesForTheStoredKeyVibrationTime() {
        ImeHost host = new ImeHost("12key", "", "", "");
        host.type("あ");
        assertEquals(30, Shadows.shadowOf((android.os.Vibrator) host.ime.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Vibration time is read when a keyboard starts, so the new value of 70 is checked on a
        // new host. The first host's default is 30 ms.
        PreferenceHelper.getSharedPreferences(host.ime).edit().putInt("key_vibrate_time", 70).commit();
        ImeHost changed = new ImeHost("12key", "", "", "");
        changed.type("か");
        assertEquals(70, Shadows.shadowOf((android.os.Vibrator) changed.ime.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void predictionsShowAndATapCommitsOne() {
        ImeHost host = new ImeHost("12key", "", "", "");
        host.type("な");
        List<String> candidates = host.candidates();
        assertTrue(candidates.contains("名前"));
        // Tapping the candidate's index commits it as the whole editor text and leaves nothing
        // composing.
        host.type("<tap:" + candidates.indexOf("名前") + ">");
        assertEquals("名前", host.editor.getText().toString());
        assertEquals("", host.composing());

        // With the cursor moved back, a prediction whose reading goes on past it takes what matches.
        host = new ImeHost("qwerty", "", "", "");
        host.type("k a n j i t e <hw:21> <hw:21>");
        host.type("<tap:" + host.candidates().indexOf("漢字") + ">");
        // Only the matching reading かんじ is replaced by 漢字, and the rest of the reading, て, stays
        // composing.
        assertEquals("漢字て", host.editor.getText().toString());
        assertEquals("て", host.composing());
    }

    @Test
    public void convertConvertsEnterCommitsAndEnterAloneSendsTheAction() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        host.type("n i h o n <convert>");
        assertEquals("日本", host.composing());
        // After conversion the candidate list starts with the converted form, then the hiragana
        // reading, then katakana.
        assertEquals(Arrays.asList("日本", "にほん", "ニホン"), host.candidates().subList(0, 3));
        host.type("<enter>");
        assertEquals("日本", host.editor.getText().toString());
        assertTrue(host.actions.isEmpty());
        // The first Enter commits the conversion and performs no editor action. The second Enter
        // has nothing to commit, so the editor's Go action fires and the listener records it.
        host.type("<enter>");
        assertEquals(Arrays.asList(EditorInfo.IME_ACTION_GO), host.actions);
    }

    @Test
    public void committingAClauseConvertsTheRestAgain() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        // Tapping candidate 0 of the first clause commits 私. The remaining reading is converted
        // again, so "は学校に行く" stays composing with は as the first candidate.
        host.type("w a t a s h i h a g a k k o u n i i k u <convert> <tap:0>");
        assertEquals("は学校に行く", host.composing());
        assertEquals("は", host.candidates().get(0));
        // Four more first-candidate taps commit は, 学校, に and 行く in turn.
        host.type("<tap:0> <tap:0> <tap:0> <tap:0>");
        assertEquals("私は学校に行く", host.editor.getText().toString());
    }

    @Test
    public void modeKeyCyclesModesAndTheEditorOptionPicksTheStartMode() {
        ImeHost host = new ImeHost("12key", "", "", "");
        DefaultSoftKeyboard keyboard = host.ime.getCurrentDefaultSoftKeyboard();
        host.type("<mode>");
        // From the start key mode 3, the mode key cycles through 0 and 1 and then back to 3.
        assertEquals(0, keyboard.getKeyMode());
        host.type("<mode>");
        assertEquals(1, keyboard.getKeyMode());
        host.type("<mode>");
        assertEquals(3, keyboard.getKeyMode());

        // The editor's private option sets the starting key mode. Here mode=5 starts the keyboard
        // in key mode 0.
        ImeHost alphabet = new ImeHost("12key", "jp.co.cymera.wnnlab.mode=5", "", "");
        assertEquals(0, alphabet.ime.getCurrentDefaultSoftKeyboard().getKeyMode());
        // Two presses of the abc key toggle from a to b.
        alphabet.type("abc abc");
        assertEquals("b", alphabet.composing());
    }

    @Test
    public void functionKeysCycleTheFormAndAltSwitchesKanaInput() {
        ImeHost host = new ImeHost("qwerty", "", "", "qwerty");
        // With a hardware qwerty keyboard, n and i compose に. F7 shows it as katakana, F10 as
        // romaji letters, and F6 returns it to hiragana.
        host.type("<hw:" + KeyEvent.KEYCODE_N + "> <hw:" + KeyEvent.KEYCODE_I + "> <hw:" + KeyEvent.KEYCODE_F7 + ">");
        assertEquals("ニ", host.composing());
        host.type("<hw:" + KeyEvent.KEYCODE_F10 + ">");
        assertEquals("ni", host.composing());
        host.type("<hw:" + KeyEvent.KEYCODE_F6 + ">");
        assertEquals("に", host.composing());

        // Enter commits, and then Alt pressed with the Alt meta state opens a dialog. Choosing OK
        // stores the kana item's label under kana_roman_input.
        host.type("<hw:" + KeyEvent.KEYCODE_ENTER + "> <hw-alt:" + KeyEvent.KEYCODE_ALT_LEFT + ">");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.type("<ok>");
        assertEquals(host.ime.getString(R.string.kana_roman_input_mode_list_item_kana),
            PreferenceHelper.getSharedPreferences(host.ime).getString("kana_roman_input", null));

        ImeHost keypad = new ImeHost("12key", "", "", "12key");
        // On a hardware keypad, two presses of 2 plus the star key give ぎ, and 6 plus the star key
        // gives ば.
        keypad.type("<hw:" + KeyEvent.KEYCODE_2 + "> <hw:" + KeyEvent.KEYCODE_2 + "> <hw:" + KeyEvent.KEYCODE_STAR
            + "> <hw:" + KeyEvent.KEYCODE_6 + "> <hw:" + KeyEvent.KEYCODE_STAR + ">");
        assertEquals("ぎば", keypad.composing());
    }

    @Test
    public void shiftSpaceAndASubtypeChangeSwitchTheLanguage() {
        // Two languages are enabled, so Shift+Space moves from Japanese to the next one, handled
        // by LatinInputMethod. A Japanese subtype change brings back the Japanese keyboard along
        // with a soft keyboard.
        ImeHost host = new ImeHost("qwerty", "", "ja,en-US", "qwerty");
        host.type("<hw-shift:" + KeyEvent.KEYCODE_SPACE + ">");
        assertEquals("LatinInputMethod", host.ime.getCurrentIWnnIme().getClass().getSimpleName());

        host.ime.onCurrentInputMethodSubtypeChanged(new InputMethodSubtype.InputMethodSubtypeBuilder()
            .setSubtypeLocale("ja").setLanguageTag("ja").setSubtypeMode("keyboard").build());
        assertTrue(host.ime.getCurrentIWnnIme() instanceof IWnnImeJaJp);
        assertNotNull(host.ime.getCurrentDefaultSoftKeyboard());
    }
}
