/*
 * Routes an input method service's work to one delegate per language. On create it picks the
 * language from the current subtype, else from the selected locale, else language 0, and then
 * makes or reuses that language's delegate. After that, every lifecycle call, key press and
 * command goes to whichever delegate is current. Subtype changes, Shift+Space and the picker all
 * end in applySubtype, which raises switchSubtype around setLanguage. onCreateInputView wraps the
 * delegate's keyboard view and a new candidate pane in a BaseInputView inside a frame with an
 * overlay layer, and the reload methods rebuild it while keepInput is set. Hardware and soft keys
 * meet in processKeyDown, and sendCommand dispatches every command code.
 */
package jp.co.cymera.wnnlab;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import app.ime.zh.ChineseImeService;
import app.keyboard.ComposingIme;
import app.keyboard.calibration.TapCalibrationData;

import command.ImeCommand;

import decoemoji.DecoEmojiManager;

import ime.latin.LatinInputMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import jp.co.cymera.wnnlab.candidate.CandidatesManager;
import jp.co.cymera.wnnlab.decoemoji.DecoEmojiOperationQueue;
import preference.PreferenceHelper;
import jp.co.cymera.wnnlab.jajp.IWnnImeJaJp;
import jp.co.cymera.wnnlab.standardcommon.LanguageManager;
import jp.co.cymera.wnnlab.widget.DrawInsetAbsoluteLayout;

/**
 * The keyboard's input method service. It holds one input delegate ({@link IWnnImeBase}) per
 * language, makes the delegate of the current subtype the current one, and hands it every
 * lifecycle call, key and command; it builds the input view from the delegate's soft keyboard and
 * the candidate pane.
 */
public class IWnnIME extends InputMethodService {
    /** The running input method, or null. */
    public static IWnnIME instance;

    /** The tap calibration of the 12-key keyboard: learned from its taps, saved when an input ends. */
    public final TapCalibrationData tapCalibrationData = new TapCalibrationData();

    /** Whether the device is a tablet (smallest screen width of 600dp or more); set on creation. */
    public static boolean isTablet;

    /** Whether the keyboards offer a key that hides the keyboard mode; none does. */
    public static boolean hideKeyboardModeSupported;

    /** Set before an input view reload that a setting asked for; cleared by the reload. */
    public boolean reloadRequested;

    /** The delegates made so far, by language id. */
    private final HashMap<Integer, IWnnImeBase> delegates = new HashMap<>();

    /** The delegate of the current language, or null before the first one is made. */
    private IWnnImeBase currentIme;

    /** The language id of the current delegate, or -1. */
    private int currentLanguageId = -1;

    /** The candidate pane of the current input view, or null. */
    private CandidatesManager candidatesManager;

    /** The package of the deco-emoji app, whose service ({@link DecoEmojiManager}) gives the deco-emoji. */
    public static final String DECO_EMOJI_PACKAGE = "jp.co.cymera.android.decoemojimanager";

    /** The deco-emoji app's service while bound, else null. */
    public DecoEmojiManager decoEmojiManager;

    /** The names of the deco-emoji categories (category id i + 1 is names[i]), loaded through the operation queue. */
    public String[] decoEmojiCategories = new String[0];

    /** The connection to the deco-emoji app's service. */
    private final DecoEmojiServiceConnection decoEmojiConnection = new DecoEmojiServiceConnection(this);

    /** The engine of the web-API candidates of the typed reading. */
    public final WebAPIWnnEngine webApiEngine = new WebAPIWnnEngine();

    /** Whether the input view is locked ({@link #isInputViewLocked()}). */
    public boolean inputViewLocked;

    /** Whether the current input is handwriting ({@link #isHandwriting()}); the handwriting pad sets it, and it is not in this tree. */
    public boolean handwriting;

    /** The current input view, or null. */
    private BaseInputView inputView;

    /** The root of the input window's view: the input view, with {@link #inputViewLayout} over it; null before one is made. */
    public FrameLayout inputViewFrame;

    /** The layer over the input view where popups and temporary views are placed; null before one is made. */
    public AbsoluteLayout inputViewLayout;

    /** The part of the bottom window inset (navigation bar) that the input view takes as padding. */
    public int consumedBottomInset;

    /** The keyboard manager of the current input view, or null. */
    private KeyboardManager keyboardManager;

    /** The view manager of the current input view, or null. */
    private ImeViewManager imeViewManager;

    /** Whether the input view is being made again for the same editor (the keyboards keep their input state). */
    private boolean keepInput;

    /** Whether a subtype (language) change is being applied. */
    private boolean switchSubtype;

    /** Whether an input session is going on (between onStartInput and onFinishInput). */
    private boolean inputStarted;

    /** Becomes the running input method and makes the delegate of the selected language. */
    @Override
    public void onCreate() {
        super.onCreate();
        // The static instance is set before the delegate is made below, so anything that reads it
        // while setLanguage runs already finds this service.
        instance = this;
        KeyboardAccessibilityUtils.getAccessibilityManager(this).addAccessibilityStateChangeListener(accessibilityStateListener);
        // The test uses the smallest width, so rotation does not change the result. A phone with a
        // smallest width of 411dp is not a tablet; a device at exactly 600dp is one.
        isTablet = 600 <= getResources().getConfiguration().smallestScreenWidthDp;
        // The calibration gets the service before loadData runs, and calibrating is turned on only
        // after the saved data has been loaded.
        tapCalibrationData.ime = this;
        tapCalibrationData.loadData();
        tapCalibrationData.calibrating = true;
        InputMethodSubtype subtype = null;
        // The subtype stays null when the input method manager or its current subtype is
        // unavailable, and the locale fallback below then decides.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            subtype = imm.getCurrentInputMethodSubtype();
        }
        // This is the fallback chain: the subtype's language, then the selected locale, then 0.
        // For example, a subtype key whose locale LanguageManager does not know gives -1, so the
        // selected locale is tried; if that is unknown too, language 0 is used.
        int languageId = -1;
        if (null != subtype) {
            languageId = LanguageManager.getLanguageId(Locale.forLanguageTag(WnnUtility.getSubtypeKey(subtype)));
        }
        if (languageId < 0) {
            languageId = LanguageManager.getLanguageId(WnnUtility.getSelectedLocale(this));
        }
        // currentIme is still null here, so setLanguage only makes the delegate and returns early,
        // without rebuilding an input view or starting input.
        setLanguage((languageId < 0) ? 0 : languageId);
        // preferenceChangeListener is declared below onCreate, but as a field initializer it
        // already exists when onCreate runs, and the same holds for installReceiver.
        PreferenceHelper.getSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        // The bind uses the connection object that onDestroy passes to unbindService.
        bindService(new Intent(DecoEmojiManager.DESCRIPTOR).setPackage(DECO_EMOJI_PACKAGE), decoEmojiConnection, Context.BIND_AUTO_CREATE);
        // While the service runs it takes the installs of packages itself (the platform no longer
        // hands them to the manifest's receiver).
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addDataScheme("package");
        // The receiver is unregistered in onDestroy, so the two calls pair for the life of the
        // service.
        registerReceiver(installReceiver, packageFilter);
    }

    /** Takes the installs and updates of content packages, skin apps and language packs (registered on create). */
    private final InstallReceiver installReceiver = new InstallReceiver();

    /** Tells the backup service of each change of the keyboard's preferences (registered on create). */
    private final PreferenceChangeListener preferenceChangeListener = new PreferenceChangeListener(this, 0);

    /** Ends the delegate's input and stops being the running input method. */
    @Override
    public void onDestroy() {
        // This removes the listener that onCreate added, so a destroyed service gets no more
        // accessibility callbacks.
        KeyboardAccessibilityUtils.getAccessibilityManager(this).removeAccessibilityStateChangeListener(accessibilityStateListener);
        // The inputStarted guard matches the one in onFinishInput, so a delegate whose session
        // already ended is not finished a second time.
        if (null != currentIme && inputStarted) {
            currentIme.onFinish();
        }
        unbindService(decoEmojiConnection);
        unregisterReceiver(installReceiver);
        // The field is cleared only while it still points to this service, so a newer service that
        // has already set instance keeps it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    // ---- Delegates and languages ----

    /**
     * The delegate of a language, made once: Japanese gives {@link IWnnImeJaJp}, Chinese
     * {@link ChineseImeService}, Korean {@link ComposingIme}, any other (Latin alphabet or a
     * language of its own script) {@link LatinInputMethod}. The language becomes the current one
     * first, since the delegates build their keyboards for it.
     */
    private IWnnImeBase getDelegate(int languageId) {
        // currentLanguage is set even when the delegate is cached, because the category below is
        // looked up with no language id and delegates build their keyboards for the current
        // language.
        LanguageManager.currentLanguage = LanguageManager.getLocale(languageId);
        IWnnImeBase delegate = delegates.get(languageId);
        if (null != delegate) {
            return delegate;
        }
        // Category 1 and any category not listed fall to the default branch and get a Latin
        // delegate.
        switch (KeyboardLanguagePackData.getInstance().getLangCategory(this)) {
        case 0:
            delegate = new IWnnImeJaJp(this);
            break;
        case 2:
            delegate = new ChineseImeService(languageId, this);
            break;
        case 3:
            delegate = new ComposingIme(languageId, this);
            break;
        default:
            delegate = new LatinInputMethod(languageId, this);
            break;
        }
        // Delegates are cached by language id and never removed, so a delegate keeps its state
        // across switches for as long as the service lives.
        delegates.put(languageId, delegate);
        return delegate;
    }

    /**
     * Makes the delegate of a language the current one. The old delegate's input ends; with an
     * input view the view is made again from the new delegate's keyboard, and an input session
     * going on starts again in the new delegate.
     */
    private void setLanguage(int languageId) {
        // With the same language and a delegate already made there is nothing to do. The null
        // check lets the very first call through.
        if (languageId == currentLanguageId && null != currentIme) {
            return;
        }
        IWnnImeBase old = currentIme;
        // The old delegate's input ends before the switch, but only while a session is open.
        if (null != old && inputStarted) {
            old.onFinish();
        }
        currentLanguageId = languageId;
        currentIme = getDelegate(languageId);
        // On the first call (from onCreate) there is no input view or session to carry over yet.
        if (null == old) {
            return;
        }
        // A non-null frame means an input view was made before. It is rebuilt here, and
        // onCreateInputView reads currentIme, which is why currentIme is assigned first.
        if (null != inputViewFrame) {
            setInputView(onCreateInputView());
        }
        // A subtype switch ends here, so that the new delegate's keyboard is built as its input starts.
        switchSubtype = false;
        // restarting is false because the new delegate has not seen this editor. onStartInputView
        // follows only while the view is actually shown.
        EditorInfo info = getCurrentInputEditorInfo();
        if (inputStarted && null != info) {
            currentIme.onStartInput(info, false);
            if (isInputViewShown()) {
                currentIme.onStartInputView(info, false);
            }
        }
        // The status icon follows the new delegate's keyboard.
        updateStatusIcon();
    }

    /** Shows the input-method mode icon of the current keyboard as the status icon, or none where it gives 0. */
    private void updateStatusIcon() {
        DefaultSoftKeyboard keyboard = getCurrentDefaultSoftKeyboard();
        // With no keyboard, or a keyboard that returns 0, the status icon is hidden rather than
        // showing a stale one.
        int icon = (null != keyboard) ? keyboard.getModeIconResId() : 0;
        if (0 != icon) {
            showStatusIcon(icon);
        } else {
            hideStatusIcon();
        }
    }

    /** Applies a subtype: its language's delegate becomes the current one. */
    public static void applySubtype(IWnnIME ime, InputMethodSubtype subtype) {
        // A null service or subtype is ignored, so callers need no checks of their own.
        if (null == ime || null == subtype) {
            return;
        }
        int languageId = LanguageManager.getLanguageId(Locale.forLanguageTag(WnnUtility.getSubtypeKey(subtype)));
        // A subtype whose locale LanguageManager does not know leaves the current language
        // unchanged.
        if (languageId < 0) {
            return;
        }
        // setLanguage clears this flag itself once the view is rebuilt, so isSwitchSubtype reads
        // true only while the old delegate finishes and the view is remade. The finally clause
        // still clears it if setLanguage throws.
        ime.switchSubtype = true;
        try {
            ime.setLanguage(languageId);
        } finally {
            ime.switchSubtype = false;
        }
    }

    /** The system switched the subtype: it is applied. */
    @Override
    protected void onCurrentInputMethodSubtypeChanged(InputMethodSubtype newSubtype) {
        super.onCurrentInputMethodSubtypeChanged(newSubtype);
        applySubtype(this, newSubtype);
    }

    /**
     * Switches to the next (forward) or previous enabled language (Shift+Space). Returns whether
     * the language changed: false with only one language enabled.
     */
    public boolean toggleLanguage(boolean forward) {
        ArrayList<InputMethodSubtype> subtypes = KeyboardLanguagePackData.getInstance().getSubtypes(this, true);
        int count = subtypes.size();
        // With fewer than two enabled languages this returns false, and the language-key command
        // then falls back to switchToLastInputMethod.
        if (count < 2) {
            return false;
        }
        // If the current language is not among the enabled ones, index stays -1. With 3 subtypes,
        // forward then gives 0 and backward gives (-1-1+3)%3 = 1.
        int index = -1;
        for (int i = 0; i < count; i++) {
            Locale locale = Locale.forLanguageTag(WnnUtility.getSubtypeKey(subtypes.get(i)));
            if (LanguageManager.getLanguageId(locale) == currentLanguageId) {
                index = i;
                break;
            }
        }
        // With 3 subtypes and the current one at index 2, forward gives (2+1)%3 = 0. From index 0,
        // backward gives (0-1+3)%3 = 2, so both directions wrap around.
        int next = forward ? (index + 1) % count : (index - 1 + count) % count;
        applySubtype(this, subtypes.get(next));
        return true;
    }

    /**
     * The enabled languages changed (language screen, language pack): Shift+Space already cycles
     * through the new ones; when the current language is no longer among them, the first becomes
     * the current one.
     */
    public void updateEnabledSubtypes(ArrayList<InputMethodSubtype> subtypes) {
        // As soon as any enabled subtype matches the current language, the method returns and the
        // current delegate is kept.
        for (InputMethodSubtype subtype : subtypes) {
            if (LanguageManager.getLanguageId(Locale.forLanguageTag(WnnUtility.getSubtypeKey(subtype))) == currentLanguageId) {
                return;
            }
        }
        // An empty list leaves the current language as it is.
        if (!subtypes.isEmpty()) {
            applySubtype(this, subtypes.get(0));
        }
    }

    // ---- Switching input method ----

    /** Runs the input method's deferred work (TargetMessageHandler type 2: 1 the password-field caution, 2 an input view reload, 3 a subtype change). */
    public final android.os.Handler handler = new TargetMessageHandler(this, android.os.Looper.getMainLooper(), 2);

    /**
     * Goes back to the input method used before this one (the language key with one language
     * enabled). When there is none: with fallbackHide the keyboard hides, else the input view is
     * made again.
     */
    public void switchToLastInputMethod(boolean fallbackHide) {
        Dialog window = getWindow();
        // The token is null while the window or its platform window does not exist yet.
        android.os.IBinder token = (null == window || null == window.getWindow()) ? null : window.getWindow().getAttributes().token;
        // The switch is posted to the main-looper handler rather than run directly, so it happens
        // after the current call returns.
        handler.post(new InputMethodSwitchTask(this, (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE), token, fallbackHide));
    }

    /**
     * The input method picker (a long press on the language key): a row for each enabled
     * language of this keyboard, the current one marked, then one for each other enabled input
     * method; a row switches to it.
     */
    public void showInputMethodPicker() {
        // The view is copied to a local so that the click lambda closes the dialog on the view
        // that showed it, even if the field changes meanwhile.
        BaseInputView view = inputView;
        if (null == view) {
            return;
        }
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> subtitles = new ArrayList<>();
        ArrayList<Object> targets = new ArrayList<>();
        String label = getApplicationInfo().loadLabel(getPackageManager()).toString();
        // selected stays -1 when the current language is not among the enabled subtypes, and then
        // no row is marked.
        int selected = -1;
        // titles, subtitles and targets stay parallel: index i of each describes the same row. A
        // target holds either an InputMethodSubtype or an input method id string.
        for (InputMethodSubtype subtype : KeyboardLanguagePackData.getInstance().getSubtypes(this, true)) {
            if (LanguageManager.getLanguageId(Locale.forLanguageTag(WnnUtility.getSubtypeKey(subtype))) == currentLanguageId) {
                selected = titles.size();
            }
            titles.add(label);
            subtitles.add(KeyboardLanguagePackData.getSubtypeName(this, subtype));
            targets.add(subtype);
        }
        for (android.view.inputmethod.InputMethodInfo info
                : ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).getEnabledInputMethodList()) {
            // This package's own entry is skipped because its languages are already listed above
            // as separate rows.
            if (!getPackageName().equals(info.getPackageName())) {
                titles.add(info.loadLabel(getPackageManager()).toString());
                subtitles.add("");
                targets.add(info.getId());
            }
        }
        InputMethodSwitchAdapter adapter = new InputMethodSwitchAdapter(this, R.layout.input_method_switch_item, titles);
        adapter.titles = titles;
        adapter.subtitles = subtitles;
        adapter.selectedIndex = selected;
        dialog.AlertDialogBuilder builder = view.createDialogBuilder();
        builder.setTitle(R.string.ti_input_method_switch_title_txt);
        builder.setNegativeButton(R.string.ti_dialog_button_cancel_txt, null);
        // A click closes the dialog first and then acts by the target's type: a subtype goes
        // through applySubtype, and an id string goes to the platform's switchInputMethod.
        builder.params.view = WnnUtility.createListView(this, adapter, selected, (parent, row, position, id) -> {
            view.closeDialog();
            Object target = targets.get(position);
            if (target instanceof InputMethodSubtype) {
                applySubtype(this, (InputMethodSubtype) target);
            } else {
                switchInputMethod((String) target);
            }
        });
        view.showDialog(builder);
    }

    /** Whether candidate items get side padding: on large screens ({@link #isTablet}). */
    public boolean isCandidatePaddingEnabled() {
        return isTablet;
    }

    /** The delegate of the current language. */
    public IWnnImeBase getCurrentIWnnIme() {
        return currentIme;
    }

    /** Whether the input view is locked (it is not laid out again when the candidates close). */
    public boolean isInputViewLocked() {
        return inputViewLocked;
    }

    /** Whether the current input is handwriting (its candidates show in pages of a handwriting list). */
    public boolean isHandwriting() {
        return handwriting;
    }

    /**
     * Whether readings can show as hints above the candidates (of a symbol list, {@code symbol}):
     * in Japanese input (language 0) only.
     */
    public boolean canShowReadingHints(boolean symbol) {
        // The symbol argument does not affect the result; only the current delegate's language
        // type is checked.
        return null != currentIme && 0 == currentIme.languageType;
    }

    /** The current delegate's soft keyboard, or null. */
    public DefaultSoftKeyboard getCurrentDefaultSoftKeyboard() {
        return (null == currentIme) ? null : currentIme.softKeyboard;
    }

    /** The candidate pane of the current input view, or null. */
    public CandidatesManager getCurrentCandidatesManager() {
        return candidatesManager;
    }

    /** The current input view, or null before one is made. */
    public BaseInputView getCurrentInputViewBaseLayout() {
        return inputView;
    }

    /** The keyboard manager of the current input view, or null. */
    public KeyboardManager getCurrentKeyboardManager() {
        return keyboardManager;
    }

    /** The view manager of the current input view, or null. */
    public ImeViewManager getCurrentImeViewManager() {
        return imeViewManager;
    }

    /** Whether the input view is being made again for the same editor, so that the keyboards keep their state. */
    public boolean isKeepInput() {
        return keepInput;
    }

    /** Whether a subtype (language) change is being applied. */
    public boolean isSwitchSubtype() {
        return switchSubtype;
    }

    /** Whether the current subtype is one for emoji input (subtype mode "emoji"). */
    public boolean isSubtypeEmojiInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodSubtype subtype = (null != imm) ? imm.getCurrentInputMethodSubtype() : null;
        return null != subtype && "emoji".equals(subtype.getMode());
    }

    /** The engine settings of the current delegate (its engine state). */
    public EngineState getEngineSettings() {
        // With no delegate, a new EngineState is returned on every call, so changes made to it are
        // not kept.
        return (null == currentIme) ? new EngineState() : currentIme.engineState;
    }

    /**
     * The key of a language in preference keys and file names: the language and the country in
     * lower case, joined by "_" ("ja", "en_us", "zh_cn", "zh_tw", "zh_hk").
     */
    public String toLanguageKey(Locale locale) {
        if (null == locale) {
            return "";
        }
        // Lowercasing with Locale.ROOT avoids locale-specific case rules such as the Turkish
        // dotless i. For example, the locale en-US gives "en_us", and ja with no country gives
        // "ja".
        String language = locale.getLanguage().toLowerCase(Locale.ROOT);
        String country = locale.getCountry().toLowerCase(Locale.ROOT);
        return country.isEmpty() ? language : language + "_" + country;
    }

    /** The language code ("ja", "zh", ...) of a BCP 47 language tag. */
    public static String toLanguageCode(String languageTag) {
        // For example, "zh-Hant-TW" gives "zh": script and region are dropped.
        return Locale.forLanguageTag(languageTag).getLanguage();
    }

    /** The directory of the app's data files (dictionaries and their backups). */
    public static String getDataPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /** Closes a stream or channel; an error in closing is ignored. */
    public static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (java.io.IOException e) {
            // Nothing more to do with it.
        }
    }

    /**
     * Records that the user agreed to the terms of use ({@code terms_agree} in the
     * {@code not_reset_settings_pref} file, which a settings reset keeps).
     */
    public void agreeTerms() {
        // commit writes synchronously, so the flag is on disk when this returns.
        getSharedPreferences("not_reset_settings_pref", MODE_PRIVATE).edit()
                .putBoolean("terms_agree", true)
                .commit();
    }

    /** Opens the settings screen in a new task and hides the keyboard. */
    public void openSettings() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(getPackageName(), "jp.co.cymera.wnnlab.controlpanel.ControlPanelStandard");
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        // CLEAR_TOP reuses an existing settings screen by clearing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The keyboard is asked to hide before the settings activity starts.
        requestHideSelf(0);
        startActivity(intent);
    }

    // ---- Input view ----

    /**
     * Makes the input view with the chosen skin: a {@link BaseInputView} with the current delegate's soft keyboard
     * (for the screen orientation) in its keyboard area and a new candidate pane, which the
     * delegate gets, in its candidate area (the soft keyboard's current view becomes the input
     * view); and the keyboard manager and view manager of the view.
     * The input window shows it in {@link #inputViewFrame}, under {@link #inputViewLayout}.
     */
    @Override
    public View onCreateInputView() {
        // currentIme must be non-null here. onCreate makes it before any input view can be
        // requested.
        IWnnImeBase delegate = currentIme;
        KeyboardSkinData.getInstance().loadKeyboardSkin(this);
        // The flag is set true here, and onStartInputView reads it as false when a skin changed
        // since, which triggers a rebuild.
        WnnUtility.setKeyboardSkinUpdated(true);
        // Each input view gets a new candidate pane, and the delegate is handed the same instance,
        // so both use one pane.
        candidatesManager = new CandidatesManager(this);
        delegate.candidatesManager = candidatesManager;
        View view = delegate.softKeyboard.createKeyboardView(getResources().getConfiguration().orientation);
        // The keyboard view and the pane root may still sit in a previous input view. Android
        // throws IllegalStateException when addView gets a child that already has a parent, so
        // both are taken out first.
        detach(view);
        detach(candidatesManager.rootView);
        BaseInputView base;
        // A keyboard view that is itself a BaseInputView becomes the base directly; any other view
        // is wrapped in a new BaseInputView.
        if (view instanceof BaseInputView) {
            base = (BaseInputView) view;
        } else {
            base = new BaseInputView(this);
            base.setKeyboardView(view);
        }
        base.setCandidatesView(candidatesManager.rootView);
        delegate.softKeyboard.inputView = base;
        inputView = base;
        // The linked content package plays on this keyboard: its secret images and its skin's transparency.
        ContentLinkageManager.getInstance().keyboard = delegate.softKeyboard;
        if (ContentLinkageManager.isContentsLinkageEnabled()) {
            ContentLinkageManager.applySeekAlpha();
        }
        // The keyboard manager is wired to this view's keyboard, pane and base before
        // createMenuBar and startClipboard, which follow the wiring.
        keyboardManager = new KeyboardManager(this);
        keyboardManager.softKeyboard = delegate.softKeyboard;
        keyboardManager.candidatesManager = candidatesManager;
        keyboardManager.baseView = base;
        keyboardManager.createMenuBar();
        keyboardManager.startClipboard();
        imeViewManager = new ImeViewManager(this);
        inputViewFrame = new FrameLayout(this);
        // The base is sized to its content, while the overlay layer fills the frame. The overlay
        // is added second, so it draws above the keyboard.
        inputViewFrame.addView(base, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inputViewLayout = new DrawInsetAbsoluteLayout(this, null);
        inputViewFrame.addView(inputViewLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The layout listener goes on each new frame; a replaced frame is dropped together with
        // its listener.
        inputViewFrame.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutHandler(0, this));
        return inputViewFrame;
    }

    /** The input view was laid out: the candidate pane is laid out for its new size. */
    public void onInputViewLayout() {
        CandidatesManager.updateCandidatesLayout(candidatesManager);
    }

    /** Shows the input view's state again (after the candidate pane opened or closed). */
    public void updateInputView() {
        CandidatesManager.updateCandidatesLayout(candidatesManager);
        // The null check covers calls made before the first input view exists.
        if (null != inputViewFrame) {
            inputViewFrame.requestLayout();
        }
    }

    /** The bottom window inset (the navigation bar) over the input view in pixels; 0 without one. */
    public int getBottomInset() {
        // The typed WindowInsets API exists only from Android R (API 30), so earlier versions
        // report 0.
        if (null == inputViewFrame || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return 0;
        }
        // getRootWindowInsets returns null while the frame is not attached to a window, which also
        // gives 0.
        WindowInsets insets = inputViewFrame.getRootWindowInsets();
        return (null == insets) ? 0 : insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
    }

    /** The input view takes the bottom window inset as padding, so that no key lies under the navigation bar. */
    public void updateWindowInsets() {
        if (null == inputViewFrame) {
            return;
        }
        // With a 48 px navigation bar, the frame gets 48 px of bottom padding, so the keyboard
        // ends above the bar. The value is kept in consumedBottomInset for other readers.
        consumedBottomInset = getBottomInset();
        inputViewFrame.setPadding(0, 0, 0, consumedBottomInset);
    }

    /** The size of the display in pixels. */
    public Point getDisplaySize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** The area of the input window's view in pixels (empty before it is shown). */
    public Rect getDecorViewRect() {
        Dialog window = getWindow();
        // The rectangle starts at 0,0 and holds the decor view's size, not its position on screen.
        // Without a window it is empty.
        View decor = (null == window || null == window.getWindow()) ? null : window.getWindow().getDecorView();
        if (null == decor) {
            return new Rect();
        }
        return new Rect(0, 0, decor.getWidth(), decor.getHeight());
    }

    /** The delete key from a view of the input view (candidate pane, panels): as the soft delete key. */
    public void processKeyEventDel() {
        // The code is the one sendCommand treats as a key press: processKeyDown gets it first, and
        // otherwise a down and an up event go to the editor.
        sendCommand(new ImeCommand(-268435449, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
    }

    /** Takes a view out of its parent, so that it can be put into a new input view. */
    private static void detach(View view) {
        if (null == view) {
            return;
        }
        // Only a ViewGroup parent can remove a child, and a view with no parent is left as it is.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /** Tells this keyboard when accessibility is turned on or off ({@link #updateAccessibilityState()}). */
    public final AccessibilityStateListener accessibilityStateListener = new AccessibilityStateListener(this);

    /**
     * Accessibility was turned on or off: the keyboard manager notes whether touch exploration is
     * on, and the keyboard is made again, so that its keys are served to screen readers or not.
     */
    public void updateAccessibilityState() {
        // The state is noted before reloadKeyboard, and reloadKeyboard does nothing while there is
        // no input view.
        if (null != keyboardManager) {
            keyboardManager.accessibilityEnabled = KeyboardAccessibilityUtils.isAccessibilityActive(this);
        }
        reloadKeyboard();
    }

    /**
     * Makes the input view again for the same editor (after a theme or keyboard setting change);
     * the keyboards keep their input state while it is made.
     */
    public void reloadInputView() {
        // The request flag is cleared at the start, so a request made during the rebuild survives
        // it.
        reloadRequested = false;
        // keepInput is raised around the rebuild and the restart so that the keyboards keep their
        // input state. The finally clause lowers it even when the rebuild throws.
        keepInput = true;
        try {
            setInputView(onCreateInputView());
            EditorInfo info = getCurrentInputEditorInfo();
            // restarting is true because the editor is the same one the old view served.
            if (null != info && isInputViewShown()) {
                currentIme.onStartInputView(info, true);
            }
        } finally {
            keepInput = false;
        }
    }

    /** The linked content package was installed or updated: the input view is made again with its contents. */
    public void onContentsUpdated() {
        // Without an input view there is nothing to rebuild; the next onCreateInputView picks up
        // the contents.
        if (null != inputView) {
            reloadInputView();
        }
    }

    /**
     * Makes the soft keyboard's view again with the current settings (keyboard type, key mode)
     * and puts it into the input view; the keyboards keep their input state.
     */
    public void reloadKeyboard() {
        if (null == inputView || null == currentIme) {
            return;
        }
        keepInput = true;
        try {
            // If the keyboard now gives a BaseInputView, it cannot be put into the existing base,
            // so the whole input view is rebuilt instead. The inner reloadInputView also lowers
            // keepInput before this finally runs.
            View view = currentIme.softKeyboard.createKeyboardView(getResources().getConfiguration().orientation);
            if (view instanceof BaseInputView) {
                reloadInputView();
                return;
            }
            detach(view);
            // Only the keyboard area is replaced. The candidate pane and the managers of the
            // current view are kept.
            inputView.setKeyboardView(view);
            currentIme.softKeyboard.inputView = inputView;
            if (ContentLinkageManager.isContentsLinkageEnabled()) {
                ContentLinkageManager.applySeekAlpha();
            }
        } finally {
            keepInput = false;
        }
    }

    /** The editor stays visible beside the keyboard: never full screen. */
    @Override
    public boolean onEvaluateFullscreenMode() {
        return false;
    }

    // ---- Lifecycle handed to the delegate ----

    /** An input session starts in an editor. */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // inputStarted is set even without a delegate, so a delegate made later by setLanguage
        // still gets onStartInput.
        inputStarted = true;
        if (null != currentIme) {
            currentIme.onStartInput(attribute, restarting);
        }
    }

    /**
     * The input view is shown for an editor. The contents link stored by the settings, perhaps
     * while no keyboard ran, is taken first when its package's contents are not the loaded ones.
     */
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        ContentLinkageManager contents = ContentLinkageManager.getInstance();
        // The stored link falls back to the string resource default when the preference was never
        // written.
        String link = PreferenceHelper.getSharedPreferences(this).getString("opt_contents_linkage", getString(R.string.contents_list_item_default_value));
        // The contents are reloaded when the stored link differs from the selected one, or when
        // the loaded plug-in package differs from the skin data's contents package. Objects.equals
        // allows either package to be null.
        if (!link.equals(contents.selectedSetting) || !java.util.Objects.equals(ContentLinkageManager.pluginPackage, KeyboardSkinData.contentsPackage)) {
            contents.parsePluginSetting(this, link);
            contents.loadContents(true, false, false);
        }
        // The keyboard wears the linked package's skin in use, or its own theme once unlinked.
        KeyboardSkinData skin = KeyboardSkinData.getInstance();
        boolean linked = ContentLinkageManager.isContentsLinkageEnabled();
        // When linked, the skin is reloaded if its package is not the plug-in's. When unlinked, it
        // is reloaded whenever a skin package is still set; for example, an unlinked keyboard
        // still wearing a plug-in skin goes back to its own appearance.
        if (linked ? !ContentLinkageManager.pluginPackage.equals(skin.skinPackage) : null != skin.skinPackage) {
            if (linked) {
                skin.loadSkin(ContentLinkageManager.pluginDataName, ContentLinkageManager.currentDataName());
            } else {
                skin.setKeyAppearance(true);
            }
            // Marking the skin as not updated makes the check below rebuild the input view with
            // the new skin.
            WnnUtility.setKeyboardSkinUpdated(false);
        }
        // A skin chosen while the keyboard was away (an installed skin app) is put on the keys.
        if (!WnnUtility.keyboardSkinUpdated && null != inputView) {
            setInputView(onCreateInputView());
        }
        if (null != currentIme) {
            currentIme.onStartInputView(info, restarting);
        }
        updateStatusIcon();
        if (null != keyboardManager) {
            keyboardManager.updateMenuBar();
        }
    }

    /** The input session ends. */
    @Override
    public void onFinishInput() {
        // The delegate is finished only for an open session, matching the guards in onDestroy and
        // setLanguage.
        if (null != currentIme && inputStarted) {
            currentIme.onFinish();
        }
        inputStarted = false;
        // Calibration learned from taps is saved at the end of every session.
        tapCalibrationData.saveData();
        super.onFinishInput();
    }

    /** The editor's selection or composing region moved. */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        if (null != currentIme) {
            currentIme.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                    candidatesStart, candidatesEnd);
        }
    }

    /**
     * The configuration changed (orientation, hardware keyboard). When the delegate reports that
     * the hardware keypad came or went, the input view is made again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean keypadChanged = false;
        if (null != currentIme) {
            // The delegate sees the new configuration before the base class does, and it reports
            // whether the hardware keypad came or went.
            keypadChanged = currentIme.onConfigurationChanged(newConfig);
        }
        // The base class can remake the input view on a configuration change, which goes through
        // onCreateInputView, so keepInput is raised around it as well.
        keepInput = true;
        try {
            super.onConfigurationChanged(newConfig);
            // The explicit rebuild happens only when the keypad changed and a view exists.
            if (keypadChanged && null != inputView) {
                setInputView(onCreateInputView());
            }
        } finally {
            keepInput = false;
        }
    }

    // ---- Keys ----

    /** A key press: the delegate handles it (see {@link #processKeyDown}), else the system. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // processKeyDown dereferences the delegate without a check, so the null test must come
        // first.
        if (null != currentIme && processKeyDown(event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** A key release goes to the delegate's key-up handling; the system sees it too. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (null != currentIme) {
            // Key-ups are wrapped with the key-press code. The result is ignored, and the system
            // always sees the release too.
            currentIme.handleKeyUp(new ImeCommand(-268435449, event));
        }
        return super.onKeyUp(keyCode, event);
    }

    /** A long press (of a tracked key) goes to the delegate. */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // The system handles the long press only when the delegate does not use it.
        if (null != currentIme && currentIme.handleKeyLongPress(event)) {
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * A key press for the current delegate, from the hardware keyboard or as a soft key's key
     * event: the delegate's own key handling, the keypad's function keys, Shift and Alt, the mode
     * keys (F6 to F10 and the like), space, delete, enter, back, the cursor keys, and last a key
     * with a character. Returns whether the key was used.
     */
    private boolean processKeyDown(KeyEvent event) {
        IWnnImeBase delegate = currentIme;
        // processKeyDown can be reached from sendCommand, so a null event is refused here. Its
        // callers guarantee a non-null delegate.
        if (null == event) {
            return false;
        }
        ImeCommand command = new ImeCommand(-268435449, event);
        // The delegate's own handlers go first, in the order key event, direct key, common key;
        // the first that returns true ends the search.
        if (delegate.handleKeyEvent(command) || delegate.handleDirectKey(event)
                || delegate.handleCommonKey(event, event.getKeyCode(), command)) {
            return true;
        }
        int keyCode = event.getKeyCode();
        // composing is true while layer 0 of the composing text holds at least one element.
        // Several keys below are used only then.
        boolean composing = 0 < delegate.composingText.size(ComposingText.LAYER0);
        switch (keyCode) {
        case KeyEvent.KEYCODE_SHIFT_LEFT:
        case KeyEvent.KEYCODE_SHIFT_RIGHT:
            return delegate.handleShiftKey(event);
        case KeyEvent.KEYCODE_ALT_LEFT:
        case KeyEvent.KEYCODE_ALT_RIGHT:
            return delegate.handleAltKey(event);
        case KeyEvent.KEYCODE_SPACE:
            if (delegate.handleSpaceKey(event)) {
                return true;
            }
            // Space is always used: when the delegate's space handler declines, a space is entered
            // through handleSpaceInput.
            delegate.handleSpaceInput();
            return true;
        case KeyEvent.KEYCODE_HENKAN:
            if (delegate.isConvertKey(-121)) {
                delegate.startConversion();
                return true;
            }
            // When the convert key does not start a conversion, it is used only while composing,
            // so it is not passed on to the editor mid-input.
            return composing;
        case KeyEvent.KEYCODE_DEL:
        case KeyEvent.KEYCODE_ZENKAKU_HANKAKU:
            return delegate.handleSpecialKey(command);
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_NUMPAD_ENTER:
            return handleEnter(delegate, event, command);
        case KeyEvent.KEYCODE_BACK:
            // Back is used only when there is composing text and the commit succeeds; otherwise
            // the system gets it and can hide the keyboard.
            return composing && delegate.tryCommitComposing();
        case KeyEvent.KEYCODE_DPAD_LEFT:
            // Left and right move the composing cursor while composing; otherwise they go on to
            // the editor.
            if (composing) {
                delegate.moveCursorLeft();
                return true;
            }
            return false;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (composing) {
                delegate.moveCursorRight();
                return true;
            }
            return false;
        case KeyEvent.KEYCODE_MOVE_HOME:
            return composing && delegate.handleHomeKey();
        default:
            break;
        }
        // Mode keys are tried only after the fixed keys above, so a code handled by the switch is
        // never treated as a mode key.
        if (delegate.handleModeKey(keyCode)) {
            return true;
        }
        // Keys without a character (getUnicodeChar gives 0), and any key with Ctrl held, are not
        // used here, so shortcuts such as Ctrl+C reach the editor.
        if (0 == event.getUnicodeChar(event.getMetaState()) || event.isCtrlPressed()) {
            return false;
        }
        return delegate.handleKeyInput(event, false);
    }

    /**
     * Enter: a focused candidate list takes it; composed text is committed whole (every clause
     * of a conversion); with nothing composed the editor's action runs when it has one, else the
     * key goes on to the editor.
     */
    private boolean handleEnter(IWnnImeBase delegate, KeyEvent event, ImeCommand command) {
        if (delegate.handleCommonKey(event, event.getKeyCode(), command)) {
            return true;
        }
        ComposingText text = delegate.composingText;
        // Layer 0 holds the text as typed; anything in it means there is something to commit.
        if (0 < text.size(ComposingText.LAYER0)) {
            delegate.prepareCommit();
            int layer = delegate.targetLayer;
            // The cursor is moved to the end of the target layer so that the commit covers the
            // whole text. commitAllText then takes whatever clauses are still left in layer 0.
            text.setCursor(layer, text.size(layer));
            delegate.composingState = delegate.commitComposingText(0, 0, true);
            if (0 < text.size(ComposingText.LAYER0)) {
                delegate.commitAllText();
            }
            // The input state is reset after both commits, so the next key starts fresh composing.
            delegate.resetInputState();
            return true;
        }
        EditorInfo info = getCurrentInputEditorInfo();
        InputConnection ic = getCurrentInputConnection();
        // The key is not used when there is no editor or connection, or when the editor sets
        // IME_FLAG_NO_ENTER_ACTION; the editor then gets Enter itself.
        if (null == info || null == ic || 0 != (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            return false;
        }
        // With the action bits set to NONE or UNSPECIFIED there is no action to run, and Enter
        // goes on to the editor, for example as a newline.
        int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
        if (EditorInfo.IME_ACTION_NONE == action || EditorInfo.IME_ACTION_UNSPECIFIED == action) {
            return false;
        }
        ic.performEditorAction(action);
        return true;
    }

    // ---- Commands ----

    /**
     * The command sink: keyboards, candidate lists and settings hand their commands here, and
     * the current delegate acts on them. Codes (see also {@link DefaultSoftKeyboard}):
     * -268435450 a character typed straight into the editor (chars);
     * -268435449 a key press (keyEvent), handled as a hardware key, else sent to the editor;
     * -268435448 the convert key;
     * -268435446 characters typed, composed through the delegate's filter (chars);
     * -268435445 commit a candidate (word);
     * -268435444 a key's strings to toggle through (strings), or with none the symbol list;
     * -268435443 a toggle key's characters (strings);
     * -268435442 a key event for the editor (keyEvent);
     * -268435441 the key mode changed (value): another language than Japanese commits what is
     * composed and its engine follows the mode; the keyboard's status icon follows;
     * -268435399 the keyboard's input method changed: its status icon follows;
     * -268435453 / -268435452 the candidate list goes back to one line / opens full;
     * -268435428 and -268435427 the key images or the theme changed: the input view is made again;
     * -268435424 the toggle of the last character ends and the symbol list is left;
     * -268435419 the language key: the next enabled language;
     * -268431357 the input ended: the candidates are cleared;
     * -268431356 the web-API candidates arrived: they follow the shown candidates.
     * Other codes go to the delegate's own command handling.
     */
    public void sendCommand(ImeCommand command) {
        // The delegate is read once, so a language switch during the command does not split it
        // between two delegates.
        IWnnImeBase delegate = currentIme;
        if (null == command || null == delegate) {
            return;
        }
        switch (command.code) {
        case -268435450:
            // The delegate gets the first chance at the chars; only when it declines are they
            // entered straight through inputChars.
            if (!delegate.handleKeyEvent(command)) {
                delegate.inputChars(command.chars);
            }
            break;
        case -268435449:
            // When processKeyDown does not use the key, the editor gets a down and an up event.
            // changeAction makes the up event as a copy of the down event with ACTION_UP.
            if (null != command.keyEvent && !processKeyDown(command.keyEvent)) {
                delegate.sendKeyEvent(command.keyEvent);
                delegate.sendKeyEvent(KeyEvent.changeAction(command.keyEvent, KeyEvent.ACTION_UP));
            }
            break;
        case -268435448:
            if (delegate.isConvertKey(-121)) {
                delegate.startConversion();
            } else if (delegate.isConverting()) {
                delegate.showCandidate(22);
            }
            break;
        case -268435446:
            delegate.inputChars(command.chars);
            break;
        case -268435445:
            commitWord(delegate, command.word);
            break;
        case -268435444:
            // A toggle key without strings opens the symbol list; with strings it goes to
            // candidate selection.
            if (null == command.strings) {
                showSymbolList(delegate);
            } else {
                delegate.handleCandidateSelect(command);
            }
            break;
        case -268435443:
            delegate.handleCandidateSelect(command);
            break;
        case -268435442:
            if (!delegate.handleKeyEvent(command)) {
                delegate.sendKeyEvent(command.keyEvent);
            }
            break;
        case -268435441:
            // The key mode changed: the other languages commit what is composed, and their engine
            // follows the mode (Japanese keeps composing across its modes).
            if (!(delegate instanceof IWnnImeJaJp)) {
                if (0 < delegate.composingText.size(ComposingText.LAYER0)) {
                    delegate.commitAllText();
                    delegate.resetInputState();
                }
                delegate.updateEngineState();
            }
            // The default filter and status icon are updated for every delegate, Japanese
            // included.
            delegate.updateDefaultFilter();
            updateStatusIcon();
            break;
        case -268435399:
            // The keyboard's input method changed (Chinese): its icon shows.
            updateStatusIcon();
            break;
        case -268435453:
        case -268435452:
            if (null != candidatesManager) {
                // Only -268435452 opens the list full; -268435453 sets it back to one line.
                candidatesManager.setExpanded(-268435452 == command.code);
            }
            break;
        case -268435428:
        case -268435427:
            if (null != inputView) {
                reloadInputView();
            }
            break;
        case -268435424:
            // The pending delayed message 1 is removed and its handling run at once, so the toggle
            // of the last character ends now rather than later.
            delegate.handler.removeMessages(1);
            delegate.handleDelayedMessage(1);
            delegate.resetSymbolMode();
            break;
        case -268435419:
            // With only one enabled language the key switches to the previous input method, and
            // hides the keyboard when there is none.
            if (!toggleLanguage(true)) {
                switchToLastInputMethod(true);
            }
            break;
        case -268431357:
            if (null != candidatesManager) {
                candidatesManager.clearCandidates();
            }
            break;
        case -268431356:
            // Web-API candidates are not added while the symbol list is shown, so they do not mix
            // into it.
            if (null != candidatesManager && !candidatesManager.isSymbolMode()) {
                candidatesManager.addCandidates(webApiEngine.candidates);
            }
            break;
        default:
            delegate.handleKeyCommand(command);
            break;
        }
    }

    /**
     * Commits a tapped candidate: the delegate commits and learns it; what is left of the
     * reading is shown with its candidates, or the input state is reset when nothing is left.
     */
    private static void commitWord(IWnnImeBase delegate, WnnWord word) {
        if (null == word) {
            // A null word is ignored, leaving the composing state unchanged.
            return;
        }
        delegate.prepareCommit();
        // The state the commit returns becomes the delegate's composing state. A candidate can
        // cover only part of the reading, so text can remain.
        delegate.composingState = delegate.commitCandidate(word);
        if (0 == delegate.composingText.size(ComposingText.LAYER0)) {
            delegate.resetInputState();
        } else {
            delegate.updateInputState();
        }
    }

    /** Shows the symbol list in the candidate pane: the composing text is committed first. */
    private void showSymbolList(IWnnImeBase delegate) {
        // Without a candidate pane there is nowhere to show symbols, so nothing is committed
        // either.
        if (null == candidatesManager) {
            return;
        }
        // Composing text is committed and the state reset before the switch, so the symbol list
        // never appears on top of pending input.
        if (0 < delegate.composingText.size(ComposingText.LAYER0)) {
            delegate.commitComposingText(0, 0, true);
            delegate.resetInputState();
        }
        candidatesManager.setSymbolMode(true);
        candidatesManager.displayCandidates(delegate.getCandidateEngine());
    }

    /**
     * Stores the deco-emoji app's service (null when it went). A new one's category names are
     * loaded by an operation of the deco-emoji queue, which runs on the engine service's handler
     * when that service runs (else at the next input start).
     */
    public static void setDecoEmojiManager(IWnnIME ime, DecoEmojiManager manager) {
        ime.decoEmojiManager = manager;
        // The categories are emptied on every change, so names from a previous service are not
        // shown for a new one or for none.
        ime.decoEmojiCategories = new String[0];
        if (null == manager) {
            return;
        }
        DecoEmojiOperationQueue queue = DecoEmojiOperationQueue.getInstance();
        // The list is locked while the operation is added, because its runner can take operations
        // from another thread.
        synchronized (queue.operations) {
            queue.operations.add(() -> {
                try {
                    ime.decoEmojiCategories = manager.getCategoryNames();
                } catch (RemoteException e) {
                    // The app went: its categories stay empty.
                }
            });
        }
        // The engine service's handler is sent message 1 with the package name. Without that
        // service the operation waits in the queue.
        IWnnEngineService service = IWnnEngineService.instance;
        if (null != service) {
            Message message = service.mHandler.obtainMessage(1);
            message.getData().putString("packageName", DECO_EMOJI_PACKAGE);
            service.mHandler.sendMessage(message);
        }
    }

    /**
     * The settings that a service changes (id and key name them; -1 for all) take effect: a shown
     * symbol palette shows again, its list tabs following the services.
     */
    public static void updatePreference(int id, IWnnIME ime, String key) {
        // The id and key arguments are not read: any change re-displays the pane, and only when it
        // shows the symbol list and a delegate exists.
        if (null != ime.candidatesManager && ime.candidatesManager.isSymbolMode() && null != ime.currentIme) {
            ime.candidatesManager.displayCandidates(ime.currentIme.getCandidateEngine());
        }
    }

    /** The editor's entire text, or "" without an editor. */
    public String getEntireText() {
        InputConnection ic = getCurrentInputConnection();
        // The default request with flags 0 asks for the editor's extracted text. A null result or
        // null text gives "".
        ExtractedText all = (null == ic) ? null : ic.getExtractedText(new ExtractedTextRequest(), 0);
        return (null == all || null == all.text) ? "" : all.text.toString();
    }

    /**
     * Commits the text a text plug-in returned in place of the text it got: the editor's entire
     * text, or the composing text.
     */
    public void commitTextPluginResult(String text, boolean entire) {
        IWnnImeBase delegate = currentIme;
        InputConnection ic = getCurrentInputConnection();
        if (null == delegate || null == ic) {
            return;
        }
        // The input state is reset first, so the plug-in's text is not merged with composing text.
        delegate.resetInputState();
        if (entire) {
            // For whole-text results everything is selected first. For example, "hello" gives the
            // selection 0 to 5, which the committed text is meant to replace.
            ic.setSelection(0, getEntireText().length());
        }
        delegate.commitText(text);
    }

    /** Asks the chosen web APIs for the candidates of a predicted reading, while they connect by themselves (auto cloud conversion). */
    public void requestWebApiCandidates(String reading) {
        KeyboardManager km = keyboardManager;
        // Candidates are requested only when a keyboard manager exists, at least one web API is
        // chosen and auto-connect is on.
        if (null != km && !km.webApiNames.isEmpty() && km.webApiAutoConnect) {
            webApiEngine.start(this, km.webApiNames, reading);
        }
    }

    /** The emoji types the editor supports, as a mask of {@link emojitype.EmojiTypes#toMask} bits; 0 while no editor names any. */
    public static int getEmojiType() {
        // The result is always 0, so callers see no emoji types supported.
        return 0;
    }

    /** Whether the candidate part {@code part} (1 the symbol grid) runs right to left: as the configuration's layout direction. */
    public boolean isRtlLayout(int part) {
        // The part argument is not read; every part follows the configuration's layout direction.
        return View.LAYOUT_DIRECTION_RTL == getResources().getConfiguration().getLayoutDirection();
    }
}
