/*
 * Drives the settings activities through ScreenHost, which starts an activity from an intent and
 * replays tokens such as <pref:key>, <row:N>, <ok> and <cancel>. Some cases also run an ImeHost
 * keyboard to see a stored setting reach the running IME. Results are read straight from the
 * default shared preferences and from the separate not_reset_settings_pref file. That file holds
 * the terms agreement and survives a settings reset. tearDown clears the static
 * LanguageManager.currentLanguage and IWnnIME.instance, so no case starts with another's language
 * or IME.
 */
package jp.co.cymera.wnnlab.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import java.util.Collections;
import java.util.List;
import jp.co.cymera.wnnlab.ImeHost;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.RequestPermissionActivity;
import jp.co.cymera.wnnlab.ScreenHost;
import jp.co.cymera.wnnlab.standardcommon.LanguageManager;
import jp.co.cymera.wnnlab.zh.DefaultSoftKeyboardZh;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings screen: its launcher entry, terms, preference dialogs, resets and the confirmed services. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class ControlPanelTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        LanguageManager.currentLanguage = null;
        jp.co.cymera.wnnlab.IWnnIME.instance = null;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The settings as the launcher opens them, the terms agreed before and the images readable. */
    private ScreenHost open() {
        // Terms are agreed in advance and the images permission is granted, so neither first-start
        // dialog covers the settings screen.
        app.getSharedPreferences("not_reset_settings_pref", 0).edit().putBoolean("terms_agree", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher activity is looked up through the package manager rather than named, so the
        // manifest's launcher entry is what gets tested; get(0) throws if there is none.
        ActivityInfo entry = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo;
        return new ScreenHost(launcher.setClassName(entry.packageName, entry.name));
    }

    /** Acts on the screen, key by key. */
    private static void press(ScreenHost screen, String keys) {
        for (String key : keys.split(" ")) {
            // The key is the failure message, so a token the screen cannot act on stops the case
            // at that token.
            assertTrue(key, screen.press(key));
        }
    }

    @Test
    public void launcherOpensTheSettingsAndTheKeyboardMenuOpensItsPage() {
        ScreenHost screen = open();
        assertTrue(screen.activity instanceof ControlPanelStandard);
        // With terms agreed and the permission held, the launcher start shows no dialog.
        assertNull(ScreenHost.shownDialog());
        assertEquals("Keyboard settings", screen.activity.getTitle().toString());
        press(screen, "<pref:other>");
        assertEquals("Other", screen.activity.getTitle().toString());
        assertTrue(screen.shownScreen().findPreference("help") != null);
        press(screen, "<back>");
        assertEquals("Keyboard settings", screen.activity.getTitle().toString());

        ImeHost host = new ImeHost("12key", "", "", "");
        // startSkinSettings starts an activity; the next started intent is opened as its own
        // screen to check its title and a preference on it.
        host.ime.getCurrentDefaultSoftKeyboard().startSkinSettings();
        ScreenHost page = new ScreenHost(shadowOf(app).getNextStartedActivity());
        assertEquals("Keys", page.activity.getTitle().toString());
        assertTrue(page.shownScreen().findPreference("key_vibrate_time") != null);
    }

    @Test
    public void firstStartAsksForTheTermsThenTheNotifications() {
        Intent intent = new Intent(app, ControlPanelStandard.class);
        ScreenHost screen = new ScreenHost(intent);
        // With nothing stored, the first screen is the terms dialog: OK stores terms_agree and
        // then starts RequestPermissionActivity for notifications.
        press(screen, "<ok>");
        assertTrue(app.getSharedPreferences("not_reset_settings_pref", 0).getBoolean("terms_agree", false));
        Intent permission = screen.started;
        assertEquals(RequestPermissionActivity.class.getName(), permission.getComponent().getClassName());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, permission.getStringExtra("REQUEST_PERMISSION"));
        assertNull(ScreenHost.shownDialog());

        // Agreed, the next start offers to ask for the images; "Cancel" just closes it.
        screen = new ScreenHost(intent);
        assertEquals(app.getString(R.string.ti_image_permission_message_txt),
            ((TextView) ScreenHost.shownDialog().findViewById(android.R.id.message)).getText().toString());
        press(screen, "<cancel>");
        assertNull(ScreenHost.shownDialog());
    }

    @Test
    public void disagreeingClosesTheSettings() {
        ScreenHost screen = new ScreenHost(new Intent(app, ControlPanelStandard.class));
        press(screen, "<cancel>");
        assertTrue(screen.activity.isFinishing());
        // The key is absent rather than false, which is the state the first-start case begins
        // from.
        assertFalse(app.getSharedPreferences("not_reset_settings_pref", 0).contains("terms_agree"));
    }

    @Test
    public void dialogsStoreTheChoiceAndTheFiftyKeyLayoutSwitchesTheRunningKeyboard() {
        ImeHost host = new ImeHost("50key", "", "", "");
        // The 50-key labels are captured before any change, to compare with them later.
        String vertical = keys(host);
        ScreenHost screen = open();
        // The slider at 55 updates the dialog's label before OK stores the int.
        press(screen, "<pref:skin> <pref:key_vibrate_time> <seek:55>");
        assertEquals("55 milliseconds", ((TextView) ScreenHost.shownDialog().findViewById(R.id.key_vibrate_text)).getText().toString());
        press(screen, "<ok>");
        assertEquals(55, prefs().getInt("key_vibrate_time", 0));
        // The neutral button stores 30 at once, without OK.
        press(screen, "<pref:key_vibrate_time> <neutral>");
        assertEquals(30, prefs().getInt("key_vibrate_time", 0));
        // Cancel after moving the slider keeps the stored 30.
        press(screen, "<pref:key_vibrate_time> <seek:80> <cancel>");
        assertEquals(30, prefs().getInt("key_vibrate_time", 0));

        press(screen, "<back> <pref:input_option> <pref:input_mode_type_1#3> <row:0> <ok>");
        // Row 0 of this chooser is stored and read back as "0" through getKeyboardType with 3 and
        // 1.
        assertEquals("0", KeyboardTypeListPreference.getKeyboardType(app, 3, 1));
        press(screen, "<pref:keyboard_50key_type> <row:2> <ok>");
        assertEquals("2", prefs().getString("keyboard_50key_type", ""));
        // Row 2 stores "2", and the running 50-key keyboard's labels change without a new host.
        assertNotEquals(vertical, keys(host));
    }

    @Test
    public void chineseChooserSwitchesTheRunningChineseKeyboard() {
        ImeHost host = new ImeHost("qwerty", "", "zh-CN", "");
        ScreenHost screen = open();
        press(screen, "<pref:input_option> <pref:input_method_for_zhcn> <row:1> <ok>");
        // The stored value "4" differs from the row index 1; the running Chinese keyboard's
        // current input method follows it.
        assertEquals("4", prefs().getString("input_method_for_zhcn", ""));
        assertEquals(4, ((DefaultSoftKeyboardZh) host.ime.getCurrentDefaultSoftKeyboard()).getCurrentInputMethod());
    }

    /** The labels of the keyboard's keys. */
    private static String keys(ImeHost host) {
        StringBuilder labels = new StringBuilder();
        for (jp.co.cymera.wnnlab.Keyboard.Key key : host.ime.getCurrentDefaultSoftKeyboard().currentKeyboard.keys) {
            // Labels are appended in key order, so a change to any label or to the order changes
            // the string.
            labels.append(key.label);
        }
        return labels.toString();
    }

    @Test
    public void resetKeepsTheTermsAndClearLearningForgetsTheLearnedWord() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        host.type("k a m i <convert>");
        // Tapping 神 after converting teaches it, so the same reading then lists it first.
        host.type("<tap:" + host.candidates().indexOf("神") + ">");
        host.type("k a m i");
        assertEquals("神", host.candidates().get(0));
        // A non-default value is stored so the reset has something to remove.
        prefs().edit().putString("opt_mushroom", "use").commit();

        ScreenHost screen = open();
        press(screen, "<pref:other> <pref:reset_settings> <ok>");
        assertFalse(prefs().contains("opt_mushroom"));
        // The reset clears the default preferences but not the terms held in the separate file.
        assertTrue(app.getSharedPreferences("not_reset_settings_pref", 0).getBoolean("terms_agree", false));
        press(screen, "<pref:clear_learning_dictionary> <ok>");
        // Four deletes clear the reading typed before; once learning is cleared, 紙 comes first
        // instead of the learned 神.
        host.type("<del> <del> <del> <del> k a m i");
        assertEquals("紙", host.candidates().get(0));
    }

    @Test
    public void colourSkinIsStoredAndReloadsTheKeyboardAndCancelKeepsTheSavedOne() {
        ImeHost host = new ImeHost("12key", "", "", "");
        // The view is kept to check by identity that the skin change builds a new one.
        Object view = host.ime.getCurrentInputViewBaseLayout();
        ScreenHost screen = new ScreenHost(new Intent(app, KeyboardSelectColor.class));
        KeyboardSelectColor picker = (KeyboardSelectColor) screen.activity;
        press(screen, "<row:3> <ok>");
        // Row 3 with OK stores that row's colour int, the skin class name and the user flag, and
        // the running IME gets a new input view.
        assertEquals((int) picker.colors.get(3), prefs().getInt("select_keyboard_color", 0));
        assertEquals("jp.co.cymera.wnnlab.KeyboardImageColorFrame", prefs().getString("keyboard_skin_add", ""));
        assertTrue(prefs().getBoolean("user_sets_keyboard_skin", false));
        assertNotEquals(view, host.ime.getCurrentInputViewBaseLayout());

        press(screen, "<row:5> <cancel>");
        // Row 5 then Cancel leaves both selectedIndex and the stored colour at row 3.
        assertEquals(3, picker.selectedIndex);
        assertEquals((int) picker.colors.get(3), prefs().getInt("select_keyboard_color", 0));
    }

    @Test
    public void servicesOfOtherAppsAreConfirmedBeforeTheyTurnOn() {
        new ImeHost("12key", "", "", "");
        ResolveInfo provider = new ResolveInfo();
        provider.activityInfo = new ActivityInfo();
        provider.activityInfo.packageName = "com.example.webapi";
        provider.activityInfo.name = "com.example.webapi.Candidates";
        // A made-up activity is registered for the candidates action, so the web API chooser has
        // exactly one provider to list.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("jp.co.cymera.wnnext.GET_CANDIDATES"), provider);
        ScreenHost screen = open();

        press(screen, "<pref:input_option> <pref:opt_mushroom> <row:0> <cancel>");
        // Turning this on asks for confirmation: Cancel stores "notuse", and OK on the next try
        // stores "use".
        assertEquals("notuse", prefs().getString("opt_mushroom", ""));
        press(screen, "<pref:opt_mushroom> <row:0> <ok>");
        assertEquals("use", prefs().getString("opt_mushroom", ""));

        // From none enabled, picking the provider takes two OKs, the chooser's and a confirmation;
        // the set then holds the activity name, and the enable broadcast is the last one sent.
        press(screen, "<pref:opt_multiwebapi> <row:0> <ok> <ok>");
        assertEquals(Collections.singleton("com.example.webapi.Candidates"), prefs().getStringSet("opt_multiwebapi", null));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("jp.co.cymera.wnnext.hackadoll.CLOUD_ENABLE_EVENT", sent.get(sent.size() - 1).getAction());
        // Some are on already: the change is stored at once.
        press(screen, "<pref:opt_multiwebapi> <row:0> <ok>");
        // Row 0 again unticks the provider, and OK stores the empty set without a confirmation
        // dialog.
        assertTrue(prefs().getStringSet("opt_multiwebapi", null).isEmpty());
        assertNull(ScreenHost.shownDialog());
    }
}
