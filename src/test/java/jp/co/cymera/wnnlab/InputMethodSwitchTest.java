/*
 * Drives the keyboard through ImeHost with the pseudo keys <switch-ime>, <switch-ime-long> and
 * <row:N>. It then checks which engine is active, Japanese or Latin, the system calls the host
 * records in order, and the adapter of the picker dialog. The language list passed to ImeHost
 * decides what the language key does. With one language it hands over to another input method;
 * with two it only toggles the engine and makes no system call.
 */
package jp.co.cymera.wnnlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Switching input method: the language key with one language goes back to the previous one; the picker. */
@RunWith(RobolectricTestRunner.class)
public class InputMethodSwitchTest {
    @Test
    public void theLanguageKeyGoesBackAndHidesWhenThereIsNoPreviousMethod() {
        ImeHost host = new ImeHost("qwerty", "", "ja", "");
        // The previous method is what the switch-back call is handed; with it set, the call goes
        // through and the keyboard stays shown.
        host.previousInputMethod = "host.other/.OtherIme";
        host.type("<switch-ime>");
        assertEquals(Arrays.asList("switch-back:host.other/.OtherIme"), host.systemCalls);
        assertTrue(host.ime.isInputViewShown());

        // With no previous method the switch-back call is still made, with null, and a hide
        // follows it, so the recorded list grows to three entries.
        host.previousInputMethod = null;
        host.type("<switch-ime>");
        assertEquals(Arrays.asList("switch-back:host.other/.OtherIme", "switch-back:null", "hide"), host.systemCalls);
        assertFalse(host.ime.isInputViewShown());
    }

    @Test
    public void withTwoLanguagesTheLanguageKeyChangesTheLanguageOnly() {
        ImeHost host = new ImeHost("qwerty", "", "ja,en-US", "");
        host.type("<switch-ime>");
        assertEquals("LatinInputMethod", host.ime.getCurrentIWnnIme().getClass().getSimpleName());
        host.type("<switch-ime>");
        assertEquals("IWnnImeJaJp", host.ime.getCurrentIWnnIme().getClass().getSimpleName());
        // Toggling from ja to en-US and back touched only the engine, so no system call was
        // recorded.
        assertTrue(host.systemCalls.isEmpty());
        // Typing after the round trip proves the Japanese engine is live again: k then a composes
        // か.
        host.type("k a");
        assertEquals("か", host.composing());
    }

    @Test
    public void thePickerListsTheLanguagesAndOtherMethodsAndSwitches() {
        ImeHost host = new ImeHost("qwerty", "", "ja,en-US", "");
        host.type("<switch-ime-long>");
        InputMethodSwitchAdapter adapter = (InputMethodSwitchAdapter) picker();
        // There is one row for each language of this keyboard, both with the same title, then one
        // row for the other installed method, whose subtitle is empty.
        assertEquals(Arrays.asList("Wnn Keyboard Lab", "Wnn Keyboard Lab", "Other keyboard"), adapter.titles);
        assertEquals(Arrays.asList("Japanese", "English (United States)", ""), adapter.subtitles);
        assertEquals(0, adapter.selectedIndex);
        // Choosing a language row switches the engine in place and dismisses the picker.
        host.type("<row:1>");
        assertEquals("LatinInputMethod", host.ime.getCurrentIWnnIme().getClass().getSimpleName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        host.type("<switch-ime-long>");
        // The picker marks the language now in use, so after row 1 was chosen it opens with row 1
        // selected.
        assertEquals(1, ((InputMethodSwitchAdapter) picker()).selectedIndex);
        host.type("<row:0>");
        assertEquals("IWnnImeJaJp", host.ime.getCurrentIWnnIme().getClass().getSimpleName());

        host.type("<switch-ime-long> <row:2>");
        // The only system call in this test comes from the other method's row; the language rows
        // made none.
        assertEquals(Arrays.asList("set:host.other/.OtherIme"), host.systemCalls);
    }

    private static ListAdapter picker() {
        // The picker is the latest dialog, and its first list view holds the adapter.
        return ImeHost.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getAdapter();
    }
}
