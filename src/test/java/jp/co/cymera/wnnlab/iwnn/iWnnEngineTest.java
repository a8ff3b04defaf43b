/*
 * Drives the shared iWnnEngine instance on Robolectric with romaji typed key by key into a
 * ComposingText through RomanFilter. Each test then predicts, converts, learns or converts to a
 * fixed form, and reads the results by calling getNextCandidate until it gives null. Because the
 * same instance serves every test, setUp first points it at the test app's files folder and
 * selects its dictionary. A candidate list is read only after a predict, convert or
 * listClauseCandidates call, since those calls set up what getNextCandidate walks.
 */
package jp.co.cymera.wnnlab.iwnn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import filter.RomanFilter;
import java.util.ArrayList;
import jp.co.cymera.wnnlab.ComposingText;
import jp.co.cymera.wnnlab.StrSegment;
import jp.co.cymera.wnnlab.WnnWord;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared engine as the Japanese input uses it, on romaji typed through the roman filter. */
@RunWith(RobolectricTestRunner.class)
public class iWnnEngineTest {
    private final iWnnEngine engine = iWnnEngine.instance;

    @Before
    public void setUp() {
        // Stores the engine's data under the test app's own files folder rather than anywhere
        // shared.
        engine.setFilesDirPath(RuntimeEnvironment.getApplication().getFilesDir().getPath());
        engine.setDictionary(0, 0, 1);
    }

    /** Types each character as one key and runs the filter after it. */
    private static ComposingText type(String keys) {
        // Inserting one character at a time and filtering after each mirrors key-by-key typing, so
        // the filter sees every new letter against the segments already typed.
        ComposingText text = new ComposingText();
        RomanFilter filter = new RomanFilter();
        for (char c : keys.toCharArray()) {
            text.insertStrSegment(ComposingText.LAYER0, ComposingText.LAYER1, new StrSegment(String.valueOf(c)));
            filter.accept(text);
        }
        return text;
    }

    /** Reads the current candidate list to its end. */
    private ArrayList<WnnWord> candidates() {
        ArrayList<WnnWord> list = new ArrayList<>();
        // The loop stops at the first null, so the list holds exactly what the engine offers for
        // the last predict, convert or clause listing.
        for (WnnWord w = engine.getNextCandidate(); null != w; w = engine.getNextCandidate()) {
            list.add(w);
        }
        return list;
    }

    @Test
    public void predictsWordsStartingWithTheReadingByFrequency() {
        int count = engine.predict(type("ki"));
        ArrayList<WnnWord> list = candidates();
        // predict reports how many candidates getNextCandidate will give, so the count must match
        // the drained list.
        assertEquals(count, list.size());
        assertEquals("今日", list.get(0).candidate);
        assertEquals("昨日", list.get(1).candidate);
        for (WnnWord w : list) {
            // The reading is the failure message, so a stray candidate names itself.
            assertTrue(w.reading, w.reading.startsWith("き"));
        }
        // The engine keeps the kana reading it worked on: "ki" was typed, so it holds "き".
        assertEquals("き", engine.inputString);
    }

    @Test
    public void convertsTheReadingClauseByClause() {
        ComposingText text = type("watashihagakuseidesu");
        // convert returns the clause count: 私 / は / 学生 / です gives 4.
        assertEquals(4, engine.convert(text));
        assertEquals("私は学生です", text.toString(ComposingText.LAYER2));
        StrSegment student = text.getStrSegment(ComposingText.LAYER2, 2);
        // A LAYER2 segment's from and to index LAYER1 segments, so clause 2 spans the kana がくせい.
        assertEquals("がくせい", text.toString(ComposingText.LAYER1, student.from, student.to));
        assertEquals(1, text.getCursor(ComposingText.LAYER2));

        // Lists the candidates of clause 2 only: the best word first, its katakana form last.
        engine.listClauseCandidates(2);
        ArrayList<WnnWord> list = candidates();
        assertEquals("学生", list.get(0).candidate);
        assertEquals("ガクセイ", list.get(list.size() - 1).candidate);
        // The candidate's seq gives the length of its reading in input characters: がくせい is 4.
        assertEquals(4, engine.getLengthInputCharacters(list.get(0).seq));
    }

    @Test
    public void learningRanksTheCommittedWordFirst() {
        // The String overloads take the reading in kana directly, with no ComposingText.
        engine.predict("かみ");
        assertEquals("紙", candidates().get(0).candidate);

        // Lists every candidate of the whole reading; before any learning, 神 is the third.
        engine.convert("かみ", 0);
        ArrayList<WnnWord> list = candidates();
        WnnWord god = list.get(2);
        assertEquals("神", god.candidate);
        // learn answers true when it recorded the word, so the next prediction of the same reading
        // ranks it first.
        assertTrue(engine.learn(god));

        engine.predict("かみ");
        assertEquals("神", candidates().get(0).candidate);
    }

    @Test
    public void convertsToTheFormsOfTheConversionKeys() {
        String[] forms = {"きょう", "キョウ", "ｷｮｳ", "Kyou", "Ｋｙｏｕ", "KYOU", "ＫＹＯＵ", "kyou", "ｋｙｏｕ"};
        // Each conversion key mode from 2 to 10 pairs with forms[mode - 2]: for example, mode 2
        // gives "きょう", mode 4 half-width "ｷｮｳ" and mode 5 "Kyou".
        for (int mode = 2; mode <= 10; mode++) {
            ComposingText text = type("kyou");
            engine.convertTo(text, mode);
            // A fixed-form conversion makes the whole reading one clause.
            assertEquals(1, text.size(ComposingText.LAYER2));
            assertEquals(forms[mode - 2], text.toString(ComposingText.LAYER2));
            // The clause's to is inclusive, so it ends at the last LAYER1 segment, size minus one.
            assertEquals(text.size(ComposingText.LAYER1) - 1, text.getStrSegment(ComposingText.LAYER2, 0).to);
        }
    }
}
