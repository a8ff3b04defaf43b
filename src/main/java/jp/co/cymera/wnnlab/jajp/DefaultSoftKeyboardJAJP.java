/*
 * Drives the Japanese soft keyboard: initKeyboards and buildFactories fill the factory table for
 * the QWERTY, 12-key and 50-key types, and changeKeyMode looks up the saved type of a key mode,
 * shows its keyboard and reports the mode to the input method. onKey lets the base class handle a
 * key first and then handles the Japanese keys. The fields lastKeyCode, lastToggleTable,
 * toggleIndex and lastInputChar are shared state, so repeated toggle presses, the sound-mark key
 * and the reverse-toggle key all act on the character composed last. Every mode change and every
 * chosen text clears that state. On the 12-key keyboard, taps also feed the tap calibration
 * through feedTapCalibration.
 */
package jp.co.cymera.wnnlab.jajp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseIntArray;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import app.keyboard.calibration.TapCalibrationData;

import command.ImeCommand;

import dialog.KeyboardHandler;

import jp.co.cymera.wnnlab.DefaultSoftKeyboard;
import jp.co.cymera.wnnlab.FlickKeyboardView;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.Keyboard;
import jp.co.cymera.wnnlab.KeyboardView;
import jp.co.cymera.wnnlab.MultiTouchKeyboardView;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnKeyboardFactory;


/**
 * The Japanese soft keyboard: the 12-key keyboard (toggle and flick), QWERTY (romaji) and the
 * 50-key keyboard, in the key modes hiragana (3), full and half katakana (4, 5), half and full
 * alphabet (0, 6), half and full number (1, 7) and phone (2). The keyboard type of each key mode
 * and orientation comes from the preference {@code input_mode_type_<orientation>#<key mode>}
 * ("0" QWERTY, "1" 12-key, "3" 50-key; 12-key when unset), the 50-key arrangement from
 * {@code keyboard_50key_type}.
 */
public class DefaultSoftKeyboardJAJP extends DefaultSoftKeyboard {

    /** Mode id of the Japanese keyboards in the condition word. */
    public static final int MODE_ID_JAPANESE = 1;

    /** All key modes. */
    public static final int[] supportedModes = {3, 4, 5, 0, 6, 1, 7};

    /** The key modes that the mode key cycles through: hiragana, alphabet, number. */
    public static final int[] mainModes = {3, 0, 1};

    /** The key modes offered besides hiragana. */
    public static final int[] subModes = {0, 1};

    /** Cycles of the sound-mark / small-kana key (-213); letters change case. */
    public static final String[][] DAKUTEN_CYCLES = {
        {"あ", "ぁ"}, {"い", "ぃ"}, {"う", "ぅ", "ゔ"}, {"え", "ぇ"}, {"お", "ぉ"},
        {"か", "が"}, {"き", "ぎ"}, {"く", "ぐ"}, {"け", "げ"}, {"こ", "ご"},
        {"さ", "ざ"}, {"し", "じ"}, {"す", "ず"}, {"せ", "ぜ"}, {"そ", "ぞ"},
        {"た", "だ"}, {"ち", "ぢ"}, {"つ", "っ", "づ"}, {"て", "で"}, {"と", "ど"},
        {"は", "ば", "ぱ"}, {"ひ", "び", "ぴ"}, {"ふ", "ぶ", "ぷ"}, {"へ", "べ", "ぺ"}, {"ほ", "ぼ", "ぽ"},
        {"や", "ゃ"}, {"ゆ", "ゅ"}, {"よ", "ょ"}, {"わ", "ゎ"},
        {"ア", "ァ"}, {"イ", "ィ"}, {"ウ", "ゥ", "ヴ"}, {"エ", "ェ"}, {"オ", "ォ"},
        {"カ", "ガ"}, {"キ", "ギ"}, {"ク", "グ"}, {"ケ", "ゲ"}, {"コ", "ゴ"},
        {"サ", "ザ"}, {"シ", "ジ"}, {"ス", "ズ"}, {"セ", "ゼ"}, {"ソ", "ゾ"},
        {"タ", "ダ"}, {"チ", "ヂ"}, {"ツ", "ッ", "ヅ"}, {"テ", "デ"}, {"ト", "ド"},
        {"ハ", "バ", "パ"}, {"ヒ", "ビ", "ピ"}, {"フ", "ブ", "プ"}, {"ヘ", "ベ", "ペ"}, {"ホ", "ボ", "ポ"},
        {"ヤ", "ャ"}, {"ユ", "ュ"}, {"ヨ", "ョ"}, {"ワ", "ヮ"}
    };

    /** The start mode that the Japanese input method sets (1, hiragana). */
    public int startMode = 1;

    /** The key last typed, or null. */
    public Keyboard.Key lastKey;

    /** Whether key previews are shown. */
    public boolean showPreview = true;

    /** Whether shift stays on after a key. */
    public boolean keepShift = false;

    /** The key whose mini keyboard is open, or null. */
    public Keyboard.Key popupKey;

    /** Hardware keypad codes mapped to candidate keys. */
    public SparseIntArray keyCodeMap;

    /** Handler of the keyboard's delayed messages. */
    public KeyboardHandler keyHandler;

    /** The toggle table of the last toggle key, or null. */
    public String[] lastToggleTable;

    /** Position in {@link #lastToggleTable} of the character composed last. */
    public int toggleIndex;

    /** The character this keyboard composed last, or null. */
    public String lastInputChar;

    /**
     * Creates the keyboard.
     *
     * @param languageId -1 (Japanese)
     * @param ime        The input method
     */
    public DefaultSoftKeyboardJAJP(int languageId, IWnnIME ime) {
        super(languageId, ime);
    }

    /** Builds the factories of the three layouts for both orientations. */
    @Override
    public void initKeyboards() {
        // Without the input method no factory is built.
        if (ime == null) {
            return;
        }
        // [display][type 0..3][shift][key mode 0..7][method][0]
        keyboardFactories = new WnnKeyboardFactory[2][4][2][8][1][1];
        // Type 2 is never built here, so its slots stay null; each of types 0, 1 and 3 fills both
        // displays and both shift states.
        buildFactories(0, R.xml.keyboard_qwerty_jp_layout);
        buildFactories(1, R.xml.keyboard_12key_jp_layout);
        buildFactories(3, R.xml.keyboard_50key_jp_layout);
    }

    /** Builds new factories of one keyboard type from its layout (the phone layout for key mode 2). */
    public void buildFactories(int type, int layout) {
        // The loop covers all 8 key-mode slots, including 2 (phone) and slots that are not in
        // supportedModes, so every slot of the type gets a factory.
        for (int mode = 0; mode < 8; mode++) {
            // Key mode 2 uses the phone layout whatever the type; for example, buildFactories(0,
            // the QWERTY layout) still gives mode 2 the phone layout.
            int modeLayout = (mode == 2) ? R.xml.keyboard_phone : layout;
            WnnKeyboardFactory normal = new WnnKeyboardFactory(ime, modeLayout);
            // Only the QWERTY letters have a shifted keyboard of their own.
            WnnKeyboardFactory shifted = (type == 0 && (mode == 0 || mode == 6))
                    ? new WnnKeyboardFactory(ime, modeLayout) : normal;
            // Both displays share the same factory objects, and a shifted slot with no keyboard of
            // its own points at the normal factory.
            for (int display = 0; display < 2; display++) {
                keyboardFactories[display][type][0][mode][0][0] = normal;
                keyboardFactories[display][type][1][mode][0][0] = shifted;
            }
        }
    }

    /**
     * The 50-key arrangement preference changed (0 vertical right, 1 vertical left, 2
     * horizontal): the 50-key keyboards are built again and the current one shown.
     */
    public void change50KeyType(int type) {
        if (ime == null || keyboardFactories == null) {
            return;
        }
        // New factory objects are made from the same layout; the arrangement itself is read from
        // the preference by getKeyboardCondition.
        buildFactories(3, R.xml.keyboard_50key_jp_layout);
        // Only a 50-key keyboard on screen is redrawn; while the symbol keyboard is up it is left
        // alone.
        if (keyboardType == 3 && !symbolKeyboardShown) {
            updateKeyboardView();
        }
    }

    /** The flick view when flick input is on (the default), else the multi-touch view. */
    @Override
    public KeyboardView newKeyboardView() {
        SharedPreferences prefs = getPreferences();
        // A missing preference store counts as flick on, the same as an unset flick_input key.
        if (prefs == null || prefs.getBoolean("flick_input", true)) {
            return new FlickKeyboardView(ime, null);
        }
        return new MultiTouchKeyboardView(ime, null);
    }

    /** Shows a keyboard; the 12-key keyboard's key borders follow the tap calibration. */
    @Override
    public void changeKeyboard(Keyboard keyboard) {
        super.changeKeyboard(keyboard);
        if (keyboardView != null && ime != null) {
            // Calibration data goes only to the 12-key keyboard, and any other type clears it, so
            // a reused view keeps no borders from the 12-key keyboard.
            keyboardView.tapCalibration = (keyboardType == 1) ? ime.tapCalibrationData : null;
        }
    }

    /** Creates the view and shows the keyboard of the kept key mode or of the start mode. */
    @Override
    public View createKeyboardView(int orientation) {
        View view = super.createKeyboardView(orientation);
        boolean keepInput = ime != null && ime.isKeepInput();
        // Without kept input, every new view starts in key mode 3 (hiragana).
        changeKeyMode(keepInput ? keyMode : 3);
        return view;
    }

    /** Shows the key mode of the editor's option {@code jp.co.cymera.wnnlab.mode=N}, if it names one. */
    public void setEditorInfo(EditorInfo info) {
        // The mode is negative when the options name no key mode; that case takes the branch
        // below.
        int mode = IWnnImeJaJp.getModeFromImeOptions(info);
        if (mode >= 0) {
            changeKeyMode(mode);
        } else if (keyboardView != null && keyboardView.keyboard == null) {
            // A view made during a subtype switch gets its keyboard as the input starts.
            changeKeyMode((ime != null && ime.isKeepInput()) ? keyMode : 3);
        }
    }

    /** Japanese keyboards: mode id 1. */
    @Override
    public int getModeId() {
        // A non-zero id from the base class wins; 0 falls back to MODE_ID_JAPANESE, so base 0
        // gives 1.
        int id = super.getModeId();
        return (id != 0) ? id : MODE_ID_JAPANESE;
    }

    /** Adds the 50-key arrangement of the preference to the condition word. */
    @Override
    public int getKeyboardCondition(boolean inputting, boolean shifted) {
        int condition = super.getKeyboardCondition(inputting, shifted);
        if (keyboardType == 3) {
            SharedPreferences prefs = getPreferences();
            int type = 0;
            if (prefs != null) {
                try {
                    // The arrangement is stored as a string; an unparsable value such as "x" falls
                    // back to 0 (vertical right), the same as a missing store.
                    type = Integer.parseInt(prefs.getString(PREF_50KEY_TYPE, "0"));
                } catch (NumberFormatException e) {
                    type = 0;
                }
            }
            // get50KeyModeCondition turns the arrangement into bits that are OR-ed onto the base
            // condition; other keyboard types add nothing.
            condition |= get50KeyModeCondition(type);
        }
        return condition;
    }

    /**
     * Changes the key mode: shift and caps lock end, the keyboard of the mode in the keyboard type
     * saved for it is shown and the input method is told. Mode 8 is handed to the input method.
     */
    @Override
    public void changeKeyMode(int mode) {
        // During a subtype switch nothing changes, and the mode state stays as it was.
        if (ime == null || ime.isSwitchSubtype()) {
            return;
        }
        // The multi-touch view keeps its own shift and caps lock, so they are cleared here as well
        // as in the fields below.
        if (keyboardView instanceof MultiTouchKeyboardView) {
            keyboardView.setShifted(false);
            ((MultiTouchKeyboardView) keyboardView).setCapsLock(false);
        }
        // All toggle and shift state is cleared before the branch, so even mode 8 leaves no toggle
        // in progress.
        resetKeyState();
        shiftState = 0;
        capsLock = false;
        lastKeyCode = 0;
        lastToggleTable = null;
        lastInputChar = null;
        // Mode 8 changes neither keyMode nor the keyboard; the input method gets the language-mode
        // command instead.
        if (mode == 8) {
            ime.sendCommand(new ImeCommand(COMMAND_LANGUAGE_MODE));
            return;
        }
        keyMode = mode;
        // changeKeyboard reads keyboardType to decide on tap calibration, so the type must be set
        // before the keyboard is shown.
        keyboardType = getSavedKeyboardType(mode);
        changeKeyboard(getKeyboardForMode(mode));
        ime.sendCommand(new ImeCommand(COMMAND_MODE_CHANGED, getModeChangeValue(mode)));
        super.changeKeyMode(mode);
    }

    /** A flicked or chosen text: the sound-mark key then works on its last character. */
    @Override
    public void onText(CharSequence text) {
        super.onText(text);
        lastKeyCode = 0;
        lastToggleTable = null;
        // Only the last character is kept; for example, text "かさ" leaves "さ" for the sound-mark
        // key. An empty or null text clears it.
        lastInputChar = (text != null && text.length() > 0) ? text.subSequence(text.length() - 1, text.length()).toString() : null;
    }

    /** The Japanese keys: toggles (-201..-211), sound mark (-213), reverse toggle (-219), mode 8 (-311). */
    @Override
    public boolean onKey(int[] codes, int keyCode) {
        // The previous key is saved before anything else runs, because the toggle step compares it
        // with this key.
        int previous = lastKeyCode;
        // While calibrating, every key on the 12-key keyboard reaches the calibration before it is
        // handled, including keys that the base class consumes.
        if (ime != null && keyboardType == 1 && ime.tapCalibrationData.calibrating) {
            feedTapCalibration(ime.tapCalibrationData, keyCode);
        }
        // For keys the base class handles, a character key becomes lastInputChar so the sound-mark
        // key can change it. Shift leaves the state alone so a toggle run can go on, and any other
        // code clears it.
        if (super.onKey(codes, keyCode)) {
            if (keyCode > 0) {
                lastToggleTable = null;
                lastInputChar = String.valueOf((char) keyCode);
            } else if (keyCode != KEYCODE_SHIFT) {
                lastToggleTable = null;
                lastInputChar = null;
            }
            return true;
        }
        if (ime == null) {
            return false;
        }
        // A repeat of the same key with the same table steps the index with wrap-around; for
        // example, a table of 5 at index 4 goes to 0. A different key starts at 0. Only the table
        // goes to the input method, and the index here tracks lastInputChar.
        if (keyCode <= -201 && keyCode >= -211) {
            Keyboard.Key key = (currentKeyboard != null) ? currentKeyboard.getKey(currentKeyboard.getKeyIndex(keyCode)) : null;
            // A toggle code with no key on the current keyboard, or with an empty table, is left
            // unhandled.
            if (key == null || key.toggleChars == null || key.toggleChars.length == 0) {
                return false;
            }
            lastKey = key;
            if (previous == keyCode && java.util.Arrays.equals(lastToggleTable, key.toggleChars)) {
                toggleIndex = (toggleIndex + 1) % key.toggleChars.length;
            } else {
                toggleIndex = 0;
            }
            lastToggleTable = key.toggleChars;
            lastInputChar = key.toggleChars[toggleIndex];
            ime.sendCommand(new ImeCommand(COMMAND_TOGGLE_CHAR, key.toggleChars));
            if (keyHandler != null) {
                keyHandler.restartToggleDelay();
            }
        } else if (keyCode == -213) {
            // The sound-mark key takes the next entry of the cycle that holds the last character:
            // "は" gives "ば", then "ぱ", then "は" again, and a letter flips case. A character in no
            // cycle changes nothing, yet lastKeyCode still becomes -213.
            String[] cycle = findCycle(lastInputChar);
            if (cycle != null) {
                int i = indexOf(cycle, lastInputChar);
                lastInputChar = cycle[(i + 1) % cycle.length];
                // Clearing the table ends the toggle run, so the next press of a toggle key starts
                // again at index 0.
                lastToggleTable = null;
                ime.sendCommand(new ImeCommand(COMMAND_TOGGLE_CHAR, cycle));
            }
        } else if (keyCode == -219) {
            // The reverse key steps the index back with wrap-around, so index 0 of 5 becomes (0 +
            // 5 - 1) % 5 = 4, and it sends the reversed table. With no toggle run in progress the
            // key does nothing.
            String[] table = lastToggleTable;
            if (table != null) {
                String[] reversed = new String[table.length];
                for (int i = 0; i < table.length; i++) {
                    reversed[i] = table[table.length - 1 - i];
                }
                toggleIndex = (toggleIndex + table.length - 1) % table.length;
                lastInputChar = table[toggleIndex];
                ime.sendCommand(new ImeCommand(COMMAND_TOGGLE_CHAR, reversed));
            }
        } else if (keyCode == -311) {
            changeKeyMode(8);
        } else {
            return false;
        }
        // The reverse key does not become lastKeyCode, so the next press of the toggle key used
        // before it still counts as a repeat and steps on from the lowered index.
        if (keyCode != -219) {
            lastKeyCode = keyCode;
        }
        // Shift ends after one Japanese key unless caps lock or keepShift holds it.
        if (!capsLock && !keepShift) {
            setShifted(false);
        }
        return true;
    }

    /**
     * Feeds a tapped key to the tap calibration: a kana key is a hit, a delete makes the key
     * tapped last a miss, and the kana key tapped next is what was meant, so the border between
     * the two (when they are neighbours in a column) moves toward the missed key.
     */
    public static void feedTapCalibration(TapCalibrationData tap, int keyCode) {
        // A delete moves the last tapped key into previousKey as the missed one and clears
        // lastKey, so two deletes in a row leave previousKey at -1.
        if (keyCode == KEYCODE_DELETE) {
            tap.previousKey = tap.lastKey;
            tap.lastKey = -1;
            return;
        }
        // Grid keys are -201 to -213 without -212; any other key stores -1 as lastKey.
        boolean gridKey = keyCode <= -201 && keyCode >= -213 && keyCode != -212;
        // A plain tap commits before lastKey is replaced. A grid key right after a delete commits
        // afterwards, with lastKey already the key that was meant and previousKey the missed one.
        boolean corrects = gridKey && tap.previousKey != -1;
        if (!corrects) {
            tap.commitPendingKey(false);
        }
        tap.lastKey = gridKey ? keyCode : -1;
        if (corrects) {
            tap.commitPendingKey(false);
        }
    }

    /** The cycle of the sound-mark key that holds the character (letters: its two cases), or null. */
    public static String[] findCycle(String c) {
        if (c == null || c.length() != 1) {
            return null;
        }
        char ch = c.charAt(0);
        // Only letters with distinct cases get a two-entry cycle, lower case then upper: "B" gives
        // {"b", "B"}, and the sound-mark key then steps from index 1 to 0, giving "b".
        if (Character.isLetter(ch) && Character.toUpperCase(ch) != Character.toLowerCase(ch)) {
            return new String[] {String.valueOf(Character.toLowerCase(ch)), String.valueOf(Character.toUpperCase(ch))};
        }
        // The first cycle that holds the character is returned, so a small kana such as "ぁ" gives
        // the same cycle as "あ".
        for (String[] cycle : DAKUTEN_CYCLES) {
            if (indexOf(cycle, c) >= 0) {
                return cycle;
            }
        }
        return null;
    }

    /** Index of the string in the array, or -1. */
    public static int indexOf(String[] array, String s) {
        for (int i = 0; i < array.length; i++) {
            // The array's entries must not be null; a null s never matches and gives -1.
            if (array[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }

    /** The QWERTY keyboard gives capitals in the alphabet modes. */
    @Override
    public boolean isCapsAvailable() {
        // Only QWERTY in an alphabet mode qualifies; the 12-key and 50-key keyboards never give
        // capitals.
        return keyboardType == 0 && isAlphabetMode();
    }

    /** {@inheritDoc} */
    @Override
    public int[] getSupportedModes() {
        // The shared static array is returned itself, so a change by a caller changes it for every
        // caller.
        return supportedModes;
    }

    /** {@inheritDoc} */
    @Override
    public int[] getMainModes() {
        return mainModes;
    }

    /** {@inheritDoc} */
    @Override
    public int[] getSubModes() {
        return subModes;
    }

    /** Label of the input-mode key on the theme preview: the hiragana mode's "あ". */
    public static String getInputModeKeyMainLabel(Context context) {
        // The context is not used; the label is fixed.
        return "あ";
    }
}
