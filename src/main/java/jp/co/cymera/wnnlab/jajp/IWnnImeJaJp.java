/*
 * Turns Japanese-mode key events, typed characters and candidate picks into segments of a shared
 * ComposingText, and commits text from it to the editor. Typed input goes through
 * processKeySegment, handleKeyInput or handleCommitText. It is appended as a StrSegment and passed
 * through one of the kana, roman, English or direct filters. Commits run through
 * commitComposingText or commitCandidate into commitSequence, which trims the consumed part of the
 * composing layers and decides whether the candidate list is cleared. The methods share
 * targetLayer, cursorInComposing, extensionCount, composingState and inputMode, so each handler
 * resets these before it calls updateCandidateView or updateLayerView. updateComposingDisplay
 * redraws the composing text with spans, and applyInputState reloads the engine's key-correction
 * options when the keyboard type changes.
 */
package jp.co.cymera.wnnlab.jajp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import command.ImeCommand;

import annotation.ImeMethodTag;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogParams;
import dialog.KeyboardHandler;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cymera.wnnlab.BaseInputView;
import jp.co.cymera.wnnlab.ComposingText;
import jp.co.cymera.wnnlab.DefaultSoftKeyboard;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.IWnnImeBase;
import jp.co.cymera.wnnlab.ImeViewManager;
import jp.co.cymera.wnnlab.KeyboardSkinData;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.StrSegment;
import jp.co.cymera.wnnlab.WnnUtility;
import jp.co.cymera.wnnlab.WnnWord;
import jp.co.cymera.wnnlab.EngineState;
import jp.co.cymera.wnnlab.candidate.CandidatesList;
import jp.co.cymera.wnnlab.candidate.CandidatesManager;
import jp.co.cymera.wnnlab.decoemoji.DecoEmojiOperationQueue;
import jp.co.cymera.wnnlab.decoemoji.DecoEmojiUtil;
import jp.co.cymera.wnnlab.KeyResourceTable;
import jp.co.cymera.wnnlab.iwnn.IWnnSymbolEngine;
import jp.co.cymera.wnnlab.ComposingFilter;
import jp.co.cymera.wnnlab.SettingsDialogClickListener;
import jp.co.cymera.wnnlab.DialogClickHandler;
import jp.co.cymera.wnnlab.CandidateEngine;
import jp.co.cymera.wnnlab.ContentLinkageManager;

import util.IntKeyMap;
import filter.DirectFilter;
import filter.EnglishFilter;
import filter.KanaFilter;
import filter.RomanFilter;

import preference.PreferenceHelper;


/**
 * The IME class for Japanese input.
 */
public class IWnnImeJaJp extends IWnnImeBase {
    /** Pattern of a string ending with an alphabet */
    public static final Pattern ALPHABET_LAST_PATTERN = Pattern.compile(".*[a-zA-Z]$");

    /** Pattern of an all-alphabet string */
    public static final Pattern ALPHABET_ONLY_PATTERN = Pattern.compile("^[a-zA-Z]+$");

    /** Package name of the last started editor */
    public String lastPackageName = "";

    /** Whether text has been committed since the last reset */
    public boolean textChanged;

    /** Function codes of the hardware keypad keys */
    public static final IntKeyMap KEY_FUNCTION_MAP;

    /** Pattern of a string ending with two alphabets */
    public static final Pattern TWO_ALPHABETS_LAST_PATTERN;

    /**
     * Current conversion mode, starting at 1. handleKeyInput resets it to 1 on every typed key,
     * setConvertMode and setInputModeValue overwrite it, and handleModeKey and handleShiftKey read
     * it to pick the next mode; updateComposingDisplay draws the before-cursor span only while it
     * is 1.
     */
    public int inputMode = 1;

    /** Whether a commit keeps the segments after the consumed part of the reading */
    public boolean keepSegments;

    /** Whether the next-candidate key may strip trailing letters and advance the candidate index */
    public boolean allowDirect = true;

    /** Whether a word must also carry attribute 0x10000 to be usable (canUseWord) */
    public boolean strictWords;

    /** Whether a long press of the soft-left keypad key shows the symbol list */
    public boolean symbolListEnabled = true;

    /** Whether every key mode types a full-width space (getSpaceString) */
    public boolean useFullWidthSpace;

    /** Set only while the candidates are cleared after a commit, so the list really empties */
    public boolean forceRefresh;

    /** How long (ms) a toggled last character stays marked; 0 marks none */
    public int idleDelay = 1000;

    /** Characters that commit at once when typed without a filter: punctuation and spaces */
    public Pattern romanPattern = Pattern.compile("[\\p{Punct}\\s]");

    /** The filter of the numeric keypad keys in roman mode */
    public ComposingFilter convertFilter;

    /** The filter of symbol input */
    public ComposingFilter symbolFilter;

    /**
     * matches() must cover the whole string, so the leading .* is required; an empty string gives
     * false, and so does any string holding a line terminator, because . does not match one by
     * default.
     */
    @ImeMethodTag
    private boolean isAlphabetLast(String str) {
        return ALPHABET_LAST_PATTERN.matcher(str).matches();
    }

    /**
     * Maps an exact privateImeOptions string to an internal mode number; a null option or any
     * unlisted string yields -1. For example "jp.co.cymera.wnnlab.mode=4" yields 6, but only while
     * no hardware keyboard is shown.
     */
    public static int getModeFromImeOptions(EditorInfo editorInfo) {
        int mode = -1;

        if(null != editorInfo.privateImeOptions) {
            if( editorInfo.privateImeOptions.equals("jp.co.cymera.wnnlab.mode=1") )       { mode = 3; }
            else if(editorInfo.privateImeOptions.equals("jp.co.cymera.wnnlab.mode=4"))    { mode = 6;}
            else if(editorInfo.privateImeOptions.equals("jp.co.cymera.wnnlab.mode=6"))    { mode = 7;}
            else if(editorInfo.privateImeOptions.equals("jp.co.cymera.wnnlab.mode=2"))    { mode = 4;}
            else if(editorInfo.privateImeOptions.equals("jp.co.cymera.wnnlab.mode=5"))    { mode = 0;}
            else if(editorInfo.privateImeOptions.equals("jp.co.cymera.wnnlab.mode=7"))    { mode = 1;}
            else if(editorInfo.privateImeOptions.equals("jp.co.cymera.wnnlab.mode=3"))    { mode = 5; }
            else if(editorInfo.privateImeOptions.equals("jp.co.cymera.wnnlab.mode=9"))    { mode = 2; }
        }

        // With a hardware keyboard shown, the first mapping is thrown away and only the mode=1,
        // mode=5 and mode=7 options are recognised; everything else becomes -1. A null
        // IWnnIME.instance skips this check and keeps the first result.
        if(null != IWnnIME.instance && WnnUtility.isHardKeyboardShown(IWnnIME.instance)){
            // Only a few modes are accepted in this case.
            mode = -1;
            if(null != editorInfo.privateImeOptions) {
                if( editorInfo.privateImeOptions.equals("jp.co.cymera.wnnlab.mode=1") )   { mode = 3; }
                else if(editorInfo.privateImeOptions.equals("jp.co.cymera.wnnlab.mode=5")){ mode = 0;}
                else if(editorInfo.privateImeOptions.equals("jp.co.cymera.wnnlab.mode=7")){ mode = 1;}
            }
        }

        return mode;
    }

    /**
     * Constructor
     */
    public IWnnImeJaJp(IWnnIME parent) {
        // keepSegments is set right after the base constructor so that commitSequence deletes only
        // the consumed segments; with it false, a partial commit would drop everything up to the
        // cursor.
        super(0, parent);
        keepSegments = true;

        symbolEngine = new IWnnSymbolEngine(ime);
        // KanaFilter is both kanaFilter and defaultFilter, so processKeySegment and
        // handleCommitText run typed text through it until defaultFilter is replaced with another
        // object.
        defaultFilter = kanaFilter = new KanaFilter();
        romanFilter = new RomanFilter();
        englishFilter = new EnglishFilter();
        directFilter = new DirectFilter();

        // In roman mode the numeric keypad keys use this same KanaFilter object, while symbol
        // input starts with the direct filter.
        convertFilter = kanaFilter;
        symbolFilter = directFilter;
    }

    /**
     * Builds the soft keyboard with a fixed start state and a key code map of 41 to 44 onto 4 to
     * 7. Its KeyboardHandler uses Looper.myLooper(), the looper of the calling thread, so this
     * must run on a thread that has one.
     */
    @Override
    public final DefaultSoftKeyboard createDefaultSoftKeyboard() {
        DefaultSoftKeyboardJAJP softKeyboard = new DefaultSoftKeyboardJAJP(-1, ime);
        softKeyboard.startMode = 1;
        softKeyboard.lastKey = null;
        softKeyboard.showPreview = true;
        softKeyboard.keepShift = false;
        softKeyboard.popupKey = null;
        SparseIntArray keyMap = new SparseIntArray();
        keyMap.put(41, 4);
        keyMap.put(42, 5);
        keyMap.put(43, 6);
        keyMap.put(44, 7);
        softKeyboard.keyCodeMap = keyMap;
        softKeyboard.keyHandler = new KeyboardHandler(softKeyboard, Looper.myLooper(), 6);
        return softKeyboard;
    }

    static {
        // Digit keys 1 to 9 map to -201 to -209 and 0 maps to -210, with pound, star and call
        // after them; handleDirectKey looks each key up here and passes the code to the soft
        // keyboard.
        KEY_FUNCTION_MAP = new IntKeyMap();

        KEY_FUNCTION_MAP.put(KeyEvent.KEYCODE_0, -210);
        KEY_FUNCTION_MAP.put(KeyEvent.KEYCODE_1, -201);
        KEY_FUNCTION_MAP.put(KeyEvent.KEYCODE_2, -202);
        KEY_FUNCTION_MAP.put(KeyEvent.KEYCODE_3, -203);
        KEY_FUNCTION_MAP.put(KeyEvent.KEYCODE_4, -204);
        KEY_FUNCTION_MAP.put(KeyEvent.KEYCODE_5, -205);
        KEY_FUNCTION_MAP.put(KeyEvent.KEYCODE_6, -206);
        KEY_FUNCTION_MAP.put(KeyEvent.KEYCODE_7, -207);
        KEY_FUNCTION_MAP.put(KeyEvent.KEYCODE_8, -208);
        KEY_FUNCTION_MAP.put(KeyEvent.KEYCODE_9, -209);
        KEY_FUNCTION_MAP.put(KeyEvent.KEYCODE_POUND, -211);
        KEY_FUNCTION_MAP.put(KeyEvent.KEYCODE_STAR, -213);
        KEY_FUNCTION_MAP.put(KeyEvent.KEYCODE_CALL, -219);
        // Assigned here because the static final field is set in the initializer; commitSequence
        // uses it when two characters remain after a commit.
        TWO_ALPHABETS_LAST_PATTERN =
            Pattern.compile(".*[a-zA-Z]{2}$");
    }

    /**
     * Commits the composing text if there is no composing view, otherwise flushes it.
     */
    @Override
    public final boolean tryCommitComposing() {
        // The return value tells the caller which path ran: false when the composing text was
        // committed, true when a shown candidate view made it cancel the conversion instead.
        if (!isCandidatesShown()) {
            commitComposingText(0, 0, false);
            return false;
        }
        cancelConversion();
        return true;
    }

    @Override
    public final boolean resetIfNotEnglish() {
        // Returns true whether or not the switch happened; English input is left alone.
        if (!engineState.isEnglish()) {
            switchToDirect();
        }
        return true;
    }
    
    @Override
    public final boolean commitTypedText(ImeCommand cmd) {
        // cmd.chars becomes one new segment; when capitalizing it must hold at least one
        // character, because charAt(0) is read.
        String text = new String(cmd.chars);

        // Pending state is cleared and any composing text is committed first, so the typed text
        // starts a fresh segment rather than joining an earlier reading.
        clearPending();
        if (!isCandidatesShown()) {
            commitComposingText(0, 0, false);
        }

        if (autoCapitalize
            && (getCapsMode(getEditorInfo()) == 1)) {
            // Only an ASCII lowercase first letter is raised, so "abc" becomes "Abc" while a
            // non-ASCII first character stays as it is.
            char ch = text.charAt(0);
            if (ch <= 0x7F && Character.isLowerCase(ch)) {
                text = Character.toUpperCase(ch) + text.substring(1);
            }
        }

        appendSegment(new StrSegment(text));
        // The extension count is reset in both the field and the listener, and composingState 3 is
        // set before the candidate view is refreshed, so the refresh sees the new segment as
        // settled input.
        this.extensionCount = 0;
        setExtensionCount(0);
        this.composingState = 3;

        updateCandidateView(true, true);
        return true;
    }

    /**
     * Changes the conversion mode for the function keys.
     */
    @Override
    public final boolean handleModeKey(int keyCode){
        // F6, F7 and F8 set modes 2, 3 and 4. F9 and F10 cycle, because setConvertMode stores the
        // chosen mode in inputMode: F9 from any other mode goes 10, then 8, then 6, then back to
        // 10, and F10 goes 9, 7, 5, 9. Any other key returns false.
        switch (keyCode) {   
        case KeyEvent.KEYCODE_F6:
            setConvertMode(2);
            return true;
        case KeyEvent.KEYCODE_F7:
            setConvertMode(3);
            return true;
        case KeyEvent.KEYCODE_F8:
            setConvertMode(4);
            return true;
        case KeyEvent.KEYCODE_F9:
            setConvertMode((inputMode == 8) ? 6
                           : (inputMode == 10) ? 8 : 10);
            return true;
        case KeyEvent.KEYCODE_F10:
            setConvertMode((inputMode == 7) ? 5
                           : (inputMode == 9) ? 7 : 9);
            return true;
        }
        return false;
    }

    @Override
    public final void updateComposingDisplay(int composingSeletor, boolean cursorRefresh,
                                          boolean updateCandidate, boolean changePending, boolean onGetCandidate) {
        // targetLayer is written before anything else because commitSequence, deleteAlphabetTail
        // and commitComposingText read it, so the layer last displayed is the layer that later
        // commits use.
        targetLayer = composingSeletor;
        DefaultSoftKeyboard skb = softKeyboard;
        EngineState currentInputState = this.engineState;
        ComposingText composing = this.composingText;

        boolean setUnderline = true;
        int cursor;

        // The pending selection update is consumed once, and it is acted on only when the layer
        // shown is not 2.
        if (selectionUpdatePending) {
            selectionUpdatePending = false;
            
            int keyMode = skb.getKeyMode();
            // Key modes 4, 5 and 6 commit the composing text at once and move the selection to
            // pendingCursorPosition instead of switching.
            if (2 != composingSeletor) {
                if ((4 == keyMode) || (5 == keyMode) || (6 == keyMode)) {
                    commitComposingText(0, 0, false);
                    setTextSelection(pendingCursorPosition, pendingCursorPosition);
                    return;
                }

                // The old switch flag and cursor are kept so that changePending can be raised
                // below when either of them moves.
                boolean oldSwitchFlag = this.cursorInComposing;

                // Here cursor starts as the layer size, that is the end of the composing text, and
                // the branches below replace it with the clamped position.
                cursor = composing.size(composingSeletor);
                int oldCursor = composing.getCursor(composingSeletor);

                // Places the conversion cursor inside the visible window. With pendingCursorPosition
                // 10, composingStart 4 and cursor 3, preCount is 6 and postCount is 3. A negative
                // postCount clamps the cursor to pendingCursorPosition - composingStart, and a preCount of 0 or
                // less resets it to 0.
                int postCount = pendingCursorPosition - (composingStart + cursor);
                int preCount = pendingCursorPosition - composingStart;
                
                if (preCount <= 0) {
                    if (0 < extensionCount) {
                        extensionCount = 0;
                        setExtensionCount(0);
                    }
                    cursorInComposing = !currentInputState.isEnglish();
                    cursor = 0;
                } else if (0 <= postCount) {
                    // With the selection at or past the end of the composing text, a cursor that
                    // was before the end moves to the end and enters the composing. A cursor
                    // already at the end leaves segment conversion through a status 0 state, or
                    // only resets the extension count.
                    if (oldCursor < cursor) {
                        cursorInComposing = !currentInputState.isEnglish();
                    } else if (cursorInComposing || currentInputState.isSegmentConvert()) {
                        cursorInComposing = false;
                        EngineState newState = new EngineState();
                        newState.status = 0;
                        applyInputState(newState);
                    } else {
                        if (0 < extensionCount) {
                            extensionCount = 0;
                            setExtensionCount(0);
                        }
                        cursorInComposing = false;
                    }
                } else {
                    if (0 < extensionCount) {
                        extensionCount = 0;
                        setExtensionCount(0);
                    }
                    cursorInComposing = !currentInputState.isEnglish();
                    cursor = pendingCursorPosition - composingStart;
                }
                composing.setCursor(1, cursor);
                // The pending state counts as changed whenever the switch flag or the cursor
                // moved, so updateComposingView receives the change.
                if ((oldSwitchFlag != cursorInComposing) || (oldCursor != cursor)) {
                    changePending = true;
                }
                cursorRefresh = true;
            } else {
                // -1 is passed to updateComposingView when no selection update was handled, unless
                // a span branch below replaces it.
                cursor = -1;
            }
        } else {
            cursor = -1;
        }

        // Refresh cursor position and candidate view
        if (cursorRefresh) {
            prepareComposingUpdate();
            // The flag is cleared before runDeferredUpdate, so the deferred work runs once per
            // request even if it triggers another display update.
            if (deferredUpdate) {
                deferredUpdate = false;
                runDeferredUpdate();
            }
        }

        skb.refreshKeyState();

        SpannableStringBuilder builder = composingBuilder;

        // The text shown before this update is kept, because the builder is cleared next and
        // updateComposingView receives the old text with the new spans.
        String csOldText = builder.toString();

        builder.clear();
        builder.insert(0, composing.toString(composingSeletor));
        
        onComposingTextChanged(builder.toString());
        int cursorToSet = composing.getCursor(composingSeletor);

        InputConnection ic = getInputConnection();
        // Spans are applied only with a live input connection, and only when there is composing
        // text or a candidate update was asked for; an empty builder still gets the text color
        // span in that case.
        if (ic != null && (0 != builder.length() || updateCandidate)) {
            if (0 != cursorToSet) {
                // Before-cursor highlighting needs inputMode 1, and either the cursor moved into
                // the composing outside segment conversion or a conversion is running with the
                // cursor before the end of layer 1.
                if (((cursorInComposing && !currentInputState.isSegmentConvert())
                     || (this.isConverting() && (cursorToSet < composing.size(1))))
                    && 1 == inputMode) {
                    WnnUtility.setSpan(builder, IWnnImeBase.SPAN_BEFORE_CURSOR, 0, cursorToSet, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    cursor = cursorToSet;
                } else if (!currentInputState.isSegmentConvert()) {
                    if (2 == composingSeletor) {
                        CharSequence seq = getComposingSequence(composing, 2, 0);
                        // With deco emoji enabled, layer 2 is drawn as its commit text; when that
                        // is empty, the first text view of the current candidate list supplies the
                        // text, if that list exists.
                        if(symbolEngine.isEnableDecoEmoji()){
                            CharSequence seq1 = convertComposingToCommitText(composing, 2);
                            builder.clear();
                            if(seq1.length() == 0) {
                                CandidatesManager manager = candidatesManager;
                                HashMap map = manager.candidatesListMap;
                                CandidatesList list = (CandidatesList) map.get(manager.viewType);
                                TextView candidate = (list != null) ? list.getFirstTextView() : null;
                                if(candidate != null) {
                                    seq1 = candidate.getText();
                                }
                            }
                            builder.insert(0, seq1);
                        }
                        // The prefix span length comes from getComposingSequence on layer 2, not
                        // from the text inserted for deco emoji.
                        cursor = seq.length();
                        WnnUtility.setSpan(builder, IWnnImeBase.composingPrefixSpan, 0, cursor, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (idleDelay != 0
                               && composingState == 1
                               && handler.hasMessages(1)) {
                        // Mark the last character while it is still toggling
                        int lastStart = cursorToSet - 1;
                        // cursorToSet is at least 1 here, so lastStart is never negative; with
                        // cursorToSet 3 the spans cover index 2 to 3. Message 1 is the one
                        // commitString schedules, so the mark stays only until that message fires.
                        WnnUtility.setSpan(builder, lastCharSpan, lastStart,
                                                     cursorToSet,
                                                     Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        WnnUtility.setSpan(builder, lastCharUnderlineSpan, lastStart,
                                                     cursorToSet,
                                                     Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        setUnderline = false;
                    }
                } else {
                    WnnUtility.setSpan(builder, IWnnImeBase.SPAN_SEGMENT, 0, cursorToSet, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    cursor = cursorToSet;
                }
                // Only a cursor above 0 gets the after-cursor and underline spans. With a builder
                // of length 5 and cursor 2, after-cursor covers 2 to 5 and underline covers 0 to
                // 5.
                if (setUnderline && 0 < cursor) {
                    WnnUtility.setSpan(builder, IWnnImeBase.SPAN_AFTER_CURSOR, cursor, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    WnnUtility.setSpan(builder, IWnnImeBase.SPAN_UNDERLINE, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            WnnUtility.setSpan(builder, IWnnImeBase.SPAN_TEXT_COLOR, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            updateComposingView(csOldText, cursor, changePending, onGetCandidate);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getInputMode(){
        return this.inputMode;
    }

    /**
     * {@inheritDoc}
     *
     * Override.
     */
    @Override
    public final boolean handleDirectKey(KeyEvent event) {
        // Only hardware keyboard events are taken; with a soft keyboard or a null event, false
        // sends the key back to default handling.
        if (!hardwareKeyboard || null == event) {
            return false;
        }

        int keyCode = event.getKeyCode();
        if (KeyEvent.KEYCODE_SOFT_LEFT == keyCode
            || KeyEvent.KEYCODE_SOFT_RIGHT == keyCode
            || KeyEvent.KEYCODE_DEL == keyCode) {
            // Tracking is started on the first down event only, so a held key can reach
            // handleKeyLongPress, and handleKeyUp can tell a short press by the
            // canceled-long-press flag.
            if (0 == event.getRepeatCount()) {
                // Call startTracking to decide long or short press for this input.
                event.startTracking();
            }
            return true;
        }
        
        // Keys missing from KEY_FUNCTION_MAP return false and are not consumed.
        Integer funcCode = (Integer) KEY_FUNCTION_MAP.get(keyCode);
        if (null == funcCode) {
            return false;
        }
        // Repeats are consumed without another function code, so a held keypad key acts once.
        if(0 == event.getRepeatCount()) {
            softKeyboard.handleKeyCode(null, funcCode);
        }
        return true;
    }

    @Override
    public final void processKeySegment(int keyCode, StrSegment segment) {
        ComposingFilter filter;

        // In roman mode the numeric keypad keys go through convertFilter, and every other key, as
        // in all other modes, goes through defaultFilter.
        if (isRomanInputMode()) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_NUMPAD_0:
            case KeyEvent.KEYCODE_NUMPAD_1:
            case KeyEvent.KEYCODE_NUMPAD_2:
            case KeyEvent.KEYCODE_NUMPAD_3:
            case KeyEvent.KEYCODE_NUMPAD_4:
            case KeyEvent.KEYCODE_NUMPAD_5:
            case KeyEvent.KEYCODE_NUMPAD_6:
            case KeyEvent.KEYCODE_NUMPAD_7:
            case KeyEvent.KEYCODE_NUMPAD_8:
            case KeyEvent.KEYCODE_NUMPAD_9:
            case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
            case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
            case KeyEvent.KEYCODE_NUMPAD_ADD:
            case KeyEvent.KEYCODE_NUMPAD_DOT:
            case KeyEvent.KEYCODE_NUMPAD_COMMA:
            case KeyEvent.KEYCODE_NUMPAD_EQUALS:
            case KeyEvent.KEYCODE_NUMPAD_LEFT_PAREN:
            case KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN:
                filter = convertFilter;
                break;
            default:
                filter = defaultFilter;
                break;
            }
        } else {
            filter = defaultFilter;
        }

        // While candidates are shown, the segment joins the existing composing text, and a refresh
        // or a commit follows.
        if (isCandidatesShown()) {
            boolean bCommit = false;
            if (null == filter) {
                Matcher m = romanPattern.matcher(segment.string);

                // Commit the text before a matching segment and the segment itself.
                if (m.matches()) {
                    commitComposingText(0, 0, true);
                    bCommit = true;
                }

                appendSegment(segment);
            } else {
                appendSegment(segment);
                filter.accept(composingText);
            }

            // After a punctuation or space segment the composing text, now including it, is
            // committed; otherwise state 1 is set and the candidates refresh with a zero extension
            // count.
            if (bCommit) {
                commitComposingText(0, 0, true);
            } else {
                composingState = 1;
                this.extensionCount = 0;
                setExtensionCount(0);
                updateCandidateView(true, true);
            }
        } else {
            // Append first input character to the composing text
            appendSegment(segment);

            // With no filter the segment counts as accepted; a filter returning false leaves the
            // composing text uncommitted and only redraws layer 1.
            boolean proceeded = true;
            if (null != filter) {
                proceeded = filter.accept(composingText);
            }

            if (proceeded) {
                // In roman mode with more than one segment on layer 1, the cursor steps back one
                // segment so everything before the last segment commits, then steps forward again,
                // and the method returns without a redraw. A last segment with a null string
                // commits everything.
                if (isRomanInputMode()) {
                    /* keep the last segment */
                    StrSegment str = composingText.getStrSegment(targetLayer, -1);
                    if (composingText.size(1) > 1) {
                        if (null != str) {
                            if (null != str.string) {
                                composingText.moveCursor(1, -1);
                                commitComposingText(0, 0, false);
                                composingText.moveCursor(1, 1);
                            } else {
                                commitComposingText(0, 0, false);
                            }
                        }
                        return;
                    }
                    updateLayerView(1, false, true);
                } else if (!engineState.isEnglish()) {
                    deleteAlphabetTail();
                } else {
                    commitComposingText(0, 0, false);
                }
            } else {
                updateLayerView(1, false, true);
            }
        }
    }

    /**
     * Commits csAppend and trims the composing layers to match. Returns 0 when layer 0 is empty
     * afterwards and 3 otherwise; a null or empty csAppend skips the commit and only reports that
     * state.
     */
    public final int commitSequence(CharSequence csAppend, String isOriginal, WnnWord word) {
        int selector = targetLayer;
        ComposingText composing = composingText;

        /* check word */
        if ((null != csAppend) && (0 < csAppend.length())) {
            int actCount;
            boolean bKanaToKanji;
            // Words with bit 0x10000000 take their consumed length from the engine and count as
            // kana-to-kanji. For other input, outside conversion, the count starts from the
            // engine's input string length.
            if ((null != word) && (0 != (word.attribute & 0x10000000))) {
                actCount = engine.getLengthInputCharacters(word.seq);
                bKanaToKanji = true;
            } else {
                if ((!isConverting()) && (null != isOriginal)) {
                    int candLen = isOriginal.length();
                    String yomi = engine.inputString;
                    if (null != yomi) {
                        actCount = yomi.length();
                        // A candidate longer than the input string extends the count over
                        // characters it shares with layer 1, ignoring case. Input "ab", candidate
                        // "abcd" and layer 1 "abcx" give actCount 3, because index 2 matches and
                        // index 3 does not.
                        if (candLen > actCount) {
                            String compYomi = composing.toString(1);
                            if (null != compYomi) {
                                // Count the characters shared with the composing text
                                String candLower = isOriginal.toLowerCase();
                                String compLower = compYomi.toLowerCase();
                                if (candLen > compLower.length()) {
                                    candLen = compLower.length();
                                }
                                for (; actCount < candLen
                                       && candLower.charAt(actCount) == compLower.charAt(actCount); actCount++) {
                                }
                            }
                        } else {
                            actCount = candLen;
                        }
                    } else {
                        actCount = candLen;
                    }
                } else {
                    // While converting, or with no reading given, nothing is counted as consumed
                    // from the reading.
                    actCount = 0;
                }
                bKanaToKanji = false;
            }

            // Words with bit 0x80000000 are not sent to the editor here; an invalid sequence
            // returns 3 before any composing state is touched.
            if ((null != word)
                 && (0 != (word.attribute & 0x80000000))) {
                if (!isValidSequence(csAppend)) {
                    return 3;
                }
            } else {
                /* send sequence */
                commitTextToEditor(csAppend, isOriginal);
            }
            committedText.append(csAppend);

            textCommitted = true;

            // A reading matched past the cursor (see above) takes the cursor with it, so the
            // matched characters are consumed too.
            if (actCount > composing.toString(selector, 0, composing.getCursor(selector) - 1).length()) {
                composing.setCursor(selector, composing.size(selector));
                composing.setCursor(selector, countCommittedSegments(csAppend, actCount));
            }
            int charCount = countCommittedSegments(csAppend, actCount);

            int cursor = composing.getCursor(selector);
            // Trimming runs only when the cursor is above 0. remainSize is what would stay in
            // front of the cursor after the consumed segments.
            if (0 < cursor) {
                int remainSize = cursor - charCount;
                String composings = composing.toString(selector);
                boolean deleteAll;
                // Only key mode 3 with 0 to 2 characters left can delete everything. A remainder
                // of 2 needs two trailing letters and a remainder of 0 or 1 needs one; for example
                // cursor 5 and charCount 4 leave 1, so a text ending in a letter is cleared whole.
                if ((3 != softKeyboard.getKeyMode())
                    || (2 < remainSize)
                    || (remainSize < 0)) {
                    deleteAll = false;
                } else {
                    // Delete everything when only trailing alphabets would remain
                    Matcher m = ALPHABET_LAST_PATTERN.matcher(composings);
                    Matcher m2 = TWO_ALPHABETS_LAST_PATTERN.matcher(composings);
                    deleteAll = (2 == remainSize) ? m2.matches() : m.matches();
                }
                if (deleteAll) {
                    charCount = cursor;
                    remainSize = 0;
                }

                // Only the consumed segments are removed when something stays and keepSegments or
                // a kana-to-kanji word allows it; otherwise everything up to the cursor goes. The
                // cursor is then moved to the end in both cases.
                if (0 < charCount && 0 < remainSize
                    && (keepSegments || bKanaToKanji)) {
                    composing.deleteStrSegment(selector, 0, (charCount-1));
                } else {
                    composing.deleteStrSegment(selector, 0, (composing.getCursor(selector)-1));
                }
                composing.setCursor(selector, composing.size(selector));
            }

            this.cursorInComposing = false;
            this.extensionCount = 0;
            setExtensionCount(0);

            commitCount++;

            // An emptied layer 2 falls back to layer 1 for the redraw below.
            if (2 == selector
                && 0 == composing.size(selector)) {
                selector = 1;
            }

            boolean keepCandidateList;

            int convCount = composing.size(1);
            CandidatesManager candView = candidatesManager;
            EngineState currentInputState = engineState;

            // keepCandidateList is true when the list has already been cleared here, and it is
            // passed negated to the update calls below, so a cleared list is not rebuilt.
            if (convCount < 1
                && !keepCandidates
                && !currentInputState.isCandidateLocked()) {
                candView.clearCandidates();
                keepCandidateList = true;
            } else {
                keepCandidateList = false;
            }

            // A one-character commit lets checkCandidatesCleared replace the result of the check
            // above.
            if (1 == csAppend.length()) {
                keepCandidateList = checkCandidatesCleared();
            }

            // forceRefresh is true only around this clearCandidates call, so the list really
            // empties when prediction is off for language 1.
            if (!predictionEnabled
                && 1 == currentInputState.language
                && !currentInputState.isCandidateLocked()) {
                forceRefresh = true;
                candView.clearCandidates();
                forceRefresh = false;
                keepCandidateList = true;
            }

            afterCommit = true;
            this.textChanged = true;

            /* delaying auto commit */
            if (!currentInputState.isCandidateLocked() && clearAfterCommit) {
                if (1 > composing.size(1)) {
                    candView.clearCandidates();
                    keepCandidateList = true;
                } else {
                    clearAfterCommit = false;
                }
            }

            // A commit from layer 2 applies a status 1 state and redraws that layer; any other
            // layer just refreshes the candidate view.
            if (2 == selector) {
                EngineState newState = new EngineState();
                newState.status = 1;
                applyInputState(newState);
                updateLayerView(selector, !keepCandidateList, false);
            } else {
                updateCandidateView(!keepCandidateList, false);
            }
        }

        if (0 == composing.size(0)) {
            return 0;
        }
        return 3;
    }

    @Override
    public final boolean handleSpaceKey(KeyEvent event) {
        // A null event, any of Shift, Alt or Ctrl, or English input leaves the key to default
        // handling.
        if ((null == event)
            || event.isShiftPressed()
            || event.isAltPressed()
            || event.isCtrlPressed()
            || engineState.isEnglish()) {
            return false;
        }

        // With candidates open, the list is expanded first if needed and then advanced; with
        // composing text and no open list a conversion starts. The key is consumed even when
        // neither happens.
        if (isCandidateOpen()) {
            if (!candidatesManager.isExpanded()) {
                showCandidate(20);
            }
            handleNextKana();
        } else if (0 != composingText.size(0)) {
            startConversion();
        }

        return true;
    }

    /**
     * Commits the composing text except for a last segment that ends in an ASCII letter: the
     * cursor moves back over that segment, the rest commits, and the cursor moves forward again so
     * the letter keeps composing. No last segment means nothing is committed.
     */
    public final void deleteAlphabetTail() {
        int selector = targetLayer;
        ComposingText composing = composingText;
        StrSegment str = composing.getStrSegment(selector, -1);
        if (null != str) {
            if (null != str.string && isAlphabetLast(str.string)) {
                composing.moveCursor(1, -1);
                commitComposingText(0, 0, false);
                composing.moveCursor(1, 1);
            } else {
                commitComposingText(0, 0, false);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean handleCommitText(ImeCommand cmd) {
        // The extension count is reset at the start because every path below changes the composing
        // text or commits.
        this.extensionCount = 0;
        setExtensionCount(0);

        String text = new String(cmd.chars);
        
        // With no default filter and no candidate view, the text bypasses composing: pending
        // composing commits, the text commits, the candidates clear, and afterCommit is turned
        // off.
        if (null == defaultFilter && !isCandidatesShown()) {
            commitComposingText(0, 0, false);
            commitText(text);
            candidatesManager.clearCandidates();
            afterCommit = false;
            return true;
        }

        if (!isCandidatesShown()) {
            DefaultSoftKeyboard keyboard = this.softKeyboard;
            
            // On keyboard type 3, text the keyboard knows as a key character is fed through
            // inputChars after any composing text commits.
            if (3 == keyboard.getKeyboardType() && keyboard.isKeyCharacter(text)) {
                commitComposingText(0, 0, false);
                inputChars(cmd.chars);
                return true;
            }
            
            char[] tempChars = cmd.chars;
            if (null != tempChars) {
                appendSegment(new StrSegment(tempChars));
                ComposingFilter filter = this.defaultFilter;

                ComposingText composing = this.composingText;

                boolean proceeded = false;
                if (null != filter) {
                    proceeded = filter.accept(composing);
                }
                // Text on layer 1 not ending in a letter commits whole. Text ending in a letter
                // goes to deleteAlphabetTail when the filter accepted it, or stays composing with
                // the last-character timer cancelled; with no filter it stays as appended.
                if (!isAlphabetLast(composing.toString(1))) {
                    commitComposingText(0, 0, false);
                } else if (null != filter) {
                    if (proceeded) {
                        deleteAlphabetTail();
                    } else {
                        this.composingState = 1;

                        handler.removeMessages(1);

                        updateCandidateView(true, true);
                    }
                }
            }
        } else {
            // While candidates are shown, the characters go to inputChars without a commit.
            inputChars(cmd.chars);
        }

        return true;
    }

    public final void setConvertMode(int mode) {
        // Without a candidate engine nothing changes, not even inputMode.
        CandidateEngine engine = getCandidateEngine();
        if (null == engine) {
            return ;
        }

        engine.convertTo(composingText, mode);
        this.extensionCount = 0;
        setExtensionCount(0);
        this.cursorInComposing = false;
        // inputMode is stored before the layer 2 redraw, so updateComposingDisplay already sees
        // the new mode when it picks spans.
        this.inputMode = mode;

        updateLayerView(2, false, true);

        this.candidatesManager.clearCandidates();
    }

    /**
     * {@inheritDoc}
     *
     * @return Returns true.
     */
    @Override
    public final boolean resetEnglishIfActive() {
        // The reverse check of resetIfNotEnglish: only English input switches to direct, and the
        // call returns true either way.
        if (engineState.isEnglish()) {
            switchToDirect();
        }
        return true;
    }
    
    public final String getSpaceString() {
        String spaceString = "\u3000";

        int keyMode = this.softKeyboard.getKeyMode();
        // Key modes 0, 1, 2 and 5 give an ASCII space unless useFullWidthSpace is set. Everything
        // else gives U+3000.
        if (((0 == keyMode)
            || (5 == keyMode)
            || (1 == keyMode)
            || (2 == keyMode))
            && !this.useFullWidthSpace) {
            spaceString = " ";
        }
        return spaceString;
    }

    /**
     * {@inheritDoc}
     *
     * Shows the dialog to switch between kana and roman input.
     *
     * @return Returns true.
     */
    @Override
    public final boolean handleAltKey(KeyEvent event) {
        // Returns false only for a null event; every other event is consumed.
        if (null == event) {
            return false;
        }
            
        boolean altKey = event.isAltPressed();
        boolean ctrlKey = event.isCtrlPressed();

        // Alt without Ctrl opens the dialog, which offers the mode not in use: the roman text when
        // kanaInput is set and the kana text otherwise. The OK button goes to DialogClickHandler
        // with code 10 and the cancel button to a settings listener.
        if (altKey && !ctrlKey) {
            BaseInputView view = (BaseInputView) this.softKeyboard.getCurrentView();
            if (null != view) {
                AlertDialogBuilder builder = view.createDialogBuilder();
                AlertDialogParams dialogParams = builder.params;

                dialogParams.cancelable = true;

                builder.setPositiveButton(
                    R.string.ti_dialog_button_ok_txt,
                    new DialogClickHandler(10, this));
                builder.setNegativeButton(
                    R.string.ti_dialog_button_cancel_txt,
                    new SettingsDialogClickListener(10));
                String kana = view.getResources().getString(R.string.ti_switch_kana_input_mode_txt);

                dialogParams.message = (kanaInput)
                    ? view.getResources().getString(R.string.ti_switch_roman_input_mode_txt) : kana;

                builder.setTitle(R.string.ti_preference_kana_roman_input_mode_title_txt);

                view.showDialog(builder);
            }
        } else if (engineState.isEnglish()) {
            switchToDirect();
        }
        return true;
    }

    /**
     * {@inheritDoc}
     *
     * Appends a space while converting, otherwise commits the composing text and a space.
     */
    @Override
    public final void handleSpaceInput() {
        // With composing text and a candidate view, a space becomes a segment while converting and
        // starts a conversion otherwise. Without one, the composing text and the space commit and
        // the input state resets.
        boolean hasText = (0 < composingText.size(0));
        if (hasText && this.isCandidatesShown()) {
            if (isConverting()) {
                appendSegment(new StrSegment(getSpaceString()));
                this.composingState = 1;
                this.extensionCount = 0;
                setExtensionCount(0);

                updateCandidateView(true, true);
            } else {
                startConversion();
            }
        } else {
            if (hasText) {
                commitComposingText(0, 0, false);
            }
            commitText(getSpaceString());
            candidatesManager.clearCandidates();
            resetInputState();
        }
    }

    @Override
    public final boolean handleKeyEvent(ImeCommand cmd) {
        // Without an input connection no command is handled and false is returned.
        InputConnection ic = getInputConnection();
        if (null == ic) {
            return false;
        }

        KeyEvent event = cmd.keyEvent;

        int command = cmd.code;

        switch (command) {
        // A digit goes through commitTextToEditor, so the private command carries the digit as its
        // reading; any other character is sent with sendKeyChar. cmd.chars must hold at least one
        // character.
        case -268435450:
            char ch = cmd.chars[0];
            if (ch >= '0' && ch <= '9') {
                String yomi;

                yomi = String.valueOf(ch);
                commitTextToEditor(yomi, null);
            } else {
                this.sendKeyChar(ch);
            }
            return true;

        // This command forwards the raw key event unchanged.
        case -268435442:
            sendKeyEvent(event);
            return true;
        }

        // A null event becomes key code 0, which matches no case and returns false.
        int keyCode = (null != event) ? event.getKeyCode() : 0;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (isEditorActive()) {
                softKeyboard.closeKeyboard();
                requestHideSelf(0);
                return true;
            }
            break;

        case KeyEvent.KEYCODE_SPACE:
            IWnnIME iwnnime = ime;
            // event is non-null here because the key code came from it; Shift+Space toggles the
            // language only while the editor is not active.
            if ((null != iwnnime) && !isEditorActive() && event.isShiftPressed()) {
                return iwnnime.toggleLanguage(true);
            }
            break;

        case KeyEvent.KEYCODE_ZENKAKU_HANKAKU:
            handleSpecialKey(cmd);
            return true;
        }

        return false;
    }

    @Override
    public final void onFinish() {
        // The base finish runs first, then the key state refreshes and the closing command goes
        // out.
        super.onFinish();
        softKeyboard.refreshKeyState();
        sendCommand(new ImeCommand(-268431357));
    }

    @Override
    public final boolean handleShiftKey(KeyEvent event) {
        if (null == event) {
            return false;
        }
            
        boolean shiftPressed = event.isShiftPressed();
        boolean altKey = event.isAltPressed();
        boolean ctrlKey = event.isCtrlPressed();

        // Combinations with Alt or Ctrl are consumed without any action.
        if (!altKey && !ctrlKey) {
            
            if (0 == composingText.size(0)) {
                boolean english = engineState.isEnglish();
                // With no composing text, the mode switches to direct when Shift is pressed
                // outside English or released inside it, so the key state follows the Shift state.
                if ((shiftPressed && !english)
                    || (!shiftPressed && english)) {
                    switchToDirect();
                }
            } else {
                // With composing text, Shift picks 9 when the mode is 6, 8 or 10 and 10 otherwise.
                // Without Shift, 1 or 2 goes to 3 and 3 goes to 4, and any other mode goes to 2,
                // so repeated presses cycle 3, 4, 2, 3.
                int inputMode = this.inputMode;
                if (shiftPressed) {
                    if ((6 == inputMode)
                        || (8 == inputMode)
                        || (10 == inputMode)) {
                        setConvertMode(9);
                    } else {
                        setConvertMode(10);
                    }
                } else {
                    if ((1 == inputMode)
                        || (2 == inputMode)) {
                        setConvertMode(3);
                    } else if (3 == inputMode) {
                        setConvertMode(4);
                    } else {
                        setConvertMode(2);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public final boolean handleKeyInput(KeyEvent event, boolean sendTextFlag) {
        StrSegment stroke;
        if (null == event) {
            return false;
        }

        clearPending();

        int keyCode = event.getKeyCode();

        EditorInfo editorInfo = getEditorInfo();
        if (event.isAltPressed() || event.isShiftPressed()) {
            if (event.isShiftPressed() && !event.isAltPressed()) {
                // In roman mode Shift+0 yields the fixed code 12434 instead of the key map's
                // shifted character.
                if ((KeyEvent.KEYCODE_0 == keyCode)
                    && isRomanInputMode()) {
                    int c = 12434;
                    stroke = IWnnImeBase.createStrSegment(c);
                } else {
                    stroke = IWnnImeBase.createStrSegment(event.getUnicodeChar(KeyEvent.META_SHIFT_ON));
                }
            } else if (!event.isShiftPressed() && event.isAltPressed()) {
                stroke = IWnnImeBase.createStrSegment(event.getUnicodeChar(KeyEvent.META_ALT_ON));
            } else {
                stroke = IWnnImeBase.createStrSegment(event.getUnicodeChar(KeyEvent.META_ALT_ON
                                                                   | KeyEvent.META_SHIFT_ON));
            }
        } else {
            int autoFunction = 0;
            if (autoCapitalize) {
                autoFunction = getCapsMode(editorInfo);
            }

            // Roman mode drops auto-capitalization, so letters stay lowercase for the filters.
            if (isRomanInputMode()) {
                autoFunction = 0;
            }

            int c;
            if (autoFunction != 0
                && keyCode >= KeyEvent.KEYCODE_A
                && keyCode <= KeyEvent.KEYCODE_Z) {
                c = event.getUnicodeChar(KeyEvent.META_SHIFT_ON);
                stroke = IWnnImeBase.createStrSegment(c);
            } else if (isRomanInputMode()) {
                c = event.getUnicodeChar();
                // Uppercase from the key map is lowered by 0x20: 'A' (65) becomes 'a' (97). The RO
                // key gives a backslash.
                if (c >= 'A'
                    && c <= 'Z') {
                    c += 0x20;
                    stroke = IWnnImeBase.createStrSegment(c);
                } else if (KeyEvent.KEYCODE_RO == keyCode) {
                    int backslash = 0x005C;
                    stroke = IWnnImeBase.createStrSegment(backslash);
                } else {
                    stroke = IWnnImeBase.createStrSegment(c);
                }
            } else {
                c = event.getUnicodeChar();
                stroke = IWnnImeBase.createStrSegment(c);
            }
        }

        // A null segment consumes the key without adding input.
        if (null == stroke) {
            return true;
        }

        // sendTextFlag commits the current composing text with learning before the new key, and
        // stores the commit result in composingState.
        if (sendTextFlag) {
            prepareCommit();
            this.composingState = commitComposingText(0, 0, true);
            resetCandidates();
            afterCommit = false;
        }

        // Every typed key resets the conversion mode and cancels the last-character timer message,
        // so a new key starts from plain input.
        inputMode = 1;

        handler.removeMessages(1);
        softKeyboard.setPrevInputKeyCode(keyCode);

        // A tab is committed directly.
        if ('\t' != stroke.string.charAt(0)) {
            processKeySegment(keyCode, stroke);
        } else {
            commitComposingText(0, 0, true);
            commitText(stroke.string);
            updateInputState();
        }

        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @return Returns true if the convert key is pressed.
     */
    @Override
    public final boolean isConvertKey(int keyCode) {
        // Only these three codes count, and only while layer 0 has text, candidates are shown and
        // no conversion is running.
        if ((32 == keyCode)
            || (-121 == keyCode)
            || (-122 == keyCode)) {
            if ((0 < composingText.size(0))
                 && isCandidatesShown()) {
                if (!isConverting()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean handleNextKana() {
        // An expanded list only advances the list, leaving the composing state as it is.
        if (candidatesManager.isExpanded()) {
            showCandidate(22);
            return true;
        }

        int selector = targetLayer;

        EngineState currentInputState = this.engineState;
        ComposingText composing = composingText;
        if (!this.cursorInComposing && !currentInputState.isSegmentConvert()) {
            // Outside the composing and segment conversion, the cursor first moves right over
            // layer 1 until it reaches the end.
            if (composing.getCursor(1) < composing.size(1)) {
                composing.moveCursor(1, 1);
            } else if (allowDirect) {
                String str = composing.toString(1);
                // At the end, trailing letters are stripped one at a time unless converting, or
                // unless layer 1 is all letters and nothing has been committed since the last
                // reset.
                if (!isConverting()
                    && (textChanged || !ALPHABET_ONLY_PATTERN.matcher(str).matches())) {
                    int length = str.length();
                    boolean bAlphabetN = false;
                    boolean bAlphabetY = false;

                    for (int count = 0; count < length && isAlphabetLast(str);
                         str = composing.toString(1), count++) {
                        int cur = str.length();
                        int pos = cur - 1;

                        // Remove the last alphabet
                        char alpChar = str.charAt(pos);
                        if (alpChar != 'n' && alpChar != 'N') {
                            bAlphabetN = false;
                            bAlphabetY = (alpChar == 'y' || alpChar == 'Y');
                        } else {
                            bAlphabetN = true;
                        }

                        composing.deleteStrSegment(1, pos, pos);
                        composing.setCursor(1, cur);
                    }

                    // If every character was stripped, the text counts as committed.
                    if (0 < length && 0 == str.length()) {
                        textCommitted = true;
                    }

                    if (bAlphabetN && !bAlphabetY) {
                        composing.insertStrSegment(0, 1, new StrSegment("\u3093"));
                    }
                }
                // The extension count grows whenever allowDirect lets the end-of-text step run,
                // even when no letter was stripped.
                setExtensionCount(++extensionCount);
            }
        } else {
            int size = composing.size(1);
            // In the composing or segment conversion, reaching the end of layer 1 leaves it
            // through a status 0 state and redraws layer 1; otherwise the cursor moves right and
            // segment conversion stays in the composing.
            if (composing.getCursor(1) == size) {
                this.cursorInComposing = false;
                this.extensionCount = 0;
                setExtensionCount(0);

                EngineState newState = new EngineState();
                newState.status = 0;
                applyInputState(newState);

                selector = 1;
            } else {
                if (currentInputState.isSegmentConvert()) {
                    this.cursorInComposing = true;
                }
                composing.moveCursor(1, 1);
            }
        }
        // Both paths end with commitCount cleared and composingState 3 before the redraw of the
        // chosen layer.
        this.commitCount = 0;
        composingState = 3;
        updateLayerView(selector, true, true);
        return true;
    }

    @Override
    public final boolean isNonJapaneseImeOption(EditorInfo editorInfo) {
        // Any unrecognised option counts as non-Japanese, and while a hardware keyboard is shown
        // only three options are recognised.
        return (getModeFromImeOptions(editorInfo) == -1);
    }

    @Override
    public final boolean isRomanInputMode() {
        // Needs kana input off, forced kana off and a non-English engine state.
        return (!kanaInput && !forceKanaInput && !engineState.isEnglish());
    }

    @Override
    public final boolean handleBackAction(boolean committed) {
        // A committed back action refreshes the input state before the switch to direct.
        if (committed) {
            updateInputState();
        }
        switchToDirect();
        return true;
    }

    @Override
    public final boolean commitString(String result) {
        boolean appended = appendSegment(new StrSegment(result));

        // The last-character timer is cancelled on each new string and rescheduled after idleDelay
        // only when the cursor sits at the end of layer 1 outside the composing.
        // updateComposingDisplay marks the last character while that message is pending, and an
        // idleDelay of 0 never schedules it.
        handler.removeMessages(1);

        if (!cursorInComposing) {
            ComposingText composing = composingText;
            int cursor = composing.getCursor(1);
            if (0 != idleDelay && composing.size(1) == cursor) {
                handler.sendMessageDelayed(handler.obtainMessage(1), idleDelay);
            }
        }
        return appended;
    }

    @Override
    public final boolean handleCandidateSelect(ImeCommand cmd) {
        // A null string array is rejected before pending state is cleared.
        String[] candidateStrings = cmd.strings;
        if (null == candidateStrings) {
            return false;
        }

        clearPending();

        boolean bAutomatic = false;

        // Bit 0x10 of composingState is ignored, so both 1 and 17 count as the step where suffix
        // matching applies.
        if (1 == (composingState & ~0x10)) {
            ComposingText composing = composingText;

            int cursor = composing.getCursor(1);
            int cursor_new = cursor - 1;
            StrSegment str = null;

            // At a cursor above 0, the segment just before the cursor is matched against the
            // candidates by suffix; on a match that segment is deleted and the returned text is
            // appended in its place.
            if (0 < cursor) {
                str = composing.getStrSegment(1, cursor_new);
                String appended = null;

                if ((null != str) && (null != str.string)) {
                    appended = IWnnImeBase.matchSuffix(str.string, candidateStrings, false);
                }

                if (null != appended) {
                    composing.delete(1, false);
                    commitString(appended);
                    bAutomatic = true;
                }
            }
        }
        
        // Without a suffix match the first candidate is appended, raised to a capital like
        // commitTypedText, after any composing text commits when no candidate view is shown.
        if (bAutomatic == false) {
            if (!isCandidatesShown()) {
                commitComposingText(0, 0, false);
            }

            String text = candidateStrings[0];

            if (autoCapitalize
                && (getCapsMode(getEditorInfo()) == 1)) {
                char ch = candidateStrings[0].charAt(0);
                if (ch <= 0x7F && Character.isLowerCase(ch)) {
                    text = Character.toUpperCase(ch) + text.substring(1);
                }
            }

            bAutomatic = commitString(text);
        }

        this.extensionCount = 0;
        setExtensionCount(0);

        // State 1 follows a successful append, state 3 a failed one.
        if (bAutomatic) {
            this.composingState = 1;
        } else {
            this.composingState = 3;
        }
        updateCandidateView(true, true);
        return true;
    }

    @Override
    public final void appendSequence(CharSequence sequence) {
        // With a null reading, commitTextToEditor sends the sequence itself as the reading in the
        // private command.
        commitTextToEditor(sequence, null);
        committedText.append(sequence);
        textCommitted = true;
    }

    @Override
    public final void toggleShift() {
        // Only state 1 or 17 switches to 259; keep-shift mode is on only for the redraw, so later
        // redraws drop it.
        if (1 == (composingState & ~0x10)) {
            composingState = 259;

            DefaultSoftKeyboard skb = softKeyboard;
            skb.setKeepShiftMode(true);

            updateLayerView(targetLayer, false, false);

            skb.setKeepShiftMode(false);
        }
    }

    @Override
    public final void resetInputState() {
        // textChanged is cleared before the base reset, so handleNextKana strips an all-letter
        // text only after a new commit.
        this.textChanged = false;
        super.resetInputState();
    }

    /**
     * {@inheritDoc}
     *
     * @return True if the word is valid, otherwise returns false
     */
    @Override
    public final boolean canUseWord(WnnWord word) {
        // A null word is always usable. Otherwise bit 0x400 and a layer 2 of more than one segment
        // are needed, plus bit 0x10000 when strictWords is set; attribute 0x400 with a layer 2
        // size of 2 passes when not strict.
        return null == word
            || ((!strictWords || 0 != (word.attribute & 0x10000))
            && ((word.attribute & 0x400) != 0)
            && (composingText.size(2) > 1));
    }

    @Override
    public final void setInputModeValue(int newMode) {
        this.inputMode = newMode;
    }

    @Override
    public final boolean onConfigurationChanged(Configuration newConfig) {
        // The hardware keyboard flag reaches the soft keyboard only when the base reports a
        // change.
        boolean changed = super.onConfigurationChanged(newConfig);
        if (changed) {
            softKeyboard.setHardwareKeyboard(hardwareKeyboard);
        }
        return changed;
    }

    @Override
    public final void updateEngineState() {
        IWnnIME target = ime;
        // With no IME, the engine dictionary is left as it is.
        if (null == target) {
            return;
        }

        EngineState currentInputState = this.engineState;

        int dictionaryLanguage = 0;
        int originalMode;

        // Status 2 uses mode 1 and dictionary language 0 without changing the converted-candidate
        // setting.
        if (currentInputState.status == 2) {
            originalMode = 1;
        } else if (currentInputState.language != 1) {
            // For language other than 1, converted candidates are off and inputType 1 gives mode
            // 3, 2 gives mode 4 and anything else gives mode 0.
            engine.setConvertedCandidateEnabled(false);

            switch (currentInputState.inputType) {
            case 1:
                originalMode = 3;
                break;
            case 2:
                originalMode = 4;
                break;
            default:
                originalMode = 0;
            }
        } else {
            // Language 1 turns converted candidates on and uses dictionary language 1, with mode 5
            // for inputType 3 and mode 0 otherwise.
            engine.setConvertedCandidateEnabled(true);

            originalMode = (currentInputState.inputType != 3) ? 0 : 5;

            dictionaryLanguage = 1;
        }

        // The IME's hashCode is passed as the last argument, as onStartInput also does.
        engine.setDictionary(
            dictionaryLanguage,
            originalMode,
            target.hashCode());
    }

    @Override
    public final void setupSession() {
        // After the base setup, keyboard type 1 is applied; applyInputState sends that type to its
        // final branch, the qwerty correction options.
        super.setupSession();
        EngineState newState = new EngineState();
        newState.keyboardType = 1;
        applyInputState(newState);
    }

    @Override
    public final void updateHardwareKeyboardState() {
        Resources resources = getImeResources();
        boolean hardKeypad = this.hardwareKeyboard;
        if (null != resources) {
            // The hardware flag becomes true only for a 12-key configuration; without resources
            // the old flag is kept. The soft keyboard is updated before the field and before the
            // base call.
            hardKeypad = (Configuration.KEYBOARD_12KEY == resources.getConfiguration().keyboard);
        }
        softKeyboard.setHardwareKeyboard(hardKeypad);
        this.hardwareKeyboard = hardKeypad;
        super.updateHardwareKeyboardState();
    }

    @Override
    public final void applyInputState(EngineState state) {
        // The base state is applied first; a keyboardType of -1 means no keyboard change, and then
        // no correction options are loaded.
        super.applyInputState(state);
        if (-1 != state.keyboardType) {
            IWnnIME target = this.ime;
            EngineState currentInputState = engineState;
            int correction = 1;
            int flags = 0;
            int qwerty;
            String optionFile;
            // Types 2 and 3 choose 12-key or 50-key option files, and English turns correction off
            // for both. For type 3 a keyLayout of 3 picks the horizontal file and anything else
            // the vertical one.
            if (2 == state.keyboardType) {
                if (!currentInputState.isEnglish()) {
                    optionFile = "@iwnnime@/lib_correct_options_ja_JP_12key.conf.so";
                    qwerty = 0;
                } else {
                    optionFile = "@iwnnime@/lib_correct_options_en_USUK_12key.conf.so";
                    qwerty = 0;
                    correction = 0;
                }
            } else if (3 == state.keyboardType) {
                if (!currentInputState.isEnglish()) {
                    optionFile = (3 != state.keyLayout)
                        ? "@iwnnime@/lib_correct_options_ja_JP_50key_vertical.conf.so"
                        : "@iwnnime@/lib_correct_options_ja_JP_50key_horizontal.conf.so";
                    qwerty = 0;
                } else {
                    optionFile = "@iwnnime@/lib_correct_options_en_USUK_50key.conf.so";
                    qwerty = 0;
                    correction = 0;
                }
            } else {
                Resources resources = getImeResources();
                if (null != resources) {
                    SharedPreferences preferences = PreferenceHelper.getSharedPreferences(target);
                    // Only the final branch reads the spell-correction preference, the ja key for
                    // language 0 and the en key otherwise, falling back to resource defaults.
                    // Types 2 and 3 keep the spellCorrection value an earlier call left.
                    if (0 == currentInputState.language) {
                        spellCorrection = preferences.getBoolean("opt_spell_correction_ja",
                                resources.getBoolean(R.bool.opt_spell_correction_ja_default_value));
                    } else {
                        spellCorrection = preferences.getBoolean("opt_spell_correction_en",
                                resources.getBoolean(R.bool.opt_spell_correction_en_default_value));
                    }
                }
                // Correction is on only for a non-zero language with spell correction set, and
                // this branch alone sets the qwerty flag to 1.
                correction = (0 != currentInputState.language && spellCorrection) ? 1 : 0;
                optionFile = currentInputState.isEnglish()
                        ? "@iwnnime@/lib_correct_options_en_USUK_qwertykey.conf.so"
                        : IWnnIME.isTablet ? "@iwnnime@/lib_correct_options_ja_JP_qwertykey_tablet.conf.so"
                        : "@iwnnime@/lib_correct_options_ja_JP_qwertykey_mobile.conf.so";
                qwerty = 1;
            }
            if (spellCorrection) {
                flags = 20480;
            }
            // Engine options are skipped with no IME or while it keeps input, but the keyboard
            // type and layout are recorded in either case.
            if (null != target && !target.isKeepInput()) {
                engine.setKeyCorrection(correction, qwerty);
                engine.loadCorrectionOptions(optionFile, flags);
            }
            currentInputState.keyboardType = state.keyboardType;
            currentInputState.keyLayout = state.keyLayout;
        }
    }

    @Override
    public final int commitComposingText(int layer, int option, boolean learn) {
        ComposingText composing = this.composingText;
        // While converting, the layer 1 cursor moves to the end so that the whole conversion
        // commits.
        if (isConverting()) {
            composing.setCursor(1, composing.size(1));
        }
        int selector = this.targetLayer;
        // Text from index 0 to the cursor minus one is committed: a cursor of 3 commits indexes 0
        // to 2. The reading from layer 1 is passed along only outside conversion.
        int end = composing.getCursor(selector) - 1;
        String text = composing.toString(selector, 0, end);
        commitTextLearnProcess(learn, text, text);
        String original = !isConverting() ? composing.toString(1, 0, composing.getCursor(1) - 1) : null;
        CharSequence sequence = getComposingSequence(composing, selector, end);
        notifyCommitText(sequence.toString());
        return commitSequence(sequence, original, null);
    }

    @Override
    public final int commitCandidate(WnnWord word) {
        // Learning needs a candidate engine, and the reading is passed on only when not
        // converting.
        if (null != getCandidateEngine()) {
            learnCandidate(word);
        }
        String original = !isConverting() ? word.reading : null;
        CharSequence sequence = DecoEmojiUtil.toCommitText(word);
        // The linkage manager is notified while holding its own lock. A null sequence skips
        // notifyCommitText, and commitSequence then commits nothing.
        synchronized (ContentLinkageManager.getInstance()) {
            ContentLinkageManager.getInstance().onWordCommitted(word.candidate);
        }
        if (null != sequence) {
            notifyCommitText(sequence.toString());
        }
        return commitSequence(sequence, original, word);
    }

    @Override
    public final void commitText(String text) {
        // Marking the change lets handleNextKana strip trailing letters even from an all-letter
        // reading.
        textChanged = true;
        super.commitText(text);
    }

    @Override
    public final void handleDelayedMessage(int what) {
        // Message 3 processes the emoji queue and message 4 updates the dictionary; each re-posts
        // itself with no delay while its call returns true, so the work runs over several loop
        // passes. Other messages go to the base.
        if (3 != what) {
            if (4 != what) {
                super.handleDelayedMessage(what);
                return;
            }
            if (engine.updateDictionary(ime)) {
                handler.sendMessageDelayed(handler.obtainMessage(4), 0L);
                return;
            }
        } else if (DecoEmojiOperationQueue.getInstance().processQueue(null, "")) {
            handler.sendMessageDelayed(handler.obtainMessage(3), 0L);
        }
    }

    @Override
    public final boolean handleKeyLongPress(KeyEvent event) {
        // Only hardware keyboard long presses are handled; the three tracked keys are consumed
        // even when they do nothing.
        if (hardwareKeyboard) {
            int keyCode = (null != event) ? event.getKeyCode() : 0;
            if (KeyEvent.KEYCODE_SOFT_LEFT == keyCode) {
                if (symbolListEnabled) {
                    showSymbolList(null);
                }
                return true;
            }
            if (KeyEvent.KEYCODE_SOFT_RIGHT == keyCode) {
                IWnnIME target = ime;
                if (null != target) {
                    target.openSettings();
                }
                return true;
            }
            if (KeyEvent.KEYCODE_DEL == keyCode) {
                // A long DEL refreshes the input state, then asks deleteText for the largest
                // counts an int can hold on both sides.
                updateInputState();
                if (null != getInputConnection()) {
                    deleteText(Integer.MAX_VALUE, Integer.MAX_VALUE);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void handleKeyUp(ImeCommand cmd) {
        KeyEvent event = cmd.keyEvent;
        int keyCode = (null != event) ? event.getKeyCode() : 0;
        IWnnIME target = ime;
        if (null != target) {
            ImeViewManager manager = target.getCurrentImeViewManager();
            // While a dialog is shown, every key-up goes to the dialog handler and nothing else
            // runs.
            if (null != manager && manager.isDialogShown()) {
                handleDialogKey(event, keyCode, cmd);
                return;
            }
        }
        // Keys left over by handleCommonKey are taken only on a hardware keyboard outside direct
        // input, and only when no long press was handled for them.
        if (!handleCommonKey(event, keyCode, cmd) && hardwareKeyboard && !isDirectInputMode()) {
            int deleteKey = KeyEvent.KEYCODE_DEL;
            if ((KeyEvent.KEYCODE_SOFT_LEFT == keyCode
                 || KeyEvent.KEYCODE_SOFT_RIGHT == keyCode
                 || KeyEvent.KEYCODE_DEL == keyCode)
                && (event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0) {
                DefaultSoftKeyboard skb = this.softKeyboard;
                ComposingText composing = this.composingText;
                if (KeyEvent.KEYCODE_SOFT_LEFT != keyCode) {
                    if (KeyEvent.KEYCODE_SOFT_RIGHT == keyCode) {
                        skb.onSoftRightKey();
                        return;
                    }
                    if (KeyEvent.KEYCODE_DEL == keyCode) {
                        int size = composing.size(1);
                        // With nothing composing, DEL becomes a forward delete when text follows
                        // the cursor or the connection is missing, and a backspace otherwise.
                        if (extensionCount + size <= 0) {
                            // Delete forward when text follows the cursor
                            InputConnection ic = getInputConnection();
                            if (null != ic) {
                                CharSequence textAfterCursor = ic.getTextAfterCursor(1, 0);
                                if (null != textAfterCursor && 0 != textAfterCursor.length()) {
                                    deleteKey = KeyEvent.KEYCODE_FORWARD_DEL;
                                }
                            } else {
                                deleteKey = KeyEvent.KEYCODE_FORWARD_DEL;
                            }
                            sendKeyEvent(new KeyEvent(event.getAction(), deleteKey));
                            return;
                        }
                        // With composing text, a cursor before the last character deletes forward
                        // and one at the end deletes backward; the event is sent only when
                        // handleSpecialKey did not take the command.
                        int composingDeleteKey = (composing.getCursor(1) <= size - 1)
                            ? KeyEvent.KEYCODE_FORWARD_DEL : deleteKey;
                        KeyEvent deleteEvent = new KeyEvent(event.getAction(), composingDeleteKey);
                        if (!handleSpecialKey(cmd)) {
                            sendKeyEvent(deleteEvent);
                            return;
                        }
                    }
                } else {
                    // Soft-left toggles the candidate mode while candidates are locked, starts a
                    // conversion with text, no open list and key mode 3, and otherwise sends
                    // function code -106.
                    if (engineState.isCandidateLocked()) {
                        toggleCandidateMode();
                        return;
                    }
                    if (0 != composing.size(0) && !isCandidateOpen() && 3 == skb.getKeyMode()) {
                        startConversion();
                        return;
                    }
                    skb.handleKeyCode(null, -106);
                }
            }
        }
    }

    @Override
    public final void commitTextToEditor(CharSequence sequence, String yomi) {
        // After the base commit, a private command goes to the editor with a "yomi" extra: the
        // reading when it is non-empty, otherwise the committed sequence. No connection skips it.
        super.commitTextToEditor(sequence, yomi);
        InputConnection ic = getInputConnection();
        if (null == ic) {
            return;
        }
        Bundle bundle = new Bundle();
        if (null != yomi && 0 < yomi.length()) {
            bundle.putString("yomi", yomi);
        } else {
            bundle.putString("yomi", sequence.toString());
        }
        ic.performPrivateCommand("jp.co.cymera.wnnlab", bundle);
    }

    @Override
    public final void onStartInput(EditorInfo info, boolean restarting) {
        super.onStartInput(info, restarting);
        // A new editor package resets the dictionary and the engine context; if the IME is null
        // the package is not stored, so the next start tries again.
        if (!lastPackageName.equals(info.packageName)) {
            IWnnIME target = ime;
            if (null != target) {
                int hashCode = target.hashCode();
                engine.setDictionary(0, 45, hashCode);
                engine.resetContext();
                lastPackageName = info.packageName;
            }
        }
    }

    @Override
    public final void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        ((DefaultSoftKeyboardJAJP) softKeyboard).setEditorInfo(info);
        // hasMessages keeps a single message of each kind queued, so repeated view starts do not
        // stack the emoji and dictionary work.
        if (!handler.hasMessages(3)) {
            handler.sendMessageDelayed(handler.obtainMessage(3), 0L);
        }
        if (!handler.hasMessages(4)) {
            handler.sendMessageDelayed(handler.obtainMessage(4), 0L);
        }
        KeyboardSkinData data = KeyboardSkinData.getInstance();
        // Skin contents are loaded when a skin package is set but not yet applied.
        if (null != data.skinPackage && !data.isApplied()) {
            ContentLinkageManager.getInstance().loadContents(false, true, true);
        }
    }

    @Override
    public final void initCareerEmoji(){
        Context context = this.ime;
        Context appContext = context.getApplicationContext();

        // The emoji type preference falls back to the unicode6 id string when it has no value.
        String emojiType = PreferenceHelper.getSharedPreferences(context)
                .getString("opt_career_emoji",
                context.getResources().getString(R.string.ti_preference_career_emoji_unicode6_id_txt));
        int careerMode = KeyResourceTable.DEFAULT_VALUE;
        if (!emojiType.equals(appContext.getResources().getString(R.string.ti_preference_career_emoji_docomo_id_txt))
                && !emojiType.equals(appContext.getResources().getString(R.string.ti_preference_career_emoji_kddi_id_txt))) {
            emojiType.equals(appContext.getResources().getString(R.string.ti_preference_career_emoji_sbm_id_txt));
        }
    }
}
