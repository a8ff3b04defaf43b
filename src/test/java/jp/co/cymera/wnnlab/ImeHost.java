package jp.co.cymera.wnnlab;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import jp.co.cymera.wnnlab.candidate.CandidatesList;
import jp.co.cymera.wnnlab.candidate.CandidatesManager;
import jp.co.cymera.wnnlab.candidate.TextCandidatesList;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import host.MediaStoreProvider;
import preference.PreferenceHelper;

/**
 * The host's part for the keyboard, as the system does it: an editor in an activity, IWnnIME
 * created by the service controller, the input started on the editor and the input view shown.
 * Keys are pressed by touching the soft keyboard or sending hardware key events.
 */
public class ImeHost {
    /** The editor that the keyboard types into; single line, with the action Go. */
    public final EditText editor;
    /** The keyboard service. */
    public final IWnnIME ime;
    /** The editor's description, as the keyboard gets it. */
    public final EditorInfo info = new EditorInfo();
    /** Editor actions performed, in order. */
    public final List<Integer> actions = new ArrayList<>();

    /**
     * Starts the keyboard on a new editor.
     *
     * @param keyboard  the keyboard type of the hiragana mode: "12key", "qwerty" or "50key"
     * @param options   the editor's private options, or ""
     * @param languages the enabled language tags separated by commas, or "" for the system's
     * @param hardware  "qwerty" or "12key" for a hardware keyboard (the soft keyboard is not shown), or ""
     */
    public ImeHost(String keyboard, String options, String languages, String hardware) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences.Editor prefs = PreferenceHelper.getSharedPreferences(host).edit();
        prefs.putString("input_mode_type_0#3", keyboard.equals("qwerty") ? "0" : keyboard.equals("50key") ? "3" : "1");
        if (!languages.isEmpty()) {
            prefs.putBoolean("pref_key_use_system_locales", false);
            prefs.putStringSet("pref_key_enable_languages", new HashSet<>(Arrays.asList(languages.split(","))));
        }
        prefs.commit();
        editor = new EditText(host);
        editor.setSingleLine(true);
        editor.setImeOptions(EditorInfo.IME_ACTION_GO);
        editor.setOnEditorActionListener((view, action, event) -> actions.add(action));
        host.setContentView(editor);
        editor.requestFocus();
        // The editor's window has the focus, as on a device: key events sent to the editor reach it.
        ReflectionHelpers.callInstanceMethod(editor.getViewRootImpl(), "windowFocusChanged",
            ClassParameter.from(boolean.class, true));
        ShadowLooper.idleMainLooper();
        InputConnection connection = editor.onCreateInputConnection(info);
        info.packageName = host.getPackageName();
        info.privateImeOptions = options;
        if (!hardware.isEmpty()) {
            RuntimeEnvironment.setQualifiers("+keysexposed-" + hardware);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ime = Robolectric.buildService(IWnnIME.class).create().get();
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
            ClassParameter.from(InputConnection.class, connection), ClassParameter.from(EditorInfo.class, info),
            ClassParameter.from(boolean.class, false));
        ime.setInputView(ime.onCreateInputView());
        for (String shown : new String[] {"mDecorViewVisible", "mIsInputViewShown", "mWindowVisible"}) {
            ReflectionHelpers.setField(InputMethodService.class, ime, shown, hardware.isEmpty());
        }
        if (hardware.isEmpty()) {
            // The input window shows as the system shows it: attached to a window, its input frame visible.
            ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, new Binder()));
            ime.getWindow().show();
            ReflectionHelpers.<View>getField(ime, "mInputFrame").setVisibility(View.VISIBLE);
        }
        ime.onStartInputView(info, false);
        layout(ime.inputViewFrame);
    }

    /**
     * Presses keys, separated by spaces: a soft key by its label, a label followed by one of
     * ←↑→↓ flicks that key, {@code <enter> <space> <del> <convert> <mode> <shift> <left>
     * <right>} name function keys, {@code <tap:N>} taps candidate N, {@code <ok>} and
     * {@code <cancel>} press a dialog's button (a dialog without buttons is cancelled), {@code <hw:CODE>}, {@code <hw-shift:CODE>} and
     * {@code <hw-alt:CODE>} send a hardware key (android.view.KeyEvent codes); the candidate
     * area's keys are listed at {@link #pressCandidateArea}.
     */
    public void type(String keys) {
        for (String key : keys.trim().split("\\s+")) {
            if (!key.isEmpty()) {
                press(key);
            }
        }
    }

    /** Presses one key; returns false when there is no such key, candidate or dialog. */
    public boolean press(String key) {
        boolean done = pressKey(key);
        ShadowLooper.idleMainLooper();
        layout(ime.inputViewFrame);
        return done;
    }

    private boolean pressKey(String key) {
        if (key.startsWith("<tap:")) {
            View candidate = shownList().getCandidateView(Integer.parseInt(key.substring(5, key.length() - 1)));
            return candidate != null && candidate.performClick();
        }
        Boolean area = pressCandidateArea(key);
        if (area != null) {
            return area;
        }
        if (key.equals("<ok>") || key.equals("<cancel>")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            int button = key.equals("<ok>") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
            if (dialog instanceof androidx.appcompat.app.AlertDialog) {
                return ((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
            }
            if (dialog instanceof android.app.AlertDialog) {
                return ((android.app.AlertDialog) dialog).getButton(button).performClick();
            }
            if (dialog == null || !dialog.isShowing() || key.equals("<ok>")) {
                return false;
            }
            dialog.cancel();
            return true;
        }
        if (key.startsWith("<hw")) {
            int code = Integer.parseInt(key.substring(key.indexOf(':') + 1, key.length() - 1));
            int meta = key.startsWith("<hw-shift:") ? KeyEvent.META_SHIFT_ON
                : key.startsWith("<hw-alt:") ? KeyEvent.META_ALT_ON : 0;
            long now = SystemClock.uptimeMillis();
            ime.onKeyDown(code, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, meta));
            ime.onKeyUp(code, new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0, meta));
            return true;
        }
        DefaultSoftKeyboard softKeyboard = ime.getCurrentDefaultSoftKeyboard();
        Keyboard keyboard = softKeyboard.currentKeyboard;
        int flick = key.length() > 1 ? "←↑→↓".indexOf(key.charAt(key.length() - 1)) : -1;
        String label = (flick < 0) ? key : key.substring(0, key.length() - 1);
        int[] codes = {DefaultSoftKeyboard.KEYCODE_ENTER, DefaultSoftKeyboard.KEYCODE_SPACE,
            DefaultSoftKeyboard.KEYCODE_DELETE, DefaultSoftKeyboard.KEYCODE_CONVERT, DefaultSoftKeyboard.KEYCODE_MODE,
            DefaultSoftKeyboard.KEYCODE_SHIFT, DefaultSoftKeyboard.KEYCODE_LEFT, DefaultSoftKeyboard.KEYCODE_RIGHT};
        int named = Arrays.asList("<enter>", "<space>", "<del>", "<convert>", "<mode>", "<shift>", "<left>", "<right>")
            .indexOf(key);
        int index = (named >= 0) ? keyboard.getKeyIndex(codes[named]) : -1;
        for (int i = 0; named < 0 && index < 0 && i < keyboard.keys.size(); i++) {
            if (label.equalsIgnoreCase(String.valueOf(keyboard.keys.get(i).label))) {
                index = i;
            }
        }
        if (index < 0) {
            return false;
        }
        Keyboard.Key target = keyboard.keys.get(index);
        View view = softKeyboard.getKeyboardView();
        float x = view.getPaddingLeft() + target.x + target.width / 2f;
        float y = view.getPaddingTop() + target.y + target.height / 2f;
        float distance = target.width;
        float[][] moves = {{-distance, 0}, {0, -distance}, {distance, 0}, {0, distance}};
        float endX = (flick < 0) ? x : x + moves[flick][0];
        float endY = (flick < 0) ? y : y + moves[flick][1];
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (flick >= 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, endX, endY, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, endX, endY, 0));
        return true;
    }

    /**
     * The candidate area's keys: {@code <area>} taps the read-more button (one-line or full view),
     * {@code <scroll-up>} and {@code <scroll-down>} press a scroll button of the full view
     * ({@code <scroll-down:MS>} holds it MS ms), {@code <longtap:N>} long-presses candidate N,
     * {@code <hover:N>} hovers a mouse over it, {@code <mushroom>} presses the full view's text
     * plug-in button, {@code <action>}, {@code <delete-button>},
     * {@code <close>} and {@code <close-long>} press the pane's buttons; in the symbol palette
     * {@code <tab:N>} taps category tab N, {@code <prev>} and {@code <next>} press the easy-input
     * category bar's buttons and {@code <cell:N>} taps the Nth clickable cell of the long-press
     * dialog (0 its word); {@code <tap:N>} and the others act on the shown page; null for other keys.
     */
    private Boolean pressCandidateArea(String key) {
        CandidatesManager manager = ime.getCurrentCandidatesManager();
        TextCandidatesList list = manager.textCandidatesList;
        int colon = key.indexOf(':');
        String name = (colon < 0) ? key : key.substring(0, colon) + ">";
        int arg = (colon < 0) ? 0 : Integer.parseInt(key.substring(colon + 1, key.length() - 1));
        View candidate = shownList().getCandidateView(arg);
        switch (name) {
        case "<tab>":
            View tab = manager.tabHost.tabWidget.getChildAt(arg);
            return tab != null && tab.isShown() && tab.performClick();
        case "<prev>":
        case "<next>":
            return touch(manager.categoryBarView.findViewById(name.equals("<next>")
                ? R.id.category_symbol_next_button : R.id.category_symbol_prev_button), 0);
        case "<cell>":
            Dialog dialog = ShadowDialog.getLatestDialog();
            List<View> cells = new ArrayList<>();
            if (dialog != null && dialog.isShowing()) {
                collectClickable(dialog.getWindow().getDecorView(), cells);
            }
            return arg < cells.size() && cells.get(arg).performClick();
        case "<area>":
            return touch(list.readMoreButton, 0);
        case "<scroll-up>":
            return touch(list.scrollUpButton, arg);
        case "<scroll-down>":
            return touch(list.scrollDownButton, arg);
        case "<delete-button>":
            return touch(manager.deleteButton, arg);
        case "<mushroom>":
            return list.mushroomButton.isShown() && list.mushroomButton.performClick();
        case "<action>":
            return manager.actionButton.isShown() && manager.actionButton.performClick();
        case "<close>":
            return manager.closeButton.isShown() && manager.closeButton.performClick();
        case "<close-long>":
            return manager.closeButton.isShown() && manager.closeButton.performLongClick();
        case "<longtap>":
            return candidate != null && candidate.performLongClick();
        case "<hover>":
            if (candidate == null) {
                return false;
            }
            long now = SystemClock.uptimeMillis();
            MotionEvent hover = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_ENTER, 1, 1, 0);
            hover.setSource(InputDevice.SOURCE_MOUSE);
            return candidate.dispatchGenericMotionEvent(hover);
        default:
            return null;
        }
    }

    /** The list of the shown page: the palette's category page in symbol mode, else the text list. */
    private CandidatesList shownList() {
        CandidatesManager manager = ime.getCurrentCandidatesManager();
        CandidatesList current = manager.getCurrentList();
        return (manager.isSymbolMode() && current != null) ? current : manager.textCandidatesList;
    }

    /** Adds the clickable views under view, in drawing order, to cells. */
    private static void collectClickable(View view, List<View> cells) {
        if (view.isClickable() && view instanceof android.widget.TextView) {
            cells.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectClickable(((android.view.ViewGroup) view).getChildAt(i), cells);
            }
        }
    }

    /** Touches a shown view at its centre, holds it holdMs ms (the main looper runs meanwhile) and lets go. */
    private static boolean touch(View view, int holdMs) {
        if (view == null || !view.isShown()) {
            return false;
        }
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + holdMs, MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }

    /**
     * Puts an image into Downloads as a user would have it there (a small image of one colour,
     * named file), and grants the image permission as the user would.
     */
    public static File addDownloadImage(String file, int color) throws Exception {
        File image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file);
        image.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(file.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        return image;
    }

    /** The composing text in the editor, or "". */
    public String composing() {
        Editable text = editor.getText();
        int start = BaseInputConnection.getComposingSpanStart(text);
        int end = BaseInputConnection.getComposingSpanEnd(text);
        return (start < 0 || end < 0) ? "" : text.subSequence(Math.min(start, end), Math.max(start, end)).toString();
    }

    /** The candidates shown. */
    public List<String> candidates() {
        List<String> words = new ArrayList<>();
        for (WnnWord word : shownList().candidates) {
            words.add(word.candidate);
        }
        return words;
    }

    /** Lays a view out at the screen's width. */
    public static void layout(View view) {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** Draws a view into a PNG file. */
    public static void savePng(View view, String path) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            layout(view);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
