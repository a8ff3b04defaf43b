/*
 * Robolectric tests of Latin-script input through an ImeHost: English prediction and learning, the
 * keyboards of installed script packs, right-to-left cursor moves, mode and punctuation keys, and
 * long-press accents. switchTo applies a subtype and idles the main looper. labels joins the
 * visible key labels. longPressAndSlide drives touch events by hand. tearDown destroys the service
 * and clears the static current language, so each test starts fresh.
 */
package ime.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodSubtype;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import jp.co.cymera.wnnlab.DefaultSoftKeyboard;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.ImeHost;
import jp.co.cymera.wnnlab.Keyboard;
import jp.co.cymera.wnnlab.KeyboardView;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.jajp.IWnnImeJaJp;
import jp.co.cymera.wnnlab.latin.ex.DefaultSoftKeyboardLatinEx;
import jp.co.cymera.wnnlab.standardcommon.LanguageManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Latin input: English with prediction, the extra scripts, the mode and punctuation keys, accents. */
@RunWith(RobolectricTestRunner.class)
public class LatinInputTest {
    /** The keyboard of a test, or null. */
    private ImeHost host;

    /** The keyboard service ends and its language is forgotten, so that no later test starts in it. */
    @After
    public void tearDown() {
        if (host != null) {
            host.ime.onDestroy();
        }
        LanguageManager.currentLanguage = null;
    }

    /** The system switches the keyboard to the subtype of a language tag. */
    private DefaultSoftKeyboard switchTo(String tag) {
        IWnnIME.applySubtype(host.ime, new InputMethodSubtype.InputMethodSubtypeBuilder().setLanguageTag(tag).build());
        // The switch finishes on the main looper, so it is idled before the keyboard is read.
        ShadowLooper.idleMainLooper();
        return host.ime.getCurrentDefaultSoftKeyboard();
    }

    /** The labels of the keys shown. */
    private String labels() {
        StringBuilder out = new StringBuilder();
        for (Keyboard.Key key : host.ime.getCurrentDefaultSoftKeyboard().currentKeyboard.keys) {
            // Labels are joined by single spaces, so a check such as startsWith("q w e") matches
            // the first keys in order.
            out.append(key.label).append(' ');
        }
        return out.toString();
    }

    @Test
    public void englishTypesPredictsAndCommitsOnSpace() {
        host = new ImeHost("qwerty", "", "en-US", "");
        assertTrue(host.ime.getCurrentIWnnIme() instanceof LatinInputMethod);
        host.type("h e l");
        assertEquals("hel", host.composing());
        assertEquals(Arrays.asList("hello", "help"), host.candidates().subList(0, 2));
        host.type("<space> h e l <tap:1> w");
        // The first space commits hel as typed. tap:1 then commits help, and w starts a new word
        // with no space between them.
        assertEquals("hel helpw", host.editor.getText().toString());
        host.type("o <space>");
        // o joins w, and the space commits wo with a trailing space, leaving nothing composing.
        assertEquals(Arrays.asList("hel helpwo ", ""), Arrays.asList(host.editor.getText().toString(), host.composing()));
    }

    @Test
    public void aCapitalisedWordIsPredictedInTheCaseTypedAndLearned() {
        host = new ImeHost("qwerty", "", "en-US", "");
        host.type("<shift> t h");
        // With shift, the predictions come in the capitalised case that was typed.
        assertEquals(Arrays.asList("The", "That", "This"), host.candidates().subList(0, 3));
        host.type("<tap:2> <space> t h");
        // After This was chosen, a lowercase th predicts this first, so the choice was learned in
        // lowercase.
        assertEquals(Arrays.asList("This ", "this"), Arrays.asList(host.editor.getText().toString().substring(0, 5), host.candidates().get(0)));
    }

    @Test
    public void scriptKeyboardsHoldTheirWholeAlphabetWithinTheWidth() {
        String[] tags = {"ru", "bg", "el", "ar", "he", "th", "uk", "hi", "fa"};
        for (String tag : tags) {
            // The packs are installed before any host is built.
            ImeHost.installLanguagePack(tag);
        }
        host = new ImeHost("qwerty", "", "en-US", "");
        String[] letters = {"абвгдеёжзийклмнопрстуфхцчшщъыьэюя", "абвгдежзийклмнопрстуфхцчшщъьюя", "αβγδεζηθικλμνξοπρσςτυφχψω",
            "ابتثجحخدذرزسشصضطظعغفقكلمنهويةىءئؤ", "אבגדהוזחטיכךלמםנןסעפףצץקרשת", "กขฃคฅฆงจฉชซฌญฎฏฐฑฒณดตถทธนบปผฝพฟภมยรลวศษสหฬอฮ",
            "абвгґдеєжзиіїйклмнопрстуфхцчшщьюя", "अआइईउऊऋएऐओऔकखगघङचछजझञटठडढणतथदधनपफबभमयरलवशषसह", "ابپتثجچحخدذرزژسشصضطظعغفقکگلمنوهی"};
        for (int i = 0; i < tags.length; i++) {
            switchTo(tags[i]);
            String keys = labels();
            host.type("<shift>");
            // Labels are gathered unshifted and shifted, so letters shown only with shift count
            // too.
            keys += labels();
            host.type("<shift> <shift>");
            for (char c : letters[i].toCharArray()) {
                // The message names the script and the letter, so a failure shows which one is
                // missing.
                assertTrue(tags[i] + " " + c, keys.indexOf(c) >= 0);
            }
            Keyboard keyboard = host.ime.getCurrentDefaultSoftKeyboard().currentKeyboard;
            for (Keyboard.Key key : keyboard.keys) {
                // key.x + key.width is the key's right edge, and an edge equal to the width is
                // allowed.
                assertTrue(tags[i] + " " + key.label, key.x + key.width <= keyboard.width);
            }
        }
        switchTo("ru");
        // The keyboard ends on Russian, where Cyrillic letters compose like Latin ones.
        host.type("п р и в е т");
        assertEquals("привет", host.composing());
    }

    @Test
    public void theLetterModeOfAScriptPredictsEnglish() {
        ImeHost.installLanguagePack("ru");
        host = new ImeHost("qwerty", "", "ru", "");
        host.type("<mode> w a");
        // The letter mode of Russian predicts English words such as was.
        assertTrue(host.candidates().contains("was"));
        host.type("<mode> <mode> п р");
        // Two more mode presses bring Cyrillic back. wa was committed as typed, пр is its own only
        // candidate, and the engine's language field matches the IME's languageType.
        assertEquals(Arrays.asList("wa", Arrays.asList("пр"), host.ime.getCurrentIWnnIme().languageType), Arrays.asList(host.editor.getText().toString().substring(0, 2),
            host.candidates(), org.robolectric.util.ReflectionHelpers.getField(jp.co.cymera.wnnlab.iwnn.iWnnEngine.instance, "language")));
    }

    @Test
    public void rightToLeftCursorMovesInTheComposingText() {
        host = new ImeHost("qwerty", "", "en-US", "");
        switchTo("he");
        LatinInputMethod hebrew = (LatinInputMethod) host.ime.getCurrentIWnnIme();
        host.type("ש ד ג <hw:21> <hw:21>");
        // After three letters the cursor is at 3, and two <hw:21> events move it to 1.
        assertEquals(Arrays.asList(true, "שדג", 1), Arrays.asList(hebrew.rtlLayout, host.composing(), hebrew.composingText.getCursor(1)));
        host.type("<hw:22>");
        assertEquals(2, hebrew.composingText.getCursor(1));
        host.type("<space>");
        // Space commits the whole reading, wherever the cursor is.
        assertEquals("שדג ", host.editor.getText().toString());
    }

    @Test
    public void extraScriptsHaveTheirKeyboardIconAndModeId() {
        host = new ImeHost("qwerty", "", "en-US", "");
        String[] tags = {"ru", "bg", "el", "ar", "he", "th", "uk", "hi", "fa"};
        // tags, ids and icons are parallel arrays: index i gives one script's mode id and icon.
        int[] ids = {11, 13, 14, 15, 16, 17, 20, 21, 22};
        int[] icons = {R.drawable.immodeic_original_russian, R.drawable.immodeic_original_bulgarian,
            R.drawable.immodeic_original_greek, R.drawable.immodeic_original_arabic, R.drawable.immodeic_original_hebrew,
            R.drawable.immodeic_original_thai, R.drawable.immodeic_original_ukrainian,
            R.drawable.immodeic_original_hindi, R.drawable.immodeic_original_farsi};
        for (int i = 0; i < tags.length; i++) {
            DefaultSoftKeyboardLatinEx keyboard = (DefaultSoftKeyboardLatinEx) switchTo(tags[i]);
            // Each script keyboard opens in key mode 3 with its own mode id and icon.
            assertEquals(tags[i], Arrays.asList(3, ids[i], icons[i]),
                Arrays.asList(keyboard.keyMode, keyboard.getModeId(), keyboard.getModeIconResId()));
            // The first row is neither the Latin qwerty row nor a row led by the shift key.
            assertTrue(tags[i], !labels().startsWith("q ") && !labels().startsWith("⇧"));
        }
        // The Latin letters of mode 0 take no mode id.
        host.type("<mode>");
        assertEquals(Arrays.asList(0, 0), Arrays.asList(host.ime.getCurrentDefaultSoftKeyboard().keyMode,
            host.ime.getCurrentDefaultSoftKeyboard().getModeId()));
        assertTrue(labels().startsWith("q w e"));
    }

    @Test
    public void modeKeysSwitchKeyboardsAndPunctuationKeysSendTheirText() {
        // ja is in the list, so that key mode 8 has a Japanese IME to move to.
        host = new ImeHost("qwerty", "", "en-US,ja", "");
        DefaultSoftKeyboard keyboard = switchTo("en-US");
        host.type("h i ,. ,. <mode>");
        // After the mode key the keyboard is in key mode 1, with number keys first.
        assertEquals(Arrays.asList("hi,", 1), Arrays.asList(host.editor.getText().toString(), keyboard.keyMode));
        assertTrue(labels().startsWith("1 2 3"));
        host.type("() () += <mode>");
        // Two presses of () leave ), one press of += gives +, and the next mode key returns to
        // mode 0.
        assertEquals(Arrays.asList("hi,)+", 0), Arrays.asList(host.editor.getText().toString(), keyboard.keyMode));
        keyboard.changeKeyMode(2);
        assertTrue(labels().startsWith("1 2 3 -"));
        // Key mode 8 moves the service to the Japanese IME once the main looper runs.
        keyboard.changeKeyMode(8);
        ShadowLooper.idleMainLooper();
        assertTrue(host.ime.getCurrentIWnnIme() instanceof IWnnImeJaJp);
    }

    /** Holds key index on the keyboard, slides to cell of its mini keyboard and lets go; returns the cells. */
    private String[] longPressAndSlide(int index, int cell) {
        DefaultSoftKeyboard keyboard = host.ime.getCurrentDefaultSoftKeyboard();
        KeyboardView view = keyboard.getKeyboardView();
        Keyboard.Key key = keyboard.currentKeyboard.keys.get(index);
        // The touch point is the key's centre in view coordinates: the view's padding plus the
        // key's position and half its size.
        float x = view.getPaddingLeft() + key.x + key.width / 2f;
        float y = view.getPaddingTop() + key.y + key.height / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Time advances 600 ms with no movement, so the long press opens the mini keyboard.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        String[] cells = view.miniKeys;
        // The view manager places the mini keyboard inside the input window.
        assertEquals(true, host.ime.getCurrentImeViewManager().isMiniKeyboardShown());
        assertEquals(host.ime.inputViewLayout, view.miniKeyboardView.getParent());
        // width() and cells.length are ints, so the cell width is an integer division. With a
        // 300-wide area at 0 and three cells, cell 1's centre is at 100 × 1.5 = 150.
        float slide = view.miniKeyboardArea.left + view.miniKeyboardArea.width() / cells.length * (cell + 0.5f);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_MOVE, slide, y, 0));
        // The release on the slid-to position types the cell under the finger.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 750, MotionEvent.ACTION_UP, slide, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(false, view.isMiniKeyboardOnScreen());
        assertEquals(false, host.ime.getCurrentImeViewManager().isMiniKeyboardShown());
        return cells;
    }

    @Test
    public void longPressOpensTheAccentsAndSlideReleaseTypesOne() {
        host = new ImeHost("qwerty", "", "en-US", "");
        // Key index 2 is e, whose cells begin è, é, ê, and cell 1 types é.
        assertEquals(Arrays.asList("è", "é", "ê"), Arrays.asList(longPressAndSlide(2, 1)).subList(0, 3));
        assertEquals("é", host.editor.getText().toString());
        // With shift the accents are capitals.
        host.type("<shift>");
        // With shift the cells are capitals, and cell 0 adds È after the earlier é.
        assertEquals("È", longPressAndSlide(2, 0)[0]);
        assertEquals("éÈ", host.editor.getText().toString());
    }
}
