/*
 * Ties the soft keys to the input method. onKey handles the common keys itself: it sends editing
 * keys as key-down events and characters as commands through ime.sendCommand, and returns false
 * for codes it leaves alone. The keyboard shown is looked up afresh by getKeyboardForMode from
 * display mode, type, shift, key mode and input method, so each change of those fields ends in
 * that lookup and changeKeyboard. createKeyboardView must come first, because the view methods
 * skip their work while keyboardView is null. The base builds no keyboards; initKeyboards(int)
 * fills the array.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.io.File;
import java.util.Locale;

import command.ImeCommand;

import jp.co.cymera.wnnlab.controlpanel.KeyboardTypeListPreference;
import jp.co.cymera.wnnlab.standardcommon.LanguageManager;

import preference.PreferenceHelper;

/**
 * The soft keyboard of one input delegate: it builds the keyboards of its key modes through
 * {@link WnnKeyboardFactory}, shows them in a {@link KeyboardView}, keeps the key mode, the shift
 * and caps-lock state, and turns key presses into {@link ImeCommand}s for
 * {@link IWnnIME#sendCommand(ImeCommand)}.
 * <p>
 * Key modes: 0 half-width alphabet, 1 half-width number, 2 phone, 3 the language's own (hiragana
 * in Japanese), 4 full-width katakana, 5 half-width katakana, 6 full-width alphabet, 7 full-width
 * number, 8 the language switch (handed to the input method, never kept).
 * <p>
 * The keyboards are held in {@link #keyboardFactories}, indexed by display mode, keyboard type
 * index, shift state, key mode and input method (the last dimension has one slot).
 */
public class DefaultSoftKeyboard implements KeyboardActionListener {

    /** Command: a character typed by a soft key, in {@code chars}; it goes through the delegate's filter. */
    public static final int COMMAND_INPUT_CHAR = -268435446;

    /**
     * Command: a toggle key's characters, in {@code strings}: the last composed character, when it
     * is one of them and toggling goes on, becomes the next one; otherwise the first is composed.
     */
    public static final int COMMAND_TOGGLE_CHAR = -268435443;

    /** Command: a symbol list to show, in {@code strings} (null for the default list). */
    public static final int COMMAND_SYMBOL_LIST = -268435444;

    /** Command: a key as if typed on a hardware keyboard, in {@code keyEvent}. */
    public static final int COMMAND_KEY = -268435449;

    /** Command: the convert key, converting the composing reading. */
    public static final int COMMAND_CONVERT = -268435448;

    /** Command: the key mode changed; {@code value} is {@link #getModeChangeValue(int)} (105: symbols). */
    public static final int COMMAND_MODE_CHANGED = -268435441;

    /** Command: leave the symbol list (sent before a new punctuation list). */
    public static final int COMMAND_LEAVE_SYMBOL = -268435424;

    /** Command: the language-switch key mode 8, handled by the input method. */
    public static final int COMMAND_LANGUAGE_MODE = -268435419;

    /** Symbols of the punctuation key -116 (the start of the symbol list). */
    public static final String[] symbolsForKey116 = {".", ",", "?", "!", "-", "'", "\"", ":", ";", "/"};

    /** Symbols of the key -117 (the previous page of the symbol list). */
    public static final String[] symbolsForKey117 = {"(", ")", "[", "]", "{", "}", "<", ">", "@", "#"};

    /** Symbols of the key -118 (the next page of the symbol list). */
    public static final String[] symbolsForKey118 = {"+", "=", "*", "&", "%", "$", "_", "~", "^", "|"};

    /** Preference key of the 50-key arrangement ("0" vertical right, "1" vertical left, "2" horizontal). */
    public static final String PREF_50KEY_TYPE = "keyboard_50key_type";

    /** Key codes of the soft keys this class handles. */
    public static final int KEYCODE_SHIFT = -1;
    /** Delete. */
    public static final int KEYCODE_DELETE = -100;
    /** Enter. */
    public static final int KEYCODE_ENTER = -101;
    /** Symbol list. */
    public static final int KEYCODE_SYMBOL = -106;
    /** Next input mode. */
    public static final int KEYCODE_MODE = -114;
    /** Convert. */
    public static final int KEYCODE_CONVERT = -121;
    /** Hide the keyboard. */
    public static final int KEYCODE_HIDE = -151;
    /** Cursor right. */
    public static final int KEYCODE_RIGHT = -217;
    /** Cursor left. */
    public static final int KEYCODE_LEFT = -218;
    /** Language switch. */
    public static final int KEYCODE_LANGUAGE = -412;
    /** Space. */
    public static final int KEYCODE_SPACE = 32;

    /** The input method, or null. */
    public IWnnIME ime;

    /** Language id of the keyboard ({@link LanguageManager}), or -1 for the delegate's default. */
    public int languageId;

    /** The current key mode. */
    public int keyMode = 3;

    /** Shift: 0 off, 1 for one key, 2 locked. */
    public int shiftState = 0;

    /** Whether caps lock is on. */
    public boolean capsLock = false;

    /** Code of the last key (soft or hardware). */
    public int lastKeyCode = 0;

    /** The keyboards: [display mode][keyboard type index][shift][key mode][input method][0]. */
    public WnnKeyboardFactory[][][][][][] keyboardFactories;

    /** The keyboard shown, or null. */
    public Keyboard currentKeyboard;

    /** The keyboard view, or null before {@link #createKeyboardView(int)}. */
    public KeyboardView keyboardView;

    /** The view given to the input method. */
    public View inputView;

    /** The skin's main image behind the keys, or null; the content linkage sets its transparency. */
    public View mainImageView;

    /** The skin's second image behind the keys, or null; it takes the same transparency as the main one. */
    public View subImageView;

    /** Whether a symbol keyboard is shown instead of the key mode's keyboard. */
    public boolean symbolKeyboardShown = false;

    /** Display mode: 0 portrait, 1 landscape. */
    public int displayMode = 0;

    /** Keyboard type: 0 QWERTY, 1 12-key, 3 50-key. */
    public int keyboardType = 0;

    /** Input method of the language (a layout of key mode 3). */
    public int inputMethod = 0;

    /** The input method before the last change. */
    public int previousInputMethod = 0;

    /** Whether the keyboards can be built (false leaves only key modes 0 and 3). */
    public boolean keyboardsAvailable = true;

    /** Whether capitals are offered in the alphabet modes. */
    public boolean capsEnabled = true;

    /** Name of the custom configuration file applied to the keyboard ("" for the default). */
    public String customConfiguration = "";

    /** Whether text is being composed: the keyboards of the input state are shown. */
    public boolean inputting = false;

    /** Whether a hardware keyboard is in use. */
    public boolean hardwareKeyboard = false;

    /** Whether the shift state is kept through the next keyboard update. */
    public boolean keepShiftMode = false;

    /** Command ids of the rows of the keyboard menu (0 settings, 2 ..., 3, 4, 5, 15). */
    public int[] menuItemIds = {0, 5, 4, 3, 15};

    /**
     * Creates the keyboard.
     *
     * @param languageId Language id, or -1 for the delegate's default
     * @param ime        The input method
     */
    public DefaultSoftKeyboard(int languageId, IWnnIME ime) {
        this.languageId = languageId;
        this.ime = ime;
    }

    // ---- State read by the input method ----

    /** Returns the key mode. */
    public int getKeyMode() {
        return keyMode;
    }

    /** Returns the keyboard type (0 QWERTY, 1 12-key, 3 50-key). */
    public int getKeyboardType() {
        return keyboardType;
    }

    /** Returns the preferences, or null without an input method. */
    public SharedPreferences getPreferences() {
        return (ime != null) ? PreferenceHelper.getSharedPreferences(ime) : null;
    }

    /**
     * The saved keyboard type of a key mode in the current orientation: 0 QWERTY, 1 12-key
     * (the default), 3 50-key.
     */
    public int getSavedKeyboardType(int mode) {
        // Every failure falls back to the 12-key type 1: no input method, no saved value, a value
        // that is not a number, or a number other than 0, 1 and 3, e.g. "2" gives 1.
        if (ime == null) {
            return 1;
        }
        String value = KeyboardTypeListPreference.getKeyboardType(ime, mode, displayMode);
        if (value == null) {
            return 1;
        }
        try {
            int type = Integer.parseInt(value);
            return (type == 0 || type == 1 || type == 3) ? type : 1;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** Returns the input method of key mode 3. */
    public int getCurrentInputMethod() {
        return inputMethod;
    }

    /** Returns the keyboard view, or null. */
    public KeyboardView getKeyboardView() {
        return keyboardView;
    }

    /** Returns the view of the keyboard given to the input method, or null. */
    public View getCurrentView() {
        return inputView;
    }

    /** Whether the editor has no input type (a plain view that takes keys only). */
    public boolean isInputTypeNull() {
        EditorInfo info = (ime != null) ? ime.getCurrentInputEditorInfo() : null;
        // TYPE_MASK_CLASS keeps only the class bits of the input type; a class of TYPE_NULL, or no
        // editor info at all, counts as null.
        return info == null || (info.inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_NULL;
    }

    /**
     * The spoken description of a key: the shift key tells the shift state, the mode key the
     * current input mode, other keys their names ({@link KeyboardAccessibilityUtils#getKeyDescription}).
     */
    public String getKeyDescription(Keyboard.Key key) {
        // Only the first code decides; the shift and mode keys are described from shiftState,
        // capsLock and keyMode, so their spoken text changes with that state.
        switch (key.codes[0]) {
        case KEYCODE_SHIFT:
            return KeyboardAccessibilityUtils.getShiftChangeDescription(ime, keyMode, shiftState != 0, capsLock);
        case KEYCODE_MODE:
            return KeyboardAccessibilityUtils.getInputModeDescription(ime, keyMode);
        default:
            return KeyboardAccessibilityUtils.getKeyDescription(ime, key);
        }
    }

    /** Records the code of a key typed on a hardware keyboard. */
    public void setPrevInputKeyCode(int keyCode) {
        lastKeyCode = keyCode;
    }

    /** Keeps (true) or no longer keeps the shift state through keyboard updates. */
    public void setKeepShiftMode(boolean keep) {
        keepShiftMode = keep;
    }

    /** Notes whether a hardware keyboard is in use. */
    public void setHardwareKeyboard(boolean hardware) {
        hardwareKeyboard = hardware;
    }

    /** Whether the text is one character of the current keyboard's keys. */
    public boolean isKeyCharacter(String text) {
        // Only a single char counts; a non-negative index from getKeyIndex means the shown
        // keyboard has a key for it.
        if (text == null || text.length() != 1 || currentKeyboard == null) {
            return false;
        }
        return currentKeyboard.getKeyIndex(text.charAt(0)) >= 0;
    }

    /** The soft right key of a keypad: shows the next key mode. */
    public void onSoftRightKey() {
        nextKeyMode();
    }

    /** Closes the keyboard: popups and shift end. */
    public void closeKeyboard() {
        dismissPopup();
        resetKeyState();
    }

    /**
     * After the composing text changed: the keyboard of the input state (keys that differ while
     * text is composed) and the shift state are brought up to date.
     */
    public void refreshKeyState() {
        IWnnImeBase delegate = (ime != null) ? ime.getCurrentIWnnIme() : null;
        // The composing state is refreshed first, even when the method returns early, so the next
        // keyboard lookup already sees it.
        inputting = delegate != null && delegate.isComposing();
        if (symbolKeyboardShown || keyboardView == null) {
            return;
        }
        // The condition word includes the composing state, so starting or ending composition can
        // give another keyboard; the view is reset only when the lookup returns a different
        // object.
        Keyboard keyboard = getKeyboardForMode(keyMode);
        if (keyboard != null && keyboard != currentKeyboard) {
            changeKeyboard(keyboard);
        }
        // While keepShiftMode is set, the shift shown on the keys is left as it is.
        if (!keepShiftMode) {
            updateShiftState();
        }
    }

    // ---- Keys ----

    /**
     * A key from a keypad or the input method, handled as the soft key of that code.
     *
     * @param codes   The key's codes, or null
     * @param keyCode The key code
     */
    public void handleKeyCode(int[] codes, int keyCode) {
        onKey(codes, keyCode);
    }

    /**
     * A key typed on the keyboard. The common keys are handled here: shift, delete, enter,
     * symbol, mode, convert, hide, cursor, language, space and character keys.
     *
     * @return true when the key was handled here
     */
    @Override
    public boolean onKey(int[] codes, int keyCode) {
        // Without an input method nothing is handled, and false lets the caller deal with the key.
        if (ime == null) {
            return false;
        }
        switch (keyCode) {
        case KEYCODE_SHIFT:
            toggleShift();
            break;
        case KEYCODE_DELETE:
            // Editing and cursor keys become Android key-down events wrapped in COMMAND_KEY, not
            // characters.
            sendKey(KeyEvent.KEYCODE_DEL);
            break;
        case KEYCODE_ENTER:
            sendKey(KeyEvent.KEYCODE_ENTER);
            break;
        case KEYCODE_SPACE:
            sendKey(KeyEvent.KEYCODE_SPACE);
            break;
        case KEYCODE_LEFT:
            sendKey(KeyEvent.KEYCODE_DPAD_LEFT);
            break;
        case KEYCODE_RIGHT:
            sendKey(KeyEvent.KEYCODE_DPAD_RIGHT);
            break;
        case KEYCODE_CONVERT:
            ime.sendCommand(new ImeCommand(COMMAND_CONVERT));
            break;
        case KEYCODE_SYMBOL:
            switchToSymbolMode();
            break;
        case KEYCODE_MODE:
            nextKeyMode();
            break;
        case KEYCODE_HIDE:
            closeKeyboard();
            // closeKeyboard runs first, so popups and shift end before the input method hides.
            ime.requestHideSelf(0);
            break;
        case KEYCODE_LANGUAGE:
            // The language key goes through changeKeyMode with mode 8, which subclasses hand to
            // the input method.
            changeKeyMode(8);
            break;
        default:
            // Other negative codes and 0 are not handled here: false is returned and lastKeyCode
            // stays unchanged.
            if (keyCode <= 0) {
                return false;
            }
            // A positive code is the character itself: with shift on and caps available, 'a' (97)
            // is sent as 'A'.
            char c = (char) keyCode;
            if (shiftState != 0 && isCapsAvailable()) {
                c = Character.toUpperCase(c);
            }
            ime.sendCommand(new ImeCommand(COMMAND_INPUT_CHAR, new char[] {c}));
            lastKeyCode = keyCode;
            // A one-key shift ends after one character; a locked shift (2) or caps lock stays,
            // since setShifted only acts on state 1 without caps lock.
            if (!capsLock && shiftState == 1) {
                setShifted(false);
            }
            return true;
        }
        // Reached only by the named keys; the character path records lastKeyCode itself and
        // returns earlier.
        lastKeyCode = keyCode;
        return true;
    }

    /** Sends a key down of the Android key code as a command. */
    public void sendKey(int androidKeyCode) {
        if (ime != null) {
            // Only the down action is sent; no matching key-up event is made here.
            ime.sendCommand(new ImeCommand(COMMAND_KEY, new KeyEvent(KeyEvent.ACTION_DOWN, androidKeyCode)));
        }
    }

    /** A key went down: its click and vibration, as the settings have them. */
    @Override
    public void onPress(int keyCode) {
        // Click and vibration come from the base layout's playKeyFeedback and are skipped when the
        // input method has no base layout.
        BaseInputView base = (ime != null) ? ime.getCurrentInputViewBaseLayout() : null;
        if (base != null) {
            base.playKeyFeedback();
        }
    }

    /** A key went up; nothing here. */
    @Override
    public void onRelease(int keyCode) {
    }

    /** A key typed a text: each character is typed. */
    @Override
    public void onText(CharSequence text) {
        if (ime != null && text != null && text.length() > 0) {
            // The whole text goes in one COMMAND_INPUT_CHAR command as a char array, the same
            // command a single key uses.
            ime.sendCommand(new ImeCommand(COMMAND_INPUT_CHAR, text.toString().toCharArray()));
        }
    }

    /**
     * A long press: on the language key it opens the input method picker; other keys are not
     * handled here, so the view shows the key's mini keyboard.
     */
    @Override
    public boolean onLongPress(Keyboard.Key key) {
        // The length check comes before codes[0], so a key without codes is returned as unhandled
        // rather than failing.
        if (ime == null || key == null || key.codes.length == 0 || key.codes[0] != KEYCODE_LANGUAGE) {
            return false;
        }
        ime.showInputMethodPicker();
        return true;
    }

    /** A key was cancelled; nothing here. */
    @Override
    public void onKeyCancel(int keyCode) {
    }

    // ---- Shift ----

    /** The shift key: off → one key → locked (where caps are available) → off. */
    public void toggleShift() {
        // In non-alphabet modes shift is ignored except on QWERTY, where it still goes 0 → 1 → 0:
        // from 1, capsLock becomes false there and the state returns to 0.
        if (!isCapsAvailable() && keyboardType != 0) {
            return;
        }
        switch (shiftState) {
        case 0:
            applyShiftState(1);
            break;
        case 1:
            // Caps lock is set from availability, so the second press locks shift in alphabet
            // modes and clears it elsewhere.
            capsLock = isCapsAvailable();
            applyShiftState(capsLock ? 2 : 0);
            break;
        default:
            capsLock = false;
            applyShiftState(0);
            break;
        }
    }

    /** Ends a one-key shift (false) or starts one (true); caps lock is left alone. */
    public void setShifted(boolean shifted) {
        // A locked state 2 is never turned into 1 or 0 here; only a one-key shift is started or
        // ended.
        if (shifted && shiftState == 0) {
            applyShiftState(1);
        } else if (!shifted && shiftState == 1 && !capsLock) {
            applyShiftState(0);
        }
    }

    /** Shows the keyboard of the shift state (0, 1 or 2). */
    public void applyShiftState(int state) {
        shiftState = state;
        if (keyboardView != null) {
            keyboardView.setShifted(state != 0);
        }
        // The factories have only shift index 0 and 1, so states 1 and 2 share the shifted
        // keyboard; while the symbol keyboard is up the state is stored but the keyboard is not
        // swapped.
        Keyboard keyboard = getKeyboardForMode(keyMode);
        if (keyboard != null && keyboard != currentKeyboard && !symbolKeyboardShown) {
            changeKeyboard(keyboard);
        }
    }

    /** Brings the shift shown on the keys in line with the shift state. */
    public void updateShiftState() {
        if (keyboardView != null) {
            keyboardView.setShifted(shiftState != 0);
        }
    }

    /** Ends shift, caps lock and a toggle in progress. */
    public void resetKeyState() {
        // Nothing is done when shift and caps lock are already off, so no keyboard lookup runs.
        if (shiftState != 0 || capsLock) {
            capsLock = false;
            applyShiftState(0);
        }
    }

    /** Whether the key mode is an alphabet mode, where shift gives capitals. */
    public boolean isAlphabetMode() {
        return keyMode == 0 || keyMode == 6;
    }

    /** Whether capitals are available in the current key mode. */
    public boolean isCapsAvailable() {
        return capsEnabled && isAlphabetMode();
    }

    // ---- Keyboards ----

    /** Builds the keyboard factories; the base builds none. */
    public void initKeyboards() {
    }

    /**
     * Builds the factories of the key modes 0 to 3 for both orientations from a layout (mode 2,
     * the phone keys, from {@code keyboard_phone}); modes 0 and 3 have shifted ones.
     */
    protected void initKeyboards(int layout) {
        if (ime == null) {
            return;
        }
        // Sizes: 2 display modes, 1 keyboard type slot, 2 shift states, key modes 0 to 3 and 1
        // input method; any other index makes getKeyboardFactory return null, so modes 4 to 7 and
        // input methods other than 0 are unavailable.
        keyboardFactories = new WnnKeyboardFactory[2][1][2][4][1][1];
        for (int mode = 0; mode < 4; mode++) {
            // Mode 2 always takes the phone layout; the other modes share the given one.
            int modeLayout = (mode == 2) ? R.xml.keyboard_phone : layout;
            WnnKeyboardFactory normal = new WnnKeyboardFactory(ime, modeLayout);
            // Modes 1 and 2 use the same factory for both shift states, so shift shows no other
            // layout there; modes 0 and 3 get a second factory of the same layout.
            WnnKeyboardFactory shifted = (mode == 0 || mode == 3) ? new WnnKeyboardFactory(ime, modeLayout) : normal;
            // Both orientations share the same factory objects.
            for (int display = 0; display < 2; display++) {
                keyboardFactories[display][0][0][mode][0][0] = normal;
                keyboardFactories[display][0][1][mode][0][0] = shifted;
            }
        }
    }

    /**
     * Creates the keyboard view for the screen orientation and shows the keyboard of the key mode.
     *
     * @param orientation Configuration orientation (2 landscape)
     * @return The view for the input method
     */
    public View createKeyboardView(int orientation) {
        // Anything other than landscape, including an undefined orientation, counts as portrait.
        displayMode = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 1 : 0;
        if (keyboardFactories == null) {
            // Factories are built lazily, on the first view; the base initKeyboards builds none,
            // so lookups return null until a subclass fills the array.
            initKeyboards();
        }
        keyboardView = newKeyboardView();
        keyboardView.setOnKeyboardActionListener(this);
        inputView = keyboardView;
        // Cleared so that the next lookup compares against null and sets its keyboard on the new
        // view, rather than trusting the old one.
        currentKeyboard = null;
        return inputView;
    }

    /** Creates the keyboard view: a multi-touch view. */
    public KeyboardView newKeyboardView() {
        return new MultiTouchKeyboardView(ime, null);
    }

    /** Returns the factory at these indexes, or null when there is none. */
    public WnnKeyboardFactory getKeyboardFactory(int display, int typeIndex, int shift, int mode, int method) {
        // A missing array at any level and an index outside the built sizes both give null, so
        // callers need only a null check.
        try {
            return keyboardFactories[display][typeIndex][shift][mode][method][0];
        } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    /** Index of the keyboard type in {@link #keyboardFactories} (0 when the type has no own slot). */
    public int getKeyboardTypeIndex(int type) {
        // With the base array's single type slot every type maps to 0, e.g. type 3 (50-key) uses
        // slot 0.
        if (keyboardFactories == null || keyboardFactories.length == 0
                || type < 0 || type >= keyboardFactories[0].length) {
            return 0;
        }
        return type;
    }

    /** The mode id of the condition word (bits 0 to 7); 0 here. */
    public int getModeId() {
        return 0;
    }

    /**
     * The condition word of a keyboard: the mode id with the options "input" (text is composed)
     * and "shift".
     */
    public int getKeyboardCondition(boolean inputting, boolean shifted) {
        // Bits 0-7 hold the mode id, the input option starts at bit 10 (1 not composing, 2
        // composing) and the shift option at bit 18 (1 off, 2 on); composing, unshifted, mode id 0
        // gives 2048 + 262144 = 264192.
        int condition = getModeId() & 0xff;
        condition |= (inputting ? 2 : 1) << 10;
        condition |= (shifted ? 2 : 1) << 18;
        return condition;
    }

    /** The arrangement option of the condition word for a 50-key type (0, 1 or 2 of the preference). */
    public static int get50KeyModeCondition(int type50key) {
        // Bits 14-15: preference values 0, 1 and 2 become 1, 2 and 3 shifted left 14 (16384,
        // 32768, 49152); & 3 keeps the value inside the two bits, so 3 would wrap to 0.
        return ((type50key + 1) & 3) << 14;
    }

    /** The keyboard of a key mode in the current shift state, or null. */
    public Keyboard getKeyboardForMode(int mode) {
        // The shift index follows shiftState != 0; the real keyboardType, not its slot index, is
        // passed on to createKeyboard.
        WnnKeyboardFactory factory = getKeyboardFactory(displayMode, getKeyboardTypeIndex(keyboardType),
                (shiftState != 0) ? 1 : 0, mode, inputMethod);
        if (factory == null) {
            return null;
        }
        return factory.createKeyboard(mode, keyboardType, getKeyboardCondition(inputting, shiftState != 0));
    }

    /** Shows the keyboard (null: none). */
    public void changeKeyboard(Keyboard keyboard) {
        currentKeyboard = keyboard;
        // With a null keyboard only the field changes, and the view keeps showing the previous
        // keyboard.
        if (keyboardView != null && keyboard != null) {
            keyboardView.setKeyboard(keyboard);
            keyboardView.setShifted(shiftState != 0);
        }
    }

    /** Shows the current keyboard again, as after a view change. */
    public void applyCurrentKeyboard() {
        if (currentKeyboard != null && keyboardView != null) {
            keyboardView.setKeyboard(currentKeyboard);
        }
    }

    /** Shows the keyboard of the key mode again (after the keyboards were rebuilt). */
    public void updateKeyboardView() {
        changeKeyboard(getKeyboardForMode(keyMode));
    }

    /**
     * The key mode changed: subclasses change it (mode 8 is handed to the input method), show its
     * keyboard, tell the input method and then call this, which leaves the symbol keyboard.
     */
    public void changeKeyMode(int mode) {
        symbolKeyboardShown = false;
    }

    /**
     * The value of the mode-change command for a key mode: 0 for the language's own mode 3, 2 for
     * the alphabet mode 0, 1 for the others.
     */
    public static int getModeChangeValue(int mode) {
        switch (mode) {
        case 3:
            return 0;
        case 0:
            return 2;
        default:
            return 1;
        }
    }

    /** Changes to the next key mode of {@link #getMainModes()} that is available. */
    public void nextKeyMode() {
        int[] modes = getMainModes();
        if (modes == null || modes.length == 0) {
            return;
        }
        // If the current mode is not in the list, the search starts after modes[0].
        int index = 0;
        for (int i = 0; i < modes.length; i++) {
            if (modes[i] == keyMode) {
                index = i;
                break;
            }
        }
        // Tries the following modes in turn, wrapping round: from mode 1 in {3, 0, 1} it tries 3
        // first; n = length comes back to the current mode, so with no other mode available the
        // current one is applied again.
        for (int n = 1; n <= modes.length; n++) {
            int mode = modes[(index + n) % modes.length];
            if (isKeyModeAvailable(mode)) {
                changeKeyMode(mode);
                return;
            }
        }
    }

    /** Changes the keyboard type (0 QWERTY, 1 12-key, 3 50-key) and shows its keyboard. */
    public void changeKeyboardType(int type) {
        // Without a view only the type is stored; its keyboard is looked up by a later refresh or
        // change.
        keyboardType = type;
        if (keyboardView != null) {
            changeKeyboard(getKeyboardForMode(keyMode));
        }
    }

    /** Switches between the QWERTY and the 12-key keyboard. */
    public void toggleKeyboardType() {
        // Any type but QWERTY, including 50-key (3), goes to QWERTY; QWERTY goes to 12-key.
        changeKeyboardType((keyboardType == 0) ? 1 : 0);
    }

    /** Shows the keyboard of key mode 1 (numbers and symbols) as the symbol keyboard. */
    public void setSymbolKeyboard() {
        // Takes mode 1's keyboard in the current shift state and sets symbolKeyboardShown only
        // when one exists; the flag then stops refreshKeyState and applyShiftState from replacing
        // it.
        Keyboard keyboard = getKeyboardForMode(1);
        if (keyboard != null) {
            symbolKeyboardShown = true;
            changeKeyboard(keyboard);
        }
    }

    /** The symbol key: shows the default symbol list. */
    public void switchToSymbolMode() {
        if (ime != null) {
            // The cast chooses the String[] constructor for null, which the command treats as the
            // default list.
            ime.sendCommand(new ImeCommand(COMMAND_SYMBOL_LIST, (String[]) null));
        }
    }

    /** Applies a custom configuration file (keyboard height and the like) when there is one. */
    public void applyCustomConfiguration(String fileName) {
        // The file is only looked up; when one is found, the current keyboard is set on the view
        // again.
        File file = WnnCustomFunctionUtility.getFileConfigurationFile(fileName);
        if (file != null && currentKeyboard != null && keyboardView != null) {
            keyboardView.setKeyboard(currentKeyboard);
        }
    }

    /** Closes a mini keyboard or preview that the view shows. */
    public void dismissPopup() {
    }

    /** Whether a popup (mini) keyboard is open on the keyboard view. */
    public boolean isPopupKeyboardShowing() {
        return null != keyboardView && keyboardView.isMiniKeyboardOnScreen();
    }

    /** Closes the popup (mini) keyboard of the keyboard view. */
    public void closePopupKeyboard() {
        if (null != keyboardView) {
            keyboardView.dismissMiniKeyboard();
        }
        dismissPopup();
    }

    // ---- Modes ----

    /** All key modes of the keyboard. */
    public int[] getSupportedModes() {
        return new int[] {3, 0, 1};
    }

    /** The key modes that the mode key cycles through. */
    public int[] getMainModes() {
        return getSupportedModes();
    }

    /** The key modes offered besides the main one. */
    public int[] getSubModes() {
        return new int[] {0, 1};
    }

    /** Bit mask of the supported key modes (bit 1 << mode). */
    public int getModeMask() {
        int mask = 0;
        for (int mode : getSupportedModes()) {
            // E.g. modes {3, 0, 1} set bits 3, 0 and 1, a mask of 11.
            mask |= 1 << mode;
        }
        return mask;
    }

    /** Whether the key mode can be shown now. */
    public boolean isKeyModeAvailable(int mode) {
        if (mode == 8) {
            // Mode 8 needs only an input method, no keyboard of its own.
            return ime != null;
        }
        // A mode counts as available when it is supported and has an unshifted factory for the
        // current display mode, type slot and input method.
        return (getModeMask() & (1 << mode)) != 0 && getKeyboardFactory(displayMode,
                getKeyboardTypeIndex(keyboardType), 0, mode, inputMethod) != null;
    }

    /** The supported key modes that are available now. */
    public int[] getAvailableModes() {
        int[] modes = getSupportedModes();
        int[] available = new int[modes.length];
        int count = 0;
        for (int mode : modes) {
            if (isKeyModeAvailable(mode)) {
                available[count++] = mode;
            }
        }
        // The result is trimmed to the count found and keeps the order of getSupportedModes.
        int[] result = new int[count];
        System.arraycopy(available, 0, result, 0, count);
        return result;
    }

    /** Icon of the keyboard's input mode, the input method's status icon; 0 for none. */
    public int getModeIconResId() {
        return 0;
    }

    /** Key of the string that names the input mode. */
    public String getInputModeStringKey() {
        return "language_inputmode_string";
    }

    /** Label of the input-mode key of the theme preview; null here. */
    public static String getInputModeKeyMainLabel(Context context) {
        return null;
    }

    /**
     * Changes the input method of key mode 3 for the locale.
     *
     * @param method The input method
     * @param locale The locale it belongs to
     */
    public void changeInputMethod(int method, Locale locale) {
        // A locale of another language is ignored; a null locale always applies the method.
        if (locale != null && LanguageManager.getLanguageId(locale) != languageId) {
            return;
        }
        inputMethod = method;
    }

    // ---- Settings screens of the keyboard menu ----

    /** Opens the settings screen. */
    public void startControlPanelStandard() {
        startSettings(null);
    }

    /** Opens the skin settings. */
    public void startSkinSettings() {
        startSettings("skin");
    }

    /** Opens the input option settings. */
    public void startInputOptionSettings() {
        startSettings("input_option");
    }

    /** Opens the other settings. */
    public void startOtherSettings() {
        startSettings("other");
    }

    /** Starts the control panel, on the page named (null for its start page). */
    public void startSettings(String page) {
        if (ime == null) {
            return;
        }
        Intent intent = new Intent();
        // The control panel is named by package and class; NEW_TASK is set because an activity
        // started from a context that is not an activity needs its own task.
        intent.setClassName("jp.co.cymera.wnnlab", "jp.co.cymera.wnnlab.controlpanel.ControlPanelStandard");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (page != null) {
            intent.putExtra("page", page);
        }
        // The keyboard is closed and hidden before the settings screen starts.
        closeKeyboard();
        ime.requestHideSelf(0);
        ime.startActivity(intent);
    }
}
