/*
 * Adds, lists, deletes and resets user dictionary words through the engine interface, and checks
 * that the shared engine predicts from the same words.
 */
package jp.co.cymera.wnnlab.iwnn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import jp.co.cymera.wnnlab.WnnWord;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user dictionary as its settings screen edits it, through the shared engine. */
@RunWith(RobolectricTestRunner.class)
public class IWnnUserDictionaryToolsEngineInterfaceTest {
    @Test
    public void addsListsDeletesAndResetsWords() {
        IWnnUserDictionaryToolsEngineInterface dic = IWnnUserDictionaryToolsEngineInterface.getEngineInterface(0, 1);
        // The dictionary files go under the app's files directory.
        dic.setDirPath(RuntimeEnvironment.getApplication().getFilesDir().getPath());

        assertEquals(0, dic.addWord(new WnnWord("ぴよ", "ピヨ")));
        assertEquals(0, dic.addWord(new WnnWord("ぴよこ", "ぴよ子")));
        // A duplicate word, an empty reading and an empty candidate are each refused with a
        // non-zero result.
        assertNotEquals(0, dic.addWord(new WnnWord("ぴよ", "ピヨ")));
        assertNotEquals(0, dic.addWord(new WnnWord("", "空")));
        assertNotEquals(0, dic.addWord(new WnnWord("から", "")));

        ArrayList<WnnWord> words = dic.loadAllWords();
        assertEquals(2, words.size());
        assertEquals("ピヨ", words.get(0).candidate);
        // The engine predicts the user's words too.
        iWnnEngine.instance.predict("ぴ");
        assertEquals("ピヨ", iWnnEngine.instance.getNextCandidate().candidate);

        assertTrue(dic.deleteWord(words.get(0)));
        // Deleting the same word again reports false.
        assertFalse(dic.deleteWord(words.get(0)));
        assertEquals(1, dic.loadAllWords().size());

        dic.resetDictionary();
        assertEquals(0, dic.loadAllWords().size());
    }
}
