/*
 * Tests, under Robolectric with an en-US configuration, how locales map to numeric language ids
 * and how the user's language choice becomes the enabled input subtypes and the keyboard category.
 * The main test steps one KeyboardLanguagePackData instance through three phases in order: the
 * default system-locale mode, an explicit choice that is saved and then applied, and overrides
 * through the static LanguageManager.currentLanguage. The second test checks id-to-locale round
 * trips and region fallbacks.
 */
package jp.co.cymera.wnnlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.inputmethod.InputMethodSubtype;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import jp.co.cymera.wnnlab.standardcommon.LanguageManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The input languages: their ids, the user's choice of them, and the language keyboards are built for. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class InputLanguagesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final KeyboardLanguagePackData packData = KeyboardLanguagePackData.getInstance();

    @After
    public void tearDown() {
        // currentLanguage is static, so without this reset a language set in one test would still
        // change getLanguageId and getLangCategory in later tests.
        LanguageManager.currentLanguage = null;
    }

    /** The keys of subtypes. */
    private static ArrayList<String> keys(ArrayList<InputMethodSubtype> subtypes) {
        ArrayList<String> keys = new ArrayList<>();
        for (InputMethodSubtype subtype : subtypes) {
            // The keys keep the subtypes' order, so the list assertions check order as well as
            // content.
            keys.add(WnnUtility.getSubtypeKey(subtype));
        }
        return keys;
    }

    @Test
    public void choosingLanguagesChangesTheEnabledSubtypesAndTheInputLanguage() {
        // By default the languages follow the system locale (English here), Japanese always among them.
        assertTrue(KeyboardLanguagePackData.isUseSystemLocales(context));
        // With true only the chosen subtypes come back, here ja then en-US; with false all six are
        // listed.
        assertEquals(java.util.Arrays.asList("ja", "en-US"), keys(packData.getSubtypes(context, true)));
        assertEquals(6, packData.getSubtypes(context, false).size());
        assertEquals(Locale.JAPANESE, WnnUtility.getSelectedLocale(context));
        packData.applyLanguages(context);

        // The language screen turns the system locales off and keeps Traditional Chinese alone.
        packData.setUseSystemLocales(context, false);
        KeyboardLanguagePackData.saveEnabledLanguages(context, Collections.singleton("zh-TW"));
        // The first apply reports a change; the repeat returns false because nothing was saved in
        // between.
        assertTrue(packData.applyLanguages(context));
        assertFalse(packData.applyLanguages(context));
        assertEquals(Collections.singletonList("zh-TW"), keys(packData.getSubtypes(context, true)));
        // With no override set, the id follows the saved choice: zh-TW gives 15, the same id
        // languageIdsMatchTheirLocales expects.
        assertEquals(15, WnnUtility.getLanguageId(context));
        assertEquals(new HashSet<>(Collections.singleton("zh-TW")), KeyboardLanguagePackData.getEnabledLanguages(context));
        assertEquals("Chinese (Taiwan)", KeyboardLanguagePackData.getSubtypeName(context, packData.getSubtypes(context, true).get(0)));

        // The input method's language wins over the choice, and gives the keyboard category.
        LanguageManager.currentLanguage = LanguageManager.getLocale(4);
        // The override replaces the id 15 that the saved choice gave.
        assertEquals(4, WnnUtility.getLanguageId(context));
        assertEquals(3, packData.getLangCategory(context));
        LanguageManager.currentLanguage = LanguageManager.RUSSIAN;
        assertEquals(4, packData.getLangCategory(context));
        LanguageManager.currentLanguage = null;
        // With the override cleared, the category comes from the language loaded at the index for
        // id 16.
        packData.loadLanguage(context, packData.getLanguageIndex(context, 16));
        assertEquals(2, packData.getLangCategory(context));
    }

    @Test
    public void languageIdsMatchTheirLocales() {
        for (int id : new int[] {0, 1, 4, 14, 15, 16, 17, 21, 25}) {
            assertEquals(id, LanguageManager.getLanguageId(LanguageManager.getLocale(id)));
        }
        assertEquals(1, LanguageManager.getLanguageId(Locale.UK));
        // zh-Hant-HK resolves to 16, while zh-Hant with no region falls to 15 and zh-SG to 14.
        assertEquals(16, LanguageManager.getLanguageId(Locale.forLanguageTag("zh-Hant-HK")));
        assertEquals(15, LanguageManager.getLanguageId(Locale.forLanguageTag("zh-Hant")));
        assertEquals(14, LanguageManager.getLanguageId(Locale.forLanguageTag("zh-SG")));
        // A locale with no id, or null, gives -1.
        assertEquals(-1, LanguageManager.getLanguageId(Locale.GERMAN));
        assertEquals(-1, LanguageManager.getLanguageId(null));
        assertEquals("und", LanguageManager.getLocale(2).toLanguageTag());
        assertEquals("zh-HK", LanguageManager.LOCALE_ZH_HK.toLanguageTag());
    }
}
