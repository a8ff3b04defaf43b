/*
 * Installs host apps through ImeHost, then drives the keyboard's setting panel, the candidate list
 * and the settings screens with pseudo keys. It checks stored preferences, KeyboardManager fields,
 * broadcasts and committed text. Replies that arrive as posted messages need
 * ShadowLooper.idleMainLooper() before the candidates are read. LanguageManager.currentLanguage is
 * static, so setUp clears it before each test.
 */
package jp.co.cymera.wnnlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import decoemoji.DecoEmojiManagerProxy;
import host.DecoEmojiApp;
import host.StoreApp;
import host.WebApiProvider;
import jp.co.cymera.wnnlab.candidate.CandidatesManager;
import jp.co.cymera.wnnlab.controlpanel.ContentsLinkagePreference;
import jp.co.cymera.wnnlab.standardcommon.LanguageManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import preference.PreferenceHelper;

/** The services of other apps (stand-ins in stubs/): web-API candidates, deco-emoji, plug-in symbols, text plug-ins, partner and store. */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsServicesTest {
    /** The keyboard starts in the system's language (Japanese), whatever a test before left. */
    @Before
    public void setUp() {
        // Null makes the next keyboard start from the system language instead of one an earlier
        // test in the same run left behind.
        LanguageManager.currentLanguage = null;
    }

    private static SharedPreferences prefs(ImeHost host) {
        return PreferenceHelper.getSharedPreferences(host.ime);
    }

    @Test
    public void theChosenWebApiAddsItsCandidatesToThePrediction() {
        ImeHost.installWebApi();
        ImeHost host = new ImeHost("qwerty", "", "", "");
        // The web-API list on the setting panel: the first selection shows its warning, OK stores it.
        host.type("<panel> <panel-item:2> <ok> <panel-page:1> <panel-item:1> <row:0> <ok>");
        // After these pseudo keys the latest dialog is the web-API warning, which appears only on
        // the first selection; its message is compared with the string resource.
        assertEquals(host.ime.getString(R.string.ti_preference_webapi_dialog_message_txt),
            ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        host.type("<ok>");
        // The OK stores the choice as a set holding the provider's class name.
        assertEquals(Collections.singleton(WebApiProvider.class.getName()), prefs(host).getStringSet("opt_multiwebapi", null));
        // The panel is hidden so that the following keys reach the keyboard.
        host.ime.getCurrentKeyboardManager().hideSettingPanel();
        host.type("n i h o n n");
        ShadowLooper.idleMainLooper();
        // Idling the looper delivers the web API's answer, so #にほん sits among the engine's own
        // candidates such as ニホン; the candidate list is printed if the check fails.
        assertTrue(host.candidates().toString(), host.candidates().containsAll(java.util.Arrays.asList("ニホン", "#にほん")));
        // Tapping the web candidate at its index commits it as the whole text.
        host.type("<tap:" + host.candidates().indexOf("#にほん") + ">");
        assertEquals("#にほん", host.editor.getText().toString());
    }

    @Test
    public void aTextPluginReplacesTheComposingOrTheEntireTextWithItsAnswer() {
        ImeHost.installTextPlugin();
        ImeHost host = new ImeHost("qwerty", "", "", "");
        host.type("<panel> <panel-item:0> <row:0> <ok>");
        assertEquals("use", prefs(host).getString("opt_mushroom", ""));
        host.ime.getCurrentKeyboardManager().hideSettingPanel();
        // With only the composing text handed over, the plug-in wraps あいうん in 「」 and its answer
        // replaces just that text.
        host.type("a i u n n <area> <mushroom> <plugin-run>");
        assertEquals("「あいうん」", host.editor.getText().toString());
        host.type("<panel> <panel-item:1> <ok>");
        // The second panel item stores the option that hands the plug-in the entire text.
        assertTrue(prefs(host).getBoolean("opt_wnnconnector_all_gettext", false));
        host.ime.getCurrentKeyboardManager().hideSettingPanel();
        host.type("k a <area> <mushroom> <plugin-run>");
        // Now the plug-in gets the committed 「あいうん」 plus the composing か, and its answer replaces
        // all of it, nesting the brackets.
        assertEquals("「「あいうん」か」", host.editor.getText().toString());
    }

    @Test
    public void staleWebApisAreDroppedAndAChoiceTellsThePartnerWhetherCloudConversionIsOn() {
        ImeHost.installWebApi();
        String provider = WebApiProvider.class.getName();
        // The stored set names the installed provider and a receiver that no installed app has.
        PreferenceHelper.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putStringSet("opt_multiwebapi", new HashSet<>(Arrays.asList(provider, "host.removed.Receiver"))).commit();
        ImeHost host = new ImeHost("qwerty", "", "", "");
        KeyboardManager km = host.ime.getCurrentKeyboardManager();
        // Starting the keyboard drops the name with no installed receiver, both from the stored
        // set and from the manager's list.
        assertEquals(Collections.singleton(provider), prefs(host).getStringSet("opt_multiwebapi", null));
        assertEquals(Collections.singleton(provider), km.webApiNames);
        // Unchecking the web API stores the empty choice and broadcasts the cloud state.
        host.type("<panel> <panel-page:1> <panel-item:1> <row:0> <ok>");
        assertTrue(km.webApiNames.isEmpty());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The cloud-state broadcast is the last one sent, and its extra is false because no web
        // API is chosen.
        Intent cloud = sent.get(sent.size() - 1);
        assertEquals("jp.co.cymera.wnnext.hackadoll.CLOUD_ENABLE_EVENT", cloud.getAction());
        assertFalse(cloud.getBooleanExtra("contents_cloud_enable", true));
    }

    @Test
    public void thePartnerEntryOfTheSettingsOpensItsPageInTheStore() {
        // An ImeHost is created before the settings are opened.
        new ImeHost("qwerty", "", "", "");
        Application app = RuntimeEnvironment.getApplication();
        ScreenHost screen = ScreenHost.settings("<pref:input_option> <pref:opt_contents_linkage> <row:0>");
        Intent started = screen.started;
        assertEquals(StoreApp.PACKAGE, app.getPackageManager().resolveActivity(started, 0).activityInfo.packageName);
        // The started intent resolves to the store app, and its id query parameter names the first
        // package of the contents list.
        assertEquals(ContentsLinkagePreference.contentsPackages.get(0), started.getData().getQueryParameter("id"));
    }

    @Test
    public void theDecoEmojiPaletteListsTheAppsItemsByCategory() {
        ImeHost.installDecoEmoji();
        // The engine service is created so that the proxy's queue has a handler to run on.
        Robolectric.buildService(IWnnEngineService.class).create();
        ImeHost host = new ImeHost("qwerty", "", "", "");
        ShadowLooper.idleMainLooper();
        // Bound through the proxy; its categories were loaded by the queue on the engine service's handler.
        assertTrue(host.ime.decoEmojiManager instanceof DecoEmojiManagerProxy);
        // These are the deco-emoji categories loaded from the app, in the app's order.
        assertEquals(Arrays.asList("Hearts", "Weather"), Arrays.asList(host.ime.decoEmojiCategories));
        host.type("記号 <list:4>");
        CandidatesManager manager = host.ime.getCurrentCandidatesManager();
        // List 4 of the symbol menu that 記号 opens is shown as symbol type 6 with three tabs, and
        // its first candidate is U+1F493.
        assertEquals(6, manager.symbolType);
        assertEquals(3, manager.tabHost.getTabCount());
        assertEquals("\uD83D\uDC93", host.candidates().get(0));
        host.type("<tab:2>");
        // Tab 2 lists the five items U+26C4 to U+26C8, and tapping index 1 commits U+26C5.
        assertEquals(Arrays.asList("\u26C4", "\u26C5", "\u26C6", "\u26C7", "\u26C8"), host.candidates());
        host.type("<tap:1>");
        assertEquals("\u26C5", host.editor.getText().toString());
    }

    @Test
    public void pluginSymbolListsAreFilteredAndALongPressRunsTheAppsAction() {
        // The returned app keeps the favourites that a long press adds.
        DecoEmojiApp app = ImeHost.installDecoEmoji();
        ImeHost host = new ImeHost("qwerty", "", "", "");
        ShadowLooper.idleMainLooper();
        host.type("記号 <list:5>");
        // List 5 is shown as symbol type 7.
        assertEquals(7, host.ime.getCurrentCandidatesManager().symbolType);
        // U+2B74 and U+2B75 are not assigned by Unicode: the engine leaves them out.
        assertEquals(Arrays.asList("\u2B70", "\u2B71", "\u2B72", "\u2B73", "\u2B76", "\u2B77", "\u2B78"), host.candidates());
        // A long press on index 2 runs the app's action, which adds U+2B72 to the app's
        // favourites.
        host.type("<longtap:2>");
        assertEquals(Arrays.asList("\u2B72"), app.favourites);
        // The list shown again has the app's favourites.
        host.type("<list:5> <tab:2>");
        // Tab 2 of the list, shown again, lists the app's favourites, which are only U+2B72.
        assertEquals(Arrays.asList("\u2B72"), host.candidates());
    }
}
