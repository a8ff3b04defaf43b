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
import jp.co.cymera.wnnlab.candidate.SymbolCandidatesList;
import jp.co.cymera.wnnlab.candidate.TextCandidatesList;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import host.ContentPackageApp;
import host.DecoEmojiApp;
import host.MediaStoreProvider;
import host.TextPluginApp;
import host.WebApiProvider;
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

    // ---- Other apps and the system's input method switching ----

    /** The input method the system goes back to when the keyboard asks, or null for none (the start's -DpreviousIme). */
    public String previousInputMethod = System.getProperty("previousIme");
    /** What the keyboard asked of the system, in order: "switch-back:" the previous one, "hide", "set:ID". */
    public final List<String> systemCalls = new ArrayList<>();

    /**
     * Other apps, registered with the package manager as if installed: "Notes" (host.notes) takes
     * shared text, "Camera" (host.camera) is a launcher app, "Store" (host.StoreApp) opens store links.
     */
    {
        // An instance initializer, so it runs for every new host before the constructor body and
        // registers the three apps each time.
        android.content.pm.PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        installApp(packages, "host.notes", "Notes", android.content.IntentFilter.create(android.content.Intent.ACTION_SEND, "text/plain"), Color.BLUE);
        android.content.IntentFilter main = new android.content.IntentFilter(android.content.Intent.ACTION_MAIN);
        main.addCategory(android.content.Intent.CATEGORY_LAUNCHER);
        installApp(packages, "host.camera", "Camera", main, Color.RED);
        android.content.IntentFilter store = new android.content.IntentFilter(android.content.Intent.ACTION_VIEW);
        store.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        store.addDataScheme("market");
        // The store app matches VIEW intents in the default category that use the market scheme.
        installApp(packages, host.StoreApp.PACKAGE, "Store", store, Color.GRAY);
    }

    /** Installs an app of one activity, pkg + ".MainActivity", with the label, the filter and an icon of one colour. */
    private static void installApp(android.content.pm.PackageManager packages, String pkg, String label,
            android.content.IntentFilter filter, int color) {
        // Builds just enough package and activity data for the shadow package manager to resolve
        // the filter, show the label and draw the icon.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        android.content.pm.ActivityInfo activity = new android.content.pm.ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".MainActivity";
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        // The icon id only needs to match the id given to addDrawableResolution below, which maps
        // it to a one-colour drawable.
        activity.icon = 1;
        activity.applicationInfo = info.applicationInfo;
        Shadows.shadowOf(packages).installPackage(info);
        Shadows.shadowOf(packages).addOrUpdateActivity(activity);
        android.content.ComponentName component = new android.content.ComponentName(pkg, activity.name);
        Shadows.shadowOf(packages).addIntentFilterForActivity(component, filter);
        Shadows.shadowOf(packages).addDrawableResolution(pkg, activity.icon, new android.graphics.drawable.ColorDrawable(color));
    }

    /**
     * The system's side of input method switching, as it hands it to a keyboard: the keyboard's
     * privileged operations, registered under its window token, answer from
     * {@link #previousInputMethod}, hide the input window and note each call in {@link #systemCalls}.
     */
    private void connectSystem() throws Exception {
        // Loads the hidden privileged-operations interface by name and answers it with a dynamic
        // proxy. Only three kinds of method are handled; every other method is a no-op that
        // returns null.
        Class<?> type = Class.forName("com.android.internal.inputmethod.IInputMethodPrivilegedOperations");
        Object system = java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Object result = null;
            if (method.getName().equals("switchToPreviousInputMethod")) {
                systemCalls.add("switch-back:" + previousInputMethod);
                // The keyboard learns whether switching back succeeded: true only when a previous
                // input method is set.
                result = previousInputMethod != null;
            } else if (method.getName().equals("hideMySoftInput")) {
                systemCalls.add("hide");
                ime.hideWindow();
            } else if (method.getName().startsWith("setInputMethod")) {
                systemCalls.add("set:" + args[0]);
            }
            // Some operations return their answer through a CompletableFuture as the last
            // argument. It is completed here so a caller waiting on it does not block. It is
            // completed with the result, which is null for every method except
            // switchToPreviousInputMethod.
            if (args != null && args[args.length - 1] instanceof java.util.concurrent.CompletableFuture) {
                ((java.util.concurrent.CompletableFuture<Object>) args[args.length - 1]).complete(result);
            }
            return null;
        });
        // The enabled input methods: this keyboard and another one, "Other keyboard" (host.other).
        Shadows.shadowOf((android.view.inputmethod.InputMethodManager) ime.getSystemService(InputMethodService.INPUT_METHOD_SERVICE))
            .setEnabledInputMethodInfoList(Arrays.asList(
                new android.view.inputmethod.InputMethodInfo(ime.getPackageName(), IWnnIME.class.getName(), "Wnn Keyboard Lab", null),
                new android.view.inputmethod.InputMethodInfo("host.other", "host.other.OtherIme", "Other keyboard", null)));
        // Installs the proxy in the service's own privileged-operations holder and registers the
        // holder under the input window's token. Operations are looked up through either route, so
        // this must run after the window token exists, which is why the constructor calls it last.
        Object operations = ReflectionHelpers.getField(ime, "mPrivOps");
        ReflectionHelpers.callInstanceMethod(operations, "set", ClassParameter.from(type, system));
        ReflectionHelpers.callStaticMethod(Class.forName("com.android.internal.inputmethod.InputMethodPrivilegedOperationsRegistry"),
            "put", ClassParameter.from(IBinder.class, ime.getWindow().getWindow().getAttributes().token),
            ClassParameter.from(operations.getClass(), operations));
    }

    /**
     * The app launcher's and input method switching's keys: {@code <launcher-long>} long-presses
     * the launcher icon, {@code <switch-ime>} presses the language key (the next language, or with
     * one the previous input method), {@code <switch-ime-long>} long-presses it (the picker), and
     * {@code <row:N>} taps row N of the shown dialog's list; null for other keys.
     */
    private Boolean pressSwitchKey(String key) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // For example, "<row:2>" parses 2 from between the fifth character and the closing >. A
        // row at or past the list's count, or no dialog showing, returns false without a click.
        if (key.startsWith("<row:")) {
            android.widget.ListView list = (dialog == null || !dialog.isShowing()) ? null
                : findList(dialog.getWindow().getDecorView());
            int row = Integer.parseInt(key.substring(5, key.length() - 1));
            return list != null && row < list.getCount() && list.performItemClick(list, row, row);
        }
        switch (key) {
        case "<launcher-long>":
            return ime.getCurrentKeyboardManager().menuBarView.findViewWithTag(KeyboardManager.TAG_LAUNCHER).performLongClick();
        case "<switch-ime>":
            // Sent as a command event to the service rather than as a touch, so it works even when
            // the language key is not on the current layout.
            events.KeyEventSender.sendEvent(DefaultSoftKeyboard.COMMAND_LANGUAGE_MODE, ime);
            return true;
        case "<switch-ime-long>":
            // A bare key with only the language code is enough for the soft keyboard's long-press
            // handling to open the picker.
            Keyboard.Key language = new Keyboard.Key();
            language.codes = new int[] {DefaultSoftKeyboard.KEYCODE_LANGUAGE};
            return ime.getCurrentDefaultSoftKeyboard().onLongPress(language);
        default:
            // Null, unlike false, tells pressKey that this is not a switch key, so pressKey goes
            // on to try the next kind of key.
            return null;
        }
    }

    /** The first list view under view, or null. */
    static android.widget.ListView findList(View view) {
        // Searches depth first and tries children before the view itself. A nested list in an
        // earlier child wins over a later sibling. A view that is not a group skips the loop and
        // is checked only for being a ListView itself.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return (view instanceof android.widget.ListView) ? (android.widget.ListView) view : null;
    }

    /**
     * Starts the keyboard on a new editor.
     *
     * @param keyboard  the keyboard type of the hiragana mode: "12key", "qwerty" or "50key"
     * @param options   the editor's private options, or ""
     * @param languages the enabled language tags separated by commas, or "" for the system's
     * @param hardware  "qwerty" or "12key" for a hardware keyboard (the soft keyboard is not shown), or ""
     */
    public ImeHost(String keyboard, String options, String languages, String hardware) {
        // A fresh activity hosts the editor. Its files folder is also where the engine is pointed,
        // so dictionaries and learning do not carry over between hosts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A new device: the engine keeps its dictionaries in this run's files folder.
        jp.co.cymera.wnnlab.iwnn.iWnnEngine.instance.setFilesDirPath(host.getFilesDir().getPath());
        SharedPreferences.Editor prefs = PreferenceHelper.getSharedPreferences(host).edit();
        // The hiragana-mode keyboard type preference: "0" for qwerty, "3" for 50key, and "1" for
        // anything else including "12key".
        prefs.putString("input_mode_type_0#3", keyboard.equals("qwerty") ? "0" : keyboard.equals("50key") ? "3" : "1");
        if (!languages.isEmpty()) {
            // The system locales are turned off, so the enabled-language set written next is what
            // the keyboard uses. With "" both preferences stay as they were.
            prefs.putBoolean("pref_key_use_system_locales", false);
            prefs.putStringSet("pref_key_enable_languages", new HashSet<>(Arrays.asList(languages.split(","))));
        }
        // Committed synchronously, before the service is created, so the keyboard reads these
        // values on start.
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
        // Runs posted focus work before the input connection is made.
        ShadowLooper.idleMainLooper();
        // onCreateInputConnection fills info, and the next two lines then set the package name and
        // private options that the keyboard reads.
        InputConnection connection = editor.onCreateInputConnection(info);
        info.packageName = host.getPackageName();
        info.privateImeOptions = options;
        if (!hardware.isEmpty()) {
            // The keyboard qualifier is set before the service is created, so the service sees a
            // hardware keyboard in its configuration from the start.
            RuntimeEnvironment.setQualifiers("+keysexposed-" + hardware);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        if (Boolean.getBoolean("accessibility")) {
            setAccessibility(true);
        }
        ime = Robolectric.buildService(IWnnIME.class).create().get();
        // Calls the service's start-input step directly with restarting false, as a first start on
        // this editor.
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
            ClassParameter.from(InputConnection.class, connection), ClassParameter.from(EditorInfo.class, info),
            ClassParameter.from(boolean.class, false));
        ime.setInputView(ime.onCreateInputView());
        // These three flags mark the input view as shown only without a hardware keyboard. With
        // one, the service treats its window as hidden.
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
        // A first layout gives the views their sizes and key positions, which later touches rely
        // on.
        layout(ime.inputViewFrame);
        try {
            connectSystem();
        } catch (Exception e) {
            // connectSystem throws checked reflection exceptions, so they are wrapped because a
            // constructor caller cannot be expected to handle them.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Presses keys, separated by spaces: a soft key by its label, a label followed by one of
     * ←↑→↓ flicks that key, {@code <flick:LABEL:DX:DY>} flicks it by DX, DY pixels, {@code <enter> <space> <del> <convert> <mode> <shift> <left>
     * <right>} name function keys, {@code <hold:LABEL:MS>} holds a soft key MS ms, {@code <tap:N>} taps candidate N, {@code <ok>} and
     * {@code <cancel>} press a dialog's button (a dialog without buttons is cancelled), {@code <hw:CODE>}, {@code <hw-shift:CODE>} and
     * {@code <hw-alt:CODE>} send a hardware key (android.view.KeyEvent codes); the candidate
     * area's keys are listed at {@link #pressCandidateArea}.
     */
    public void type(String keys) {
        // Leading and trailing blanks are trimmed and any run of whitespace separates keys. An
        // empty string yields one empty key, which is skipped.
        for (String key : keys.trim().split("\\s+")) {
            if (!key.isEmpty()) {
                press(key);
            }
        }
    }

    /** Presses one key; returns false when there is no such key, candidate or dialog. */
    public boolean press(String key) {
        boolean done = pressKey(key);
        // After each key, posted work runs and the input view is laid out again. The next key then
        // sees current candidates and key positions.
        ShadowLooper.idleMainLooper();
        layout(ime.inputViewFrame);
        return done;
    }

    private boolean pressKey(String key) {
        int hold = 0;
        // For example, "<hold:あ:500>" gives hold 500 and key "あ". A hold bypasses the candidate
        // tap and candidate-area keys and always ends in a soft-key press of the label.
        if (key.startsWith("<hold:")) {
            hold = Integer.parseInt(key.substring(key.lastIndexOf(':') + 1, key.length() - 1));
            key = key.substring(6, key.lastIndexOf(':'));
        }
        if (hold == 0 && key.startsWith("<tap:")) {
            View candidate = candidateView(Integer.parseInt(key.substring(5, key.length() - 1)));
            return candidate != null && candidate.performClick();
        }
        // The setting panel: <panel> opens it (as the menu bar's settings icon does),
        // <panel-page:N> shows its page N and <panel-item:N> taps item N of the shown page.
        if (key.startsWith("<panel")) {
            KeyboardManager km = ime.getCurrentKeyboardManager();
            // The number after the colon, or 0 for "<panel>".
            int n = key.contains(":") ? Integer.parseInt(key.substring(key.indexOf(':') + 1, key.length() - 1)) : 0;
            if (key.equals("<panel>")) {
                km.showSettingPanel();
                return km.isSettingPanelShown;
            }
            // Page and item keys need the panel's pager, so they fail until "<panel>" has opened
            // it.
            if (km.settingPanelPager == null) {
                return false;
            }
            if (key.startsWith("<panel-page:")) {
                km.settingPanelPager.setCurrentItem(n, false);
                return n < km.settingPanel.getPageCount();
            }
            // Items are laid out ITEMS_PER_PAGE per page, so item n of the current page p is
            // ITEMS[p * ITEMS_PER_PAGE + n]. An n of a full page or more, or an index past the
            // end, finds no view and returns false.
            int index = km.settingPanelPager.getCurrentItem() * SettingPanel.ITEMS_PER_PAGE + n;
            View item = (n < SettingPanel.ITEMS_PER_PAGE && index < SettingPanel.ITEMS.length)
                ? km.settingPanelPager.findViewWithTag(SettingPanel.ITEMS[index]) : null;
            return item != null && item.performClick();
        }
        // The candidate-area keys are tried before dialogs, switch keys, hardware keys and soft
        // keys. A null result means the key is not one of them.
        Boolean area = (hold == 0) ? pressCandidateArea(key) : null;
        if (area != null) {
            return area;
        }
        if (key.equals("<ok>") || key.equals("<cancel>")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            int button = key.equals("<ok>") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
            // AppCompat alert dialogs are checked first, then platform alert dialogs. For any
            // other dialog only "<cancel>" works, by cancelling it, and only when it is showing.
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
        Boolean switchKey = pressSwitchKey(key);
        if (switchKey != null) {
            return switchKey;
        }
        if (key.startsWith("<hw")) {
            // The code is the number after the first colon, as in "<hw-shift:62>". The shift or
            // alt meta state comes from the prefix.
            int code = Integer.parseInt(key.substring(key.indexOf(':') + 1, key.length() - 1));
            int meta = key.startsWith("<hw-shift:") ? KeyEvent.META_SHIFT_ON
                : key.startsWith("<hw-alt:") ? KeyEvent.META_ALT_ON : 0;
            long now = SystemClock.uptimeMillis();
            // Down and up go straight to the service's key handlers with the same timestamp, so
            // the service sees them as one quick press.
            ime.onKeyDown(code, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, meta));
            ime.onKeyUp(code, new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0, meta));
            return true;
        }
        DefaultSoftKeyboard softKeyboard = ime.getCurrentDefaultSoftKeyboard();
        Keyboard keyboard = softKeyboard.currentKeyboard;
        // "<flick:な:-30:0>" splits into the label, then DX and DY. For example, "な←" is a one-step
        // flick on な, since ← is index 0 of the arrow string.
        String[] free = key.startsWith("<flick:") ? key.substring(7, key.length() - 1).split(":") : null;
        // Only keys longer than one character are checked for a trailing arrow, so a single arrow
        // character is looked up as a label.
        int flick = (free == null && key.length() > 1) ? "←↑→↓".indexOf(key.charAt(key.length() - 1)) : -1;
        String label = (free != null) ? free[0] : (flick < 0) ? key : key.substring(0, key.length() - 1);
        int[] codes = {DefaultSoftKeyboard.KEYCODE_ENTER, DefaultSoftKeyboard.KEYCODE_SPACE,
            DefaultSoftKeyboard.KEYCODE_DELETE, DefaultSoftKeyboard.KEYCODE_CONVERT, DefaultSoftKeyboard.KEYCODE_MODE,
            DefaultSoftKeyboard.KEYCODE_SHIFT, DefaultSoftKeyboard.KEYCODE_LEFT, DefaultSoftKeyboard.KEYCODE_RIGHT};
        int named = Arrays.asList("<enter>", "<space>", "<del>", "<convert>", "<mode>", "<shift>", "<left>", "<right>")
            .indexOf(key);
        // Named function keys are found by key code and everything else by label. The label match
        // ignores case and stops at the first match in key order.
        int index = (named >= 0) ? keyboard.getKeyIndex(codes[named]) : -1;
        for (int i = 0; named < 0 && index < 0 && i < keyboard.keys.size(); i++) {
            if (label.equalsIgnoreCase(String.valueOf(keyboard.keys.get(i).label))) {
                index = i;
            }
        }
        if (index < 0) {
            return false;
        }
        // The key where the view draws it (a split keyboard moves it).
        Keyboard.Key target = softKeyboard.getKeyboardView().keys[index];
        View view = softKeyboard.getKeyboardView();
        float x = view.getPaddingLeft() + target.x + target.width / 2f;
        float y = view.getPaddingTop() + target.y + target.height / 2f;
        float distance = target.width;
        // A flick moves one key width, in the order ←↑→↓. For example, with a key 100 px wide,
        // "な←" ends 100 px left of the key's centre.
        float[][] moves = {{-distance, 0}, {0, -distance}, {distance, 0}, {0, distance}};
        float endX = (free != null) ? x + Float.parseFloat(free[1]) : (flick < 0) ? x : x + moves[flick][0];
        float endY = (free != null) ? y + Float.parseFloat(free[2]) : (flick < 0) ? y : y + moves[flick][1];
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (flick >= 0 || free != null) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, endX, endY, 0));
        }
        // The clock is advanced by hold ms between down and up, so long-press timers fire. The up
        // time is 50 ms plus the hold after the down.
        ShadowLooper.idleMainLooper(hold, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50 + hold, MotionEvent.ACTION_UP, endX, endY, 0));
        return true;
    }

    /**
     * The candidate area's keys: {@code <area>} taps the read-more button (one-line or full view),
     * {@code <scroll-up>} and {@code <scroll-down>} press a scroll button of the full view
     * ({@code <scroll-down:MS>} holds it MS ms), {@code <longtap:N>} long-presses candidate N,
     * {@code <hover:N>} hovers a mouse over it, {@code <plugin-run>} runs the text plug-in it started, {@code <mushroom>} presses the full view's text
     * plug-in button, {@code <action>}, {@code <delete-button>},
     * {@code <close>} and {@code <close-long>} press the pane's buttons; in the symbol palette
     * {@code <tab:N>} taps category tab N, {@code <list:N>} list tab N of its sub menu, {@code <prev>} and {@code <next>} press the easy-input
     * category bar's buttons and {@code <cell:N>} taps the Nth clickable cell of the long-press
     * dialog (0 its word); {@code <tap:N>} and the others act on the shown page; {@code <menu:N>}
     * touches the Nth shown icon or button of the menu bar; the clipboard:
     * {@code <copy:TEXT>} copies TEXT to the system clipboard as a user would, {@code <clipboard>} shows
     * the clipboard panel, {@code <clip:N>} taps its row N (0 the newest, on top), {@code <clip-pin>},
     * {@code <clip-delete>} and {@code <clip-done>} press its buttons; null for other keys.
     */
    private Boolean pressCandidateArea(String key) {
        CandidatesManager manager = ime.getCurrentCandidatesManager();
        TextCandidatesList list = manager.textCandidatesList;
        int colon = key.indexOf(':');
        // For example, "<scroll-down:500>" gives name "<scroll-down>", text "500" and arg 500, and
        // "<copy:hello>" gives text "hello" with arg 0 because the text is not all digits.
        String name = (colon < 0) ? key : key.substring(0, colon) + ">";
        String text = (colon < 0) ? "" : key.substring(colon + 1, key.length() - 1);
        int arg = text.matches("\\d+") ? Integer.parseInt(text) : 0;
        // The candidate view for arg is fetched up front for every key. In symbol mode this may
        // scroll the palette's grid.
        View candidate = candidateView(arg);
        KeyboardManager keyboardManager = ime.getCurrentKeyboardManager();
        switch (name) {
        case "<copy>":
            ((android.content.ClipboardManager) ime.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(android.content.ClipData.newPlainText("", text));
            return true;
        case "<clipboard>":
            keyboardManager.showClipboard();
            // Returns whether the panel is actually shown afterwards, not merely whether the call
            // was made.
            return keyboardManager.isClipboardShown();
        case "<clip>":
            androidx.recyclerview.widget.RecyclerView.ViewHolder row = keyboardManager.clipboardView.findViewHolderForAdapterPosition(arg);
            // Rows are looked up by adapter position, so a row that is not bound, for example off
            // screen, returns false.
            return row != null && touch(row.itemView, 0);
        case "<clip-pin>":
        case "<clip-delete>":
        case "<clip-done>":
            // Pin, delete and done are only pressed while the clipboard panel is shown, and
            // otherwise return false.
            View button = keyboardManager.isClipboardShown() ? keyboardManager.clipboardPanel.findViewById(name.equals("<clip-pin>")
                ? R.id.clipboard_pin : name.equals("<clip-delete>") ? R.id.clipboard_delete : R.id.clipboard_done) : null;
            return button != null && button.performClick();
        case "<tab>":
            View tab = manager.tabHost.tabWidget.getChildAt(arg);
            return tab != null && tab.isShown() && tab.performClick();
        case "<prev>":
        case "<next>":
            return touch(manager.categoryBarView.findViewById(name.equals("<next>")
                ? R.id.category_symbol_next_button : R.id.category_symbol_prev_button), 0);
        case "<menu>":
            List<View> icons = new ArrayList<>();
            collectShown(ime.getCurrentKeyboardManager().menuBarView, icons);
            return arg < icons.size() && touch(icons.get(arg), 0);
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
            // For the scroll and delete buttons, the argument is the hold time in ms, which drives
            // the buttons' repeat behaviour.
            return touch(list.scrollUpButton, arg);
        case "<scroll-down>":
            return touch(list.scrollDownButton, arg);
        case "<delete-button>":
            // In symbol mode the sub menu's last button sits in the delete button's place.
            return touch(manager.isSymbolMode() ? manager.subMenuLastButton : manager.deleteButton, arg);
        case "<list>":
            return ((android.view.ViewGroup) manager.subMenuView.findViewById(R.id.tab_base)).getChildAt(arg).performClick();
        case "<mushroom>":
            return list.mushroomButton.isShown() && list.mushroomButton.performClick();
        case "<plugin-run>":
            return runTextPlugin();
        case "<action>":
            View action = manager.isSymbolMode() ? manager.subMenuFirstButton : manager.actionButton;
            return action.isShown() && action.performClick();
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
            // A hover needs a mouse as its source, so the event is marked as coming from a mouse
            // before it is dispatched.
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
        // Falls back to the text list when not in symbol mode, or when symbol mode has no current
        // list.
        return (manager.isSymbolMode() && current != null) ? current : manager.textCandidatesList;
    }

    /** The view of candidate n of the shown list; the palette's grid scrolls to it first, as a user would. */
    private View candidateView(int n) {
        CandidatesList list = shownList();
        // Only the symbol palette's grid is scrolled to bind an off-screen cell. After the scroll,
        // posted work runs and the view is laid out so the cell exists when looked up again.
        if (list.getCandidateView(n) == null && list.recyclerView != null && list instanceof SymbolCandidatesList) {
            list.recyclerView.scrollToPosition(n);
            ShadowLooper.idleMainLooper();
            layout(ime.inputViewFrame);
        }
        return list.getCandidateView(n);
    }

    /** Adds the shown icons and buttons under view, in drawing order, to icons. */
    private static void collectShown(View view, List<View> icons) {
        // A hidden view and everything under it are skipped. A shown view is added before its
        // children, so the order follows drawing order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof android.widget.ImageView || view instanceof android.widget.Button) {
            icons.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectShown(((android.view.ViewGroup) view).getChildAt(i), icons);
            }
        }
    }

    /** Adds the clickable views under view, in drawing order, to cells. */
    private static void collectClickable(View view, List<View> cells) {
        // Only clickable text views count, and hidden ones are not excluded.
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
        // Touches must go to a shown view. The coordinates are local to the view, because the
        // events are dispatched to the view itself.
        if (view == null || !view.isShown()) {
            return false;
        }
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The clock is advanced by holdMs ms while the view is pressed.
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + holdMs, MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }

    /**
     * Installs the web-API provider stand-in (host.WebApiProvider) as a user would have it: its
     * package and receiver with the package manager, and its receiver answering the broadcasts.
     */
    public static void installWebApi() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = WebApiProvider.packageInfo();
        android.content.IntentFilter filter = new android.content.IntentFilter(jp.co.cymera.wnnlab.WebAPIWnnEngine.ACTION_GET_CANDIDATES);
        // The receiver is taken out of the package data and registered on its own with its filter,
        // so the package manager can resolve it by intent.
        android.content.pm.ActivityInfo receiver = info.receivers[0];
        info.receivers = null;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        Shadows.shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForReceiver(
            new android.content.ComponentName(info.packageName, receiver.name), filter);
        app.registerReceiver(new WebApiProvider(), filter, android.content.Context.RECEIVER_EXPORTED);
    }

    /** Installs the deco-emoji app stand-in (host.DecoEmojiApp): the keyboard's bindService gets its binder. Returns it. */
    public static DecoEmojiApp installDecoEmoji() {
        DecoEmojiApp app = new DecoEmojiApp();
        // After this, a bindService call with the deco-emoji descriptor intent for that package
        // connects to the returned object.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            new android.content.Intent(decoemoji.DecoEmojiManager.DESCRIPTOR).setPackage(DecoEmojiApp.PACKAGE),
            new android.content.ComponentName(DecoEmojiApp.PACKAGE, DecoEmojiApp.class.getName()), app);
        return app;
    }

    /** Installs the language pack stand-in of a tag (host.LanguagePackApp), as a user would have it: its language joins the list. */
    public static void installLanguagePack(String tag) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(host.LanguagePackApp.packageInfo(tag));
        KeyboardLanguagePackData.getInstance().onLanguagePackInstalled(RuntimeEnvironment.getApplication());
    }

    /**
     * Installs the content package stand-in (host.ContentPackageApp) as a user would have it: its
     * package, its CONTENTS activity with the setting files, its resources and its voice provider.
     */
    public static void installContents() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        android.content.pm.PackageInfo info = ContentPackageApp.packageInfo();
        // The package's data folder is made next to this app's own data folder, so files written
        // for it exist on disk.
        java.io.File dataDir = new java.io.File(app.getDataDir().getParentFile(), ContentPackageApp.PACKAGE);
        dataDir.mkdirs();
        info.applicationInfo.dataDir = dataDir.getPath();
        packages.installPackage(info);
        // Gives the package manager resources for the package, so other code can load the
        // package's resources by package name.
        ShadowPackageManager.resources.put(ContentPackageApp.PACKAGE, ContentPackageApp.resources(app.getResources()));
        android.content.pm.ResolveInfo contents = ContentPackageApp.contentsActivity();
        packages.addOrUpdateActivity(contents.activityInfo);
        packages.addResolveInfoForIntent(new android.content.Intent("jp.co.cymera.wnnext.CONTENTS"), contents);
        org.robolectric.Robolectric.setupContentProvider(ContentPackageApp.VoiceTagProvider.class, ContentPackageApp.PACKAGE);
        // Its voices' raw audio plays for half a second.
        for (int raw : new int[] {R.raw.host_contents_hello, R.raw.host_contents_thanks}) {
            // Registers each voice resource URI with a duration of 500 ms, so the shadow media
            // player can play it.
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app,
                android.net.Uri.parse("android.resource://" + ContentPackageApp.PACKAGE + "/" + raw)),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        }
    }

    /** Installs the skin app of a setting file (host.SkinApp.FILES_PACKAGE), and the system says it was added. */
    public static void installSkinFiles() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = Shadows.shadowOf(app.getPackageManager());
        packages.installPackage(host.SkinApp.filesPackageInfo());
        ShadowPackageManager.resources.put(host.SkinApp.FILES_PACKAGE, app.getResources());
        packages.addResolveInfoForIntent(new android.content.Intent("jp.co.cymera.wnnext.ADD_SKIN"), host.SkinApp.filesAddSkinActivity());
        // Announces the package as added and then runs the main looper, so receivers waiting for
        // new skin packages handle it before the caller continues.
        app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_PACKAGE_ADDED,
            android.net.Uri.fromParts("package", host.SkinApp.FILES_PACKAGE, null)));
        ShadowLooper.idleMainLooper();
    }

    /** Installs the text plug-in stand-in (host.TextPluginApp) as a user would have it. */
    public static void installTextPlugin() {
        android.content.IntentFilter filter = new android.content.IntentFilter(TextPluginActivity.ACTION_MUSHROOM);
        filter.addCategory(TextPluginActivity.CATEGORY_MUSHROOM);
        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        // The plug-in is found by the mushroom action together with its category and the default
        // category.
        installApp(RuntimeEnvironment.getApplication().getPackageManager(), TextPluginApp.PACKAGE, "Quote", filter, Color.GREEN);
    }

    /**
     * The system's part when the keyboard started a text plug-in: the started TextPluginActivity
     * runs, the plug-in app its intent resolves to answers (host.TextPluginApp), and its result
     * goes back. Returns whether a plug-in ran.
     */
    public static boolean runTextPlugin() {
        return runTextPlugin(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** As {@link #runTextPlugin()}, for the started intent given. */
    public static boolean runTextPlugin(android.content.Intent started) {
        // Only a started TextPluginActivity counts. Any other started activity, or none, returns
        // false without consuming anything else.
        if (started == null || !TextPluginActivity.class.getName().equals(started.getComponent().getClassName())) {
            return false;
        }
        Activity activity = Robolectric.buildActivity(TextPluginActivity.class, started).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        // The activity's request for a result must resolve to an installed app, which
        // installTextPlugin provides. Otherwise nothing is answered.
        if (request == null || activity.getPackageManager().resolveActivity(request.intent, 0) == null) {
            return false;
        }
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, TextPluginApp.answer(request.intent));
        // The plug-in's intent is played here, so the start does not take it for another app started.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity finishing after the result is taken as the plug-in having run.
        return activity.isFinishing();
    }

    /**
     * Puts an image into Downloads as a user would have it there (a small image of one colour,
     * named file), and grants the image permission as the user would.
     */
    public static File addDownloadImage(String file, int color) throws Exception {
        return addDownloadImage(file, color, 24, 24);
    }

    /** Puts an image of one colour and the size into Downloads (see {@link #addDownloadImage(String, int)}). */
    public static File addDownloadImage(String file, int color, int width, int height) throws java.io.IOException {
        File image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file);
        image.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A name ending in .png is saved as PNG, and any other name as JPEG at quality 100.
            bitmap.compress(file.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The image read permission is granted along with the file, so readers of Downloads are
        // not stopped by permissions.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        return image;
    }

    /**
     * The content URI that the system's image picker hands out for a PNG of the size, which it
     * puts into Downloads: the media store's row of it, whose _id is its place among the files.
     */
    public static android.net.Uri pickImage(int width, int height) {
        File image;
        try {
            // The file name carries the size, so each size is a separate file and a repeated size
            // reuses the same name.
            image = addDownloadImage("picked_" + width + "x" + height + ".png", Color.rgb(51, 102, 204), width, height);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File[] files = image.getParentFile().listFiles();
        java.util.Arrays.sort(files);
        // The id is the file's 1-based place in the sorted listing of Downloads. For example, with
        // a.png and picked_10x10.png present, the picked file is second and gets id 2.
        return android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            Arrays.asList(files).indexOf(image) + 1);
    }

    /** The composing text in the editor, or "". */
    public String composing() {
        Editable text = editor.getText();
        int start = BaseInputConnection.getComposingSpanStart(text);
        int end = BaseInputConnection.getComposingSpanEnd(text);
        // The span ends may come back in either order, so min and max are taken. A missing
        // composing span gives -1 and therefore "".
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
        // The width is fixed at the screen's width and the height is unspecified, so the view
        // takes its natural height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** Draws a view into a PNG file. */
    public static void savePng(View view, String path) throws Exception {
        // A view not yet laid out is laid out first. The size is kept at least 1 × 1 because a
        // bitmap cannot be 0 wide or high.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            layout(view);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view is drawn over white, so transparent parts come out white in the file.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ---- Accessibility ----

    /** Turns the system's accessibility and touch exploration on or off, as a screen reader does; the listeners hear it. */
    public static void setAccessibility(boolean on) {
        android.view.accessibility.AccessibilityManager manager = (android.view.accessibility.AccessibilityManager)
            RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACCESSIBILITY_SERVICE);
        Shadows.shadowOf(manager).setTouchExplorationEnabled(on);
        Shadows.shadowOf(manager).setEnabled(on);
        // Runs the main looper so listeners posted for the state change have run before the caller
        // continues.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The virtual nodes that the view's accessibility provider serves for a screen reader, one
     * "id [left,top][right,bottom] description" a node (hidden parts serve none); empty without nodes.
     */
    public static List<String> nodes(View host) {
        List<String> nodes = new ArrayList<>();
        android.view.accessibility.AccessibilityNodeProvider provider = (host == null) ? null : host.getAccessibilityNodeProvider();
        // The root node comes from View.NO_ID. Its children are then requested by index, 0 to
        // count − 1, as virtual view ids, and a child the provider returns null for is skipped.
        android.view.accessibility.AccessibilityNodeInfo root = (provider == null) ? null : provider.createAccessibilityNodeInfo(View.NO_ID);
        for (int i = 0; root != null && i < root.getChildCount(); i++) {
            android.view.accessibility.AccessibilityNodeInfo node = provider.createAccessibilityNodeInfo(i);
            if (node != null) {
                android.graphics.Rect bounds = new android.graphics.Rect();
                node.getBoundsInScreen(bounds);
                // For example, child 3 might add "3 [0,0][120,80] あ", its bounds in screen
                // coordinates followed by its content description.
                nodes.add(i + " " + bounds.toShortString() + " " + node.getContentDescription());
            }
        }
        return nodes;
    }
}
