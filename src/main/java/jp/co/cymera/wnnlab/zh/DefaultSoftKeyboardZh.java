/*
 * Provides the Chinese soft keyboard on top of DefaultSoftKeyboard, pairing the inherited key mode
 * with an input method (0 bopomofo to 5 jyutping) that is read from preferences for the keyboard's
 * language. initKeyboards fills a factory table in which key modes 0 to 2 share one keyboard
 * across every input method, while key mode 3 gets its own keyboard per input method.
 * changeKeyMode and changeInputMethod both clear shift and caps lock, swap in a new keyboard, and
 * then notify the IME through KeyEventSender events and ImeCommands. onKey adds a few key codes
 * that commit punctuation or symbol lists.
 */
package jp.co.cymera.wnnlab.zh;

import events.KeyEventSender;

import android.content.ActivityNotFoundException;
import android.database.SQLException;
import android.view.View;

import command.ImeCommand;

import annotation.ImeMethodTag;

import java.util.Locale;

import jp.co.cymera.wnnlab.DefaultSoftKeyboard;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.IWnnImeBase;
import jp.co.cymera.wnnlab.KeyboardAccessibilityUtils;
import jp.co.cymera.wnnlab.Keyboard;
import jp.co.cymera.wnnlab.KeyboardView;
import jp.co.cymera.wnnlab.MultiTouchKeyboardView;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnCustomFunctionUtility;
import jp.co.cymera.wnnlab.WnnKeyboardFactory;
import jp.co.cymera.wnnlab.standardcommon.LanguageManager;

/**
 * Software keyboard for Chinese.
 */
public class DefaultSoftKeyboardZh extends DefaultSoftKeyboard {
    /** Strings committed by the punctuation key. */
    public static final String[] punctuationSymbols = {
        "\uff0c", "\u3002"
     };

    /** List of supported key modes. */
    public static final int[] supportedModes = {3, 0, 1, 2, 8};
    /** List of main key modes. */
    public static final int[] mainModes = {3, 0, 1};
    /** List of sub key modes. */
    public static final int[] subModes = {0, 1};
    /** Bit mask of the supported key modes, key mode 2 excluded. */
    public static final int supportedModeMask;

    static {
        // Sets bit (1 << mode) for each supported mode except 2. For {3, 0, 1, 2, 8} that gives 8
        // + 1 + 2 + 256 = 267.
        int mask = 0;
        for (int mode : supportedModes) {
            if (mode != 2) {
                mask |= 1 << mode;
            }
        }
        supportedModeMask = mask;
    }


    /**
     * Constructor.
     *
     * @param id  Identifier passed to the base keyboard
     * @param ime IWnnIME object
     */
    public DefaultSoftKeyboardZh(int id, IWnnIME ime) {
        // getSavedInputMethod calls ime.getString, so the input method is only read when an IME is
        // present; both fields start equal.
        super(id, ime);
        if (ime != null) {
            inputMethod = getSavedInputMethod();
            previousInputMethod = inputMethod;
        }
    }

    /**
     * Get the mode id of an original Chinese keyboard.
     *
     * @param languageId  Language id
     * @param inputMethod Input method
     * @return Mode id, or 0 for an unknown input method
     */
    public static int getOriginalModeId(int languageId, int inputMethod) {
        // Used by getModeId only when the base class returns 0 in key mode 3. For example, method
        // 3 gives 12 for language 15 and 18 for any other language.
        switch (inputMethod) {
        case 0:
            return 10;
        case 1:
            return 9;
        case 2:
        case 3:
            if (languageId == 15) {
                return 12;
            }
            return 18;
        case 4:
            return 19;
        case 5:
            return 23;
        default:
            return 0;
        }
    }

    /**
     * Get the string key of the input mode name.
     *
     * @param inputMethod Input method
     * @return String key
     */
    @ImeMethodTag
    public static String getKeyInputModeOriginalString(int inputMethod) {
        // Input method 0 has no case of its own and falls to the generic key, as does any unknown
        // value.
        switch (inputMethod) {
        case 1:
            return "language_inputmode_string_pinyin";
        case 2:
            return "language_inputmode_string_cangjie_full";
        case 3:
            return "language_inputmode_string_cangjie_quick";
        case 4:
            return "language_inputmode_string_stroke";
        case 5:
            return "language_inputmode_string_jyutping";
        default:
            return "language_inputmode_string";
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getInputModeStringKey() {
        return getKeyInputModeOriginalString(getCurrentInputMethod());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getModeId() {
        int id = super.getModeId();
        // A non-zero id from the base class always wins, and only key mode 3 falls back to the
        // per-input-method id.
        if (id != 0 || keyMode != 3) {
            return id;
        }
        return getOriginalModeId(languageId, getCurrentInputMethod());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int[] getMainModes() {
        return mainModes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int[] getSubModes() {
        return subModes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getModeIconResId() {
        switch (getCurrentInputMethod()) {
        case 0:
            return R.drawable.immodeic_original_bopomofo;
        case 1:
            return R.drawable.immodeic_original_pinyin;
        case 2:
            return R.drawable.immodeic_original_cangjie_full;
        case 3:
            return R.drawable.immodeic_original_cangjie_quick;
        case 4:
            return R.drawable.immodeic_original_stroke;
        case 5:
            return R.drawable.immodeic_original_jyutping;
        default:
            return R.drawable.immodeic_half_alphabet;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int[] getSupportedModes() {
        return supportedModes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getModeMask() {
        // Masking with 9 keeps bits 0 and 3, so 267 & 9 gives 9.
        if (!keyboardsAvailable) {
            // Only key modes 0 and 3.
            return supportedModeMask & 9;
        }
        return supportedModeMask;
    }

    /**
     * Get a list of soft keyboard modes that are available.
     *
     * @return A list of available soft keyboard modes
     */
    @Override
    public final int[] getAvailableModes() {
        // Collects matches into a scratch array sized for every supported mode, then trims it,
        // keeping the order of supportedModes. For example, if only mode 2 is unavailable, the
        // result is {3, 0, 1, 8}.
        int[] supportedModeArray = new int[supportedModes.length];
        int supportedModeCount = 0;

        for (int i = 0; i < supportedModes.length; i++) {
            if (isKeyModeAvailable(supportedModes[i])) {
                supportedModeArray[supportedModeCount] = supportedModes[i];
                supportedModeCount++;
            }
        }

        int[] availableModes = new int[supportedModeCount];
        System.arraycopy(supportedModeArray, 0, availableModes, 0, supportedModeCount);

        return availableModes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View createKeyboardView(int orientation) {
        // The base class builds the view; this method only decides which keyboard goes into it.
        View inputView = super.createKeyboardView(orientation);
        IWnnIME ime = this.ime;
        boolean keepInput = (ime != null) && ime.isKeepInput();

        WnnKeyboardFactory factory = getKeyboardFactory(displayMode, getKeyboardTypeIndex(keyboardType),
                shiftState, keyMode, inputMethod);
        // Without a factory for the current state, or without a keyboard view, the base view is
        // returned with no keyboard change.
        if ((factory == null) || (keyboardView == null)) {
            return inputView;
        }

        // When input is kept, the current keyboard is rebuilt in place so that shift and caps lock
        // survive; an open symbol keyboard takes precedence and returns early.
        if (keepInput) {
            currentKeyboard = factory.getKeyboard(keyMode, getKeyboardCondition(false, false));
            if (symbolKeyboardShown) {
                setSymbolKeyboard();
                return inputView;
            }
            applyCurrentKeyboard();
            // Caps lock is restored as setCapsLock in key mode 0 and as setCapsLockMode in every
            // other mode.
            if ((keyboardView instanceof MultiTouchKeyboardView) && capsLock) {
                ((MultiTouchKeyboardView) keyboardView).setShifted(true);
                if (isAlphabetMode()) {
                    ((MultiTouchKeyboardView) keyboardView).setCapsLock(true);
                } else {
                    ((MultiTouchKeyboardView) keyboardView).setCapsLockMode(true);
                }
            }
        } else {
            // Otherwise changeKeyMode rebuilds the keyboard, clearing shift, caps lock and the
            // last key code.
            changeKeyMode(keyMode);
        }

        return inputView;
    }


    /**
     * The input method chosen in the settings for the keyboard's language
     * ({@code input_method_for_zhcn|zhtw|zhhk}, InputMethodPreference), or the language's default.
     *
     * @return Input method (0 bopomofo, 1 pinyin, 2 cangjie, 3 quick cangjie, 4 stroke, 5 jyutping)
     */
    public int getSavedInputMethod() {
        // Language 14 maps to the cn suffix, 15 to tw, and any other id to hk, with the default
        // string resource chosen the same way.
        String suffix = (languageId == 14) ? "cn" : (languageId == 15) ? "tw" : "hk";
        int def = (languageId == 14) ? R.string.chinese_cn_input_method_default_value
            : (languageId == 15) ? R.string.chinese_tw_input_method_default_value : R.string.chinese_hk_input_method_default_value;
        try {
            // The preference is stored as a string; a value that does not parse falls back to the
            // language's default resource.
            return Integer.parseInt(getPreferences().getString("input_method_for_zh" + suffix, ime.getString(def)));
        } catch (NumberFormatException e) {
            return Integer.parseInt(ime.getString(def));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onKey(int[] keyCodes, int primaryCode) {
        // When the base class consumes the key, this returns at once, without recording
        // lastKeyCode or releasing shift.
        if (super.onKey(keyCodes, primaryCode)) {
            return true;
        }
        // Code -311 selects key mode 8, which changeKeyMode hands to the IME; this branch leaves
        // lastKeyCode unchanged.
        if (primaryCode == -311) {
            changeKeyMode(8);
        } else {
            IWnnIME ime = this.ime;
            if (ime != null) {
                switch (primaryCode) {
                case -150:
                    // Without accessibility, the event is sent only while composing and with no
                    // message 1 pending. With accessibility on, it is sent only when this key
                    // differs from the previous one. In both cases the punctuation list is then
                    // committed.
                    if (!KeyboardAccessibilityUtils.isAccessibilityActive(ime)) {
                        IWnnImeBase currentIme = ime.getCurrentIWnnIme();
                        if (currentIme != null && currentIme.isComposing()) {
                            // Skip while message 1 is still pending.
                            IWnnImeBase current = ime.getCurrentIWnnIme();
                            if (current == null || !current.handler.hasMessages(1)) {
                                KeyEventSender.sendEvent(-268435401, ime);
                            }
                        }
                    } else if (lastKeyCode != primaryCode) {
                        KeyEventSender.sendEvent(-268435401, ime);
                    }
                    ime.sendCommand(new ImeCommand(-268435444, punctuationSymbols));
                    break;
                case -118:
                    ime.sendCommand(new ImeCommand(-268435444, DefaultSoftKeyboard.symbolsForKey118));
                    break;
                case -117:
                    ime.sendCommand(new ImeCommand(-268435444, DefaultSoftKeyboard.symbolsForKey117));
                    break;
                case -116:
                    // Only the first press in a row sends the extra command and resets key state;
                    // repeated presses just commit the symbol list again.
                    if (lastKeyCode != primaryCode) {
                        ime.sendCommand(new ImeCommand(-268435424));
                        resetKeyState();
                    }
                    ime.sendCommand(new ImeCommand(-268435444, DefaultSoftKeyboard.symbolsForKey116));
                    break;
                default:
                    break;
                }
            }
            // Recorded even when there is no IME, so the repeat checks above compare against the
            // previous key code.
            lastKeyCode = primaryCode;
        }

        // Any key except -1 releases a one-shot shift unless caps lock is on.
        if (!capsLock && primaryCode != -1) {
            setShifted(false);
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void updateShiftState() {
        // In key mode 0, a one-shot shift (state 1) is cleared before the base update unless caps
        // lock holds it.
        if (isAlphabetMode() && (shiftState == 1) && (!capsLock)) {
            shiftState = 0;
        }
        super.updateShiftState();
    }

    /**
     * Return whether the current key mode is key mode 0, where the Bopomofo keys take caps lock.
     *
     * @return True if Bopomofo mode, otherwise false.
     */
    @Override
    public final boolean isAlphabetMode() {
        return (keyMode == 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void changeInputMethod(int mode, Locale locale) {
        IWnnIME ime = this.ime;
        if (ime == null) {
            return;
        }

        // The base class runs first; the rest applies only when the requested locale maps to this
        // keyboard's language id.
        super.changeInputMethod(mode, locale);

        // Compare current locale with new one.
        if (languageId != LanguageManager.getLanguageId(locale)) {
            return;
        }
        // Outside key mode 3 the keyboards are shared across input methods, so recording the
        // method is enough.
        if (getKeyMode() != 3) {
            inputMethod = mode;
            return;
        }

        // Shift and caps lock are cleared on both the view and the fields before the keyboard is
        // swapped, so no stale state carries over.
        KeyboardView kv = keyboardView;
        if (kv instanceof MultiTouchKeyboardView) {
            ((MultiTouchKeyboardView) kv).setShifted(false);
            ((MultiTouchKeyboardView) kv).setCapsLock(false);
        }
        resetKeyState();

        // Change keyboard layout.
        inputMethod = mode;
        shiftState = 0;
        capsLock = false;
        lastKeyCode = 0;

        Keyboard keyboard = null;
        // If the factory throws, or none exists for this input method, changeKeyboard receives
        // null.
        try {
            WnnKeyboardFactory fact = getKeyboardFactory(displayMode, getKeyboardTypeIndex(keyboardType), shiftState, keyMode, inputMethod);
            if (fact != null) {
                keyboard = fact.createKeyboard(keyMode, keyboardType, getKeyboardCondition(false, false));
            }
        } catch (IllegalArgumentException | IllegalStateException | SecurityException | ActivityNotFoundException | SQLException e) {
            // The keyboard stays unset on failure.
        }
        changeKeyboard(keyboard);

        // The IME is told of the change only after the new keyboard and view are in place.
        ime.sendCommand(new ImeCommand(-268435399, 0));
        updateKeyboardView();
        KeyEventSender.sendEvent(-268435404, ime);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void changeKeyMode(int mode) {
        IWnnIME ime = this.ime;
        // Does nothing without an IME or while the subtype is switching, and then no state is
        // reset.
        if ((ime == null) || ime.isSwitchSubtype()) {
            return;
        }

        if (keyboardView instanceof MultiTouchKeyboardView) {
            ((MultiTouchKeyboardView) keyboardView).setShifted(false);
            ((MultiTouchKeyboardView) keyboardView).setCapsLock(false);
        }
        resetKeyState();

        shiftState = 0;
        capsLock = false;
        lastKeyCode = 0;

        // Key mode 8 is passed on to the IME instead of showing a keyboard.
        if (mode == 8) {
            KeyEventSender.sendEvent(-268435419, ime);
            return;
        }

        // keyMode must be set before getKeyboardForMode, which builds the keyboard for the new
        // mode.
        keyMode = mode;
        Keyboard keyboard = getKeyboardForMode(mode);
        changeKeyboard(keyboard);

        // The value sent with the event: key mode 0 gives 2, key mode 3 gives 0, and any other
        // mode gives 1.
        int layout = 0;
        switch (mode) {
        case 0:
            layout = 2;
            break;
        case 3:
            layout = 0;
            break;
        default:
            layout = 1;
            break;
        }

        // The custom configuration is applied only when a configuration file is found.
        if (WnnCustomFunctionUtility.getFileConfigurationFile("") != null) {
            applyCustomConfiguration(customConfiguration);
        }

        KeyEventSender.sendEventWithValue(-268435441, layout, ime);

        // The base class runs last, after the keyboard and the layout event are in place.
        super.changeKeyMode(mode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void initKeyboards() {
        IWnnIME ime = this.ime;
        if (ime == null) {
            return;
        }

        // Recreated on every call, even when keyboards are unavailable, so factories from an
        // earlier language are dropped. The fourth index holds key modes 0 to 3 and the fifth
        // holds input methods 0 to 5.
        keyboardFactories = new WnnKeyboardFactory[2][1][2][4][6][1];
        // Re-read here because the language may have changed since construction.
        inputMethod = getSavedInputMethod();
        previousInputMethod = inputMethod;

        if (!keyboardsAvailable) {
            return;
        }

        // Keyboards without shift.
        WnnKeyboardFactory[][][] normal = keyboardFactories[0][0][0];
        // Key modes 0 to 2 each get one factory, which the loop below shares across all six input
        // methods.
        normal[0][0][0] = new WnnKeyboardFactory(ime, 0);
        normal[1][0][0] = new WnnKeyboardFactory(ime, 4);
        normal[2][0][0] = new WnnKeyboardFactory(ime, R.xml.keyboard_phone);
        for (int method = 1; method < 6; method++) {
            normal[0][method][0] = normal[0][0][0];
            normal[1][method][0] = normal[1][0][0];
            normal[2][method][0] = normal[2][0][0];
        }

        // Key mode 3: language 15 gets input methods 0 to 4, and language 14 gets only 1 and 4.
        // Any other language gets 2 to 5 only if its locale tag equals zh-HK. Every other slot
        // stays null.
        if (languageId == 15) {
            normal[3][0][0] = new WnnKeyboardFactory(ime, 0, 0);
            normal[3][1][0] = new WnnKeyboardFactory(1, ime, "keyboardOriginalPinyin");
            normal[3][2][0] = new WnnKeyboardFactory(2, ime, "keyboardOriginalCangjie");
            normal[3][3][0] = new WnnKeyboardFactory(3, ime, "keyboardOriginalCangjie");
            normal[3][4][0] = new WnnKeyboardFactory(4, ime, "keyboardOriginalStroke");
        } else if (languageId == 14) {
            normal[3][1][0] = new WnnKeyboardFactory(ime, 1, 0);
            normal[3][4][0] = new WnnKeyboardFactory(4, ime, "keyboardOriginalStroke");
        } else {
            String language = LanguageManager.getLocale(languageId).toLanguageTag();
            if (LanguageManager.LOCALE_ZH_HK.toLanguageTag().equals(language)) {
                normal[3][2][0] = new WnnKeyboardFactory(2, ime, "keyboardOriginalCangjie");
                normal[3][3][0] = new WnnKeyboardFactory(3, ime, "keyboardOriginalCangjie");
                normal[3][4][0] = new WnnKeyboardFactory(4, ime, "keyboardOriginalStroke");
                normal[3][5][0] = new WnnKeyboardFactory(5, ime, "keyboardOriginalJyutping");
            }
        }

        // Keyboards with shift.
        WnnKeyboardFactory[][][] shifted = keyboardFactories[0][0][1];
        // In the shifted row, key mode 2 reuses the unshifted factory, and the key mode 3 entries
        // stay null.
        shifted[0][0][0] = new WnnKeyboardFactory(ime, 1);
        shifted[1][0][0] = new WnnKeyboardFactory(ime, 5);
        shifted[2][0][0] = normal[2][0][0];
        for (int method = 1; method < 6; method++) {
            shifted[0][method][0] = shifted[0][0][0];
            shifted[1][method][0] = shifted[1][0][0];
            shifted[2][method][0] = shifted[2][0][0];
        }

        // The second display mode uses the same keyboards.
        for (int shiftIndex = 0; shiftIndex < 2; shiftIndex++) {
            for (int mode = 0; mode < 4; mode++) {
                for (int method = 0; method < 6; method++) {
                    keyboardFactories[1][0][shiftIndex][mode][method][0]
                            = keyboardFactories[0][0][shiftIndex][mode][method][0];
                }
            }
        }

        // Sent once the table is complete; the early returns above skip it.
        KeyEventSender.sendEventWithValue(-268435441, 105, ime);
    }


}
