/*
 * Drives app activities under Robolectric. A screen is started from an intent, then press
 * interprets one pseudo key at a time against the shown dialog or the screen acted on. After every
 * action, press idles the main looper and reads the next started activity. A started screen of
 * this package becomes the one acted on, and the old one is paused, stopped and pushed below. A
 * finishing screen gives way to the one popped from below, restarted and resumed. shownDialog,
 * shownScreen and find locate what a key acts on, and print writes the current state to standard
 * output.
 */
package jp.co.cymera.wnnlab;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The user's part on a screen of the app (the start's {@code -Dactivity}): it starts the screen
 * and acts on it. {@code <pref:KEY>} taps a preference of the shown settings screen,
 * {@code <ok>} / {@code <cancel>} / {@code <neutral>} press the shown dialog's button,
 * {@code <row:N>} taps row N of the dialog's list (or of the screen's list or grid),
 * {@code <item:N>} taps item N of the screen's RecyclerView (a finger's down and up),
 * {@code <seek:N>} moves the seek bar of the dialog (or of the screen) to N,
 * {@code <pick:WxH>} answers the system's image picker with a PNG of W by H pixels that it puts into
 * Downloads (served by {@link host.MediaStoreProvider}), {@code <menu:ID>} taps the action bar's item
 * with the id name ID, {@code <click:TEXT>} taps the view showing
 * TEXT (_ for a space) of the dialog, or of the screen when none shows, {@code <type:ID:TEXT>} puts
 * TEXT (_ for a space) into the screen's field with the id name ID, {@code <flick:DX:DY>} flicks the key
 * that a flick keyboard on the screen guides (the calibration's な key) DX, DY pixels from its
 * centre, {@code <back>} presses Back (on the dialog, when one shows). A screen of the app that a tap starts becomes the screen
 * acted on (but the permission request, whose answer is the system's); when it closes, the one
 * below is.
 */
public final class ScreenHost {
    /** The screen acted on. */
    public Activity activity;

    /** The screens under the one acted on, the last opened first: a screen that closes shows the one below. */
    final java.util.ArrayDeque<org.robolectric.android.controller.ActivityController<? extends Activity>> below = new java.util.ArrayDeque<>();

    /** The controller of the screen acted on. */
    org.robolectric.android.controller.ActivityController<? extends Activity> controller;

    /** The screen of the app that the last key started, or null. */
    public Intent started;

    /** The screen last printed, whose settings are printed again only when it changes. */
    Object printed;

    /**
     * The settings as a returning user opens them (the terms agreed, the images readable), after
     * the keys; a key that names nothing throws.
     */
    public static ScreenHost settings(String keys) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The flag goes into not_reset_settings_pref, the file that print lists next to the
        // default preferences.
        app.getSharedPreferences("not_reset_settings_pref", 0).edit().putBoolean("terms_agree", true).commit();
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        ScreenHost screen = new ScreenHost(new Intent(app, jp.co.cymera.wnnlab.controlpanel.ControlPanelStandard.class));
        // Keys are split on single spaces, which is why <click:> and <type:> texts write spaces as
        // _.
        for (String key : keys.split(" ")) {
            // press gives false when a key names nothing, and the exception carries that key so
            // the failing step shows.
            if (!screen.press(key)) {
                throw new IllegalStateException(key);
            }
        }
        return screen;
    }

    /** Starts the screen of the intent. */
    public ScreenHost(Intent intent) {
        controller = start(intent);
        activity = controller.get();
    }

    /** Starts the activity of the intent and returns it. */
    static org.robolectric.android.controller.ActivityController<? extends Activity> start(Intent intent) {
        try {
            // The activity class is loaded by the intent's component name, so the intent must be
            // explicit; an unknown name becomes an IllegalArgumentException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start and resume, and the idle then runs
            // what those steps posted.
            org.robolectric.android.controller.ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent).setup();
            ShadowLooper.idleMainLooper();
            // The screen's window gets the focus, as on a device.
            ReflectionHelpers.callInstanceMethod(started.get().getWindow().getDecorView().getViewRootImpl(), "windowFocusChanged",
                ClassParameter.from(boolean.class, true));
            // The second idle runs the work that the focus change posted.
            ShadowLooper.idleMainLooper();
            return started;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Acts as the key says; false when the key names nothing on the screen. */
    public boolean press(String key) {
        Dialog dialog = shownDialog();
        // The argument is the text between the first colon and the last character. So
        // "<type:title:a_b>" gives "title:a_b", and "<ok>", with no colon, gives the empty string.
        String arg = key.contains(":") ? key.substring(key.indexOf(':') + 1, key.length() - 1) : "";
        if (key.startsWith("<pref:")) {
            // shownScreen is null on a screen without a settings fragment, and a key that matches
            // no preference gives false.
            Preference preference = shownScreen().findPreference(arg);
            if (preference == null) {
                return false;
            }
            preference.performClick();
        } else if (key.matches("<(ok|cancel|neutral)>") && dialog != null) {
            // The dialog is either the AndroidX or the platform AlertDialog, and the cast picks
            // the one whose getButton applies.
            Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(button(key))
                : ((android.app.AlertDialog) dialog).getButton(button(key));
            button.performClick();
        } else if (key.startsWith("<row:")) {
            // With a dialog up, its list is used; otherwise the screen's first shown AdapterView.
            AdapterView<?> list = find(dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView(), AdapterView.class, null);
            int row = Integer.parseInt(arg);
            // The row's view comes fresh from the adapter, and the row number doubles as the item
            // id.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        } else if (key.startsWith("<item:")) {
            View item = find(activity.getWindow().getDecorView(), RecyclerView.class, null)
                .findViewHolderForAdapterPosition(Integer.parseInt(arg)).itemView;
            long now = SystemClock.uptimeMillis();
            // A down and then an up 50 ms later at (1, 1) inside the item make a tap rather than a
            // long press.
            item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            item.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        } else if (key.startsWith("<seek:")) {
            find((dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView(), SeekBar.class, null)
                .setProgress(Integer.parseInt(arg));
        } else if (key.startsWith("<pick:")) {
            // The picker request is the next intent the activity started for a result, and the
            // answer goes back to that request; "<pick:40x30>" yields a 40 by 30 image.
            Intent request = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
            String[] size = arg.split("x");
            Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(
                ImeHost.pickImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]))));
        } else if (key.startsWith("<menu:")) {
            // The id name is turned into the resource id within the app's package.
            Shadows.shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(arg, "id", activity.getPackageName()));
        } else if (key.startsWith("<click:")) {
            // The text must equal getText exactly once each _ has become a space.
            TextView view = find((dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView(), TextView.class, arg.replace('_', ' '));
            if (view == null) {
                return false;
            }
            view.performClick();
        } else if (key.startsWith("<type:")) {
            // For "<type:title:a_b>" the id name is title and the field gets "a b"; an id name
            // that resolves to no view gives false.
            TextView view = activity.findViewById(activity.getResources().getIdentifier(arg.substring(0, arg.indexOf(':')), "id", activity.getPackageName()));
            if (view == null) {
                return false;
            }
            view.setText(arg.substring(arg.indexOf(':') + 1).replace('_', ' '));
        } else if (key.startsWith("<flick:")) {
            FlickKeyboardView view = find(activity.getWindow().getDecorView(), FlickKeyboardView.class, null);
            // A previewKeyIndex below 0 means no key is guided, so the key names nothing.
            if (view == null || view.previewKeyIndex < 0) {
                return false;
            }
            Keyboard.Key target = view.keys[view.previewKeyIndex];
            // The press starts at the guided key's centre. A key at x 100 with width 50 gives 125,
            // and "<flick:-60:0>" lifts at 65.
            float x = target.x + target.width / 2f;
            float y = target.y + target.height / 2f;
            String[] move = arg.split(":");
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP,
                x + Float.parseFloat(move[0]), y + Float.parseFloat(move[1]), 0));
        } else if (key.equals("<back>") && dialog != null) {
            dialog.onBackPressed();
        } else if (key.equals("<back>")) {
            activity.onBackPressed();
        } else {
            return false;
        }
        // Idling lets the action's posted work and any activity start settle before the checks.
        ShadowLooper.idleMainLooper();
        // Starts through the application context are looked for first, then those of the activity,
        // and each read takes the intent from its queue.
        started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null) {
            started = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        // Only screens of this package are started here; an intent for another app stays in
        // started for the test to inspect.
        if (started != null && started.getComponent() != null
            && started.getComponent().getPackageName().equals(activity.getPackageName())) {
            System.out.println("started: " + started.getComponent().getShortClassName() + " " + started.getExtras());
            // The permission request's answer is the system's part: the screen stays.
            if (!started.getComponent().getClassName().equals(RequestPermissionActivity.class.getName())) {
                // The old screen is paused and stopped, then kept for when the new one finishes.
                below.push(controller.pause().stop());
                controller = start(started);
                activity = controller.get();
            }
        } else if (activity.isFinishing() && !below.isEmpty()) {
            controller = below.pop().restart().resume();
            activity = controller.get();
            ShadowLooper.idleMainLooper();
        }
        return true;
    }

    /** The dialog button that the key names. */
    static int button(String key) {
        // Any key other than <ok> or <cancel> maps to the neutral button.
        return key.equals("<ok>") ? DialogInterface.BUTTON_POSITIVE
            : key.equals("<cancel>") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
    }

    /** The dialog shown (not the keyboard's window), or null. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The keyboard's own window is a dialog too, marked by the input-method window type, so it
        // never counts as the shown dialog.
        return dialog != null && dialog.isShowing()
            && dialog.getWindow().getAttributes().type != android.view.WindowManager.LayoutParams.TYPE_INPUT_METHOD ? dialog : null;
    }

    /** The settings screen shown (the preference fragment on top), or null. */
    public PreferenceFragmentCompat shownScreen() {
        // Only a FragmentActivity has its fragment manager searched.
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        return shownScreen(((FragmentActivity) activity).getSupportFragmentManager());
    }

    /** The settings screen shown among the fragments (or the pages they show), or null. */
    static PreferenceFragmentCompat shownScreen(FragmentManager fragments) {
        PreferenceFragmentCompat screen = null;
        for (Fragment fragment : fragments.getFragments()) {
            // Child fragments are searched only inside a visible fragment.
            PreferenceFragmentCompat page = fragment.isVisible() ? shownScreen(fragment.getChildFragmentManager()) : null;
            // The && terms bind before ||, so a nested page found below counts even when the
            // fragment itself is no preference screen. When both match the nested page wins, and a
            // later matching fragment overrides an earlier one.
            if (fragment instanceof PreferenceFragmentCompat && fragment.isVisible() && fragment.getView().isShown() || page != null) {
                screen = (page != null) ? page : (PreferenceFragmentCompat) fragment;
            }
        }
        return screen;
    }

    /** The first view of the type in the tree (with the text, when one is given), or null. */
    static <T extends View> T find(View view, Class<T> type, String text) {
        // The view is checked before its children, so the search is depth-first in pre-order and
        // only shown views match. A text match casts to TextView, so a type that is not a TextView
        // must come with null text.
        if (type.isInstance(view) && view.isShown() && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        // Children are visited only when the view is a ViewGroup, which the loop condition checks
        // before each count.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the views in the tree, in order. */
    public static String texts(View view) {
        // A shown TextView gives its text in brackets and ends the walk there, while hidden views
        // give nothing.
        if (view instanceof TextView && view.isShown()) {
            return " [" + ((TextView) view).getText() + "]";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Prints the screen, its settings (title = summary), the dialog shown and the stored preferences. */
    public void print() {
        System.out.println("screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        PreferenceFragmentCompat screen = shownScreen();
        // Settings are listed only when the screen has changed since the last print; with no
        // settings screen, the window's shown texts are listed instead.
        if (screen != null && screen != printed) {
            PreferenceGroup group = screen.getPreferenceScreen();
            // Only the preferences at the top level of the screen are listed, not those inside
            // nested groups.
            for (int i = 0; i < group.getPreferenceCount(); i++) {
                Preference preference = group.getPreference(i);
                System.out.println("  " + preference.getKey() + ": " + preference.getTitle()
                    + (preference.getSummary() == null ? "" : " = " + preference.getSummary()));
            }
        } else if (screen == null) {
            System.out.println("  views:" + texts(activity.getWindow().getDecorView()));
        }
        printed = screen;
        Dialog dialog = shownDialog();
        if (dialog != null) {
            System.out.println("dialog:" + texts(dialog.getWindow().getDecorView()));
        }
        // Both the default preferences and not_reset_settings_pref are printed, the latter being
        // the file settings() writes the terms flag to.
        System.out.println("stored: " + PreferenceManager.getDefaultSharedPreferences(activity).getAll()
            + " " + activity.getSharedPreferences("not_reset_settings_pref", 0).getAll());
    }
}
