/*
 * Runs the keyboard theme list against an IME host and checks several behaviours. It checks what
 * the rows show and how recycled rows are rebound. Choosing a row by tap, accessibility click or
 * Enter writes the skin preference and restyles the running keyboard view. The colour entry goes
 * through the colour grid, and Create asks for storage permission on older systems. An installed
 * skin app appears in the list and is driven by its broadcast. keyboard and skin are shared with
 * MyThemeTest, so both read the keyboard's look and the stored skin the same way. Item numbers
 * depend on whether a my theme is saved, so the same number can pick different rows in different
 * tests.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import host.SkinApp;
import java.util.ArrayList;
import java.util.Arrays;
import jp.co.cymera.wnnlab.ImeHost;
import jp.co.cymera.wnnlab.KeyboardView;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.ScreenHost;
import jp.co.cymera.wnnlab.controlpanel.KeyboardSelectColor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The theme list: its sections, applying a theme to the running keyboard, colour, create and skin apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class ThemeListTest {
    /** Starts the theme list. */
    private static ScreenHost list() {
        return new ScreenHost(new Intent(RuntimeEnvironment.getApplication(), KeyboardThemeList.class));
    }

    /** The keyboard view the running keyboard draws with. */
    static KeyboardView keyboard(ImeHost host) {
        // The view of the IME now in use, so it reflects a theme applied while the host runs.
        return host.ime.getCurrentIWnnIme().softKeyboard.keyboardView;
    }

    /** The stored skin. */
    static String skin() {
        // Null when no skin was ever stored; the no-frame choice stores an empty string instead.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("keyboard_skin_add", null);
    }

    @Test
    public void theListShowsMyThemesAndTheKeyboardImages() {
        KeyboardThemeData store = KeyboardThemeData.getInstance();
        FragmentActivity context = (FragmentActivity) list().activity;
        // One default my theme is saved for orientation 1 before the list starts, so the my theme
        // section has an entry.
        store.saveMyThemeSettings(context, new ArrayList<>(Arrays.asList(store.getDefaultMyTheme(context))), 1);
        ScreenHost screen = list();
        ImeHost.layout(screen.activity.getWindow().getDecorView());
        // Row texts in order, a blank one included, with the count of saved themes out of ten.
        assertEquals(" [My theme] [1/10] [Create] [] [Keyboard image] [Standard] [Change color] [No frame] [Dark frame]",
            ScreenHost.texts(screen.activity.findViewById(R.id.keyboard_theme_list_main)));

        // With all ten saved, Create is off; its row, bound again to a keyboard image, takes clicks.
        store.saveMyThemeSettings(context, new ArrayList<>(java.util.Collections.nCopies(10, store.getDefaultMyTheme(context))), 1);
        screen = list();
        ImeHost.layout(screen.activity.getWindow().getDecorView());
        RecyclerView rows = screen.activity.findViewById(R.id.keyboard_theme_list_main);
        RecyclerView.ViewHolder create = rows.findViewHolderForAdapterPosition(1);
        assertEquals(false, create.itemView.isEnabled());
        // A holder that showed the disabled Create row is rebound to position 13, a keyboard
        // image, and must be enabled again.
        rows.getAdapter().onBindViewHolder(create, 13);
        assertTrue(create.itemView.isEnabled());
        // A my theme's row, bound again to a keyboard image, is no longer spoken as a my theme.
        RecyclerView.ViewHolder mine = rows.findViewHolderForAdapterPosition(2);
        rows.getAdapter().onBindViewHolder(mine, 13);
        assertEquals(null, ((android.widget.TextView) mine.itemView.findViewById(R.id.keyboard_theme_title)).getContentDescription());
    }

    @Test
    public void aTapAClickOrEnterAppliesAThemeToTheRunningKeyboard() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        KeyboardThemeItem red = KeyboardThemeData.getInstance().getDefaultMyTheme(context());
        red.keyTopCharColor = Color.RED;
        // A my theme with red labels is saved so that applying it shows on the keyboard.
        KeyboardThemeData.getInstance().saveMyThemeSettings(context(), new ArrayList<>(Arrays.asList(red)), 1);
        ScreenHost screen = list();
        // With one my theme saved, item 7 is the dark frame row.
        screen.press("<item:7>");
        assertEquals("jp.co.cymera.wnnlab.KeyboardImageDark", skin());
        assertEquals(context().getColor(R.color.keyboard_skin_dark_key), keyboard(host).keyColor);

        // An accessibility click on "No frame": the keys lose their frames; Enter on the my theme gives its colours.
        RecyclerView items = screen.activity.findViewById(R.id.keyboard_theme_list_main);
        // Row 6 is No frame in this list.
        items.findViewHolderForAdapterPosition(6).itemView.performClick();
        // No frame stores an empty skin and clears the key colour to transparent.
        assertEquals("", skin());
        assertEquals(Color.TRANSPARENT, keyboard(host).keyColor);
        // The my theme row gets focus, then Enter is sent to it as a down and an up.
        items.findViewHolderForAdapterPosition(2).itemView.requestFocus();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            items.findViewHolderForAdapterPosition(2).itemView.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_ENTER));
        }
        assertEquals("jp.co.cymera.wnnlab.mytheme0", skin());
        assertEquals(Color.RED, keyboard(host).labelColor);
        host.ime.onDestroy();
    }

    @Test
    public void theColourEntryOpensTheColourGridWhoseColourTheKeyboardTakes() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        ScreenHost screen = list();
        // Item 6 sets the dark frame first, so its background colour is kept to compare with.
        screen.press("<item:6>");
        int dark = keyboard(host).backgroundColor;
        // Item 4 opens the colour grid activity in place of the list.
        screen.press("<item:4>");
        assertEquals(KeyboardSelectColor.class.getName(), screen.activity.getClass().getName());
        // Row 3 of the grid is chosen and confirmed with OK.
        screen.press("<row:3>");
        screen.press("<ok>");
        assertEquals("jp.co.cymera.wnnlab.KeyboardImageColorFrame", skin());
        // The chosen colour is stored under select_keyboard_color and the running keyboard paints
        // its background with it.
        int color = PreferenceManager.getDefaultSharedPreferences(context()).getInt("select_keyboard_color", 0);
        assertEquals(color, keyboard(host).backgroundColor);
        assertTrue(color != dark);
        host.ime.onDestroy();
    }

    @Test
    public void createAsksForTheStoragePermissionFirstOnOlderSystems() {
        // Forces an SDK level below 33, where reading images needs READ_EXTERNAL_STORAGE; the
        // finally block puts 35 back even when an assert fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            ActivityController<KeyboardThemeList> screen = Robolectric.buildActivity(KeyboardThemeList.class).setup();
            FragmentActivity activity = screen.get();
            ((RecyclerView) activity.findViewById(R.id.keyboard_theme_list_main)).findViewHolderForAdapterPosition(1).itemView.performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.keyboard_theme_activity_container)
                instanceof ThemePermissionFragment);
            activity.findViewById(R.id.permission_button).performClick();
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

            // Granted: back on the screen, the my theme editor opens and the list comes back.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            // Pausing and resuming gives the activity its chance to see the grant, as coming back
            // from the permission prompt would.
            screen.pause().resume();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The editor starts as a new activity, while the list fragment takes the container
            // back.
            assertEquals(KeyboardThemeMyTheme.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.keyboard_theme_activity_container)
                instanceof KeyboardThemeListFragment);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void aSkinAppShowsInTheListAndItsBroadcastSetsItsKeys() {
        // Installing the package and a resolve entry for the add skin action lets the list find
        // the app as a skin source.
        shadowOf(context().getPackageManager()).installPackage(SkinApp.packageInfo());
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent("jp.co.cymera.wnnext.ADD_SKIN"), SkinApp.addSkinActivity());
        ImeHost host = new ImeHost("qwerty", "", "", "");
        ScreenHost screen = list();
        // Its entry comes last, after Dark frame.
        assertTrue(ScreenHost.texts(screen.activity.findViewById(R.id.keyboard_theme_list_main)).endsWith("[Dark frame] [Key set]"));
        screen.press("<item:7>");
        // Choosing it stores the app's activity name as the skin.
        assertEquals(SkinApp.ACTIVITY, skin());

        // The app's broadcast carries a key colour; the running keyboard takes it once the
        // receiver has run.
        context().sendBroadcast(SkinApp.skinSet("#FF8800"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Color.parseColor("#FF8800"), keyboard(host).keyColor);
        host.ime.onDestroy();
    }

    /** The app. */
    private static android.app.Application context() {
        return RuntimeEnvironment.getApplication();
    }
}
