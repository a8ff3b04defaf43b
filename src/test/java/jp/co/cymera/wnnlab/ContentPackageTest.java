/*
 * Builds a keyboard host, installs the content package apps, and drives linking through the
 * settings screen, the keyboard's contents bar and its dialogs. Linking needs the package's
 * consent flag in the package's own preferences; link() sets it and stores the link without the
 * settings screen. The purchase flag sits in not_reset_settings_pref, and setPurchased reloads the
 * contents after changing it. Skin, voice and transparency checks read the keyboard's views and
 * preferences after each step, and tearDown clears the static language, service instance and skin
 * package so no link carries over to the next test.
 */
package jp.co.cymera.wnnlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Arrays;
import androidx.preference.PreferenceManager;
import host.ContentPackageApp;
import host.LanguagePackApp;
import host.SkinApp;
import jp.co.cymera.wnnlab.standardcommon.LanguageManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Linked content packages with the stand-in package: linking, the install receiver, skins, voices, purchase and transparency. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class ContentPackageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ImeHost host;

    @Before
    public void setUp() {
        // The host starts first, so the packages below are installed while the keyboard is
        // running.
        host = new ImeHost("qwerty", "", "", "");
        ImeHost.installContents();
    }

    @After
    public void tearDown() {
        LanguageManager.currentLanguage = null;
        IWnnIME.instance = null;
        // The skin package is static and would keep the next test linked if it were left set.
        KeyboardSkinData.contentsPackage = null;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Picks the package in the settings' contents-linkage list (row 1: after the partner entry); the row closes the list. */
    private ScreenHost pickPackage() {
        return ScreenHost.settings("<pref:input_option> <pref:opt_contents_linkage> <row:1>");
    }

    /**
     * The package's consent given (the test does the package's part) and the package linked, as the
     * setting stores it; back on the running keyboard, its bar shows.
     */
    private void link() throws Exception {
        // The consent is written into the package's own preferences through its package context,
        // where the keyboard looks for it.
        app.createPackageContext(ContentPackageApp.PACKAGE, Context.CONTEXT_RESTRICTED)
                .getSharedPreferences("regular_purchase_service_pref", 0).edit().putBoolean("license_consent", true).commit();
        jp.co.cymera.wnnlab.controlpanel.ContentsLinkagePreference.saveContentsLinkage(app, ContentPackageApp.LINK);
        // The keyboard is restarted only while this host's service is the running one; otherwise
        // the link waits for the next start.
        if (IWnnIME.instance == host.ime) {
            host.ime.onStartInputView(host.info, false);
        }
    }

    /** Sets or clears the purchased flag (only the test's own call does) and reloads the contents. */
    private void setPurchased(boolean purchased) {
        notReset().edit().putBoolean(ContentPackageApp.PACKAGE + "_is_purchased", purchased).commit();
        // The contents are reloaded so the keyboard sees the changed flag at once.
        ContentLinkageManager.getInstance().loadContents(false, true, true);
    }

    private SharedPreferences notReset() {
        return app.getSharedPreferences("not_reset_settings_pref", 0);
    }

    /** The skin the keyboard uses, by its data name. */
    private String skin() {
        return prefs().getString(ContentPackageApp.PACKAGE + "_hd_data_name", "");
    }

    /** Opens the skin list from the keyboard's contents bar and taps a row. */
    private void tapSkin(int row) {
        assertTrue(host.press("<menu:4>"));
        // The skin list shows three skins; row 0 holds settingfile_01, row 1 settingfile_02, and
        // row 2 the members' settingfile_03.
        assertEquals(3, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.voice_list_view)).getCount());
        assertTrue(host.press("<row:" + row + ">"));
    }

    @Test
    public void linkingNeedsThePackagesConsent() throws Exception {
        ScreenHost screen = pickPackage();
        // Without consent the setting stays notuse and the package's consent screen is started
        // instead.
        assertEquals("notuse", prefs().getString("opt_contents_linkage", "notuse"));
        assertEquals("host.contents.ConsentActivity", screen.started.getComponent().getClassName());

        // The package's own consent screen stored the consent (the test does its part).
        app.createPackageContext(ContentPackageApp.PACKAGE, Context.CONTEXT_RESTRICTED)
                .getSharedPreferences("regular_purchase_service_pref", 0).edit().putBoolean("license_consent", true).commit();
        pickPackage();
        // With consent, the same pick stores the link and makes the package the plugin package.
        assertEquals(ContentPackageApp.LINK, prefs().getString("opt_contents_linkage", ""));
        assertEquals(ContentPackageApp.PACKAGE, ContentLinkageManager.pluginPackage);
        // The package's skin tags are saved as one string, each tag followed by a comma.
        assertEquals("2015_10_free_1,2015_10_free_2,", notReset().getString("host.contents_available_skin_tag_list", ""));
    }

    @Test
    public void aLinkMadeWithoutARunningKeyboardIsLoadedAtItsStart() throws Exception {
        host.ime.onDestroy();
        link();
        // With no keyboard running, the link alone loads nothing, so the tag list is still empty.
        assertEquals("", notReset().getString("host.contents_available_skin_tag_list", ""));
        host = new ImeHost("qwerty", "", "", "");
        assertEquals("2015_10_free_1,2015_10_free_2,", notReset().getString("host.contents_available_skin_tag_list", ""));
    }

    @Test
    public void installReceiverReloadsAndAsksThePurchaseService() {
        // The package-updated broadcast marks the contents category "update" and asks the
        // package's purchase service to update.
        app.sendBroadcast(ContentPackageApp.updated());
        ShadowLooper.idleMainLooper();
        assertEquals("update", prefs().getString("category_ext_contents_settings", ""));
        Intent service = shadowOf(app).getNextStartedService();
        // Started services without a component are skipped until the explicit purchase service
        // request comes up.
        while (null == service.getComponent()) {
            service = shadowOf(app).getNextStartedService();
        }
        assertEquals("host.contents.PurchaseService", service.getComponent().getClassName());
        assertEquals("update", service.getStringExtra("request_type"));
    }

    @Test
    public void installReceiverAdoptsAnInstalledSkinAppAndUpdatesTheLanguagePacks() throws Exception {
        link();
        ImeHost.installSkinFiles();
        // Installing the skin files app records the app and ",1" as the added skin, and the
        // content package is unlinked at the same time.
        assertEquals(SkinApp.FILES_PACKAGE + ",1", prefs().getString("keyboard_skin_add", ""));
        assertEquals("notuse", prefs().getString("opt_contents_linkage", ""));
        // The next input start puts the skin app's picture behind the keys.
        host.ime.onStartInputView(host.info, false);
        android.graphics.drawable.Drawable image = host.ime.getCurrentIWnnIme().softKeyboard.keyboardView.backgroundImage;
        // The picture behind the keys is compared by the GradientDrawable's default colour.
        assertEquals(0xFF3949AB, ((android.graphics.drawable.GradientDrawable) image).getColor().getDefaultColor());

        shadowOf(app.getPackageManager()).installPackage(LanguagePackApp.packageInfo("ru"));
        app.sendBroadcast(LanguagePackApp.installedBroadcast("ru"));
        ShadowLooper.idleMainLooper();
        // Installing the ru language pack and broadcasting it raises the subtype count to seven.
        assertEquals(7, KeyboardLanguagePackData.getInstance().getSubtypes(app, false).size());
        // The pack is removed and the data reread, so later tests see the original subtypes.
        shadowOf(app.getPackageManager()).deletePackage(LanguagePackApp.packageName("ru"));
        KeyboardLanguagePackData.getInstance().init(app);
    }

    @Test
    public void theKeyboardWearsTheLinkedSkinInUseAndItsOwnThemeOnceUnlinked() throws Exception {
        link();
        // The linked skin's look is layer 0 of keyboard_background2's LayerDrawable.
        android.graphics.drawable.Drawable look = ((android.graphics.drawable.LayerDrawable)
            host.ime.inputViewFrame.findViewById(R.id.keyboard_background2).getBackground()).getDrawable(0);
        assertEquals(0xFF00897B, ((android.graphics.drawable.GradientDrawable) look).getColor().getDefaultColor());
        // Row 2 of the linkage list unlinks the package, and after the next input start the
        // background is cleared.
        ScreenHost.settings("<pref:input_option> <pref:opt_contents_linkage> <row:2>");
        assertEquals("notuse", prefs().getString("opt_contents_linkage", ""));
        host.ime.onStartInputView(host.info, false);
        assertEquals(null, host.ime.inputViewFrame.findViewById(R.id.keyboard_background2).getBackground());
    }

    @Test
    public void skinListAppliesUnlockedSkinsAndLocksMembersUntilPurchased() throws Exception {
        link();
        // Row 1 is a free skin and applies at once, colour included.
        tapSkin(1);
        assertEquals("settingfile_02", skin());
        android.graphics.drawable.Drawable look = ((android.graphics.drawable.LayerDrawable)
            host.ime.inputViewFrame.findViewById(R.id.keyboard_background2).getBackground()).getDrawable(0);
        assertEquals(0xFF00897B, ((android.graphics.drawable.GradientDrawable) look).getColor().getDefaultColor());
        // The members' skin is refused while unpaid: the skin stays settingfile_02 and the
        // "Members only" dialog shows.
        tapSkin(2);
        assertEquals("settingfile_02", skin());
        assertEquals("Members only", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.purchased_guide_title)).getText().toString());

        setPurchased(true);
        tapSkin(2);
        assertEquals("settingfile_03", skin());

        // The customize entry opens the customize screen, whose first button brings the list back.
        ContentLinkageManager.getInstance().showSkinList();
        ShadowDialog.getLatestDialog().findViewById(R.id.setting).performClick();
        Intent customize = shadowOf(app).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<CustomContentsSkinActivity> screen =
            Robolectric.buildActivity(CustomContentsSkinActivity.class, customize).setup();
        // The recorded dialogs are reset so the dialog the button opens is the latest one found.
        ShadowDialog.reset();
        ((android.view.ViewGroup) screen.get().editText.getParent()).getChildAt(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.pause();
    }

    @Test
    public void purchaseDialogStartsThePackagesPurchaseScreenWhichAnswersUnpaid() throws Exception {
        link();
        tapSkin(2);
        // The purchase dialog's OK starts the package's purchase screen with request_type "start".
        assertTrue(host.press("<ok>"));
        Intent purchase = shadowOf(app).getNextStartedActivity();
        assertEquals("start", purchase.getStringExtra("request_type"));
        // The start counter is static, so it is reset before the screen is built.
        ContentPackageApp.PurchaseActivity.starts = 0;
        Robolectric.buildActivity(ContentPackageApp.PurchaseActivity.class, purchase).setup();
        assertEquals(1, ContentPackageApp.PurchaseActivity.starts);
        // The screen's answer leaves the keyboard unpaid.
        assertFalse(ContentLinkageManager.isPurchased());
    }

    @Test
    public void theSkinListsSliderSetsTheTransparencyOnlyWhenPurchased() throws Exception {
        link();
        assertTrue(host.press("<menu:4>"));
        android.widget.SeekBar slider = ShadowDialog.getLatestDialog().findViewById(R.id.contents_seek_bar);
        View background = host.ime.inputViewFrame.findViewById(R.id.keyboard_background2);
        // While unpaid the slider snaps 80 back to 50, stores 50, and the background stays opaque.
        slider.setProgress(80);
        assertEquals(Arrays.asList(50, 50, 1f), Arrays.asList(slider.getProgress(), notReset().getInt("current_seek_position", 0), background.getAlpha()));

        setPurchased(true);
        // Once paid, 20 sets the key image to 0.4 alpha and leaves the background at 1.
        slider.setProgress(20);
        assertEquals(Arrays.asList(0.4f, 1f), Arrays.asList(host.ime.getCurrentDefaultSoftKeyboard().mainImageView.getAlpha(), background.getAlpha()));
        // 80 is stored and the background turns to 0.4 alpha.
        slider.setProgress(80);
        assertEquals(Arrays.asList(80, 0.4f), Arrays.asList(notReset().getInt("current_seek_position", 0), background.getAlpha()));
        // An applied skin keeps the transparency.
        tapSkin(0);
        // The background view is looked up again after the skin is applied, and it still has 0.4.
        assertEquals(0.4f, host.ime.inputViewFrame.findViewById(R.id.keyboard_background2).getAlpha(), 0.01f);
    }

    @Test
    public void theKeyboardsContentsBarOpensTheSkinAndVoiceLists() throws Exception {
        // Until a package is linked, the contents skin icon is not shown.
        assertFalse(host.ime.getCurrentKeyboardManager().menuBarView.findViewById(R.id.keyboard_menu_bar_icon_contents_skin).isShown());
        link();
        View bar = host.ime.getCurrentKeyboardManager().menuBarView;
        View skin = bar.findViewById(R.id.keyboard_menu_bar_icon_contents_skin);
        View voice = bar.findViewById(R.id.keyboard_menu_bar_icon_contents_voice);
        // The voice icon carries the new badge until the voice list is opened.
        assertEquals(ContentLinkageManager.getInstance().newBadgeIcon, voice.getForeground());
        assertTrue(host.press("<menu:4>"));
        // The members' skin row shows the "Members only" dialog from the bar as well.
        assertTrue(host.press("<row:2>"));
        assertEquals("Members only", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.purchased_guide_title)).getText().toString());
        assertTrue(host.press("<menu:5>"));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(android.R.id.tabhost).isShown());
        assertEquals(null, voice.getForeground());

        // A skin that appears (the members' one, once paid) wears the new badge until the skin list opens.
        setPurchased(true);
        // Paying makes the members' skin new, and the restart puts the badge on the skin icon.
        host.ime.onStartInputView(host.info, false);
        assertEquals(ContentLinkageManager.getInstance().newBadgeIcon, skin.getForeground());
        assertTrue(host.press("<menu:4>"));
        assertEquals(null, skin.getForeground());
    }

    @Test
    public void committingTheVoiceWordPlaysItAndTheListThenPlaysIt() throws Exception {
        link();
        // A members' voice word plays nothing while unpaid.
        host.type("a r i g a t o u");
        // The candidate is tapped by its index in the current candidate list.
        host.type("<tap:" + host.candidates().indexOf("ありがとう") + ">");
        // An unpaid members' word commits its text but starts no player.
        assertEquals(null, ContentLinkageManager.getInstance().voicePlayer);
        assertTrue(host.press("<menu:5>"));
        // The basic tab holds its list under id 0; item 1 is the locked voice, and tapping it
        // shows the hint naming the key to type.
        ListView basic = ShadowDialog.getLatestDialog().findViewById(R.id.voice_list_basic).findViewById(0);
        basic.performItemClick(basic, 1, 1);
        assertEquals("Type お to hear it", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        host.type("o h a y o u");
        host.type("<tap:" + host.candidates().indexOf("おはよう") + ">");
        // The free word plays through the content manager's player, whereas a list tap plays
        // through WnnUtility's sound player.
        assertTrue(ContentLinkageManager.getInstance().voicePlayer.isPlaying());
        assertTrue(host.press("<menu:5>"));
        basic = ShadowDialog.getLatestDialog().findViewById(R.id.voice_list_basic).findViewById(0);
        basic.performItemClick(basic, 1, 1);
        assertTrue(WnnUtility.soundPlayer.isPlaying());

        // A voice that cannot be read leaves no player behind, and the key clicks sound again.
        org.robolectric.shadows.ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(app,
            android.net.Uri.parse("android.resource://" + ContentPackageApp.PACKAGE + "/" + R.raw.host_contents_hello)),
            new java.io.IOException("unreadable"));
        host.type("o h a y o u");
        host.type("<tap:" + host.candidates().indexOf("おはよう") + ">");
        assertEquals(null, ContentLinkageManager.getInstance().voicePlayer);
        assertTrue(host.ime.getCurrentDefaultSoftKeyboard().getCurrentView().isSoundEffectsEnabled());
        assertTrue(host.press("<menu:5>"));
        basic = ShadowDialog.getLatestDialog().findViewById(R.id.voice_list_basic).findViewById(0);
        basic.performItemClick(basic, 1, 1);
        assertEquals(null, WnnUtility.soundPlayer);
    }

    @Test
    public void committingTheSecretWordShowsTheSecretImage() throws Exception {
        link();
        host.type("o m e d e t o u");
        host.type("<tap:" + host.candidates().indexOf("おめでとう") + ">");
        View secret = host.ime.inputViewFrame.findViewById(R.id.secret_img);
        // The secret image shows up later, so the loop polls up to 100 times, sleeping 10 ms and
        // running the main looper each time.
        for (int i = 0; i < 100 && View.VISIBLE != secret.getVisibility(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, secret.getVisibility());
        // The image is checked by its ColorDrawable's colour.
        assertEquals(0xFFE91E63, ((android.graphics.drawable.ColorDrawable) secret.getBackground()).getColor());
    }

    @Test
    public void defaultSkinComesBackWhenThePurchaseIsLost() throws Exception {
        link();
        setPurchased(true);
        // The members' skin applies once paid.
        tapSkin(2);
        assertEquals("settingfile_03", skin());
        // When the purchase is gone, the reload puts the default skin settingfile_01 back.
        setPurchased(false);
        assertEquals("settingfile_01", skin());
    }

    @Test
    public void voiceTabsOneToThreeWaitForThePurchase() throws Exception {
        link();
        assertTrue(host.press("<menu:5>"));
        android.widget.TabHost tabs = ShadowDialog.getLatestDialog().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        // Locked tab 1 refuses the switch, stays on tab 0 and shows the "Members only" guide.
        assertEquals(0, tabs.getCurrentTab());
        assertEquals("Members only", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.purchased_guide_title)).getText().toString());

        // Once purchased the tab opens, and its badge goes on the first visit.
        setPurchased(true);
        // The list is reopened after the purchase so its tabs are built unlocked.
        ContentLinkageManager.getInstance().showVoiceList();
        tabs = ShadowDialog.getLatestDialog().findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        assertEquals(1, tabs.getCurrentTab());
        // The first visit to tab 1 hides its badge.
        assertEquals(View.GONE, ((View) ContentLinkageManager.getInstance().tabBadgeViews.get(1)).getVisibility());
    }

    @Test
    public void voiceListHintsLockedVoicesAndPlaysUnlockedOnes() throws Exception {
        link();
        assertTrue(host.press("<menu:5>"));
        android.app.Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
        // Each voice tab holds its list under the tab's index as its id: 0 in the basic tab, 1 in
        // voice_list_1.
        ListView basic = list.findViewById(R.id.voice_list_basic).findViewById(0);
        assertEquals("こんにちは", basic.getAdapter().getItem(0).toString());
        ListView members = list.findViewById(R.id.voice_list_1).findViewById(1);
        assertEquals("ありがとう", members.getAdapter().getItem(0).toString());

        // The members' voice is locked: its hint shows.
        members.performItemClick(members, 0, 0);
        // Tapping the locked voice shows the hint with the key to type instead of playing it.
        assertEquals("Type あ to hear it", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // The free voice plays its raw audio (half a second); the end of playback stops the input view's animation.
        View input = host.ime.getCurrentDefaultSoftKeyboard().getCurrentView();
        basic.performItemClick(basic, 0, 0);
        assertTrue(WnnUtility.soundPlayer.isPlaying());
        // An animation is started so that its removal at the end of playback can be seen.
        input.startAnimation(new android.view.animation.AlphaAnimation(0f, 1f));
        // 500 ms of main-looper time covers the half-second clip, after which the animation is
        // gone and the player is released.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(null, input.getAnimation());
        assertEquals(null, WnnUtility.soundPlayer);
    }
}
