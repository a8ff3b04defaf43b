/*
 * Robolectric tests that drive an ImeHost with typed token strings and check the editor text, the
 * composing text, the candidates and the status icon for Chinese input. Each test builds a host
 * for zh-CN, zh-TW, zh-HK or ko,ja. Tests that need a second host call tearDown themselves first,
 * because the current language and IME are static. Preference changes are written with commit
 * before a new host starts input.
 */
package app.ime.zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import jp.co.cymera.wnnlab.ImeHost;
import jp.co.cymera.wnnlab.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Chinese input through the keyboard of a Chinese language, as a user types it. */
@RunWith(RobolectricTestRunner.class)
public class ChineseInputTest {
    /** The next keyboard starts anew: no language and no keyboard left from this one. */
    @org.junit.After
    public void tearDown() {
        // Both fields are static, so without this reset a later test would start in this test's
        // language and IME.
        jp.co.cymera.wnnlab.standardcommon.LanguageManager.currentLanguage = null;
        jp.co.cymera.wnnlab.IWnnIME.instance = null;
    }

    @Test
    public void pinyinComposesCapitalisedSyllablesAndCommitsHanzi() {
        // In pinyin on zh-CN, the composition shows the syllables capitalised while the candidates
        // are hanzi.
        ImeHost host = new ImeHost("qwerty", "", "zh-CN", "");
        assertTrue(host.ime.getCurrentIWnnIme() instanceof ChineseImeService);
        host.type("n i h a o");
        assertEquals("NiHao", host.composing());
        assertEquals("你好", host.candidates().get(0));
        assertTrue(host.candidates().contains("你"));
        // A tap on a one-syllable word commits it; the rest of the reading stays.
        host.type("<tap:" + host.candidates().indexOf("你") + ">");
        // The editor text includes the still-composing rest, so the committed 你 is followed by the
        // raw reading hao.
        assertEquals("你hao", host.editor.getText().toString());
        // tap:0 commits 好 for hao. Then, for xiexie, the first space converts it to the top
        // candidate and the second commits that.
        host.type("<tap:0> x i e x i e <space> <space>");
        assertEquals("你好谢谢", host.editor.getText().toString());
        // The punctuation key: "，", pressed again at once "。".
        host.type("，。");
        // A single press of the punctuation key types its first mark, ，.
        assertEquals("你好谢谢，", host.editor.getText().toString());
        host.type("，。 n i");
        // The second press replaces ， with 。 instead of adding a mark, and ni then starts a new
        // reading.
        assertEquals("你好谢谢。ni", host.editor.getText().toString());
        assertTrue(host.candidates().contains("你"));
    }

    @Test
    public void theLetterAndNumberModesTypeDirectlyAndAModeChangeCommits() {
        ImeHost host = new ImeHost("qwerty", "", "zh-CN", "");
        // The mode key commits the pending ni as typed and moves to letters, where hello and the
        // space go straight to the editor with nothing composing.
        host.type("n i <mode> h e l l o <space>");
        assertEquals(Arrays.asList("nihello ", ""), Arrays.asList(host.editor.getText().toString(), host.composing()));
        assertTrue(host.candidates().isEmpty());
        // The mode key goes on cycling: numbers, where 1 and 2 type directly, then pinyin again,
        // where ni composes.
        host.type("<mode> 1 2 <mode> n i");
        assertEquals("nihello 12ni", host.editor.getText().toString());
        assertTrue(host.candidates().contains("你"));
    }

    @Test
    public void theSyllableSeparatorKeepsTheSyllablesOfOneWord() {
        ImeHost host = new ImeHost("qwerty", "", "zh-CN", "");
        host.type("n i ' h a o");
        // The apostrophe shows in the composition between the capitalised syllables and leaves 你好
        // as the top candidate.
        assertEquals(Arrays.asList("Ni'Hao", "你好"), Arrays.asList(host.composing(), host.candidates().get(0)));
        host.type("<space>");
        // One space converts to the top candidate but keeps it composing.
        assertEquals("你好", host.composing());
        // The second space commits 你好. xian then converts and commits to 先, and xi'an with the
        // separator gives 西安 first.
        host.type("<space> x i a n <space> <space> x i ' a n");
        assertEquals("西安", host.candidates().get(0));
        host.type("<space>");
        assertEquals("西安", host.composing());
        // The first clause's second word, learned under its syllable without the separator.
        host.type("<tap:1> <tap:0> x i");
        // Choosing 洗 and then 安 clause by clause commits 洗安 after 先, and xi is left composing.
        assertEquals("你好先洗安xi", host.editor.getText().toString());
        // Once chosen, 洗 ranks above 西 for the same reading.
        assertTrue(host.candidates().indexOf("洗") < host.candidates().indexOf("西"));
    }

    @Test
    public void aSyllableBeginningWithAVowelFollowsOnlyAKnownSyllableOrTheSeparator() {
        ImeHost host = new ImeHost("qwerty", "", "zh-CN", "");
        host.type("h a n");
        // han stays one lowercase reading with exactly two candidates, and no syllable beginning
        // with a vowel is split off.
        assertEquals(Arrays.asList("han", "[汉字, 汉语]"), Arrays.asList(host.composing(), host.candidates().toString()));
        host.type("<space> <space>");
        // Two spaces leave the raw reading han in the editor instead of a candidate.
        assertEquals("han", host.editor.getText().toString());
    }

    @Test
    public void theStatusIconShowsTheInputMethodOfTheKeyboard() {
        ImeHost host = new ImeHost("qwerty", "", "zh-CN", "");
        // mStatusIcon is private, so it is read by reflection; zh-CN starts in pinyin.
        assertEquals(R.drawable.immodeic_original_pinyin, (int) ReflectionHelpers.getField(host.ime, "mStatusIcon"));
        host.ime.getCurrentIWnnIme().switchToNextInputMethod();
        // One switch moves zh-CN from pinyin to stroke, and the icon follows.
        assertEquals(R.drawable.immodeic_original_stroke, (int) ReflectionHelpers.getField(host.ime, "mStatusIcon"));
        tearDown();
        host = new ImeHost("qwerty", "", "ko,ja", "");
        // For ko,ja the field is 0 at the start and is set to the Hangul icon only after the
        // switch-ime token.
        assertEquals(0, (int) ReflectionHelpers.getField(host.ime, "mStatusIcon"));
        host.type("<switch-ime>");
        assertEquals(R.drawable.immodeic_original_hangul, (int) ReflectionHelpers.getField(host.ime, "mStatusIcon"));
    }

    @Test
    public void eachMethodComposesWithItsKeysAndTheSettingSwitchesTheRunningKeyboard() {
        ImeHost host = new ImeHost("qwerty", "", "zh-TW", "");
        host.type("ㄋ ㄧ ㄏ ㄠ");
        assertEquals("你好", host.candidates().get(0));
        // Committing 你好 leaves an empty composition before the method changes.
        host.type("<tap:0>");
        // The settings' list of the Taiwan methods: the stroke row and OK.
        jp.co.cymera.wnnlab.ScreenHost.settings("<pref:input_option> <pref:input_method_for_zhtw> <row:4> <ok>");
        // Three strokes now give 你 first, so the setting reached the running keyboard without a
        // new host.
        host.type("丿 丨 丿");
        assertEquals("你", host.candidates().get(0));
        // The method key's cycle: stroke, then bopomofo (the Taiwan keyboards only).
        host.ime.getCurrentIWnnIme().switchToNextInputMethod();
        assertEquals(0, host.ime.getCurrentDefaultSoftKeyboard().getCurrentInputMethod());
        // Hong Kong: cangjie full, quick and jyutping.
        tearDown();
        host = new ImeHost("qwerty", "", "zh-HK", "");
        // Cangjie radicals, each group committed with tap:0, type 我 and then 你.
        host.type("竹 手 戈 <tap:0> 人 火 <tap:0>");
        assertEquals("我你", host.editor.getText().toString());
        // From the starting method, three presses of the method key are needed to reach jyutping.
        host.ime.getCurrentIWnnIme().switchToNextInputMethod();
        host.ime.getCurrentIWnnIme().switchToNextInputMethod();
        host.ime.getCurrentIWnnIme().switchToNextInputMethod();
        host.type("n e i h o u");
        assertEquals("你好", host.candidates().get(0));
    }

    @Test
    public void fuzzyPinyinFindsTheWordsOfTheOtherSound() {
        ImeHost host = new ImeHost("qwerty", "", "zh-CN", "");
        // With fuzzy pinyin off, zong has no candidates.
        host.type("z o n g");
        assertTrue(host.candidates().isEmpty());
        // The settings' fuzzy pinyin on (z/zh on by default, l/n turned on), read at the next input start.
        preference.PreferenceHelper.getSharedPreferences(host.ime).edit().putBoolean("opt_fuzzy_pinyin", true)
            .putBoolean("opt_fuzzy_pinyin_l_n", true).commit();
        tearDown();
        // A fresh host starts input again, so it reads the saved options.
        host = new ImeHost("qwerty", "", "zh-CN", "");
        host.type("z o n g");
        // The z/zh fuzziness lets zong find 中.
        assertTrue(host.candidates().contains("中"));
        host.type("<enter> l i h a o");
        // <enter> ended the zong composition, and the l/n fuzziness lets lihao find 你好.
        assertEquals("你好", host.candidates().get(0));
    }

    @Test
    public void hardwareKeysTypeBopomofoAndCangjieRadicals() {
        ImeHost host = new ImeHost("qwerty", "", "zh-TW", "qwerty");
        // On the zh-TW host, these hardware key events compose bopomofo, not Latin letters.
        host.type("<hw:47> <hw:49> <hw:31> <hw:40>");
        assertEquals("ㄋㄧㄏㄠ", host.composing());
        assertEquals("你好", host.candidates().get(0));
        host.type("<enter>");
        // Method 2 for LOCALE_ZH_TW takes cangjie radicals, as the next composition shows.
        host.ime.getCurrentDefaultSoftKeyboard().changeInputMethod(2, jp.co.cymera.wnnlab.standardcommon.LanguageManager.LOCALE_ZH_TW);
        host.type("<hw:36> <hw:45> <hw:37>");
        assertEquals("竹手戈", host.composing());
        assertEquals("我", host.candidates().get(0));
    }

    @Test
    public void aUserDictionaryReadingFieldInStrokeModeShowsItsToast() {
        // The setting is written before the host is built, so the first input starts in that
        // method.
        preference.PreferenceHelper.getSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
            .putString("input_method_for_zhcn", "4").commit();
        ImeHost host = new ImeHost("qwerty", "", "zh-CN", "");
        // Before the special field there is no toast at all.
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        host.info.privateImeOptions = "jp.co.cymera.wnnlab.userdic";
        host.info.inputType = android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PHONETIC;
        // Starting input again with the user dictionary option and the phonetic variation gives
        // the reading field the test's name describes.
        host.ime.onStartInputView(host.info, true);
        // Pending main-looper work is run before the latest toast is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(host.ime.getString(R.string.ti_user_dictionary_for_stroke_mode), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
