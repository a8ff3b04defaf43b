/*
 * Types <menu:N> through ImeHost to tap the Nth button of the menu bar as it currently stands. The
 * same index therefore means a different button once a panel or the custom menu has changed the
 * bar. The tests check the KeyboardManager's state fields, the active engine and the stored split
 * option. With <hold:…> they also check timed key repeat.
 */
package jp.co.cymera.wnnlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ViewFlipper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import preference.PreferenceHelper;

/** The keyboard's menu bar: its buttons, the custom menu, floating and split keyboard, key repeat. */
@RunWith(RobolectricTestRunner.class)
public class MenuBarTest {
    @Test
    public void theMenuBarButtonsOpenThePanelsAndRunTheirFunctions() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        KeyboardManager manager = host.ime.getCurrentKeyboardManager();
        host.type("<menu:0>");
        assertTrue(manager.isSettingPanelShown);
        // Opening the setting panel puts the bar in state 2, and the same button closes it again.
        assertEquals(2, manager.menuBarState);
        host.type("<menu:0>");
        assertFalse(manager.isSettingPanelShown);
        host.type("<menu:1>");
        // Button 1 of the plain bar flips the bar's view to child 3.
        assertEquals(3, ((ViewFlipper) manager.menuBarView.findViewById(R.id.keyboard_menu_bar_view_flipper)).getDisplayedChild());
        host.type("<menu:2>");
        assertTrue(manager.isClipboardShown());
        // Button 0 reopens the setting panel, whose button 4 sets keyboard type 1.
        host.type("<menu:0> <menu:4>");
        assertEquals(1, host.ime.getCurrentDefaultSoftKeyboard().getKeyboardType());
        host.type("<menu:3>");
        assertEquals("LatinInputMethod", host.ime.getCurrentIWnnIme().getClass().getSimpleName());
        // Button 3 of the plain bar switched to the Latin engine; after button 1 changes the bar,
        // its button 3 brings the Japanese engine back.
        host.type("<menu:1> <menu:3>");
        assertEquals("IWnnImeJaJp", host.ime.getCurrentIWnnIme().getClass().getSimpleName());
    }

    @Test
    public void theCustomMenuSelectsOneFunctionKey() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        KeyboardManager manager = host.ime.getCurrentKeyboardManager();
        host.type("<menu:1> <menu:0>");
        assertEquals(3, manager.menuBarState);
        host.type("<menu:1> <menu:2>");
        // Picking the language entry of the custom menu only selects it as the function key; the
        // engine stays Japanese.
        assertEquals(KeyboardManager.TAG_LANGUAGE, manager.selectedCustomKeyId);
        assertEquals("IWnnImeJaJp", host.ime.getCurrentIWnnIme().getClass().getSimpleName());
        host.type("<menu:0>");
        // Button 0 leaves the custom menu, resetting both the bar state and the selection to 0.
        assertEquals(0, manager.menuBarState);
        assertEquals(0, manager.selectedCustomKeyId);
    }

    @Test
    public void floatingTurnsOnAfterItsWarning() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        // Floating mode turns on only after the warning dialog's OK.
        host.type("<menu:2> <ok>");
        KeyboardManager manager = host.ime.getCurrentKeyboardManager();
        assertTrue(manager.isFloatingMode());
        // Floating lifts the menu bar above the keyboard's top position.
        assertTrue(manager.menuBar.getTranslationY() < manager.getImeTopPosition());
        host.type("<menu:2>");
        assertFalse(host.ime.getCurrentKeyboardManager().isFloatingMode());
    }

    @Test
    public void splitDrawsTheKeysInTwoHalvesAfterARestartUntilTurnedOff() {
        // The first host turns split on, which is stored; only the second host, started
        // afterwards, draws the split layout.
        new ImeHost("qwerty", "", "", "").type("<menu:3>");
        ImeHost host = new ImeHost("qwerty", "", "", "");
        KeyboardView view = host.ime.getCurrentDefaultSoftKeyboard().getKeyboardView();
        // t ends the top row's left half, and y starts its right half a fifth of the width further on.
        assertEquals(view.keyboard.width / 5, view.keys[5].x - view.keys[4].x - view.keys[4].width, 2);
        host.type("t y");
        assertEquals("ty", host.composing());
        host.type("<menu:3>");
        assertFalse(PreferenceHelper.getSharedPreferences(host.ime).getBoolean("opt_split_keyboard_key", true));
        view = host.ime.getCurrentDefaultSoftKeyboard().getKeyboardView();
        // With split off, the stored option is false and y sits right against t.
        assertEquals(view.keys[4].x + view.keys[4].width, view.keys[5].x);
    }

    @Test
    public void aHeldDeleteKeyRepeatsAfter400msEvery50ms() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        // The delete is applied on the press and repeats at 400, 450 and 500 ms. A 520 ms hold
        // therefore removes four of the five committed characters and leaves あ.
        host.type("a i u e o <enter> <hold:\u232b:520>");
        assertEquals("\u3042", host.editor.getText().toString());
    }
}
