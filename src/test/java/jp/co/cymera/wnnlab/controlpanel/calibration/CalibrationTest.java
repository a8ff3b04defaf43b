/*
 * Drives the skin settings screen and a 12-key keyboard host to check three things. Flick borders
 * learned in calibration are saved and then read by the running keyboard. Tap corrections move a
 * key border and are loaded on the next start. Each reset clears both the stored preferences and
 * what the keyboard holds in memory. Every test builds its own hosts, and tearDown clears the
 * static IME instance so a later test does not run against the previous keyboard.
 */
package jp.co.cymera.wnnlab.controlpanel.calibration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import jp.co.cymera.wnnlab.FlickKeyboardView;
import jp.co.cymera.wnnlab.ImeHost;
import jp.co.cymera.wnnlab.Keyboard;
import jp.co.cymera.wnnlab.KeyboardView;
import jp.co.cymera.wnnlab.ScreenHost;
import jp.co.cymera.wnnlab.controlpanel.ControlPanelStandard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import preference.PreferenceHelper;

/** Flick calibration from the skin settings, tap calibration learned on the 12-key keyboard, and their resets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class CalibrationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceHelper.getSharedPreferences(app);

    @After
    public void tearDown() {
        jp.co.cymera.wnnlab.IWnnIME.instance = null;
    }

    /** The skin settings, the terms agreed before; the keys act on them. */
    private ScreenHost skin(String keys) {
        // The keys string follows the preference that opens the skin screen, so each call starts a
        // new settings screen and runs the keys in order.
        return ScreenHost.settings("<pref:skin> " + keys);
    }

    /** Taps the 12-key keyboard 2 px above the な key (inside か by the layout) and returns the composing text. */
    private static String tapAboveNa(ImeHost host) {
        KeyboardView view = host.ime.getCurrentDefaultSoftKeyboard().keyboardView;
        Keyboard.Key na = view.keys[view.keyboard.getKeyIndex(-205)];
        // Horizontal centre of the な key, offset by the view's left padding to turn the key's
        // position into view coordinates.
        float x = view.getPaddingLeft() + na.x + na.width / 2f;
        // Two pixels above the key's top edge, which the helper's doc places inside か; tap
        // calibration is what can move that border.
        float y = view.getPaddingTop() + na.y - 2;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets posted main-thread work run before the composing text is read.
        ShadowLooper.idleMainLooper();
        return host.composing();
    }

    @Test
    public void flickCalibrationSavesTheUsersBordersAndTheKeyboardReadsFlicksByThem() {
        ImeHost host = new ImeHost("12key", "", "", "");
        // This flick is about 40 degrees above horizontal, close to a default 45-degree border, so
        // moved borders can change how it reads.
        host.type("<flick:な:40:-33>");
        assertEquals("ね", host.composing());
        host.type("<del>");

        // Three rounds: a tap, then flicks left, up (leaning right), right and down.
        String round = "<flick:0:0> <flick:-60:0> <flick:30:-60> <flick:60:0> <flick:0:60> ";
        // Each round is five flicks. Three rounds are fed before OK saves the four border angles.
        ScreenHost screen = skin("<pref:flick_calibration> " + round + round + round + "<click:OK>");
        // Done closes the calibration: the settings show again.
        assertTrue(screen.activity instanceof ControlPanelStandard);
        int[] angles = new int[4];
        String[] keys = {"left_up", "up_right", "right_down", "down_left"};
        for (int i = 0; i < 4; i++) {
            angles[i] = prefs.getInt("flick_calibration_" + keys[i], -1);
        }
        // The defaults are 45, 135, 225 and 315, as the reset test shows; here the learned flicks
        // move the first border to 63 and the second to 146.
        assertArrayEquals(new int[] {63, 146, 225, 315}, angles);
        // A flag in a separate preference file records that flick calibration has been done.
        assertTrue(app.getSharedPreferences("not_reset_settings_pref", 0).getBoolean("key_setting_flick_calibration", false));

        // The running keyboard reads the same up-right flick as up now.
        host.type("<flick:な:40:-33>");
        assertEquals("ぬ", host.composing());
    }

    @Test
    public void flickResetRemovesTheAnglesAndTellsSo() {
        // Two angles are stored and loaded into the static table first, so the reset has both the
        // preferences and the in-memory angles to clear.
        prefs.edit().putInt("flick_calibration_left_up", 63).putInt("flick_calibration_down_left", 300).commit();
        FlickKeyboardView.loadFlickAngles(app);
        skin("<pref:flick_calibration_reset> <ok>");
        assertFalse(prefs.contains("flick_calibration_left_up") || prefs.contains("flick_calibration_down_left"));
        // After the reset the static table holds the defaults again.
        assertArrayEquals(new float[] {45f, 135f, 225f, 315f}, FlickKeyboardView.flickAngles, 0f);
        assertEquals("Flick calibration has been reset.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapCorrectionsMoveTheBorderAndTheNextStartLoadsIt() {
        ImeHost host = new ImeHost("12key", "", "", "");
        // Before any learning, the point above な counts as か.
        assertEquals("か", tapAboveNa(host));
        host.type("<del>");
        // Ten times か typed where な was meant.
        for (int i = 0; i < 10; i++) {
            // Each round types か, deletes it and types な, the correction the keyboard learns from.
            host.type("か <del> な");
        }
        // The test relies on finishing input to write the learned data to the preferences.
        host.ime.onFinishInput();
        // Ten identical corrections show as a single 1 in the fourth of the nine comma-separated
        // slots of the portrait string.
        assertEquals("0,0,0,1,0,0,0,0,0", prefs.getString("tap_calibration_data_calibration_level_portrait", null));

        // A new host reads the stored string when it starts, so the same point now gives な.
        ImeHost next = new ImeHost("12key", "", "", "");
        assertEquals("な", tapAboveNa(next));
    }

    @Test
    public void tapResetRemovesTheStringsAndWhatTheKeyboardLearned() {
        ImeHost host = new ImeHost("12key", "", "", "");
        // Sets one learned value directly instead of typing corrections; finishing input then
        // stores it.
        host.ime.tapCalibrationData.portraitData[1][0][2] = 1;
        host.ime.onFinishInput();
        assertTrue(prefs.contains("tap_calibration_data_calibration_level_portrait"));
        skin("<pref:tap_calibration_reset> <ok>");
        // Every key with the tap calibration prefix is gone, not only the portrait one.
        assertTrue(prefs.getAll().keySet().stream().noneMatch(key -> key.startsWith("tap_calibration_data_")));
        // The same host, still running, reads the point as か again, so the reset also cleared its
        // in-memory data.
        assertEquals("か", tapAboveNa(host));
        assertEquals("Tap calibration has been reset.", ShadowToast.getTextOfLatestToast());
    }
}
