/*
 * Walks the my theme editor from the theme list through each of its steps. Those steps are picking
 * a PNG, trimming it in a matrix-driven image view, customising brightness and colours in tabs,
 * saving with Done, editing, deleting and leaving the editor. The helpers chain together: create
 * opens the list and picks an image, saved adds Next and Done, and shown and values read the
 * current fragment and the image matrix. Saved entries are read back per orientation through the
 * KeyboardThemeData singleton, and the keyboard's look through KeyboardSkinData and the host's
 * view. Native graphics mode lets views really draw, which some state needs before it exists.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import jp.co.cymera.wnnlab.ImeHost;
import jp.co.cymera.wnnlab.KeyboardSkinData;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.ScreenHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** My theme: pick an image, trim it, customise it, save, edit and delete it, and leave the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyThemeTest {
    /** The theme list, on which Create picks a PNG of the size (such as "300x200"). */
    private static ScreenHost create(String size) {
        ScreenHost screen = new ScreenHost(new Intent(RuntimeEnvironment.getApplication(), KeyboardThemeList.class));
        // Item 1 of the list is Create; the pick key then supplies an image of the given size.
        screen.press("<item:1>");
        screen.press("<pick:" + size + ">");
        return screen;
    }

    /** The fragment shown by the my theme screen. */
    private static Fragment shown(ScreenHost screen) {
        // Each step of the editor swaps the fragment in this container, so its class tells which
        // step is showing.
        return ((FragmentActivity) screen.activity).getSupportFragmentManager().findFragmentById(R.id.keyboard_theme_activity_container);
    }

    /** A new theme of a 300x200 PNG, trimmed and saved with Done: the theme list afterwards. */
    private static ScreenHost saved() {
        ScreenHost screen = create("300x200");
        // Next leaves trimming for the custom tabs; Done then saves and returns to the list.
        screen.press("<menu:next_button>");
        screen.press("<menu:done_button>");
        return screen;
    }

    /** The saved my themes of the orientation (1 portrait, 2 landscape). */
    private static int themes(int orientation) {
        // One save adds an entry for each orientation, as the Done test shows.
        return KeyboardThemeData.getInstance().loadMyThemeList(orientation, RuntimeEnvironment.getApplication()).size();
    }

    @Test
    public void aPickedImageOfTheRightSizeGoesOnToTrimmingAndOthersAreRefused() {
        assertTrue(shown(create("300x200")) instanceof MyThemeTrimmingFragment);
        // An image 99 px wide is refused with a dialog and never reaches trimming.
        ScreenHost screen = create("99x500");
        assertEquals("This image cannot be used.", ((TextView) ScreenHost.shownDialog().findViewById(android.R.id.message)).getText().toString());
        screen.press("<ok>");
        // The editor closes: the list shows again.
        assertTrue(screen.activity instanceof KeyboardThemeList);
    }

    @Test
    public void dragKeysAndZoomMoveTheImageWhichAlwaysCoversTheKeyboardAndNextCropsIt() throws Exception {
        ScreenHost screen = create("300x200");
        MyThemeTrimmingFragment trimming = (MyThemeTrimmingFragment) shown(screen);
        KeyboardThemeTrimmingImageView image = trimming.trimmingImageView;
        // Drawn once: the image view sets its matrix when it draws.
        ImeHost.savePng(screen.activity.getWindow().getDecorView(), "target/mytheme-trim.png");
        float x = values(image)[Matrix.MTRANS_X];
        // A plain left arrow shifts the translation by exactly 10 px to the left.
        trimming.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(x - 10, values(image)[Matrix.MTRANS_X], 0.01);
        long now = SystemClock.uptimeMillis();
        // Down at x=100, then ten moves 10 px apart up to x=200 at the same y: a 100 px drag to
        // the right.
        for (int i = 0; i <= 10; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100 + i * 10, 200, 0));
        }
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 200, 200, 0));
        // Only the direction is checked, not the full 100 px.
        assertTrue(values(image)[Matrix.MTRANS_X] > x);
        float scale = values(image)[Matrix.MSCALE_X];
        for (int i = 0; i < 30; i++) {
            // Shift with the down arrow zooms out, and each loop also pushes right. After every
            // pair of keys, the picked image mapped through the matrix must still contain the
            // keyboard area.
            trimming.getView().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 0, KeyEvent.META_SHIFT_ON));
            trimming.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            // The source rect is the picked 300x200 image in its own pixels.
            RectF shownImage = new RectF(0, 0, 300, 200);
            image.mMatrix.mapRect(shownImage);
            assertTrue(shownImage.contains(image.mKeyboardAreaRect));
        }
        assertTrue(values(image)[Matrix.MSCALE_X] < scale);

        screen.press("<menu:next_button>");
        assertTrue(shown(screen) instanceof KeyboardThemeCustomFragment);
        // Next crops to the keyboard area: the saved bitmap's width and height are that rect's
        // rounded width and height.
        assertEquals(Math.round(image.mKeyboardAreaRect.width()), trimming.viewModel.getBackImageBitmap().getWidth());
        assertEquals(Math.round(image.mKeyboardAreaRect.height()), trimming.viewModel.getBackImageBitmap().getHeight());
    }

    @Test
    public void theTabsSetBrightnessKeyColoursAndShowTheKeyPreview() throws Exception {
        ScreenHost screen = create("300x200");
        screen.press("<menu:next_button>");
        KeyboardThemeCustomFragment custom = (KeyboardThemeCustomFragment) shown(screen);
        // The shown brightness is the seek value plus 50 in both tests: 20 gives 70% here and 0
        // gives 50 in the edit test.
        screen.press("<seek:20>");
        assertEquals("70%", ((TextView) screen.activity.findViewById(R.id.value_brightness)).getText().toString());
        assertEquals(70, custom.viewModel.getCustomMyThemeDataInfo().imageBrightness);

        // Tab 1 holds the key colour settings; idling lets its page attach before the preference
        // is pressed.
        custom.tabLayout.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        screen.press("<pref:pref_mytheme_custom_key_char_color>");
        RecyclerView swatches = screen.activity.findViewById(R.id.color_picker);
        // The grid offers 16 swatches; position 4, the fifth, matches the resource colour numbered
        // 05.
        assertEquals(16, swatches.getAdapter().getItemCount());
        swatches.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.color_picker_item).performClick();
        int color = screen.activity.getColor(R.color.mytheme_custom_color_05);
        assertEquals(color, custom.viewModel.getCustomMyThemeDataInfo().keyTopCharColor);
        // The skin data takes the colour at once, so the preview follows the editor without a
        // save.
        assertEquals(color, KeyboardSkinData.getInstance().labelColor);

        // The preview keyboard shows the balloon of its middle key once it has been drawn.
        custom.tabLayout.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        // Drawn twice with the looper idled in between, because the balloon appears only after the
        // preview has been drawn and its posted work has run.
        ImeHost.savePng(screen.activity.getWindow().getDecorView(), "target/mytheme-custom.png");
        ShadowLooper.idleMainLooper();
        ImeHost.savePng(screen.activity.getWindow().getDecorView(), "target/mytheme-custom.png");
        // The balloon is the first child of the preview container.
        android.view.View balloon = ((android.view.ViewGroup) screen.activity.findViewById(R.id.keyboard_theme_custom_key_preview)).getChildAt(0);
        assertTrue(balloon.isShown() && balloon.getWidth() > 0);
    }

    @Test
    public void doneSavesThePngAndSelectsTheThemeOnTheKeyboard() throws Exception {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        ScreenHost screen = saved();
        assertEquals(KeyboardThemeList.class, screen.activity.getClass());
        // The saved image is the only PNG in the app's files directory.
        String[] files = RuntimeEnvironment.getApplication().getFilesDir().list((dir, name) -> name.endsWith(".png"));
        assertEquals(1, files.length);
        assertEquals(1, themes(1));
        // One save makes an entry in both orientations.
        assertEquals(1, themes(2));
        // Done also makes the new theme the stored skin.
        assertEquals("jp.co.cymera.wnnlab.mytheme0", ThemeListTest.skin());
        assertNotNull(ThemeListTest.keyboard(host).backgroundImage);
        // The running keyboard's height is stored for the portrait preview.
        assertEquals(ThemeListTest.keyboard(host).getHeight(), PreferenceManager.getDefaultSharedPreferences(screen.activity).getInt("kbd_preview_height_port", 0));
        host.ime.onDestroy();
    }

    @Test
    public void editReplacesTheThemeInPlace() {
        ScreenHost screen = saved();
        // Edit on the list opens the saved theme straight at the custom tabs, skipping trimming.
        screen.press("<menu:edit_button>");
        assertTrue(shown(screen) instanceof KeyboardThemeCustomFragment);
        screen.press("<seek:0>");
        screen.press("<menu:done_button>");
        assertEquals(KeyboardThemeList.class, screen.activity.getClass());
        // Still one theme: the edit overwrote the saved entry instead of adding another.
        assertEquals(1, themes(1));
        // Seek 0 gives brightness 50. It is read from the landscape list to show that the edit
        // reached both orientations.
        assertEquals(50, ((KeyboardThemeItem) KeyboardThemeData.getInstance().loadMyThemeList(2, screen.activity).get(0)).imageBrightness);
    }

    @Test
    public void deleteRemovesTheFileAndTheEntriesOnceAndTheKeyboardGoesBackToDefault() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        ScreenHost screen = saved();
        File file = new File(screen.activity.getFilesDir(),
            ((KeyboardThemeItem) KeyboardThemeData.getInstance().loadMyThemeList(1, screen.activity).get(0)).imageName);
        assertTrue(file.isFile());
        screen.press("<menu:delete_button>");
        // Delete asks for confirmation before removing anything.
        screen.press("<ok>");
        assertTrue(!file.exists());
        assertEquals(0, themes(1));
        assertEquals(0, themes(2));
        // The stored skin moves off the deleted theme, and the running keyboard drops its
        // background image.
        assertNotEquals("jp.co.cymera.wnnlab.mytheme0", KeyboardSkinData.getInstance().skinId);
        assertNull(ThemeListTest.keyboard(host).backgroundImage);
        // Recreating reloads the list from storage; a count still at 0 shows the entries were not
        // written back.
        screen.activity.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(0, themes(1));
        host.ime.onDestroy();
    }

    @Test
    public void leavingTheEditorPutsTheSavedSkinBack() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        saved();
        int saved = ThemeListTest.keyboard(host).labelColor;
        // The edit_theme_index extra opens the editor on saved theme 0 directly.
        ActivityController<KeyboardThemeMyTheme> editor = Robolectric.buildActivity(KeyboardThemeMyTheme.class,
            new Intent(RuntimeEnvironment.getApplication(), KeyboardThemeMyTheme.class).putExtra("edit_theme_index", 0)).setup();
        KeyboardThemeCustomFragment custom = (KeyboardThemeCustomFragment) editor.get().getSupportFragmentManager()
            .findFragmentById(R.id.keyboard_theme_activity_container);
        KeyboardThemeItem item = custom.viewModel.getCustomMyThemeDataInfo();
        item.keyTopCharColor = Color.RED;
        // Updating the view model pushes the change into the shared skin data at once.
        custom.viewModel.updateCustomMyThemeDataInfo(item);
        assertEquals(Color.RED, KeyboardSkinData.getInstance().labelColor);
        // Pausing the editor restores the saved skin, both in the skin data and in the running
        // keyboard view.
        editor.pause();
        assertEquals(saved, KeyboardSkinData.getInstance().labelColor);
        assertEquals(saved, ThemeListTest.keyboard(host).labelColor);
        host.ime.onDestroy();
    }

    /** The values of the image's matrix. */
    private static float[] values(KeyboardThemeTrimmingImageView image) {
        // A Matrix has nine values, indexed by constants such as MTRANS_X and MSCALE_X.
        float[] values = new float[9];
        image.mMatrix.getValues(values);
        return values;
    }
}
