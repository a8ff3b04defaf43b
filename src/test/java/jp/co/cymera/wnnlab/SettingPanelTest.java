/*
 * Drives the keyboard's setting panel with ImeHost's typed key script, then checks the shared
 * preferences and KeyboardManager's panel fields. Each test opens the panel first, so later
 * "<panel-item:n>", "<panel-page:n>" and "<ok>" keys act on the panel that is already shown. The
 * store the panel writes is read back within the same test. Order matters within a test: the
 * entire-text item stores nothing until the plug-in list has stored "use" for opt_mushroom, and
 * the reset item clears what was stored before it.
 */
package jp.co.cymera.wnnlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import preference.PreferenceHelper;

/** The keyboard's setting panel: its pages and indicator, its toggles and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingPanelTest {
    /** The keyboard with the setting panel open. */
    private static ImeHost panel() {
        // The arguments are keyboard, options, languages and hardware, in the order StartLauncher
        // passes them. Only the keyboard is chosen here.
        ImeHost host = new ImeHost("qwerty", "", "", "");
        host.type("<panel>");
        return host;
    }

    /**
     * Reads the preferences through PreferenceHelper with the running service as context, which is
     * where the assertions expect the panel's choices to land.
     */
    private static SharedPreferences prefs(ImeHost host) {
        return PreferenceHelper.getSharedPreferences(host.ime);
    }

    @Test
    public void thePanelPagesWithItsIndicatorAndCloses() {
        ImeHost host = panel();
        KeyboardManager km = host.ime.getCurrentKeyboardManager();
        ViewPagerIndicator indicator = km.indicatorArea.findViewById(R.id.indicator);
        assertTrue(km.settingPanelView.isShown());
        // The panel's items fill two pages, and the indicator has been laid out with a real
        // height.
        assertEquals(2, indicator.pageCount);
        assertTrue(indicator.getHeight() > 0);
        // Page numbers are zero-based: index 1 is shown to a screen reader as "Page 2 of 2".
        host.type("<panel-page:1>");
        assertEquals(1, indicator.currentPosition);
        assertEquals("Page 2 of 2", indicator.getContentDescription());
        // Items are found by their tag, which is the string resource id of the item's name.
        assertTrue(((TextView) km.settingPanelPager.findViewWithTag(R.string.ti_setting_panel_item_name_easy_input_mode))
            .getText().toString().startsWith("Easy input"));
        // Hiding drops the view itself, not only its visibility, so code must not keep using
        // settingPanelView after a hide.
        km.hideSettingPanel();
        assertFalse(km.isSettingPanelShown);
        assertEquals(null, km.settingPanelView);
    }

    @Test
    public void aToggleStoresItsPreferenceAndShowsItsNewState() {
        ImeHost host = panel();
        KeyboardManager km = host.ime.getCurrentKeyboardManager();
        TextView item = km.settingPanelPager.findViewWithTag(R.string.ti_setting_panel_item_name_auto_cloud_henkan);
        // Turning the item on asks for confirmation, and "<ok>" accepts it. The item's text then
        // shows its name and "On" on a second line.
        host.type("<panel-item:2> <ok>");
        assertTrue(prefs(host).getBoolean("opt_multiwebapi_auto_connect", false));
        assertEquals("Auto cloud conversion\nOn", item.getText().toString());
        // The second press turns it off again without a dialog, since no "<ok>" follows. The
        // default true in the next check proves false was written.
        host.type("<panel-item:2>");
        assertFalse(prefs(host).getBoolean("opt_multiwebapi_auto_connect", true));
        // settingPanelItemStates keys are the items' name resources. 0 means off here, and 1 means
        // on, as the last assertion shows.
        assertEquals(Integer.valueOf(0), km.settingPanelItemStates.get(R.string.ti_setting_panel_item_name_auto_cloud_henkan));
        // Send entire text is unavailable until a plug-in is in use, which the plug-in list turns on.
        host.type("<panel-item:1>");
        // While the item is unavailable, pressing it writes no key at all.
        assertFalse(prefs(host).contains("opt_wnnconnector_all_gettext"));
        // Item 0 opens the plug-in list, where "<row:0> <ok>" puts a plug-in in use. The same
        // press of item 1 then stores true once its dialog is accepted.
        host.type("<panel-item:0> <row:0> <ok> <panel-item:1> <ok>");
        assertEquals("use", prefs(host).getString("opt_mushroom", ""));
        assertTrue(prefs(host).getBoolean("opt_wnnconnector_all_gettext", false));
        assertEquals(Integer.valueOf(1), km.settingPanelItemStates.get(R.string.ti_setting_panel_item_name_plugin_entire_text_send));
    }

    @Test
    public void dialogItemsStoreTheirChoices() {
        ImeHost host = panel();
        host.type("<panel-item:3> <ok>");
        // Accepting item 3's dialog without picking a row stores 30 for key_vibrate_time.
        assertEquals(30, prefs(host).getInt("key_vibrate_time", 0));
        // Seeds a plug-in choice and a counter, so that the next two items can be seen clearing
        // them.
        prefs(host).edit().putString("opt_mushroom", "use").putInt("cnt_input_offensive_words", 3).commit();
        host.type("<panel-item:4> <ok>");
        // Item 4 resets the counter to 0. The default of -1 shows that a value was written rather
        // than left missing.
        assertEquals(0, prefs(host).getInt("cnt_input_offensive_words", -1));
        host.type("<panel-item:5> <ok>");
        // Item 5 resets the settings: it removes the stored opt_mushroom, records reset_setting
        // and closes the panel.
        assertFalse(prefs(host).contains("opt_mushroom"));
        assertTrue(prefs(host).getBoolean("reset_setting", false));
        assertFalse(host.ime.getCurrentKeyboardManager().isSettingPanelShown);
    }

    @Test
    public void resetSettingsBringsBackTheMainMenuBar() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        // Here the panel is opened from menu bar item 0 instead of "<panel>". After the reset, the
        // menu bar must be back at state 0 with its main layout shown.
        host.type("<menu:0> <panel-item:5> <ok>");
        KeyboardManager km = host.ime.getCurrentKeyboardManager();
        assertEquals(0, km.menuBarState);
        assertTrue(km.menuBarView.findViewById(R.id.keyboard_menu_bar_layout_main_menu).isShown());
    }
}
