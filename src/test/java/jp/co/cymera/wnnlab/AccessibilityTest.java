/*
 * Each test builds a fresh ImeHost, types its scripted tokens and then reads the nodes that
 * ImeHost.nodes gets from a keyboard, menu, panel or candidate view. Accessibility is switched on
 * through ImeHost.setAccessibility before the host is built, so the views fetched afterwards are
 * the ones that serve nodes. The KeyboardAccessibilityUtils test calls the description builders
 * directly and needs no accessibility switch. The keyboard service and its current language are
 * static and outlive a test, so tearDown clears them to keep each test starting from scratch.
 */
package jp.co.cymera.wnnlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import jp.co.cymera.wnnlab.candidate.CandidatesManager;
import jp.co.cymera.wnnlab.candidate.TextCandidatesList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Screen readers: the keys' and the surfaces' nodes, spoken descriptions, hover and turning accessibility on or off. */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityTest {
    /** The keyboard service ends and its language is forgotten, so that no later test starts in it. */
    @After
    public void tearDown() {
        // The instance is null when no host was built, so onDestroy is only called on a service
        // that exists.
        if (null != IWnnIME.instance) {
            IWnnIME.instance.onDestroy();
        }
        // The language is cleared after onDestroy, so the next host chooses its language afresh
        // instead of inheriting this test's one.
        jp.co.cymera.wnnlab.standardcommon.LanguageManager.currentLanguage = null;
    }

    @Test
    public void theKeyboardServesOneNodePerKeyUnlessAPanelOrDialogIsOpen() {
        // Switching accessibility on after the host exists rebuilds the keyboard view, as the last
        // test shows, so it is switched on first to make the view fetched below the live one.
        ImeHost.setAccessibility(true);
        ImeHost host = new ImeHost("qwerty", "", "", "");
        KeyboardView view = host.ime.getCurrentDefaultSoftKeyboard().getKeyboardView();
        // One virtual node per key, so the node count equals the length of the keys array.
        assertEquals(view.keys.length, ImeHost.nodes(view).size());
        // A node reads as its index, its bounds as two bracketed coordinate pairs, and its spoken
        // label; in qwerty node 10 is the "a" key. The node list is the failure message.
        assertTrue(ImeHost.nodes(view).toString(), ImeHost.nodes(view).get(10).matches("10 \\[\\d+,\\d+\\]\\[\\d+,\\d+\\] a"));
        // The floating warning, then the clipboard panel of the function menu.
        host.type("<menu:2>");
        // While the floating warning is up the keyboard serves no nodes, so focus cannot land on
        // keys hidden behind it.
        assertEquals(0, ImeHost.nodes(view).size());
        host.type("<cancel>");
        assertEquals(view.keys.length, ImeHost.nodes(view).size());
        // The function menu's item 2 opens the clipboard panel, which again leaves the keyboard
        // with no nodes until menu item 0 returns.
        host.type("<menu:1> <menu:2>");
        assertEquals(0, ImeHost.nodes(view).size());
        host.type("<menu:0>");
        assertEquals(view.keys.length, ImeHost.nodes(view).size());
        // The setting panel hides the keys in the same way.
        host.type("<panel>");
        assertEquals(0, ImeHost.nodes(view).size());
    }

    @Test
    public void functionMenuKeysAndPanelItemsAreSpokenByTheirNames() {
        ImeHost.setAccessibility(true);
        ImeHost host = new ImeHost("qwerty", "", "", "");
        KeyboardManager manager = host.ime.getCurrentKeyboardManager();
        // The function menu, then the custom menu and the setting panel.
        host.type("<menu:1>");
        // In the function menu Clipboard is node 2 and Launch app node 6; in the custom menu
        // Clipboard moves to node 1, so node indexes follow the bar's current layout.
        assertTrue(ImeHost.nodes(manager.menuBarView).get(2).endsWith(" Clipboard"));
        assertTrue(ImeHost.nodes(manager.menuBarView).get(6).endsWith(" Launch app"));
        host.type("<menu:0> <panel>");
        assertTrue(ImeHost.nodes(manager.menuBarView).get(1).endsWith(" Clipboard"));
        // Node 5 of the setting panel is the reset entry.
        assertTrue(ImeHost.nodes(manager.settingMenuView).get(5).endsWith(" Reset settings"));
    }

    @Test
    public void shiftAndModeKeysAreSpokenWithTheirStateInEachKeyboard() {
        ImeHost.setAccessibility(true);
        // Japanese and Korean are both enabled so that the mode-key label can be checked in two
        // keyboards.
        ImeHost host = new ImeHost("qwerty", "", "ja,ko", "");
        KeyboardView view = host.ime.getCurrentDefaultSoftKeyboard().getKeyboardView();
        // Node 20 is the shift key and node 29 the mode key of the Japanese qwerty keyboard, each
        // spoken with its state.
        assertTrue(ImeHost.nodes(view).get(20).endsWith(" Shift off"));
        assertTrue(ImeHost.nodes(view).get(29).endsWith(" Hiragana"));
        host.type("<shift>");
        assertTrue(ImeHost.nodes(view).get(20).endsWith(" Shift on"));
        host.type("<switch-ime>");
        // Switching language brings a new keyboard view, so the view is fetched again; in it the
        // mode key is node 28.
        view = host.ime.getCurrentDefaultSoftKeyboard().getKeyboardView();
        assertTrue(ImeHost.nodes(view).get(28).endsWith(" Korean"));
        // The mode key cycles the Korean keyboard to half-width letters, and the node's label
        // follows.
        host.type("<mode>");
        assertTrue(ImeHost.nodes(view).get(28).endsWith(" Half-width letters"));
    }

    @Test
    public void theSurfacesServeTheirNodes() {
        ImeHost.setAccessibility(true);
        ImeHost host = new ImeHost("qwerty", "", "", "");
        KeyboardManager manager = host.ime.getCurrentKeyboardManager();
        assertTrue(ImeHost.nodes(manager.menuBarView).get(0).endsWith(" Settings"));
        // After typing "a" the first candidate in the main view is described with its reading, for
        // example "hiragana ありがとうございます".
        host.type("a");
        TextCandidatesList list = host.ime.getCurrentCandidatesManager().getCurrentTextList();
        assertTrue(ImeHost.nodes(list.mainView).get(0).contains("hiragana ありがとうございます"));
        // The expanded candidate list serves one node per item view.
        assertEquals(list.itemViews.size(), ImeHost.nodes(list.itemListView).size());
        host.type("<panel>");
        assertFalse(ImeHost.nodes(manager.settingMenuView).isEmpty());
        host.type("<panel> <enter> 記号");
        CandidatesManager candidates = host.ime.getCurrentCandidatesManager();
        // The symbol candidates' tab host starts with the Recently used tab; the node list is the
        // failure message.
        assertTrue(ImeHost.nodes(candidates.tabHost).toString(), ImeHost.nodes(candidates.tabHost).get(0).endsWith(" Recently used"));
        // The sub menu serves seven nodes, the last being Delete.
        assertEquals(7, ImeHost.nodes(candidates.subMenuView).size());
        assertTrue(ImeHost.nodes(candidates.subMenuView).get(6).endsWith(" Delete"));
        // Switching accessibility off empties the nodes at once, without building a new host.
        ImeHost.setAccessibility(false);
        assertTrue(ImeHost.nodes(manager.menuBarView).isEmpty());
    }

    @Test
    public void candidatesModesShiftKeysAndCategoriesAreNamed() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        // The description joins the text, then each character's own description separated by "、",
        // then the suffix string resource.
        assertEquals("あア!、hiragana あ、full-width katakana ア、Exclamation mark、"
            + host.ime.getString(R.string.ti_description_candidate_suffix),
            KeyboardAccessibilityUtils.buildCandidateDescription(host.ime, "あア!", "あア!"));
        // The second argument is what the candidate shows, so È is described as "E with grave"
        // although its reading is "e".
        assertTrue(KeyboardAccessibilityUtils.buildCandidateDescription(host.ime, "e", "È").contains("E with grave"));
        // Mode 3 is asserted to read as Hiragana.
        assertEquals("Hiragana", KeyboardAccessibilityUtils.getInputModeDescription(host.ime, 3));
        assertEquals("Shift on", KeyboardAccessibilityUtils.getShiftChangeDescription(host.ime, 0, true, false));
        // A bare key with only a space code is enough for getKeyDescription to name it Space.
        Keyboard.Key space = new Keyboard.Key();
        space.codes = new int[] {' '};
        assertEquals("Space", KeyboardAccessibilityUtils.getKeyDescription(host.ime, space));
    }

    @Test
    public void hoverAnnouncesAndClosesThePopupAndTurningAccessibilityOnUpdatesTheKeyboard() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        KeyboardManager manager = host.ime.getCurrentKeyboardManager();
        View keyboard = host.ime.getCurrentDefaultSoftKeyboard().getKeyboardView();
        // Until accessibility is on, the manager's flag stays false.
        assertFalse(manager.accessibilityEnabled);
        ImeHost.setAccessibility(true);
        assertTrue(manager.accessibilityEnabled);
        // Turning it on at run time flips the flag and replaces the keyboard view, so a reference
        // taken before the switch goes stale.
        assertTrue(keyboard != host.ime.getCurrentDefaultSoftKeyboard().getKeyboardView());
        // "<area>" opens the candidate popup, which the hover must close.
        host.type("a <area>");
        assertTrue(host.ime.getCurrentCandidatesManager().isPopupShowing());
        // A hover-enter at (5,5), marked as coming from the touchscreen, is sent straight to the
        // settings icon of the menu bar.
        MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_ENTER, 5, 5, 0);
        hover.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        manager.menuBarView.findViewById(R.id.keyboard_menu_bar_icon_setting).dispatchGenericMotionEvent(hover);
        assertFalse(host.ime.getCurrentCandidatesManager().isPopupShowing());
        AccessibilityManager accessibility = (AccessibilityManager) host.ime.getSystemService(AccessibilityManager.class);
        // The shadow records every accessibility event sent, so the last one is the focus the
        // hover produced, spoken as "Settings".
        java.util.List<AccessibilityEvent> sent = Shadows.shadowOf(accessibility).getSentAccessibilityEvents();
        AccessibilityEvent last = sent.get(sent.size() - 1);
        assertEquals(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED, last.getEventType());
        assertEquals("Settings", last.getContentDescription());
    }
}
