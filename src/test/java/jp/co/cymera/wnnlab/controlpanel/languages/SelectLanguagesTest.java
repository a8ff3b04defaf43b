/*
 * Opens the language selection activity beside an IME host and checks three things. Its switches
 * decide which subtypes are enabled. The IME follows when the current language is switched off. A
 * language pack's install broadcast adds the pack and finishes the screen. The subtype list comes
 * from the KeyboardLanguagePackData singleton, so the install test deletes the package and calls
 * init to leave that singleton as it was.
 */
package jp.co.cymera.wnnlab.controlpanel.languages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import host.LanguagePackApp;
import java.util.ArrayList;
import java.util.Arrays;
import jp.co.cymera.wnnlab.ImeHost;
import jp.co.cymera.wnnlab.KeyboardLanguagePackData;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnUtility;
import jp.co.cymera.wnnlab.standardcommon.LanguageManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The language selection screen: its switches choose the keyboard's languages; a pack's install closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class SelectLanguagesTest {
    @After
    public void tearDown() {
        // The current language is a static field that outlives a test, so it is cleared after each
        // one.
        LanguageManager.currentLanguage = null;
    }

    /** The screen's switch of a key. */
    private static SwitchPreference key(SelectLanguagesActivity activity, String key) {
        // The switches live in the fragment inside the activity's container. findPreference gives
        // null for a key the screen does not show, which the install test relies on.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
            .findFragmentById(R.id.select_languages_activity_container);
        return fragment.findPreference(key);
    }

    /** The keys of the languages the keyboard cycles through. */
    private static ArrayList<String> enabled(SelectLanguagesActivity activity) {
        ArrayList<String> keys = new ArrayList<>();
        // Each subtype is turned into the same key the switches use, so the lists compare as plain
        // strings such as "ja" and "ko".
        for (android.view.inputmethod.InputMethodSubtype subtype : KeyboardLanguagePackData.getInstance().getSubtypes(activity, true)) {
            keys.add(WnnUtility.getSubtypeKey(subtype));
        }
        return keys;
    }

    @Test
    public void switchesChooseTheLanguagesThatShiftSpaceCyclesThrough() {
        // A hardware keyboard: Shift+Space switches the language.
        ImeHost host = new ImeHost("qwerty", "", "", "qwerty");
        SelectLanguagesActivity activity = Robolectric.buildActivity(SelectLanguagesActivity.class).setup().get();
        // Lets work that the fragment posted during setup finish before its switches are read.
        ShadowLooper.idleMainLooper();
        SwitchPreference system = key(activity, "pref_select_languages_use_system_locales");
        assertTrue(system.isChecked());
        // While system locales are on, the per-language switches cannot be used.
        assertFalse(key(activity, "ko").isEnabled());

        // System locales off: the languages stay, and their switches can be used; English off, Korean on.
        system.performClick();
        assertTrue(key(activity, "en-US").isChecked() && key(activity, "ko").isEnabled());
        key(activity, "en-US").performClick();
        key(activity, "ko").performClick();
        // Japanese was never switched, so it stays on beside Korean; English is gone.
        assertEquals(Arrays.asList("ja", "ko"), enabled(activity));
        // 62 is the space key code, sent with the hardware shift, so the IME moves on to the next
        // enabled language, Korean here.
        host.press("<hw-shift:62>");
        assertEquals("ComposingIme", host.ime.getCurrentIWnnIme().getClass().getSimpleName());

        // Korean off moves the keyboard back to Japanese; the last language off turns the system locales on again.
        key(activity, "ko").performClick();
        assertEquals("IWnnImeJaJp", host.ime.getCurrentIWnnIme().getClass().getSimpleName());
        key(activity, "ja").performClick();
        // Switching off the last language never leaves none: system locales come back on and ja
        // stays checked.
        assertTrue(system.isChecked() && key(activity, "ja").isChecked());
        assertEquals(Arrays.asList("ja", "en-US"), enabled(activity));
        // Destroys the IME so it does not carry over into later tests.
        host.ime.onDestroy();
    }

    @Test
    public void installingALanguagePackUpdatesTheListAndClosesTheScreen() {
        SelectLanguagesActivity activity = Robolectric.buildActivity(SelectLanguagesActivity.class).setup().get();
        assertEquals(null, key(activity, "ru"));
        // The package manager learns of the pack first, then the broadcast tells the activity;
        // idling runs the receiver.
        shadowOf(activity.getPackageManager()).installPackage(LanguagePackApp.packageInfo("ru"));
        activity.sendBroadcast(LanguagePackApp.installedBroadcast("ru"));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // The full subtype list, fetched with false, now includes the pack's subtypes.
        assertEquals(7, KeyboardLanguagePackData.getInstance().getSubtypes(activity, false).size());
        LanguageManager.currentLanguage = LanguageManager.RUSSIAN;
        assertEquals(4, KeyboardLanguagePackData.getInstance().getLangCategory(activity));
        // Removing the package and calling init undoes the singleton's change for later tests.
        shadowOf(activity.getPackageManager()).deletePackage(LanguagePackApp.packageName("ru"));
        KeyboardLanguagePackData.getInstance().init(activity);
    }
}
