/*
 * Holds one language's composing text and turns keys and commands into that text, engine
 * candidates and commits in the editor. Typed input goes through appendSegment and the active
 * filter. updateComposingDisplay then asks the conversion engine for a prediction, or the clause
 * candidates while converting, and pushes the spanned text through the editor's input connection.
 * Commits go through commitSequence, which writes to the editor, records the text and trims the
 * composed segments. composingState, targetLayer, extensionCount and expectedSelection are shared
 * by all these paths, and the many hooks that return false or do nothing leave room for language
 * subclasses.
 */
package jp.co.cymera.wnnlab;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import command.ImeCommand;
import filter.RomanFilter;

import java.util.HashMap;

import jp.co.cymera.wnnlab.candidate.CandidatesManager;
import jp.co.cymera.wnnlab.decoemoji.DecoEmojiUtil;
import jp.co.cymera.wnnlab.iwnn.IWnnSymbolEngine;
import jp.co.cymera.wnnlab.iwnn.iWnnEngine;
import jp.co.cymera.wnnlab.standardcommon.LanguageManager;

import preference.PreferenceHelper;

/**
 * The input delegate of one language inside the input method ({@link IWnnIME}): it holds the text
 * being composed, turns keys and commands into composing text, candidates and commits, and shows
 * the composing text in the editor. The input method creates one per language and hands it the
 * editor's events; each language subclass overrides the hooks it handles its own way.
 */
public class IWnnImeBase {
    /** Span of the part of the composing text before the cursor (converted or being moved through). */
    public static final CharacterStyle SPAN_BEFORE_CURSOR = new BackgroundColorSpan(0xFF9FD3F5);

    /** Span of the part before the cursor while clauses are being converted one by one. */
    public static final CharacterStyle SPAN_SEGMENT = new BackgroundColorSpan(0xFF7FB8E8);

    /** Span of the clause being converted (the first one of the conversion layer). */
    public static final CharacterStyle composingPrefixSpan = new BackgroundColorSpan(0xFF66B3FF);

    /** Background of the last character while a key still toggles it. */
    public static final CharacterStyle lastCharSpan = new BackgroundColorSpan(0xFFB9E6A8);

    /** Underline of the last character while a key still toggles it. */
    public static final CharacterStyle lastCharUnderlineSpan = new UnderlineSpan();

    /** Span of the part of the composing text after a marked prefix. */
    public static final CharacterStyle SPAN_AFTER_CURSOR = new BackgroundColorSpan(0xFFE3E3E3);

    /** Underline of the whole composing text when a part of it is marked. */
    public static final CharacterStyle SPAN_UNDERLINE = new UnderlineSpan();

    /** Text colour of the whole composing text. */
    public static final CharacterStyle SPAN_TEXT_COLOR = new ForegroundColorSpan(0xFF1A5FB4);

    /** Characters that typed keys give and that are replaced before they are composed (ASCII punctuation by its full-width form). */
    public static final HashMap<String, String> characterReplacements = new HashMap<>();

    /** Reading hints shown with a symbol and given with it when committed, by the symbol's reading (filled by the symbol engine). */
    public static final HashMap<String, String> annotationMap = new HashMap<>();

    /** The input method this delegate works for. */
    public final IWnnIME ime;

    /** The language type of this delegate (0 Japanese, 4 Korean, 14/15 Chinese, or a Latin language id). */
    public final int languageType;

    /** The soft keyboard of this delegate, made by {@link #createDefaultSoftKeyboard()}. */
    public DefaultSoftKeyboard softKeyboard;

    /** The candidate pane; the input method sets it when it builds the input view. */
    public CandidatesManager candidatesManager;

    /** The conversion engine. */
    public final iWnnEngine engine = iWnnEngine.instance;

    /** The symbol engine, for the delegates that show symbol lists; null otherwise. */
    public IWnnSymbolEngine symbolEngine;

    /** The text being composed. */
    public final ComposingText composingText = new ComposingText();

    /** The composing text as shown in the editor, with its spans. */
    public final SpannableStringBuilder composingBuilder = new SpannableStringBuilder();

    /** The layer of the composing text shown (1 reading, 2 conversion). */
    public int targetLayer = ComposingText.LAYER1;

    /** Handler of the delayed messages: 1 ends the toggle of the last character; subclasses add their own. */
    public final TargetMessageHandler handler;

    /** State of the composing text: 0 empty, 1 a key is being typed (or toggled), 3 the text stands. */
    public int composingState;

    /** Whether the editor's cursor moved and the composing text must follow it on the next redraw. */
    public boolean selectionUpdatePending;

    /** Where the editor's cursor moved to (for a pending selection update). */
    public int pendingCursorPosition;

    /** Where the composing text starts (or would start) in the editor. */
    public int composingStart;

    /** Whether the reading's cursor is inside the composing text. */
    public boolean cursorInComposing;

    /** Whether the candidate pane needs a layout update on the next redraw. */
    public boolean deferredUpdate;

    /** How many times the next-candidate key was pressed since the last key (0 = no candidate focused). */
    public int extensionCount;

    /** The text committed in this input session. */
    public final StringBuilder committedText = new StringBuilder();

    /** Whether text was committed since the last reset. */
    public boolean textCommitted;

    /** Number of commits from the composing text in this session. */
    public int commitCount;

    /** Whether the candidates stay after the composing text is committed. */
    public boolean keepCandidates;

    /** Whether English typing shows predictions. */
    public boolean predictionEnabled = true;

    /** Whether the candidates are cleared once a commit empties the reading. */
    public boolean clearAfterCommit;

    /** Whether the last commit came from the composing text (so the next prediction follows it). */
    public boolean afterCommit;

    /** Whether spelling correction is on for the engine (sends option flags 0x5000). */
    public boolean spellCorrection;

    /** Whether typed letters are capitalised where the editor asks for capitals. */
    public boolean autoCapitalize = true;

    /** Whether a hardware twelve-key keypad is in use. */
    public boolean hardwareKeyboard;

    /** The engine state in use: status, language, input type and keyboard. */
    public final EngineState engineState = newEngineState();

    /** The filter run on the composing text after each typed key; null runs none. */
    public ComposingFilter defaultFilter;

    /** The kana filter (sound marks), for the delegates that type kana. */
    public ComposingFilter kanaFilter;

    /** The romaji filter, for the delegates that type kana by romaji. */
    public ComposingFilter romanFilter;

    /** The filter of alphabet key modes. */
    public ComposingFilter englishFilter;

    /** The filter of the key modes that type characters as they are. */
    public ComposingFilter directFilter;

    /** Whether kana keys (true) or romaji (false) are typed on a QWERTY keyboard. */
    public boolean kanaInput;

    /** Whether the keyboard in use types kana whatever the kana/romaji setting (not QWERTY). */
    public boolean forceKanaInput;

    /** Whether an input session runs. */
    public boolean inputStarted;

    /** Whether the input view is shown. */
    public boolean viewShown;

    /** Whether the delegate's language is written right to left. */
    public boolean rtlLayout;

    /** Whether keys may be spoken by accessibility in the editor (it is no password field). */
    public boolean speakKeysEnabled = true;

    /** Where the editor's cursor is expected after the last change made here, or -1. */
    private int expectedSelection = -1;

    static {
        // Keys are single ASCII characters. The period maps to the ideographic full stop U+3002,
        // not to a full-width period.
        characterReplacements.put(",", "\uFF0C");
        characterReplacements.put(".", "\u3002");
        characterReplacements.put("?", "\uFF1F");
        characterReplacements.put("!", "\uFF01");
        characterReplacements.put(":", "\uFF1A");
        characterReplacements.put(";", "\uFF1B");
    }

    /**
     * A delegate of the language type for the input method. The soft keyboard is made here, by
     * {@link #createDefaultSoftKeyboard()}, once ime and languageType are set.
     */
    public IWnnImeBase(int languageType, IWnnIME ime) {
        // languageType and ime are set before createDefaultSoftKeyboard runs, because a subclass
        // override of it runs during this constructor and may read them.
        this.languageType = languageType;
        this.ime = ime;
        // The handler is built before the keyboard is made, so an override that posts messages
        // already finds it. The third argument is handed to TargetMessageHandler as it is.
        this.handler = new TargetMessageHandler(this, Looper.getMainLooper(), 3);
        // An overriding createDefaultSoftKeyboard runs before the subclass's own field
        // initialisers, so it sees those fields still at their default values, as Java does for
        // any override called from a superclass constructor.
        this.softKeyboard = createDefaultSoftKeyboard();
    }

    /** The state of a new session: input status, own language, soft keyboard, keyboard not yet known. */
    private static EngineState newEngineState() {
        // This runs from the field initialiser of engineState, before the constructor body. Only
        // status, language and inputType are zeroed; keyboardType and keyLayout keep whatever
        // EngineState starts them at.
        EngineState state = new EngineState();
        state.status = 0;
        state.language = 0;
        state.inputType = 0;
        return state;
    }

    /**
     * The segment of one typed character (a code point, with a dead-key accent taken as its
     * character), or null when the key gives no character.
     */
    public static StrSegment createStrSegment(int c) {
        // A dead key reports its accent with the COMBINING_ACCENT flag set. Masking with
        // COMBINING_ACCENT_MASK leaves the bare accent code point, which is then composed like any
        // other character.
        if (0 != (c & KeyCharacterMap.COMBINING_ACCENT)) {
            c &= KeyCharacterMap.COMBINING_ACCENT_MASK;
        }
        // 0 is what getUnicodeChar gives for keys without a character. Values outside the Unicode
        // range are refused too, so Character.toChars never throws here.
        if (0 == c || !Character.isValidCodePoint(c)) {
            return null;
        }
        // toChars gives two chars for a supplementary code point, so the segment's string may have
        // length 2 for one typed character.
        return new StrSegment(new String(Character.toChars(c)));
    }

    /**
     * Toggling: when str ends with one of the strings, str with that ending replaced by the next
     * string (the previous one when reverse), cycling; null when it ends with none of them.
     */
    public static String matchSuffix(String str, String[] strings, boolean reverse) {
        // A null or empty array means no toggle table, which is reported the same way as no match.
        if (null == str || null == strings || 0 == strings.length) {
            return null;
        }
        int count = strings.length;
        // The first entry in array order that str ends with wins. A table that holds both "a" and
        // "ba" therefore toggles "ba" by whichever of the two comes first.
        for (int i = 0; i < count; i++) {
            String s = strings[i];
            if (null != s && !s.isEmpty() && str.endsWith(s)) {
                // Forward adds 1 and reverse adds count-1, both mod count, which wraps at either
                // end. Example: str "ka" with {"a","i","u"} matches "a" at 0, so forward takes
                // index 1 and gives "ki", and reverse takes (0+2)%3 = 2 and gives "ku".
                String next = strings[(i + (reverse ? count - 1 : 1)) % count];
                // Only the matched ending is cut off, so the text before it stays as it was.
                return str.substring(0, str.length() - s.length()) + next;
            }
        }
        return null;
    }

    // ---- State and editor access ----

    /** The editor's input connection, or null. */
    public InputConnection getInputConnection() {
        // Every editor call in this class goes through here, so each of them quietly does nothing
        // while no editor is connected.
        return (null == ime) ? null : ime.getCurrentInputConnection();
    }

    /** The editor's description, or null. */
    public EditorInfo getEditorInfo() {
        return (null == ime) ? null : ime.getCurrentInputEditorInfo();
    }

    /** The input method's resources, or null without an input method. */
    public Resources getImeResources() {
        return (null == ime) ? null : ime.getResources();
    }

    /** 1 when the editor asks for a capital at the cursor, else 0. */
    public int getCapsMode(EditorInfo editorInfo) {
        // An inputType of 0 is InputType.TYPE_NULL, an editor that is not a text field, and it
        // never asks for capitals here.
        InputConnection ic = getInputConnection();
        if (null == editorInfo || null == ic || 0 == editorInfo.inputType) {
            return 0;
        }
        // getCursorCapsMode returns the caps flags in force at the cursor; any non-zero value is
        // squashed to 1, so callers only test for zero.
        return (0 != ic.getCursorCapsMode(editorInfo.inputType)) ? 1 : 0;
    }

    /** Whether no hardware keyboard is out. */
    public boolean isHardKeyboardHidden() {
        Resources res = getImeResources();
        // Without resources the keyboard counts as hidden. Only an explicit HARDKEYBOARDHIDDEN_NO
        // counts as a keyboard that is out, so UNDEFINED also reads as hidden.
        return null == res || Configuration.HARDKEYBOARDHIDDEN_NO != res.getConfiguration().hardKeyboardHidden;
    }

    /** Whether the input view is shown (the editor is being typed into with this keyboard). */
    public boolean isEditorActive() {
        return null != ime && ime.isInputViewShown();
    }

    /** Whether an input session runs with the input view shown. */
    public boolean isInputActive() {
        return inputStarted && viewShown;
    }

    /** Whether typed text composes and gets candidates (conversion or prediction) instead of going straight to the editor. */
    public boolean isCandidatesShown() {
        // Only English typing with prediction turned off gives false; every other language always
        // composes and gets candidates.
        return isPredictionEnabled() || !engineState.isEnglish();
    }

    /** Whether the reading is being converted (the conversion layer is shown). */
    public boolean isConverting() {
        return ComposingText.LAYER2 == targetLayer;
    }

    /** Whether the candidate list is shown. */
    public boolean isCandidateOpen() {
        // The list counts as open only while there is a reading (layer 1); a composing text that
        // is empty there shows no list, whatever the pane holds.
        return null != candidatesManager && isCandidatesShown() && 0 < composingText.size(ComposingText.LAYER1);
    }

    /** Whether the key mode types characters as they are. */
    public boolean isDirectInputMode() {
        // The comparison is by identity, so a delegate with no direct filter is never in direct
        // mode.
        return null != directFilter && directFilter == defaultFilter;
    }

    /** Whether a candidate pane layout update waits for the next redraw. */
    public boolean isDelayDisplayCandidateView() {
        return deferredUpdate;
    }

    /** The engine whose candidates are shown: the symbol engine in symbol mode, else the conversion engine. */
    public CandidateEngine getCandidateEngine() {
        // The symbol engine is chosen only when the delegate has one and the pane is in symbol
        // mode; in every other case candidates come from the conversion engine, which
        // learnCandidate relies on.
        if (null != symbolEngine && null != candidatesManager && candidatesManager.isSymbolMode()) {
            return symbolEngine;
        }
        return engine;
    }

    /** The candidate pane's view, or null. */
    public View getCandidatesView() {
        return (null == candidatesManager) ? null : candidatesManager.rootView;
    }

    /**
     * Sets the filter of the key mode: the romaji or kana filter for the kana modes (3 hiragana, 4
     * and 5 katakana) by {@link #isRomanInputMode()}, the English filter for alphabet modes (0, 6)
     * and English input, the direct filter for the others. Delegates without filters keep none.
     */
    public void updateDefaultFilter() {
        // Delegates that set none of the four filters keep defaultFilter as it is (null unless a
        // subclass set it), so appendSegment runs no filter for them.
        if (null == kanaFilter && null == romanFilter && null == englishFilter && null == directFilter) {
            return;
        }
        // Without a soft keyboard the key mode counts as 3, hiragana, so the kana or romaji filter
        // is chosen.
        int keyMode = (null != softKeyboard) ? softKeyboard.getKeyMode() : 3;
        // English takes precedence over the key mode: an English engine state uses the English
        // filter even in a kana key mode.
        if (engineState.isEnglish()) {
            defaultFilter = englishFilter;
            return;
        }
        switch (keyMode) {
        case 3:
        case 4:
        case 5:
            // isRomanInputMode is false here, so this base class picks the kana filter unless a
            // subclass reports romaji typing.
            defaultFilter = isRomanInputMode() ? romanFilter : kanaFilter;
            break;
        case 0:
        case 6:
            defaultFilter = englishFilter;
            break;
        default:
            defaultFilter = directFilter;
            break;
        }
    }

    // ---- Lifecycle ----

    /** Starts an input session in an editor; a new editor (not restarting) also starts a new record of commits. */
    public void onStartInput(EditorInfo info, boolean restarting) {
        // inputStarted is set first so that isInputActive reads true to anything the calls below
        // trigger, once the view is also shown.
        inputStarted = true;
        if (!restarting) {
            // A restart in the same editor keeps committedText and commitCount, so the record of
            // commits carries over the restart.
            clearSession();
        }
        // The reset comes before setupSession, because resetInputState may apply a status change
        // that reselects dictionaries, and setupSession then sets the final engine state.
        resetInputState();
        setupSession();
    }

    /**
     * The input view is shown: reads the kana/romaji setting and the writing direction, updates
     * the keyboard state and the filter.
     */
    public void onStartInputView(EditorInfo info, boolean restarting) {
        viewShown = true;
        // A missing EditorInfo leaves key speaking on; only the password variations found by
        // isPasswordField turn it off.
        speakKeysEnabled = null == info || !isPasswordField(info.inputType);
        Resources res = getImeResources();
        SharedPreferences prefs = PreferenceHelper.getSharedPreferences(ime);
        if (null != res && null != prefs) {
            String kana = res.getString(R.string.kana_roman_input_mode_list_item_kana);
            // kanaInput is true only when the stored value equals the kana item's string; a
            // missing preference falls back to the roman item, which gives false.
            kanaInput = kana.equals(prefs.getString("kana_roman_input",
                    res.getString(R.string.kana_roman_input_mode_list_item_roman)));
        }
        // The locale of this delegate's language decides the direction, not the device locale, so
        // an Arabic or Hebrew delegate reads as right to left whatever the system language is.
        rtlLayout = View.LAYOUT_DIRECTION_RTL
            == TextUtils.getLayoutDirectionFromLocale(LanguageManager.getLocale(languageType));
        // The keyboard state is refreshed before the filter is chosen, and the filter depends on
        // the key mode and English state as they are now.
        updateHardwareKeyboardState();
        updateDefaultFilter();
        initCareerEmoji();
    }

    /** Whether an editor input type is a password field. */
    private static boolean isPasswordField(int inputType) {
        // Class and variation are masked together because password variation values repeat across
        // classes; a variation alone could not tell a text password from a number password.
        int variation = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) == variation
            || (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == variation
            || (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) == variation
            || (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD) == variation;
    }

    /** The input ends: the composing text stays in the editor as it is and the state is reset. */
    public void onFinish() {
        // commitAllText calls finishComposingText, so the editor keeps the text, and it also
        // clears composingBuilder. That is why the resetInputState below pushes no empty composing
        // text that would erase it.
        if (0 < composingText.size(ComposingText.LAYER0)) {
            commitAllText();
        }
        resetInputState();
        // The flags drop after the reset, so isInputActive stays true while the reset's own calls
        // run.
        inputStarted = false;
        viewShown = false;
    }

    /** Sets up a session: a fresh engine state for the keyboard in use, and the engine for it. */
    public void setupSession() {
        engineState.status = 0;
        engineState.language = 0;
        // Input type 3 marks a session opened with a hardware keyboard out, 0 one with the soft
        // keyboard.
        engineState.inputType = isHardKeyboardHidden() ? 0 : 3;
        // The dictionaries are selected straight away, not left to applyInputState, because this
        // sets the fields directly.
        updateEngineState();
    }

    /** Starts a new record of this session's commits. */
    public void clearSession() {
        // Only the record of commits is cleared; textCommitted is left as it is.
        committedText.setLength(0);
        commitCount = 0;
    }

    /**
     * The configuration changed: updates the keyboard state and asks for a candidate pane layout
     * update. Returns whether the hardware keypad came or went.
     */
    public boolean onConfigurationChanged(Configuration newConfig) {
        // The old value is taken before updateHardwareKeyboardState, so the return can report a
        // change. hardwareKeyboard is never written in this class, so here the return stays false
        // unless a subclass sets that field.
        boolean old = hardwareKeyboard;
        updateHardwareKeyboardState();
        // The layout update waits for the next updateComposingDisplay that refreshes candidates;
        // until then isDelayDisplayCandidateView reports it.
        deferredUpdate = true;
        return old != hardwareKeyboard;
    }

    /** Tells the engine whether a hardware keyboard is out and whether the screen is in landscape. */
    public void updateHardwareKeyboardState() {
        // The flag passed is the opposite of isHardKeyboardHidden, so true means a hardware
        // keyboard is out.
        engine.setKeyboardMode(!isHardKeyboardHidden());
        Resources res = getImeResources();
        // Landscape is passed as false when there are no resources.
        engine.setKeyboardLandscapeMode(null != res
                && Configuration.ORIENTATION_LANDSCAPE == res.getConfiguration().orientation);
    }

    /** Selects the engine's dictionaries for the state: English, or the delegate's language. */
    public void updateEngineState() {
        // Without an input method there is no hash code to pass, so no dictionary is selected.
        if (null == ime) {
            return;
        }
        // Language id 1 stands for English here, which matches the value switchToDirect writes
        // into the state's language.
        int language = engineState.isEnglish() ? 1 : languageType;
        // The input method's hash code is passed as the third argument with the engine language
        // and 0.
        engine.setDictionary(iWnnEngine.getEngineLanguage(language), 0, ime.hashCode());
    }

    /**
     * Takes the fields of the state that are not -1; a new status, language or input type selects
     * the engine's dictionaries again. A known keyboard type also decides whether kana are forced
     * (every keyboard but QWERTY types kana). The filter follows.
     */
    public void applyInputState(EngineState state) {
        // Any field left at -1 in the argument means no change. Callers build a new EngineState
        // and set only what they want to change, so -1 has to be what an unset field holds.
        boolean engineChanged = false;
        // Setting the value it already has does not count as a change, so the dictionaries are not
        // reselected for nothing.
        if (-1 != state.status && state.status != engineState.status) {
            engineState.status = state.status;
            engineChanged = true;
        }
        if (-1 != state.language && state.language != engineState.language) {
            engineState.language = state.language;
            engineChanged = true;
        }
        if (-1 != state.inputType && state.inputType != engineState.inputType) {
            engineState.inputType = state.inputType;
            engineChanged = true;
        }
        // keyboardType does not mark the engine changed, but it sets forceKanaInput: type 1
        // (QWERTY) is the only one that follows the kana/romaji setting.
        if (-1 != state.keyboardType) {
            engineState.keyboardType = state.keyboardType;
            forceKanaInput = (1 != state.keyboardType);
        }
        // keyLayout is stored only; neither the engine nor the filter is touched for it.
        if (-1 != state.keyLayout) {
            engineState.keyLayout = state.keyLayout;
        }
        if (engineChanged) {
            updateEngineState();
        }
        // The filter is chosen again even when nothing changed, because the key mode may have
        // moved since the last call.
        updateDefaultFilter();
    }

    /** Handles a delayed message: 1 ends the toggle of the last character and redraws without its mark. */
    public void handleDelayedMessage(int what) {
        // Message 1 is the toggle timeout that prepareCommit, resetInputState, updateInputState
        // and toggleShift cancel with removeMessages(1). Other values are left to subclasses.
        if (1 == what) {
            // Only a running toggle (state 1) becomes a standing text (state 3); an empty text
            // stays 0.
            if (1 == composingState) {
                composingState = 3;
            }
            // The redraw does not refresh candidates; it only drops the toggle mark from the shown
            // text.
            updateComposingDisplay(targetLayer, false, false, false, false);
        }
    }

    /**
     * The editor's selection changed. A cursor moved away from where this delegate put it, while
     * text is composed, makes the composing text follow it on a redraw.
     */
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        // With no composing region (candidatesStart < 0) the new selection start is where
        // composing text would begin.
        composingStart = (0 <= candidatesStart) ? candidatesStart : newSelStart;
        onCursorUpdate(newSelEnd);
        // With nothing composed, or no composing region in the editor, nothing needs to follow the
        // cursor, and an old expected position is forgotten.
        if (0 == composingText.size(ComposingText.LAYER0) || candidatesStart < 0) {
            expectedSelection = -1;
            return;
        }
        // A collapsed cursor at the place this delegate put it, or at the end of the composing
        // region, is taken as the echo of its own setComposingText or setSelection and is ignored.
        // Without this check, each redraw would trigger another redraw.
        if (newSelStart == newSelEnd
            && (newSelEnd == expectedSelection || newSelEnd == candidatesEnd)) {
            return;
        }
        expectedSelection = -1;
        // A cursor moved by the user inside or across the composing text is stored, and the redraw
        // below pushes even an empty text (updateEmpty true) with keepSelection set.
        pendingCursorPosition = newSelEnd;
        selectionUpdatePending = true;
        updateComposingDisplay(targetLayer, false, true, false, false);
    }

    // ---- Composing text ----

    /**
     * Adds a typed segment at the cursor of the reading (layers 0 and 1) and runs the default
     * filter. Returns false (adding nothing) for an empty segment.
     */
    public boolean appendSegment(StrSegment segment) {
        // An empty segment would add a segment with no characters, so it is refused before
        // touching the composing text.
        if (null == segment || null == segment.string || segment.string.isEmpty()) {
            return false;
        }
        // The segment goes into layers 0 and 1 together at the cursor, so the raw keys and the
        // reading stay aligned for the filter.
        composingText.insertStrSegment(ComposingText.LAYER0, ComposingText.LAYER1, segment);
        // Typing always returns to the reading layer, which ends a conversion view.
        targetLayer = ComposingText.LAYER1;
        if (null != defaultFilter) {
            // The filter runs after the insertion on the whole composing text, so it can rewrite
            // the characters just typed, for example romaji into kana.
            defaultFilter.accept(composingText);
        }
        return true;
    }

    /**
     * A typed key: composes its segment and shows the candidates, or, where typing does not
     * compose, commits it at once.
     */
    public void processKeySegment(int keyCode, StrSegment segment) {
        if (!isCandidatesShown()) {
            // Where typing does not compose (English without prediction), any composing text is
            // committed first, so the key's character lands after it in the editor.
            commitComposingText(0, 0, false);
            commitText(segment.string);
            return;
        }
        appendSegment(segment);
        // State 1 marks a key being typed, so a following toggle key may still change this last
        // character.
        composingState = 1;
        // A new key ends any walk through candidates, so the next refresh focuses none.
        setExtensionCount(0);
        updateCandidateView(true, true);
    }

    /** Typed characters: composed as one segment (or committed where typing does not compose). */
    public void inputChars(char[] chars) {
        // Nothing is composed for null or empty input, so no empty segment reaches
        // processKeySegment.
        if (null == chars || 0 == chars.length) {
            return;
        }
        // Key code 0 is passed because these characters come from no single key.
        processKeySegment(0, new StrSegment(chars));
    }

    /** Adds the string to the composing text. Returns whether anything was added. */
    public boolean commitString(String text) {
        // appendSegment runs the default filter and sets targetLayer to layer 1; unlike
        // processKeySegment, this neither sets composingState nor redraws.
        return appendSegment(new StrSegment(text));
    }

    /** Redraws the layer, refreshing the candidates first when asked; an empty text is pushed when updateEmpty. */
    public void updateLayerView(int layer, boolean updateCandidates, boolean updateEmpty) {
        // forceUpdate and keepSelection are both false from here.
        updateComposingDisplay(layer, updateCandidates, updateEmpty, false, false);
    }

    /** Redraws the reading, refreshing the candidates first when asked. */
    public void updateCandidateView(boolean updateCandidates, boolean updateEmpty) {
        // The reading layer is the one shown, so this also leaves a conversion view.
        updateLayerView(ComposingText.LAYER1, updateCandidates, updateEmpty);
    }

    /**
     * Shows the layer of the composing text in the editor: refreshes the candidates first when
     * updateCandidates, rebuilds the text with its colour span and pushes it (an empty text only
     * when updateEmpty). The last two flags go on to {@link #updateComposingView}.
     */
    public void updateComposingDisplay(int layer, boolean updateCandidates, boolean updateEmpty,
                                       boolean forceUpdate, boolean keepSelection) {
        // targetLayer is set before the candidate refresh, because prepareComposingUpdate decides
        // between prediction and clause candidates by it.
        targetLayer = layer;
        if (updateCandidates) {
            prepareComposingUpdate();
            // A layout update that waits (from a configuration change) runs only on a redraw that
            // also refreshes candidates, and after them, so it lays out the new list.
            if (deferredUpdate) {
                deferredUpdate = false;
                runDeferredUpdate();
            }
        }
        // The old text is taken before the clear, so updateComposingView can tell a text that just
        // became empty, which must still be pushed, from one that was empty already.
        String previous = composingBuilder.toString();
        composingBuilder.clear();
        composingBuilder.append(composingText.toString(layer));
        onComposingTextChanged(composingBuilder.toString());
        // Without an editor nothing is pushed. An empty text is pushed only when updateEmpty, so
        // the editor's old composing text is not erased on every redraw.
        if (null == getInputConnection() || (0 == composingBuilder.length() && !updateEmpty)) {
            return;
        }
        // The colour span covers the whole text and is added only after the length is known, since
        // a span cannot go on an empty range.
        composingBuilder.setSpan(SPAN_TEXT_COLOR, 0, composingBuilder.length(),
                                 SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        // -1 as the cursor keeps updateComposingView from moving the editor's selection, so the
        // cursor stays after the text.
        updateComposingView(previous, -1, forceUpdate, keepSelection);
    }

    /**
     * Candidates for the shown layer: the clause's candidates while converting, else a prediction
     * of the reading (where typing composes); none for an empty reading (unless they are kept).
     * Nothing changes in symbol mode.
     */
    public void prepareComposingUpdate() {
        // In symbol mode the pane shows the symbol list, and the composing text must not replace
        // it.
        if (null == candidatesManager || candidatesManager.isSymbolMode()) {
            return;
        }
        // An empty reading means no candidates, unless the caller keeps them or the candidate list
        // is locked (status 2, set by toggleCandidateMode).
        if (0 == composingText.size(ComposingText.LAYER1)) {
            if (!keepCandidates && !engineState.isCandidateLocked()) {
                candidatesManager.clearCandidates();
            }
            return;
        }
        if (ComposingText.LAYER2 == targetLayer) {
            // After a clause is committed, the rest of the reading is converted again.
            if (!composingText.toString(ComposingText.LAYER1).equals(engine.inputString)) {
                // The engine converts again only when its last input differs from the reading, so
                // stepping through clauses of the same reading keeps its clause split.
                engine.convert(composingText);
            }
            // The clause before the layer-2 cursor is the one whose candidates are listed.
            // Example: cursor 1 lists clause 0, and cursor 0 is clamped to clause 0 too.
            engine.listClauseCandidates(Math.max(0, composingText.getCursor(ComposingText.LAYER2) - 1));
        } else if (isCandidatesShown()) {
            // Predictions are made from the whole composing text; the web candidates are asked for
            // with the reading string.
            engine.predict(composingText);
            ime.requestWebApiCandidates(composingText.toString(ComposingText.LAYER1));
        } else {
            // English without prediction shows no list for a non-empty reading.
            candidatesManager.clearCandidates();
            return;
        }
        candidatesManager.displayCandidates(engine);
        // extensionCount counts presses from 1, while focus indices start at 0. Example: two
        // presses of the next-candidate key focus candidate index 1.
        if (0 < extensionCount) {
            candidatesManager.setFocusIndex(extensionCount - 1);
        }
    }

    /** Runs the candidate pane layout update that waited for a redraw. */
    public void runDeferredUpdate() {
        if (null != candidatesManager) {
            // updateCandidatesLayout is static and takes the manager as its argument.
            CandidatesManager.updateCandidatesLayout(candidatesManager);
        }
    }

    /** The composing text changed: it is announced when accessibility is on. */
    public void onComposingTextChanged(String text) {
        // Empty text is not announced, so clearing the composing text makes no empty announcement.
        if (null != ime && null != softKeyboard && null != text && !text.isEmpty()) {
            KeyboardAccessibilityUtils.announceForAccessibility(ime, text, softKeyboard.getCurrentView());
        }
    }

    /**
     * Pushes {@link #composingBuilder} to the editor as its composing text. A cursor inside the
     * text (0 < cursor < length) puts the editor's cursor there unless keepSelection; otherwise it
     * stays after the text. Nothing is pushed when the text was and stays empty, unless forceUpdate.
     */
    public void updateComposingView(String previousText, int cursor, boolean forceUpdate, boolean keepSelection) {
        InputConnection ic = getInputConnection();
        if (null == ic) {
            return;
        }
        // A text that was empty and still is has nothing to push, unless forceUpdate asks for it
        // anyway.
        if (0 == composingBuilder.length() && (null == previousText || previousText.isEmpty()) && !forceUpdate) {
            return;
        }
        // Cursor position 1 puts the editor's cursor right after the composing text, and
        // setComposingText records that as the expected selection.
        setComposingText(composingBuilder, 1);
        // Only a cursor strictly inside the text moves the selection. 0, -1 and the text's length
        // leave the cursor after the text, as setComposingText put it.
        if (!keepSelection && 0 < cursor && cursor < composingBuilder.length()) {
            setTextSelection(composingStart + cursor, composingStart + cursor);
        }
    }

    /** Sets the editor's composing text, its cursor placed as InputConnection.setComposingText does. */
    public void setComposingText(CharSequence text, int newCursorPosition) {
        InputConnection ic = getInputConnection();
        if (null == ic) {
            return;
        }
        // The expected position follows InputConnection's rule: a positive value counts from the
        // end of the new text, so 1 is just after it; 0 or less counts from its start. Example:
        // composingStart 10, text length 3 and position 1 give 10+3+1-1 = 13; position 0 gives 10.
        expectedSelection = (0 < newCursorPosition)
            ? composingStart + text.length() + newCursorPosition - 1 : composingStart + newCursorPosition;
        // The expected position is stored before the call, so a selection update arriving during
        // it already matches in onUpdateSelection.
        ic.setComposingText(text, newCursorPosition);
    }

    /** Sets the editor's selection. */
    public void setTextSelection(int start, int end) {
        InputConnection ic = getInputConnection();
        if (null != ic) {
            // The end of the selection is what onUpdateSelection compares with newSelEnd.
            expectedSelection = end;
            ic.setSelection(start, end);
        }
    }

    /** Puts the editor's cursor offset characters after the end of the composing text. */
    public void setCursorOffset(int offset) {
        // Without composing text there is no end to count from, so nothing moves.
        if (0 == composingBuilder.length()) {
            return;
        }
        // Negative offsets count as 0. Example: composingStart 5, text length 4 and offset 2 give
        // position 11.
        int position = composingStart + composingBuilder.length() + Math.max(0, offset);
        setTextSelection(position, position);
    }

    /** The editor's cursor moved (to position); nothing to do here. */
    public void onCursorUpdate(int position) {
    }

    /** Sets how many times the next-candidate key was pressed; the next candidate refresh focuses that candidate. */
    public void setExtensionCount(int count) {
        // The count is read by prepareComposingUpdate only, so a changed count shows on the next
        // refresh that includes candidates.
        extensionCount = count;
    }

    /** Ends a pending selection update and layout update: new input comes first. */
    public void clearPending() {
        // Both flags are dropped without running their updates; the next redraw for the new input
        // lays out again anyway.
        selectionUpdatePending = false;
        deferredUpdate = false;
    }

    /** Readies a commit: the toggle of the last character ends and no candidate stays focused. */
    public void prepareCommit() {
        // Cancelling message 1 stops a toggle timeout from redrawing after the commit changed the
        // text.
        handler.removeMessages(1);
        if (null != candidatesManager) {
            candidatesManager.clearFocusCandidate();
        }
    }

    /**
     * Ends the toggle of the last character and redraws the composing text with its candidates, or
     * clears the candidates when nothing is composed.
     */
    public void updateInputState() {
        // The toggle timeout is cancelled first, so it cannot fire after this redraw and redraw
        // again.
        handler.removeMessages(1);
        if (0 < composingText.size(ComposingText.LAYER0)) {
            // The text now stands (3), so the next key starts a new character and does not toggle
            // this one.
            composingState = 3;
            updateLayerView(targetLayer, true, false);
        } else if (null != candidatesManager && !keepCandidates && !engineState.isCandidateLocked()) {
            // With nothing composed the candidates go, unless they are kept or the list is locked.
            candidatesManager.clearCandidates();
        }
    }

    /** Clears the candidates and the next-candidate count. */
    public void resetCandidates() {
        if (null != candidatesManager) {
            candidatesManager.clearCandidates();
        }
        // The count is cleared even without a candidate pane, so a later pane starts unfocused.
        setExtensionCount(0);
    }

    /** Clears the composing text (here and in the editor), the candidates and the input state. */
    public void resetInputState() {
        // A pending toggle timeout is cancelled first, so it cannot redraw the text that is about
        // to be cleared.
        handler.removeMessages(1);
        // The empty composing text is pushed only when something was shown, so the editor's text
        // is not disturbed when there is nothing to erase.
        if (0 < composingBuilder.length()) {
            composingBuilder.clear();
            setComposingText("", 1);
        }
        composingText.clear();
        // The reading layer is shown again, which ends any conversion.
        targetLayer = ComposingText.LAYER1;
        composingState = 0;
        cursorInComposing = false;
        selectionUpdatePending = false;
        // The status goes back to 0 through applyInputState, so a lock or clause conversion ends
        // and the dictionaries are selected again. A state already at 0 skips the work.
        if (0 != engineState.status) {
            EngineState state = new EngineState();
            state.status = 0;
            applyInputState(state);
        }
        // resetCandidates also zeroes extensionCount, so the next session starts unfocused.
        resetCandidates();
    }

    /** Moves the reading's cursor one left, or moves the candidate focus left. */
    public void moveCursorLeft() {
        // While a candidate is focused, the left key moves in the list and the reading's cursor
        // stays.
        if (null != candidatesManager && candidatesManager.isFocusCandidate()) {
            sendKeyToCandidates(KeyEvent.KEYCODE_DPAD_LEFT);
            return;
        }
        // At the start of the reading nothing moves and nothing is redrawn.
        if (0 < composingText.getCursor(ComposingText.LAYER1)) {
            composingText.moveCursor(ComposingText.LAYER1, -1);
            // After a move left the cursor is always inside the text, because the reading has at
            // least one character after it.
            cursorInComposing = true;
            composingState = 3;
            // updateEmpty is true so the redraw goes out even if the text ends up empty.
            updateLayerView(ComposingText.LAYER1, true, true);
        }
    }

    /** Moves the reading's cursor one right, or the candidate focus. Returns false at the end of the reading. */
    public boolean moveCursorRight() {
        if (null != candidatesManager && candidatesManager.isFocusCandidate()) {
            sendKeyToCandidates(KeyEvent.KEYCODE_DPAD_RIGHT);
            return true;
        }
        int size = composingText.size(ComposingText.LAYER1);
        // The false return at the end of the reading lets the caller hand the key on, for example
        // to move the editor's cursor.
        if (composingText.getCursor(ComposingText.LAYER1) >= size) {
            return false;
        }
        composingText.moveCursor(ComposingText.LAYER1, 1);
        // The move may reach the end. Example: size 3 with the cursor at 2 moves it to 3, which is
        // not < 3, so cursorInComposing goes false.
        cursorInComposing = composingText.getCursor(ComposingText.LAYER1) < size;
        composingState = 3;
        updateLayerView(ComposingText.LAYER1, true, true);
        return true;
    }

    /** Moves the reading's cursor to its end, or the candidate focus to the last candidate. */
    public void moveCursorToEnd() {
        if (null != candidatesManager && candidatesManager.isFocusCandidate()) {
            // KEYCODE_MOVE_END moves the list's focus to its last candidate.
            sendKeyToCandidates(KeyEvent.KEYCODE_MOVE_END);
            return;
        }
        // The cursor goes to the reading's size, one past its last character.
        composingText.setCursor(ComposingText.LAYER1, composingText.size(ComposingText.LAYER1));
        cursorInComposing = false;
        updateLayerView(ComposingText.LAYER1, true, true);
    }

    /** The right key: as {@link #moveCursorRight()}. */
    public boolean handleRightKey() {
        return moveCursorRight();
    }

    /** Sends a key to the focused candidate list. */
    public void sendKeyToCandidates(int keyCode) {
        // Without a candidate pane the key is dropped.
        if (null != candidatesManager) {
            candidatesManager.handleKeyCode(keyCode);
        }
    }

    /** Shows the candidates: 20 expands the list, 22 focuses the next candidate. */
    public void showCandidate(int command) {
        if (null == candidatesManager) {
            return;
        }
        // Command values other than 20 and 22 are ignored.
        if (20 == command) {
            candidatesManager.setExpanded(true);
        } else if (22 == command) {
            // 22 is handled as a right key on the list, which moves the focus one candidate on.
            candidatesManager.handleKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
        }
    }

    /** Shows a symbol list (null: the default one) through the input method. */
    public void showSymbolList(String[] symbols) {
        // The symbols go to the input method inside an ImeCommand, which decides how to show them.
        sendCommand(new ImeCommand(-268435444, symbols));
    }

    /** Leaves the symbol list for the candidates of the composing text. */
    public void resetSymbolMode() {
        // Leaving is done only from symbol mode; otherwise the current candidates are left alone.
        if (null != candidatesManager && candidatesManager.isSymbolMode()) {
            candidatesManager.setSymbolMode(false);
            // updateEmpty is false, so an empty composing text is not pushed again.
            updateCandidateView(true, false);
        }
    }

    /** Locks the candidate list open, or unlocks it, and redraws. */
    public void toggleCandidateMode() {
        EngineState state = new EngineState();
        // Status 2 is the locked state that isCandidateLocked tests; unlocking goes back to 0.
        state.status = engineState.isCandidateLocked() ? 0 : 2;
        applyInputState(state);
        // The redraw shows the list at once with the new lock state.
        updateCandidateView(true, true);
    }

    /** Switches between English and the delegate's language, committing the composing text first. */
    public void switchToDirect() {
        // The composing text is committed first because the new language's dictionaries would not
        // match the reading.
        if (0 < composingText.size(ComposingText.LAYER0)) {
            commitComposingText(0, 0, false);
        }
        EngineState state = new EngineState();
        // 0 returns to the delegate's language and 1 is English, the same ids that
        // updateEngineState uses.
        state.language = engineState.isEnglish() ? 0 : 1;
        applyInputState(state);
    }

    /** Converts the reading into clauses and shows the conversion with the first clause's candidates. */
    public void startConversion() {
        // An empty reading has nothing to convert and leaves the view as it is.
        if (0 == composingText.size(ComposingText.LAYER1)) {
            return;
        }
        // RomanFilter.finish runs on the composing text only while the romaji filter is the one in
        // use, before the engine converts it.
        if (null != romanFilter && romanFilter == defaultFilter) {
            RomanFilter.finish(composingText);
        }
        engine.convert(composingText);
        // A new conversion starts with no candidate focused.
        setExtensionCount(0);
        composingState = 3;
        // Layer 2 is shown with the first clause's candidates, since the layer-2 cursor decides
        // which clause is listed.
        updateLayerView(ComposingText.LAYER2, true, false);
    }

    /** Leaves the conversion for the reading, or (not converting) closes the candidates. */
    public void cancelConversion() {
        setExtensionCount(0);
        if (ComposingText.LAYER2 == targetLayer) {
            // A clause-by-clause conversion status is ended, so the reading is shown in normal
            // input status.
            if (engineState.isSegmentConvert()) {
                EngineState state = new EngineState();
                state.status = 0;
                applyInputState(state);
            }
            // The reading's cursor goes to its end, so the next key is added after the whole
            // reading.
            composingText.setCursor(ComposingText.LAYER1, composingText.size(ComposingText.LAYER1));
            updateLayerView(ComposingText.LAYER1, true, false);
        } else if (null != candidatesManager) {
            // The focus is cleared before the candidates, so no focused index points into a list
            // that is gone.
            candidatesManager.clearFocusCandidate();
            candidatesManager.clearCandidates();
        }
    }

    /** Whether part of the reading can be committed (there is a reading to convert). */
    public boolean canCommitPartially() {
        // Only the reading's size is checked, not whether a conversion exists; commitPartially
        // converts on demand.
        return 0 < composingText.size(ComposingText.LAYER1);
    }

    /** Commits the first clause of the conversion of the reading (converting first if needed). */
    public void commitPartially() {
        if (ComposingText.LAYER2 != targetLayer) {
            // A convert result of 0 means no clauses, so nothing is committed and the layer stays
            // as it was.
            if (0 == engine.convert(composingText)) {
                return;
            }
            targetLayer = ComposingText.LAYER2;
        }
        // Cursor 1 marks only the first clause as before the cursor, so commitComposingText
        // commits it alone and keeps the rest.
        composingText.setCursor(ComposingText.LAYER2, 1);
        commitComposingText(0, 0, true);
    }

    // ---- Commit ----

    /** The text of the segments 0..end of the layer, as it is committed. */
    public CharSequence getComposingSequence(ComposingText text, int layer, int end) {
        // Subclasses can override this to give a commit text other than the plain segments, for
        // example with spans.
        return text.toString(layer, 0, end);
    }

    /** The whole layer as it is committed. */
    public CharSequence convertComposingToCommitText(ComposingText text, int layer) {
        // end is inclusive, so size-1 takes every segment of the layer.
        return getComposingSequence(text, layer, text.size(layer) - 1);
    }

    /**
     * Learns a commit when asked: while converting each committed clause with the reading it
     * came from, else the text with its reading when they differ.
     */
    public void commitTextLearnProcess(boolean learn, String reading, String candidate) {
        // Nothing is learned unless asked, or when there is no candidate text.
        if (!learn || null == candidate || candidate.isEmpty()) {
            return;
        }
        if (ComposingText.LAYER2 == targetLayer) {
            int cursor = composingText.getCursor(ComposingText.LAYER2);
            // Every clause before the layer-2 cursor is learned with the part of layer 1 it covers
            // (from..to), so each word is stored with its own reading.
            for (int i = 0; i < cursor; i++) {
                StrSegment clause = composingText.getStrSegment(ComposingText.LAYER2, i);
                String clauseReading = composingText.toString(ComposingText.LAYER1, clause.from, clause.to);
                engine.learn(new WnnWord(clauseReading, clause.string));
            }
        } else if (null != reading && !reading.equals(candidate)) {
            // A text equal to its reading is not learned. commitComposingText passes the same
            // string as both, so in the reading layer it learns nothing.
            engine.learn(new WnnWord(reading, candidate));
        }
    }

    /** Learns a committed candidate of the conversion engine; a committed symbol goes into the palette's history. */
    public void learnCandidate(WnnWord word) {
        // The engine in use is compared by identity, so a candidate from the symbol list never
        // goes into the conversion engine's learning.
        if (engine == getCandidateEngine()) {
            engine.learn(word);
        } else if (null != symbolEngine && symbolEngine == getCandidateEngine()) {
            // A symbol is recorded in the history by the text it would commit, as
            // DecoEmojiUtil.toCommitText gives it.
            symbolEngine.addHistory(DecoEmojiUtil.toCommitText(word).toString());
        }
    }

    /**
     * How many segments before the cursor of the shown layer the first inputLength reading
     * characters take (0 when inputLength is not positive: everything before the cursor).
     */
    public int countCommittedSegments(CharSequence text, int inputLength) {
        // A count of 0 makes commitCandidate commit everything in the layer, which is what a
        // candidate without a known reading does.
        if (inputLength <= 0) {
            return 0;
        }
        int layer = targetLayer;
        int cursor = composingText.getCursor(layer);
        int chars = 0;
        for (int i = 0; i < cursor; i++) {
            StrSegment seg = composingText.getStrSegment(layer, i);
            // In layer 2 the length is counted in reading characters of the clause (its layer-1
            // range), not in the converted text, because inputLength is a reading length.
            chars += (ComposingText.LAYER2 == layer)
                ? composingText.toString(ComposingText.LAYER1, seg.from, seg.to).length() : seg.string.length();
            // The segment that reaches or passes the length is taken whole. Example: reading
            // segments of length 1, 1, 1 with the cursor at 3 and inputLength 2 give 2.
            if (chars >= inputLength) {
                return i + 1;
            }
        }
        // A reading shorter than inputLength takes every segment before the cursor.
        return cursor;
    }

    /**
     * Clears the candidates after a one-character commit that left no reading (unless they are
     * kept or locked). Returns whether they were cleared.
     */
    public boolean checkCandidatesCleared() {
        // The candidates stay while a reading is left, and also when they are kept or locked.
        if (0 < composingText.size(ComposingText.LAYER1) || keepCandidates || engineState.isCandidateLocked()) {
            return false;
        }
        if (null != candidatesManager) {
            candidatesManager.clearCandidates();
        }
        return true;
    }

    /**
     * Commits the text and removes the segments before the cursor of the layer (and what they
     * cover below), then redraws what is left. Returns 0 when nothing is left to compose, else 3.
     */
    public int commitSequence(CharSequence text, int layer) {
        // An empty text commits nothing and leaves the composing text as it is; only the state
        // code is returned.
        if (null != text && 0 < text.length()) {
            // The announcement comes before the commit, while the text is still in hand.
            notifyCommitText(text.toString());
            commitTextToEditor(text, null);
            committedText.append(text);
            textCommitted = true;
            // The cursor of the given layer marks how much is committed; text after it stays
            // composed.
            int cursor = composingText.getCursor(layer);
            if (0 < cursor) {
                // The range 0..cursor-1 is inclusive. Example: cursor 2 removes segments 0 and 1.
                composingText.deleteStrSegment(layer, 0, cursor - 1);
                // The cursor is put at the end of what is left, so further typing is added after
                // it.
                composingText.setCursor(layer, composingText.size(layer));
            }
            cursorInComposing = false;
            setExtensionCount(0);
            commitCount++;
            // afterCommit tells the next prediction that it follows a commit from the composing
            // text.
            afterCommit = true;
            // With no clauses left the view drops back to the reading layer, since an empty
            // conversion has nothing to show.
            if (ComposingText.LAYER2 == layer && 0 == composingText.size(layer)) {
                layer = ComposingText.LAYER1;
            }
            boolean cleared = checkCandidatesCleared();
            // Candidates are refreshed only when checkCandidatesCleared did not just clear them,
            // which avoids predicting from an empty reading.
            updateLayerView(layer, !cleared, false);
        }
        // 0 and 3 are the composingState values for empty and standing text, so callers can assign
        // the result directly.
        return (0 == composingText.size(ComposingText.LAYER0)) ? 0 : 3;
    }

    /** Commits the shown layer's text before its cursor, learning it when asked. Returns as {@link #commitSequence}. */
    public int commitComposingText(int commitFlag, int cancelFlag, boolean learn) {
        int layer = targetLayer;
        // The cursor of the shown layer bounds the commit, so in layer 2 only the clauses before
        // it go out.
        int end = composingText.getCursor(layer) - 1;
        String text = composingText.toString(layer, 0, end);
        // Learning runs before commitSequence deletes the segments, because it reads the clauses
        // and their readings from the composing text.
        commitTextLearnProcess(learn, text, text);
        return commitSequence(getComposingSequence(composingText, layer, end), layer);
    }

    /**
     * Commits a candidate in place of the reading it was found for (the clause being converted,
     * while converting) and learns it. Returns as {@link #commitSequence}.
     */
    public int commitCandidate(WnnWord word) {
        if (null == word || null == word.candidate) {
            // Nothing is committed, but the state code still reflects the composing text as it is.
            return (0 == composingText.size(ComposingText.LAYER0)) ? 0 : 3;
        }
        if (null != getCandidateEngine()) {
            // Learning comes first, while targetLayer still says which engine the candidate came
            // from.
            learnCandidate(word);
        }
        int layer = targetLayer;
        if (ComposingText.LAYER2 != layer) {
            // In the reading layer, the cursor is set to cover the candidate's reading, so only
            // that part of the reading is replaced by the candidate. While converting, the clause
            // cursor already marks it.
            int count = countCommittedSegments(word.candidate, (null != word.reading) ? word.reading.length() : 0);
            // A count of 0 (no reading) puts the cursor at the end, so the whole layer is
            // replaced.
            composingText.setCursor(layer, (0 < count) ? count : composingText.size(layer));
        }
        return commitSequence(word.candidate, layer);
    }

    /** Ends the composing: the editor keeps its composing text as committed text, and nothing is composed. */
    public void commitAllText() {
        InputConnection ic = getInputConnection();
        if (null != ic) {
            // finishComposingText keeps the shown text in the editor as committed text, so no
            // commitText is needed.
            ic.finishComposingText();
        }
        // The shown text is recorded before composingBuilder is cleared; its spans are appended
        // with it.
        committedText.append(composingBuilder);
        composingBuilder.clear();
        // Unlike commitSequence, this skips learning, the announcement, commitCount and
        // textCommitted.
        composingText.clear();
        cursorInComposing = false;
        setExtensionCount(0);
    }

    /** Commits a string to the editor as it is. */
    public void commitText(String text) {
        if (null == text || text.isEmpty()) {
            return;
        }
        // The text is committed whole; the composing text is not touched, so callers commit or
        // clear it first.
        commitTextToEditor(text, null);
        committedText.append(text);
        textCommitted = true;
    }

    /** Commits text (whose reading, when known, is reading) to the editor. */
    public void commitTextToEditor(CharSequence text, String reading) {
        InputConnection ic = getInputConnection();
        if (null != ic) {
            // A commit moves the cursor to a place this class does not work out, so no selection
            // update is taken as its own afterwards.
            expectedSelection = -1;
            // Position 1 leaves the cursor after the committed text.
            ic.commitText(text, 1);
        }
    }

    /** Commits a sequence to the editor and records it. */
    public void appendSequence(CharSequence sequence) {
        // Unlike commitText, an empty sequence is not filtered out here.
        commitTextToEditor(sequence, null);
        committedText.append(sequence);
        textCommitted = true;
    }

    /** Committed text is announced when accessibility is on. */
    public void notifyCommitText(String text) {
        if (null != ime && null != softKeyboard && null != text && !text.isEmpty()) {
            KeyboardAccessibilityUtils.announceForAccessibility(ime, text, softKeyboard.getCurrentView());
        }
    }

    /** Whether a word's text can go to the editor: not empty, with an editor connected. */
    public boolean isValidSequence(CharSequence sequence) {
        // The editor check makes this false whenever no editor is connected, however valid the
        // text.
        return null != sequence && 0 < sequence.length() && null != getInputConnection();
    }

    /** Deletes text around the editor's cursor. */
    public void deleteText(int before, int after) {
        InputConnection ic = getInputConnection();
        if (null != ic) {
            // before and after count characters around the cursor, as deleteSurroundingText
            // defines them.
            ic.deleteSurroundingText(before, after);
        }
    }

    /** Sends a key event to the editor. */
    public void sendKeyEvent(KeyEvent event) {
        InputConnection ic = getInputConnection();
        if (null != ic && null != event) {
            ic.sendKeyEvent(event);
        }
    }

    /** Sends a character to the editor as the input method does. */
    public void sendKeyChar(char c) {
        if (null != ime) {
            ime.sendKeyChar(c);
        }
    }

    /** Hands a command to the input method. */
    public void sendCommand(ImeCommand command) {
        if (null != ime) {
            ime.sendCommand(command);
        }
    }

    /** Asks the input method to hide its window. */
    public void requestHideSelf(int flags) {
        if (null != ime) {
            ime.requestHideSelf(flags);
        }
    }

    // ---- Keys and commands (hooks with their common handling) ----

    /**
     * A hardware key: its character (with Shift/Alt, capitalised where the editor asks) is typed,
     * a tab committed. When sendTextFlag the composing text is committed first. Returns false for
     * a key without a character.
     */
    public boolean handleKeyInput(KeyEvent event, boolean sendTextFlag) {
        if (null == event) {
            return false;
        }
        // Only Shift and Alt are passed to getUnicodeChar; other modifiers held at the same time
        // are ignored.
        int meta = (event.isShiftPressed() ? KeyEvent.META_SHIFT_ON : 0)
            | (event.isAltPressed() ? KeyEvent.META_ALT_ON : 0);
        int keyCode = event.getKeyCode();
        int c = event.getUnicodeChar(meta);
        // Auto capitals apply only to unmodified letter keys A–Z when the editor asks for a
        // capital at the cursor. Example: 'a' typed at the start of a sentence comes out as 'A'.
        if (0 == meta && autoCapitalize && KeyEvent.KEYCODE_A <= keyCode && keyCode <= KeyEvent.KEYCODE_Z
            && 0 != getCapsMode(getEditorInfo())) {
            c = event.getUnicodeChar(KeyEvent.META_SHIFT_ON);
        }
        // Dead-key accents and keys without a character are sorted out here; a null segment makes
        // the key count as unused.
        StrSegment segment = createStrSegment(c);
        if (null == segment) {
            return false;
        }
        if (sendTextFlag) {
            // With sendTextFlag the pending toggle and focus end first, and the composing text is
            // committed with learning before the new character.
            prepareCommit();
            composingState = commitComposingText(0, 0, true);
        }
        // Any running toggle timeout is cancelled, so it does not redraw over the new key.
        handler.removeMessages(1);
        if (null != softKeyboard) {
            // The key code is stored on the keyboard as its previous key code.
            softKeyboard.setPrevInputKeyCode(keyCode);
        }
        // A tab is never composed: the composing text is committed, the tab follows it, and the
        // candidates are updated.
        if ('\t' == segment.string.charAt(0)) {
            commitComposingText(0, 0, true);
            commitText(segment.string);
            updateInputState();
        } else {
            processKeySegment(keyCode, segment);
        }
        return true;
    }

    /** Typed text of a command: composed. Returns false without characters. */
    public boolean commitTypedText(ImeCommand command) {
        // A command without characters is refused, so the caller can handle it some other way.
        if (null == command.chars) {
            return false;
        }
        inputChars(command.chars);
        return true;
    }

    /** Text of a command to commit: composed like typed text. Returns false without characters. */
    public boolean handleCommitText(ImeCommand command) {
        // Text to commit is composed like typed text here, so it goes through the filter and
        // candidates.
        if (null == command.chars) {
            return false;
        }
        inputChars(command.chars);
        return true;
    }

    /** A toggle key's strings: the first is composed. Returns false without strings. */
    public boolean handleCandidateSelect(ImeCommand command) {
        if (null == command.strings || 0 == command.strings.length) {
            return false;
        }
        // Only the first string is composed; the rest of the strings are left for toggling through
        // matchSuffix.
        boolean appended = commitString(command.strings[0]);
        setExtensionCount(0);
        // When something was added the toggle state (1) lets the same key cycle it; otherwise the
        // text stands.
        composingState = appended ? 1 : 3;
        updateCandidateView(true, true);
        return true;
    }

    /**
     * The soft space key: a space with nothing composed; the start of a conversion of a reading;
     * a conversion is committed whole; otherwise the composing text and a space are committed.
     */
    public void handleSpaceInput() {
        // With nothing composed the space goes straight to the editor, and the reset clears any
        // leftover candidates.
        if (0 == composingText.size(ComposingText.LAYER0)) {
            commitText(" ");
            resetInputState();
        } else if (isCandidatesShown() && !isConverting() && !engineState.isEnglish()) {
            // A reading in a language that converts is converted on the first space, not
            // committed.
            startConversion();
        } else if (isConverting()) {
            // The cursor at the end of layer 2 marks every clause, so the whole conversion is
            // committed and learned.
            composingText.setCursor(ComposingText.LAYER2, composingText.size(ComposingText.LAYER2));
            commitComposingText(0, 0, true);
            resetInputState();
        } else {
            // English or text that is not converted is committed with learning, then a space
            // follows it.
            commitComposingText(0, 0, true);
            commitText(" ");
            resetInputState();
        }
    }

    /**
     * The back key: a focused candidate list or a conversion is left (true); otherwise the
     * composing text is committed and the key goes on (false).
     */
    public boolean tryCommitComposing() {
        // A focused list or a conversion is left first, so the back key does not close the
        // keyboard while a choice is open.
        if ((null != candidatesManager && candidatesManager.isFocusCandidate()) || isConverting()) {
            cancelConversion();
            return true;
        }
        // The commit here does not learn, because the text is only kept, not chosen.
        commitComposingText(0, 0, false);
        return false;
    }

    /** The home key: moves a focused candidate list to its start (true), else commits the composing text (false). */
    public boolean handleHomeKey() {
        if (null != candidatesManager && candidatesManager.isFocusCandidate()) {
            // KEYCODE_MOVE_HOME moves the list's focus to its first candidate.
            sendKeyToCandidates(KeyEvent.KEYCODE_MOVE_HOME);
            return true;
        }
        commitComposingText(0, 0, false);
        return false;
    }

    /** The confirm key: commits the composing text. */
    public void onConfirmKey(int keyCode) {
        // Nothing is composed, so nothing is committed; the key is not used here either way.
        if (0 != composingText.size(ComposingText.LAYER0)) {
            commitComposingText(0, 0, true);
        }
    }

    /** Whether the key (-121, -122: the convert keys) starts a conversion now. */
    public boolean isConvertKey(int keyCode) {
        // Only a non-empty composing text in a language that converts and is not already
        // converting starts a conversion with these keys.
        return (-121 == keyCode || -122 == keyCode) && 0 < composingText.size(ComposingText.LAYER0)
            && isCandidatesShown() && !isConverting();
    }

    /**
     * Keys common to all delegates: with a focused candidate list the arrow, page, home, end and
     * enter keys move or choose in it when pressed (their release is used up too). Returns
     * whether the key was used.
     */
    public boolean handleCommonKey(KeyEvent event, int keyCode, ImeCommand command) {
        // Without a focused candidate list these keys belong to the editor, so they are not used
        // here.
        if (null == candidatesManager || !candidatesManager.isFocusCandidate()) {
            return false;
        }
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_PAGE_UP:
        case KeyEvent.KEYCODE_PAGE_DOWN:
        case KeyEvent.KEYCODE_MOVE_HOME:
        case KeyEvent.KEYCODE_MOVE_END:
            // Only a key press acts; its release is used up too, so the editor never sees half of
            // the pair. A null event counts as a press.
            if (null == event || KeyEvent.ACTION_UP != event.getAction()) {
                sendKeyToCandidates(keyCode);
            }
            return true;
        default:
            return false;
        }
    }

    /** A key-up while a dialog is shown: the back key closes the dialog. */
    public void handleDialogKey(KeyEvent event, int keyCode, ImeCommand command) {
        // Only the back key closes a dialog, and only when there is a keyboard whose view can hold
        // one.
        if (KeyEvent.KEYCODE_BACK != keyCode || null == softKeyboard) {
            return;
        }
        View view = softKeyboard.getCurrentView();
        // Views that are not a BaseInputView have no dialog to close, so the key does nothing.
        if (view instanceof BaseInputView) {
            ((BaseInputView) view).closeDialog();
        }
    }

    /**
     * Special keys: the zenkaku/hankaku key switches English on or off; delete removes a reading
     * character (after the cursor when it is inside). Returns whether the key was used.
     */
    public boolean handleSpecialKey(ImeCommand command) {
        KeyEvent event = command.keyEvent;
        int keyCode = (null != event) ? event.getKeyCode() : 0;
        // The zenkaku/hankaku key switches English on or off whether or not something is composed.
        if (KeyEvent.KEYCODE_ZENKAKU_HANKAKU == keyCode) {
            switchToDirect();
            return true;
        }
        // Delete is used only while there is a reading; with none it is left to the editor to
        // delete its own text.
        if (KeyEvent.KEYCODE_DEL != keyCode || 0 == composingText.size(ComposingText.LAYER1)) {
            return false;
        }
        // With the cursor inside the reading, the character after it is deleted; at the end, the
        // character before it.
        boolean inside = composingText.getCursor(ComposingText.LAYER1) < composingText.size(ComposingText.LAYER1);
        composingText.delete(ComposingText.LAYER1, inside);
        if (0 == composingText.size(ComposingText.LAYER1)) {
            // When the reading becomes empty the whole state is reset, and an empty composing text
            // is pushed so the editor's old text goes too.
            resetInputState();
            updateCandidateView(false, true);
        } else {
            // A reading that remains stands (3), so the next key is not taken as a toggle of the
            // one before.
            composingState = 3;
            updateCandidateView(true, true);
        }
        return true;
    }

    /** A key-up: the common keys. */
    public void handleKeyUp(ImeCommand command) {
        KeyEvent event = command.keyEvent;
        // A command without a key event passes key code 0, which handleCommonKey does not use.
        handleCommonKey(event, (null != event) ? event.getKeyCode() : 0, command);
    }

    /** A key command of the delegate's own; none here. */
    public boolean handleKeyEvent(ImeCommand command) {
        return false;
    }

    /** A key command of the delegate's own; none here. */
    public boolean handleKeyCommand(ImeCommand command) {
        return false;
    }

    /** A symbol key command of the delegate's own; none here. */
    public boolean handleSymbolKey(ImeCommand command) {
        return false;
    }

    /** A hardware key used directly; none here. */
    public boolean handleDirectKey(KeyEvent event) {
        return false;
    }

    /** A long-pressed hardware key; none here. */
    public boolean handleKeyLongPress(KeyEvent event) {
        return false;
    }

    /** A hardware space key; not handled here. */
    public boolean handleSpaceKey(KeyEvent event) {
        return false;
    }

    /** The Alt key; not handled here. */
    public boolean handleAltKey(KeyEvent event) {
        return false;
    }

    /** The Shift key; not handled here. */
    public boolean handleShiftKey(KeyEvent event) {
        return false;
    }

    /** A conversion-mode function key; none here. */
    public boolean handleModeKey(int keyCode) {
        return false;
    }

    /** The next-candidate key; not handled here. */
    public boolean handleNextKana() {
        return false;
    }

    /** The back action after a commit; not handled here. */
    public boolean handleBackAction(boolean committed) {
        return false;
    }

    /** Leaves English when it is not on; not handled here. */
    public boolean resetIfNotEnglish() {
        return false;
    }

    /** Leaves English when it is on; not handled here. */
    public boolean resetEnglishIfActive() {
        return false;
    }

    /** Shift: ends the toggle of the last character so the next key starts a new one. */
    public void toggleShift() {
        // Only a running toggle is ended; a standing or empty text is left as it is.
        if (1 == composingState) {
            composingState = 3;
            // The timeout is cancelled because the toggle it would end has already ended.
            handler.removeMessages(1);
        }
    }

    // ---- Hooks of the languages (defaults) ----

    /** Makes the soft keyboard of the delegate; none here. */
    public DefaultSoftKeyboard createDefaultSoftKeyboard() {
        // A delegate without its own keyboard leaves softKeyboard null, and every keyboard call in
        // this class checks for that.
        return null;
    }

    /** The conversion form of the reading in use (0: none). */
    public int getInputMode() {
        return 0;
    }

    /** Sets the conversion form of the reading; none here. */
    public void setInputModeValue(int mode) {
    }

    /** The input method id of the delegate (0 here). */
    public int getInputModeId() {
        return 0;
    }

    /** The language type of the delegate. */
    public int getLanguageType() {
        return languageType;
    }

    /** Whether the delegate's language is being typed (an input session runs with the view shown). */
    public boolean isLanguageActive() {
        return isInputActive();
    }

    /** Whether kana are typed by romaji; not here. */
    public boolean isRomanInputMode() {
        return false;
    }

    /** Whether the editor's options ask for no Japanese input mode; always here. */
    public boolean isNonJapaneseImeOption(EditorInfo editorInfo) {
        return true;
    }

    /** Whether typed text is composed (there is a composing text). */
    public boolean isComposing() {
        return 0 < composingText.size(ComposingText.LAYER0);
    }

    /** Whether English typing predicts. */
    public boolean isPredictionEnabled() {
        return predictionEnabled;
    }

    /** Whether shift is locked; not here. */
    public boolean isShiftLocked() {
        return false;
    }

    /** Whether input is being recorded; not here. */
    public boolean isRecordingMode() {
        return false;
    }

    /** Whether the numeric language's own mode is on; not here. */
    public boolean isNumericLanguageMode() {
        return false;
    }

    /** Whether the secondary language's own mode is on; not here. */
    public boolean isSecondaryLanguageMode() {
        return false;
    }

    /** Whether the primary language's own mode is on; not here. */
    public boolean isPrimaryLanguageMode() {
        return false;
    }

    /** Whether the alternate (Hong Kong) Chinese mode is on; not here. */
    public boolean isAlternateChineseMode() {
        return false;
    }

    /** Whether the traditional Chinese mode is on; not here. */
    public boolean isTraditionalChineseMode() {
        return false;
    }

    /** Whether the simplified Chinese mode is on; not here. */
    public boolean isSimplifiedChineseMode() {
        return false;
    }

    /** Whether a word may be offered; every word here. */
    public boolean canUseWord(WnnWord word) {
        return true;
    }

    /** The input method changed: the engine's dictionaries are selected again. */
    public void refreshInputMethod() {
        updateEngineState();
    }

    /** Checks the editor's user-dictionary mode; nothing to check here. */
    public void checkUserDictionaryMode() {
    }

    /** Switches to the next input method of the language; there is one here. */
    public void switchToNextInputMethod() {
    }

    /** Sets up the carrier emoji of the delegate; none here. */
    public void initCareerEmoji() {
    }
}
