/*
 * Acts as the Latin-language delegate of the input method: it keeps a layered composing text,
 * commits it to the editor and redraws it with styled spans. The key handlers (space, right, home
 * and punctuation) change the composing cursor, the extra cursorOffset past its end, or commit the
 * text, then redraw through updateLayerView. Commits go through commitString or
 * commitComposingText, which record the text and set committedAsString. handleCandidateSelect uses
 * lastPunctuation together with the keyboard's lastKeyCode so that repeated punctuation presses
 * replace the previous string instead of adding to it.
 */
package ime.latin;

import android.text.Spannable;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import command.ImeCommand;

import jp.co.cymera.wnnlab.DefaultSoftKeyboard;
import jp.co.cymera.wnnlab.EngineState;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.IWnnImeBase;
import jp.co.cymera.wnnlab.KeyboardLanguagePackData;
import jp.co.cymera.wnnlab.WnnUtility;
import jp.co.cymera.wnnlab.iwnn.iWnnEngine;
import jp.co.cymera.wnnlab.latin.ex.DefaultSoftKeyboardLatinEx;
import jp.co.cymera.wnnlab.standardcommon.LanguageManager;

/**
 * Latin Input Method class for Latin IME
 */
public final class LatinInputMethod extends IWnnImeBase {
    /** How far the editor's cursor stands after the end of the composing text. */
    public int cursorOffset;

    /** Whether the right key may move the cursor past the end of the composing text. */
    public boolean cursorOffsetEnabled;

    /** Whether the last commit was a string (commitString) rather than appended text. */
    public boolean committedAsString;

    /** Set only while the space key commits the composing text. */
    public boolean spaceCommitting;

    /** Whether an empty composing text is not pushed to the editor. */
    public boolean skipEmptyUpdate;

    /** The string a punctuation key typed last (see {@link #handleCandidateSelect}), or null. */
    public String lastPunctuation;

    /** The Latin delegate of the language type in the input method parent. */
    public LatinInputMethod(int languageType, IWnnIME parent) {
        super(languageType, parent);
    }

    @Override
    public final void updateEngineState() {
        if (ime == null) {
            return;
        }

        // With the Latin Ex keyboard in key mode 0, the dictionary is chosen for mode 1 instead of
        // the language type.
        int mode = languageType;
        if (softKeyboard instanceof DefaultSoftKeyboardLatinEx
            && softKeyboard.getKeyMode() == 0) {
            mode = 1;
            engine.setConvertedCandidateEnabled(true);
        }

        int options = 0;
        // Only editor input type 3 passes options 5 to setDictionary; every other type passes 0.
        if (engineState.inputType == 3) {
            options = 5;
        }
        // The hash code of the input method instance serves as the request id for the dictionary
        // switch.
        int requestId = ime.hashCode();
        engine.setDictionary(iWnnEngine.getEngineLanguage(mode), options, requestId);
        // The reading stays a candidate in every mode (the engine drops it on a language change).
        engine.setConvertedCandidateEnabled(true);
    }

    @Override
    public final void setupSession() {
        super.setupSession();

        // After the base setup, a fresh EngineState with only keyboardType set to 1 is applied.
        EngineState state = new EngineState();
        state.keyboardType = 1;
        applyInputState(state);

        engine.setConvertedCandidateEnabled(true);
    }

    @Override
    public final boolean isShiftLocked() {
        return false;
    }

    @Override
    public final boolean isComposing() {
        if (getCandidatesView() != null && inputStarted && viewShown) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final DefaultSoftKeyboard createDefaultSoftKeyboard() {
        if (ime == null) {
            return null;
        }

        // Category 4 gives the Latin Ex keyboard with the language as output mode, any other value
        // this package's keyboard with -1.
        final int keyboardType = KeyboardLanguagePackData.getInstance().getLangCategory(ime.getApplicationContext());
        DefaultSoftKeyboard keyboard;
        if (keyboardType == 4) {
            keyboard = new DefaultSoftKeyboardLatinEx(languageType, ime);
        } else {
            keyboard = new LatinKeyboard(-1, ime);
        }
        return keyboard;
    }

    @Override
    public final boolean isRecordingMode() {
        return false;
    }

    @Override
    public final void onCursorUpdate(int index) {
    }

    @Override
    public final boolean isNumericLanguageMode() {
        // The delegate's locale must have the same language tag as NUMERIC_LOCALE, and the
        // keyboard must also be in key mode 3.
        final boolean isNumericLanguage =
            LanguageManager.NUMERIC_LOCALE.toLanguageTag().equals(LanguageManager.getLocale(languageType).toLanguageTag());

        return isNumericLanguage && softKeyboard.getKeyMode() == 3;
    }

    @Override
    public final boolean isSecondaryLanguageMode() {
        boolean isSecondaryLanguage = 
            LanguageManager.SECONDARY_LOCALE.toLanguageTag().equals(LanguageManager.getLocale(languageType).toLanguageTag());
        return isSecondaryLanguage && softKeyboard.getKeyMode() == 0;
    }

    @Override
    public final boolean isPrimaryLanguageMode() {
        boolean isPrimaryLanguage = 
            LanguageManager.PRIMARY_LOCALE.toLanguageTag().equals(LanguageManager.getLocale(languageType).toLanguageTag());
        return isPrimaryLanguage && softKeyboard.getKeyMode() == 3;
    }


    @Override
    public final boolean commitString(String text) {
        // The offset past the composing text is cleared first, so the next composing update places
        // the cursor from the composing cursor alone.
        cursorOffset = 0;
        setCursorOffset(cursorOffset);

        // Empty text commits and records nothing and leaves textCommitted unchanged, but it still
        // sets committedAsString and redraws layer 1.
        if (text.length() > 0) {
            commitTextToEditor(text, null);
            committedText.append(text);

            textCommitted = true;
        }
        committedAsString = true;

        updateLayerView(1, false, false);
        return true;
    }

    @Override
    public final int commitComposingText(int commitFlag, int cancelFlag, boolean learn) {
        // The layer-1 cursor is moved to its end before the targetLayer cursor is read. For
        // example, with three characters and the cursor at 3, unchangeUntil is 2 and the text from
        // 0 to 2 is learned and committed.
        composingText.setCursor(1, composingText.size(1));
        int mode = targetLayer;
        int unchangeUntil = composingText.getCursor(mode) - 1;
        String commitStr = composingText.toString(mode, 0, unchangeUntil);
        
        // The same string is passed as both the reading and the result to be learned.
        commitTextLearnProcess(learn, commitStr, commitStr);

        return commitSequence(getComposingSequence(composingText, mode, unchangeUntil), mode);
    }

    @Override
    public final void appendSequence(CharSequence textToAppend) {
        // Unlike commitString, this records even empty text and clears committedAsString.
        commitTextToEditor(textToAppend, null);
        committedText.append(textToAppend);

        textCommitted = true;
        committedAsString = false;
    }

    @Override
    public final void clearSession() {
    }

    @Override
    public final boolean isPredictionEnabled() {
        return true;
    }

    @Override
    public final boolean moveCursorRight() {
        // Only the right-to-left layout is handled here: a focused candidate list moves left,
        // otherwise the composing cursor moves forward.
        if (!rtlLayout) {
            return super.moveCursorRight();
        }
        
        if (candidatesManager.isFocusCandidate()) {
            moveCursorLeft();
            return true;
        }

        int composingMode = targetLayer;
        if (composingText.getCursor(1) < composingText.size(1)) {
            composingText.moveCursor(1, 1);
        } else if (cursorOffsetEnabled) {
            // At the end of the text the offset grows instead. For example, with three characters,
            // the cursor at 3 and the offset at 0, the offset becomes 1 and the cursor is pushed
            // one place further in the editor.
            setCursorOffset(++cursorOffset);
        }

        // Every path that reaches this line sets composing state 3 and redraws the layer read
        // before the cursor moved.
        composingState = 3;
        updateLayerView(composingMode, true, true);

        return true;
    }

    @Override
    public final void moveCursorToEnd() {
        // Nothing happens unless the candidate list has focus.
        if (candidatesManager.isFocusCandidate()) {
            sendKeyToCandidates(KeyEvent.KEYCODE_MOVE_END);
        }
    }

    @Override
    public final boolean handleHomeKey() { 
        // With candidates focused, Home moves to the first candidate and returns true. Otherwise
        // the composing text is committed without learning and the method returns false.
        if (candidatesManager.isFocusCandidate()) {
            sendKeyToCandidates(KeyEvent.KEYCODE_MOVE_HOME);
            return true;
        } else {
            commitComposingText(0, 0, false);
        }
        return false;
    }

    @Override
    public final boolean handleKeyCommand(ImeCommand command) {
        return false;
    }

    @Override
    public final boolean handleRightKey() {
        if (candidatesManager.isFocusCandidate()) {
            sendKeyToCandidates(KeyEvent.KEYCODE_DPAD_RIGHT);
            return true;
        }

        // In a right-to-left layout the right key shrinks the offset back toward the composing
        // text. Once the offset is 0, or offsets are disabled, the text is committed without
        // learning and false is returned.
        if (rtlLayout) {
            if (cursorOffsetEnabled) {
                if (cursorOffset > 0) {
                    setCursorOffset(--cursorOffset);
                    composingState = 3;
                    updateLayerView(targetLayer, true, true);
                    return true;
                }
            }

            commitComposingText(0, 0, false);
            return false;
        } else {
            // In a left-to-right layout the key follows the same steps as the right-to-left branch
            // of moveCursorRight.
            int composingMode = targetLayer;
            if (composingText.getCursor(1) < composingText.size(1)) {
                composingText.moveCursor(1, 1);
            } else if (cursorOffsetEnabled) {
                setCursorOffset(++cursorOffset);
            }

            composingState = 3;
            updateLayerView(composingMode, true, true);

            return true;
        }
    }

    @Override
    public final boolean handleSymbolKey(ImeCommand command) {
        return false;
    }

    @Override
    public final void handleSpaceInput() {
        // When nothing is composed on layer 0, candidate focus is cleared and a lone space goes
        // through commitString, which also zeroes the offset.
        if (composingText.size(0) == 0) {
            candidatesManager.clearFocusCandidate();
            commitString(" ");
            resetInputState();
        } else {
            prepareCommit();

            // The flag is true only during the learning commit of the composed word.
            spaceCommitting = true;
            commitComposingText(0, 0, true);
            spaceCommitting = false;
            // The space itself follows the committed word.
            commitTextToEditor(" ", null);

            resetInputState();
            // afterCommit is cleared only after resetInputState has run.
            afterCommit = false;
        }
    }

    /**
     * A punctuation key's strings (keys -116, -117, -118): what is composed is committed first.
     * Pressed again right after, the next string takes the place of the one it typed; otherwise
     * the first string is typed.
     */
    @Override
    public final boolean handleCandidateSelect(ImeCommand command) {
        if (null == command.strings || 0 == command.strings.length) {
            return false;
        }
        // The follow-on string is looked up only when the keyboard's last key was one of the three
        // punctuation keys.
        int last = softKeyboard.lastKeyCode;
        String next = (-118 <= last && last <= -116) ? matchSuffix(lastPunctuation, command.strings, false) : null;
        InputConnection ic = getInputConnection();
        // Any composed text is committed with learning first, and next is discarded, so the first
        // string of the list is typed.
        if (0 < composingText.size(0)) {
            commitComposingText(0, 0, true);
            resetInputState();
            next = null;
        }
        if (null != next && null != ic) {
            // The previously typed punctuation is removed from just before the cursor, so the new
            // string replaces it. Without an input connection, the first string is typed instead.
            ic.deleteSurroundingText(lastPunctuation.length(), 0);
        } else {
            next = command.strings[0];
        }
        commitString(next);
        // This string is remembered so that the next press can find its follow-on.
        lastPunctuation = next;
        return true;
    }

    @Override
    public final void updateCandidateView(boolean updateCandidates, boolean updateEmpty) {
        // Candidate view updates always redraw layer 1.
        updateLayerView(1, updateCandidates, updateEmpty);
    }

    @Override
    public final void updateComposingDisplay(int layer, boolean updateCandidates, boolean updateEmpty, boolean forceUpdate, boolean keepSelection) {
        // targetLayer is stored first because the commit and cursor methods read it later.
        targetLayer = layer;

        if (updateCandidates) {
            // A pending deferred update runs once, after the candidates are prepared, and its flag
            // is cleared.
            prepareComposingUpdate();
            if (deferredUpdate) {
                deferredUpdate = false;
                runDeferredUpdate();
            }
        }

        softKeyboard.refreshKeyState();

        // A pending selection commits all text, then collapses the selection to the stored
        // position and clears the request.
        if (selectionUpdatePending) {
            commitAllText();
            setTextSelection(pendingCursorPosition, pendingCursorPosition);
            selectionUpdatePending = false;
        }

        // The builder is rebuilt from the layer's text on each call, so no span from an earlier
        // call survives.
        composingBuilder.clear();
        composingBuilder.insert(0, composingText.toString(layer));
        onComposingTextChanged(composingBuilder.toString());

        int cursor = composingText.getCursor(layer);
        // Nothing reaches the editor without an input connection, or when the text is empty and
        // updateEmpty is false.
        if (getInputConnection() != null && (composingBuilder.length() != 0 || updateEmpty)) {
            if (cursor != 0) {
                int notBoldendCursor = 0;
                // The layer's cursor is compared with the size of layer 1. For example, with
                // "hello" and the cursor at 2, the before-cursor span covers 0 to 2, the
                // after-cursor span covers 2 to 5 and the underline covers 0 to 5.
                if (cursor < composingText.size(1)) {
                    WnnUtility.setSpan(composingBuilder, SPAN_BEFORE_CURSOR, 0, cursor, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    notBoldendCursor = cursor;
                } else if (composingState == 1 && handler.hasMessages(1)) {
                    WnnUtility.setSpan(composingBuilder, lastCharSpan, cursor - 1, cursor, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    WnnUtility.setSpan(composingBuilder, lastCharUnderlineSpan, cursor - 1, cursor, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (notBoldendCursor > 0) {
                    WnnUtility.setSpan(composingBuilder, SPAN_AFTER_CURSOR, notBoldendCursor, composingText.toString(layer).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    WnnUtility.setSpan(composingBuilder, SPAN_UNDERLINE, 0, composingText.toString(layer).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            WnnUtility.setSpan(composingBuilder, SPAN_TEXT_COLOR, 0, composingBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // An empty text is only passed on when empty updates are not skipped
            if (composingBuilder.length() != 0 || !skipEmptyUpdate) {
                // The new cursor position is 1 when the composing cursor plus the offset is
                // nonzero, and 0 only when both are 0.
                setComposingText(composingBuilder, ((cursor + cursorOffset) != 0) ? 1 : 0);
            }
        }
    }
}
