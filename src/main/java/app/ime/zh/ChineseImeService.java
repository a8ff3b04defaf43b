package app.ime.zh;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cymera.wnnlab.DefaultSoftKeyboard;
import jp.co.cymera.wnnlab.EngineState;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.IWnnImeBase;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.StrSegment;
import jp.co.cymera.wnnlab.WnnUtility;
import jp.co.cymera.wnnlab.WnnWord;
import jp.co.cymera.wnnlab.iwnn.iWnnEngine;
import jp.co.cymera.wnnlab.standardcommon.LanguageManager;
import jp.co.cymera.wnnlab.zh.DefaultSoftKeyboardZh;

import command.ImeCommand;
import util.IntKeyMap;

import preference.PreferenceHelper;

/** 
 * The word processor service of Chinese IME. 
 */
public final class ChineseImeService extends IWnnImeBase {

    /** Convert a key code */
    public static final IntKeyMap kanaKeyMap;

    /**
     * Converts a character code with the key map.
     * @param code character code
     * @return converted code
     */
    public static int mapToKana(int code) {
        // Codes without an entry are returned unchanged.
        Integer keyCode = Integer.valueOf(code);
        if (kanaKeyMap.containsKey(keyCode)) {
            return ((Integer) kanaKeyMap.get(Integer.valueOf(code))).intValue();
        } else {
            return code;
        }
    }
    /**
     * The HashMap of the Hanzi. 
     */
    public static final IntKeyMap hanziKeyMap;

    /** Punctuation, spaces and the ellipsis: typed alone, they commit the composing text. */
    private static final String PUNCTUATION =
        "[\\p{Punct}\\s\\u2026\\u3000-\\u303F\\uFF01-\\uFF0F\\uFF1A-\\uFF20\\uFF3B-\\uFF40\\uFF5B-\\uFF65]+";

    /** The same without the apostrophe, which separates syllables in pinyin and jyutping. */
    private static final String PUNCTUATION_BUT_APOSTROPHE =
        "[[\\p{Punct}&&[^']]\\s\\u2026\\u3000-\\u303F\\uFF01-\\uFF0F\\uFF1A-\\uFF20\\uFF3B-\\uFF40\\uFF5B-\\uFF65]+";

    /** Input that commits a selected conversion before it is added (QWERTY). */
    public static final Pattern convertingCommitPattern = Pattern.compile(PUNCTUATION);

    /** Input that commits the composing text in bopomofo (method 0). */
    public static final Pattern bopomofoCommitPattern = Pattern.compile(PUNCTUATION);

    /** Input that commits the composing text in pinyin (method 1). */
    public static final Pattern pinyinCommitPattern = Pattern.compile(PUNCTUATION_BUT_APOSTROPHE);

    /** Input that commits the composing text in jyutping (method 5). */
    public static final Pattern alternateCommitPattern = Pattern.compile(PUNCTUATION_BUT_APOSTROPHE);

    /** Input that commits the composing text in cangjie (methods 2 and 3) for traditional Chinese. */
    public static final Pattern traditionalCangjieCommitPattern = Pattern.compile(PUNCTUATION);

    /** Input that commits the composing text in cangjie (methods 2 and 3) for the other languages. */
    public static final Pattern cangjieCommitPattern = Pattern.compile(PUNCTUATION);

    /** Input that commits the composing text in the stroke method (4). */
    public static final Pattern otherMethodCommitPattern = Pattern.compile(PUNCTUATION);

    /** Whether backspace first steps the next-candidate count back (see tryCommitComposing). */
    public boolean extensionMode;

    /**
     * Converts a character code with the Hanzi key map.
     * @param code character code
     * @return converted code
     */
    public static int mapToHanzi(int code) {
        // Codes without an entry are returned unchanged.
        Integer keyCode = Integer.valueOf(code);
        if (hanziKeyMap.containsKey(keyCode)) {
            return ((Integer) hanziKeyMap.get(Integer.valueOf(code))).intValue();
        } else {
            return code;
        }
    }

    /**
     * Creates the software keyboard.
     * @return the software keyboard
     */
    @Override
    public final DefaultSoftKeyboard createDefaultSoftKeyboard() {
        // A new keyboard is created on every call.
        return new DefaultSoftKeyboardZh(languageType, ime);
    }

    /**
     * Constructor
     * @param languageType The language type
     * @param ime The IME
     */
    public ChineseImeService(int languageType, IWnnIME ime) {
        super(languageType, ime);
    }

    /**
     * tryCommitComposing (the back key)
     * @return true if the key was consumed
     */
    @Override
    public final boolean tryCommitComposing() { 

        // With the candidate list focused, backspace only cancels the conversion.
        if (candidatesManager.isFocusCandidate()) {
            cancelConversion();
            return true;
        }
        // In extension mode each backspace reduces the count by one until it reaches 0, then falls
        // through to the checks below.
        if (extensionMode) {
            if (extensionCount > 0) {
                extensionCount--;
                setExtensionCount(extensionCount);
                composingState = 3;
                updateLayerView(targetLayer, true, true);
                return true;
            }
        }
        // Candidates shown outside convert mode are cancelled first.
        if (isCandidatesShown() && !engineState.isSegmentConvert()) {
            cancelConversion();
            return true;

        } else {
            // Otherwise the composing text is committed and false is returned, so the key is not
            // consumed.
            commitComposingText(0, 0, false);
            return false;
        }
    }

    /**
     * The input view starts on an editor: a user-dictionary reading field in stroke mode shows
     * its toast ({@link #checkUserDictionaryMode()}).
     * @param info the editor
     * @param restarting whether the input restarts on the same editor
     */
    @Override
    public final void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        checkUserDictionaryMode();
    }

    /**
     * Starts the session: the engine state takes the conversion type 1, which also hands the
     * fuzzy pinyin settings to the engine.
     */
    @Override
    public final void setupSession() {
        super.setupSession();
        EngineState state = new EngineState();
        state.keyboardType = 1;
        applyInputState(state);
    }

    /**
     * Apply the fuzzy Pinyin setting (Auto-correct Pinyin).
     * 
     * @param status    The requested engine state.
     */
    @Override
    public final void applyInputState(EngineState status) {
        super.applyInputState(status);

        // set fuzzy sound setting.
        if ((isSimplifiedChineseMode() && softKeyboard.getCurrentInputMethod() == 1)
                || (isTraditionalChineseMode() && softKeyboard.getCurrentInputMethod() == 1)
                || (isTraditionalChineseMode() && softKeyboard.getCurrentInputMethod() == 0)
                || (isAlternateChineseMode() && softKeyboard.getCurrentInputMethod() == 5))  {

            int fuzzyPinyin = 0;

            // Nothing is changed without an IME or when the requested conversion type is -1.
            if (ime != null  &&  status.keyboardType != -1) {
                SharedPreferences prefs = ime.getSharedPreferences(PreferenceHelper.getPreferencesName(ime), Context.MODE_PRIVATE);
                Resources res = getImeResources();
                if (res != null) {

                    int fgl = 0;
                    // 20480 is 0x5000. It is sent as the option value only while engineOptionFlag
                    // is set, otherwise 0 is sent.
                    if (spellCorrection) {
                        fgl = 20480;
                    }

                    // The convert mode and options are reset only when the input is not being
                    // kept.
                    if (!ime.isKeepInput()) {
                        engine.setKeyCorrection(0, 1);
                        engine.loadCorrectionOptions(null, fgl);
                    }
                    engineState.keyboardType = status.keyboardType;

                    // set fuzzy sound setting.
                    if ((isSimplifiedChineseMode() && (softKeyboard.getCurrentInputMethod() == 1))
                            || (isTraditionalChineseMode() && (softKeyboard.getCurrentInputMethod() == 1))) {
                        // Each enabled option sets one bit, from 0x1 up to 0x800. Example: z/zh
                        // and l/n on give 0x1 | 0x40 = 0x41. With the main option off the value
                        // stays 0 and still goes to the engine, turning every pair off.
                        if (prefs.getBoolean("opt_fuzzy_pinyin", res.getBoolean(R.bool.opt_fuzzy_pinyin_default_value))) {
                            fuzzyPinyin |= (prefs.getBoolean("opt_fuzzy_pinyin_z_zh", res.getBoolean(R.bool.opt_fuzzy_pinyin_z_zh_default_value))) ? 0x1 : 0;
                            fuzzyPinyin |= (prefs.getBoolean("opt_fuzzy_pinyin_c_ch", res.getBoolean(R.bool.opt_fuzzy_pinyin_c_ch_default_value))) ? 0x2 : 0;
                            fuzzyPinyin |= (prefs.getBoolean("opt_fuzzy_pinyin_s_sh", res.getBoolean(R.bool.opt_fuzzy_pinyin_s_sh_default_value))) ? 0x4 : 0;
                            fuzzyPinyin |= (prefs.getBoolean("opt_fuzzy_pinyin_an_ang", res.getBoolean(R.bool.opt_fuzzy_pinyin_an_ang_default_value))) ? 0x8 : 0;
                            fuzzyPinyin |= (prefs.getBoolean("opt_fuzzy_pinyin_en_eng", res.getBoolean(R.bool.opt_fuzzy_pinyin_en_eng_default_value))) ? 0x10 : 0;
                            fuzzyPinyin |= (prefs.getBoolean("opt_fuzzy_pinyin_in_ing", res.getBoolean(R.bool.opt_fuzzy_pinyin_in_ing_default_value))) ? 0x20 : 0;
                            fuzzyPinyin |= (prefs.getBoolean("opt_fuzzy_pinyin_l_n", res.getBoolean(R.bool.opt_fuzzy_pinyin_l_n_default_value))) ? 0x40 : 0;
                            fuzzyPinyin |= (prefs.getBoolean("opt_fuzzy_pinyin_f_h", res.getBoolean(R.bool.opt_fuzzy_pinyin_f_h_default_value))) ? 0x80 : 0;
                            fuzzyPinyin |= (prefs.getBoolean("opt_fuzzy_pinyin_r_l", res.getBoolean(R.bool.opt_fuzzy_pinyin_r_l_default_value))) ? 0x100 : 0;
                            fuzzyPinyin |= (prefs.getBoolean("opt_fuzzy_pinyin_k_g", res.getBoolean(R.bool.opt_fuzzy_pinyin_k_g_default_value))) ? 0x200 : 0;
                            fuzzyPinyin |= (prefs.getBoolean("opt_fuzzy_pinyin_ian_iang", res.getBoolean(R.bool.opt_fuzzy_pinyin_ian_iang_default_value))) ? 0x400 : 0;
                            fuzzyPinyin |= (prefs.getBoolean("opt_fuzzy_pinyin_uan_uang", res.getBoolean(R.bool.opt_fuzzy_pinyin_uan_uang_default_value))) ? 0x800 : 0;
                        }

                        // The flags are sent even when all of them are 0.
                        engine.setFuzzyPinyin(fuzzyPinyin);
                    }
                }
            }
        }
    }

    /**
     * updateComposingDisplay
     * @param type the layer of the composing text
     * @param need_update whether the views are updated first
     * @param callWnn whether to update even if the composing text is empty
     * @param commit_all passed on when the composing text is applied
     * @param is_commit passed on when the composing text is applied
     */
    @Override
    public final void updateComposingDisplay(int type, boolean need_update, boolean callWnn, boolean commit_all, boolean is_commit) {
        targetLayer = type;
        int decoration_end_offset;
        // A pending selection move is consumed here, once. In convert mode the composing text is
        // committed and the selection is collapsed at selectionPosition instead.
        if (selectionUpdatePending) {
            selectionUpdatePending = false;

            if (engineState.isSegmentConvert()) {
                commitComposingText(0, 0, false);
                setTextSelection(pendingCursorPosition, pendingCursorPosition);
                return;
            }
            boolean org = cursorInComposing;

            int size = composingText.size(type);
            int cursor = composingText.getCursor(type);
            // head and tail are the selection's distance from the composing start and from the
            // composing end. Example: composingStart 10, size 5 and selection 12 give head 2 and
            // tail -3, so the cursor goes to 2. At or before the start it goes to 0. At or past
            // the end it stays at size.
            int head = pendingCursorPosition - composingStart;
            int tail = (pendingCursorPosition - (composingStart + size));
            if (0 >= head) {
                size = 0;
                cursorInComposing = true;
            } else if (0 <= tail) {
                cursorInComposing = false;
                if (cursor < size) {
                    cursorInComposing = true;
                }
            } else {
                size = head;
                cursorInComposing = true;
            }

            // The cursor is always set on layer 1, whichever layer was passed in.
            composingText.setCursor(1, size);

            need_update = true;
            // A change in the cursor or in whether it lies inside the composing text forces
            // commit_all for applyComposingText.
            if ((org != cursorInComposing) || (cursor != size)) {
                commit_all = true;
            }
            decoration_end_offset = size;
        } else {
            decoration_end_offset = -1;
        }

        if (need_update) {
            prepareComposingUpdate();
            if (deferredUpdate) {
                deferredUpdate = false;
                runDeferredUpdate();
            }
        }

        softKeyboard.refreshKeyState();

        // construct composing text.
        String prevText = composingBuilder.toString();
        composingBuilder.clear();

        if ((isSimplifiedChineseMode() && (1 == softKeyboard.getCurrentInputMethod()))
                || (isTraditionalChineseMode() && (1 == softKeyboard.getCurrentInputMethod()))
                || (isAlternateChineseMode() && (5 == softKeyboard.getCurrentInputMethod()))){

            // concatPos is read below as the start offsets of the segments after the first, ended
            // by an entry of 0. It has room for 15 entries.
            int concatSize = 15;
            int[] concatPos = new int[concatSize];
            int concatLen = 0;
            engine.getSegmentPositions(concatPos, concatLen);

            String head = composingText.toString(1);
            // The reading is lowercased first, so the case shown depends only on the segment
            // offsets and not on what was typed.
            head = head.toLowerCase(Locale.ENGLISH);
            int length = head.length();
            if(length != 0) {
                StringBuilder sb = new StringBuilder();
                if (engine.hasSegments()) {
                    sb.append(String.valueOf(head.charAt(0)).toUpperCase(Locale.ENGLISH));	// Always capitalize first letter
                    int i = 1;
                    // Rebuilds the reading with a capital letter at the start of each segment.
                    // Example: head "nihao" with concatPos {2, 0, ...} gives "N", then "i"; at i=2
                    // the offset matches, so "H" is added and pos moves to the zero entry, which
                    // ends the loop. The "ao" is appended after it, giving "NiHao".
                    for (int pos = 0; (concatPos[pos] + concatLen) != 0 && i <= (length - 1); i++) {
                        String strChar = String.valueOf(head.charAt(i));
                        // An apostrophe is copied unchanged and raises concatLen by one, so every
                        // later offset is shifted past it. Example: "ni'hao" with {2, 0, ...} puts
                        // the apostrophe at i=2 and matches 2+1=3 at "h", giving "Ni'Hao".
                        if((isSimplifiedChineseMode() || isTraditionalChineseMode()) && String.valueOf(strChar).equals("'")) { // ID_APOSTROPHE U+0027
                            sb.append(strChar);
                            concatLen++;
                        }else if (isAlternateChineseMode() && String.valueOf(strChar).equals("'")) { // ID_APOSTROPHE U+0027
                            sb.append(strChar);
                            concatLen++;
                        } else {
                            if ((concatPos[pos] + concatLen) == i) {
                                sb.append(strChar.toUpperCase(Locale.ENGLISH));		// Capitalize the first letter of the word
                                pos++;
                            } else {
                                sb.append(strChar);
                            }
                        }
                    }
                    // Append other characters
                    if(i <= length - 1 && length != 1) {
                        sb.append(head.substring(i));
                    }
                } else {
                    sb.append(head);
                }
                /* update composing text */
                StrSegment[] ss_tmp = new StrSegment[length];
                for (int i = 0; i < length; i++) {
                    String s = String.valueOf(sb.charAt(i));
                    ss_tmp[i] = new StrSegment(s, i, i);
                }
                /* update composing text */
                int cursor = composingText.getCursor(1);
                if(cursor < composingText.size(1)) {
                    composingText.replaceStrSegmentCurrentCursor(1, ss_tmp);
                }else{
                    composingText.replaceStrSegment(1, ss_tmp, cursor);
                }
            }
        }

        composingBuilder.insert(0, composingText.toString(type));

        onComposingTextChanged(composingBuilder.toString());
        int decoration_end_offset_org = composingText.getCursor(type);
        // onComposingChanged runs before the connection check, so it is told about the text even
        // when there is no editor.
        if (null == getInputConnection()) {
            return;
        }

        // Empty composing text reaches the editor only when callWnn is set.
        if ((0 == composingBuilder.length()) && (false == callWnn)) {
            return;
        }

        boolean add_decoration = false;

        // Decoration is added only when the cursor of the layer is past 0. Inside the composing
        // text the part before the cursor gets the cursor span. On layer 2 the text of the first
        // segment gets the converted span.
        if (0 != decoration_end_offset_org) {
            if (cursorInComposing) {
                decoration_end_offset = decoration_end_offset_org;
                WnnUtility.setSpan(composingBuilder, IWnnImeBase.SPAN_BEFORE_CURSOR,
                        0, decoration_end_offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                add_decoration = true;
            } else if (type == 2) {
                decoration_end_offset = composingText.toString(type, 0, 0).length();
                WnnUtility.setSpan(composingBuilder, IWnnImeBase.composingPrefixSpan,
                        0, decoration_end_offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                add_decoration = true;
            } else {
                // The last character is highlighted only in state 1 while message 1 is still
                // pending on keyHandler. Example: cursor 4 puts both spans on 3 to 4.
                if ((1 == composingState)
                        && handler.hasMessages(1)) {

                    int decoration_start = decoration_end_offset_org - 1;
                    WnnUtility.setSpan(composingBuilder, lastCharSpan,
                            decoration_start, decoration_end_offset_org, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    WnnUtility.setSpan(composingBuilder, lastCharUnderlineSpan,
                            decoration_start, decoration_end_offset_org, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    add_decoration = true;
                }
            }

            // The last-character branch leaves decoration_end_offset as it was, so it may still be
            // -1. In that case no remaining or underline spans are added.
            if (add_decoration && (decoration_end_offset > 0)) {

                int end_pos = composingText.toString(type).length();
                WnnUtility.setSpan(composingBuilder, IWnnImeBase.SPAN_AFTER_CURSOR,
                        decoration_end_offset, end_pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                end_pos = composingText.toString(type).length();
                WnnUtility.setSpan(composingBuilder, IWnnImeBase.SPAN_UNDERLINE,
                        0, end_pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // The composing span always covers the whole text, decorated or not.
        WnnUtility.setSpan(composingBuilder, IWnnImeBase.SPAN_TEXT_COLOR, 0,
                composingBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        updateComposingView(prevText, decoration_end_offset, commit_all, is_commit);
    }

    /**
     * commitCandidateText
     * @param text the word to be committed
     * @param type the text whose length is used when no input length is given
     * @param inputLength input length
     * @param isAutoCommit true if this commitment is classified as an automatic commitment
     * @return the status of the composing text
     */
    public final int commitCandidateText(CharSequence text, String type, int inputLength, boolean isAutoCommit) {
        int scr = targetLayer;

        if (null == text || (text.length() <= 0) || null == getInputConnection()) {
            // Returns 0 when layer 0 is empty and 3 otherwise, the same rule as at the end. Null
            // or empty text, or a missing connection, commits nothing.
            return (composingText.size(0) == 0) ? 0 : 3;
        }
        commitTextToEditor(text, null);
        committedText.append(text);
        textCommitted = true;

        /* get first segment */
        int remain = -1;

        if (composingText.getCursor(scr) > 0) {
            // Without an input length, the length of type is used.
            if (inputLength <= 0) {
                inputLength = type.length();
            }
            // remain is the number of leading segments the committed text used up. Example: cursor
            // 6 and remain 2 delete segments 0 to 1 and keep the rest. When remain is 0 or reaches
            // the cursor, everything before the cursor is deleted.
            remain = countCommittedSegments(text, inputLength);
            if ((remain > 0) && ((composingText.getCursor(scr) - remain) > 0)) {
                composingText.deleteStrSegment(scr, 0, (remain - 1));
            } else {
                composingText.deleteStrSegment(scr, 0, composingText.getCursor(scr) - 1);
            }
            composingText.setCursor(scr, composingText.size(scr));
        }
        cursorInComposing = false;
        extensionCount = 0;
        setExtensionCount(extensionCount);
        commitCount++;

        // An emptied layer 2 falls back to layer 1 for the view refresh.
        if ((2 == scr)
                && (0 == composingText.size(scr))) {
            scr = 1;
        }

        boolean is_clear = false;

        // Candidates are cleared once layer 1 is empty, unless either keep flag is set.
        if ((composingText.size(1) < 1)
                && (false == keepCandidates)
                && (false == engineState.isCandidateLocked())) {
            is_clear = true;
            candidatesManager.clearCandidates();
        }

        // For a manual one-character commit the earlier decision is replaced by
        // checkCandidatesCleared.
        if (1 == text.length()) {
            if (false == isAutoCommit) {
                is_clear = checkCandidatesCleared();
            }
        }

        if ("\u2026\u2026".equals(text.toString())) {
            if (false == isAutoCommit) {
                is_clear = checkCandidatesCleared();
            }
        }

        if ((false == predictionEnabled)
                && (1 == engineState.language)
                && (false == engineState.isCandidateLocked())
                ) {
            candidatesManager.clearCandidates();
            is_clear = true;
        }

        // The flag is dropped while layer 1 still holds text. It stays set after it has cleared
        // the candidates.
        if ((false == engineState.isCandidateLocked()) && (clearAfterCommit)) {
            if (composingText.size(1) < 1) {
                candidatesManager.clearCandidates();
                is_clear = true;
            } else {
                clearAfterCommit = false;
            }
        }

        afterCommit = true;

        // Layer 2 reapplies the engine settings with search type 1 before its view is rebuilt.
        if (2 == scr) {
            EngineState status = new EngineState();
            status.status = 1;
            applyInputState(status);
            updateLayerView(scr, !is_clear, false);
        } else {
            updateCandidateView(!is_clear, false);
        }

        return (composingText.size(0) == 0) ? 0
                                             : 3;
    }

    /** Whether the last character is a toggled string of a key (the punctuation key's); other keys commit it. */
    private boolean toggleComposed;

    /**
     * The strings of a key, such as the punctuation key's "，" and "。": a press while the last
     * character still toggles (message 1 pending) turns it into the next string, else the first
     * string is added; the toggle then waits a second again.
     * @param command the command with the key's strings
     * @return false without strings
     */
    @Override
    public final boolean handleCandidateSelect(ImeCommand command) {
        String[] strings = command.strings;
        if (null == strings || 0 == strings.length) {
            return false;
        }
        int cursor = composingText.getCursor(1);
        StrSegment last = (handler.hasMessages(1) && 0 < cursor) ? composingText.getStrSegment(1, cursor - 1) : null;
        String next = (null == last) ? null : matchSuffix(last.string, strings, false);
        if (null != next) {
            composingText.delete(1, false);
        }
        commitString((null != next) ? next : strings[0]);
        toggleComposed = true;
        composingState = 1;
        handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
        updateCandidateView(true, true);
        return true;
    }

    /**
     * The keyboard's confirm command (-268435401, sent by the punctuation key while composing) goes
     * to {@link #onConfirmKey(int)}.
     * @param command the command
     * @return whether it was this command
     */
    @Override
    public final boolean handleKeyCommand(ImeCommand command) {
        if (-268435401 != command.code) {
            return false;
        }
        onConfirmKey(command.code);
        return true;
    }

    /**
     * commitComposingText
     * @param commitFlag not used
     * @param cancelFlag not used
     * @param forceCommit force to commit
     * @return the status of the composing text
     */
    @Override
    public final int commitComposingText(int commitFlag, int cancelFlag, boolean forceCommit) {
        int layer = targetLayer;
        // Commits every segment before the cursor. Example: cursor 3 commits segments 0 to 2.
        int composing_end = composingText.getCursor(layer) - 1;
        String commit_text = composingText.toString(layer, 0, composing_end);
        // Learning runs before the text is committed.
        commitTextLearnProcess(forceCommit, commit_text, commit_text);
        return commitCandidateText(getComposingSequence(composingText, layer, composing_end), commit_text, commit_text.length(), false);
    }

    /**
     * commitCandidate
     * @param word The committed word
     * @return The status of the ComposingText
     */
    @Override
    public final int commitCandidate(WnnWord word) {
        if (getCandidateEngine() != null) {
            learnCandidate(word);
        }
        // Marked as an automatic commit, so the one-character and ellipsis checks keep their
        // earlier result. The word replaces the reading characters that the engine says it takes.
        return commitCandidateText(word.candidate, word.reading, engine.getLengthInputCharacters(word.seq), true);
    }

    /**
     * resetInputState.
     */
    @Override
    public final void resetInputState() {
        super.resetInputState();
        softKeyboard.refreshKeyState();
    }

    /**
     * Get Input method ID
     * @return Input method ID
     * @see jp.co.cymera.wnnlab.IWnnImeBase#getInputModeId()
     */
    @Override
    public final int getInputModeId() {
        return 5;
    }

    /**
     * Handles the home key; in the simplified and traditional modes the base class handles it.
     * @return true if the key was consumed
     */
    @Override
    public final boolean handleHomeKey() {
        // Outside the simplified and traditional modes, Home moves within a focused candidate
        // list. Otherwise it commits the composing text and is not consumed.
        if (!isTraditionalChineseMode() && !isSimplifiedChineseMode()) {
            if (candidatesManager.isFocusCandidate()) {
                sendKeyToCandidates(KeyEvent.KEYCODE_MOVE_HOME);
                return true;
            }
            commitComposingText(0, 0, false);
            return false;
        }
        // In the simplified and traditional modes the key is always consumed, whatever the base
        // class does.
        super.handleHomeKey();
        return true;
    }

    /**
     * handleKeyInput
     * @param kea the key event
     * @param is_continuous is_continuous
     * @return is handled?
     */
    @Override
    public final boolean handleKeyInput(KeyEvent kea, boolean is_continuous) {

        // Only the traditional mode is handled here, and every other mode goes to the base class.
        if (!isTraditionalChineseMode()) {
            return super.handleKeyInput(kea, is_continuous);
        }
        if (kea != null) {
            int code = kea.getKeyCode();
            boolean IME_use_physical_keyboard = autoCapitalize;
            EditorInfo editor_info = getEditorInfo();
            StrSegment ss = null;

            // The meta states passed to getUnicodeChar are 1 for Shift, 2 for Alt and 3 for both,
            // as in KeyEvent.META_SHIFT_ON and META_ALT_ON. Only Shift alone goes through the key
            // maps.
            if (kea.isAltPressed() || kea.isShiftPressed()) {

                if (kea.isShiftPressed() && !kea.isAltPressed()) {

                    // check mode
                    if ((softKeyboard.getCurrentInputMethod() == 0) && (code < 144 || code > 163)) {
                        ss = IWnnImeBase.createStrSegment(mapToKana(kea.getUnicodeChar(1)));
                    } else if ((softKeyboard.getCurrentInputMethod() == 2) && (code < 144 || code > 163)) {
                        ss = IWnnImeBase.createStrSegment(mapToHanzi(kea.getUnicodeChar(1)));
                    } else if ((softKeyboard.getCurrentInputMethod() == 3) && (code < 144 || code > 163)) {
                        ss = IWnnImeBase.createStrSegment(mapToHanzi(kea.getUnicodeChar(1)));
                    } else {
                        ss = IWnnImeBase.createStrSegment(kea.getUnicodeChar(1));
                    }

                } else if (!kea.isShiftPressed() && kea.isAltPressed()) {
                    ss = IWnnImeBase.createStrSegment(kea.getUnicodeChar(2));
                } else {
                    ss = IWnnImeBase.createStrSegment(kea.getUnicodeChar(3));
                }
            } else {

                // Caps mode counts only on a physical keyboard, and only for KEYCODE_A to
                // KEYCODE_Z. It then maps the shifted character as Shift would.
                boolean isCapsMode = ((IME_use_physical_keyboard) ? getCapsMode(editor_info) : 0) != 0;
                if (isCapsMode && (KeyEvent.KEYCODE_A <= code) && (code <= KeyEvent.KEYCODE_Z)) { // 'a' - 'z'
                    if (softKeyboard.getCurrentInputMethod() == 0) {
                        ss = IWnnImeBase.createStrSegment(mapToKana(kea.getUnicodeChar(1)));
                    } else if (softKeyboard.getCurrentInputMethod() == 2) {
                        ss = IWnnImeBase.createStrSegment(mapToHanzi(kea.getUnicodeChar(1)));
                    } else if (softKeyboard.getCurrentInputMethod() == 3) { 
                        ss = IWnnImeBase.createStrSegment(mapToHanzi(kea.getUnicodeChar(1)));
                    } else {
                        ss = IWnnImeBase.createStrSegment(kea.getUnicodeChar(1));
                    }
                } else if ((softKeyboard.getCurrentInputMethod() == 0) && (code < 144 || code > 163)) {
                    // 55 and 56 are KEYCODE_COMMA and KEYCODE_PERIOD. With Ctrl in input method 0
                    // they give 0xFF00 | 0x0C = 0xFF0C and 0x3000 | 0x02 = 0x3002.
                    if (kea.isCtrlPressed() && code == KeyEvent.KEYCODE_COMMA) {
                        ss = IWnnImeBase.createStrSegment((0xFF00 | 0x0C));
                    } else if (kea.isCtrlPressed() && code == KeyEvent.KEYCODE_PERIOD) {
                        ss = IWnnImeBase.createStrSegment((0x3000 | 0x02));
                    } else {
                        ss = IWnnImeBase.createStrSegment(mapToKana(kea.getUnicodeChar()));
                    }
                } else if ((softKeyboard.getCurrentInputMethod() == 2) && (code < 144 || code > 163)) {
                    ss = IWnnImeBase.createStrSegment(mapToHanzi(kea.getUnicodeChar()));
                } else if ((softKeyboard.getCurrentInputMethod() == 3) && (code < 144 || code > 163)) {
                    ss = IWnnImeBase.createStrSegment(mapToHanzi(kea.getUnicodeChar()));
                } else {
                    ss = IWnnImeBase.createStrSegment(kea.getUnicodeChar());
                }
            }

            // A key that yields no segment is still consumed.
            if (ss == null) {
                return true;
            }

            // Replacements run after mapping, so they see the mapped character.
            if (IWnnImeBase.characterReplacements.containsKey(ss.string)) {
                ss = new StrSegment(IWnnImeBase.characterReplacements.get(ss.string));
            }
            // Removing message 1 also stops the last-character highlight, which checks for it.
            handler.removeMessages(1);
            softKeyboard.setPrevInputKeyCode(code);

            // A tab first forces the composing text out and is then sent as plain text.
            if (ss.string.charAt(0) == '\t') {
                commitComposingText(0, 0, true);
                commitText(ss.string);
                updateInputState();
                return true;
            } else {
                dispatchKeySegment(code, ss);

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Passes a key segment on to the base class.
     * @param code the key code
     * @param ss the segment
     */
    private void dispatchKeySegment(int code, StrSegment ss) {
        // Forwards the segment unchanged.
        processKeySegment(code, ss);
    }

    /**
     * Whether the special keys -121 and -122 start a conversion now.
     * @param keyCode the key code
     * @return true if the key is enabled
     */
    @Override
    public final boolean isConvertKey(int keyCode) {
        // Only -121 and -122 can be enabled, and only with composing text, candidates shown and
        // none selected.
        if (keyCode != -121 && keyCode != -122) {
            return false;
        }
        return composingText.size(0) > 0 && isCandidatesShown() && !isConverting();
    }

    /**
     * Inputs characters; characters matching the pattern of the input method commit the composing text.
     * @param chars the characters
     */
    @Override
    public final void inputChars(char[] chars) {
        // The letter and number modes (0 and 1) type directly.
        if (chars != null && softKeyboard.getKeyMode() != 3) {
            commitText(new String(chars));
            return;
        }
        if (chars != null && chars.length > 0 && toggleComposed) {
            // A toggled punctuation mark is committed before the next characters.
            toggleComposed = false;
            commitComposingText(0, 0, true);
        }
        if (chars != null && chars.length > 0) {
            boolean selected = isConverting();
            boolean commit;
            if (selected && engineState.keyboardType == 1) {
                // While a candidate is selected in conversion type 1, a matching input commits the
                // conversion first. It is then appended and committed again on its own.
                if (convertingCommitPattern.matcher(new String(chars)).matches()) {
                    commitComposingText(0, 0, true);
                    commit = true;
                } else {
                    commit = false;
                }
            } else {
                int currentInputMethod = softKeyboard.getCurrentInputMethod();
                Matcher matcher;
                // Commit patterns apply only in key mode 3. Other methods never commit here.
                if (softKeyboard.getKeyMode() == 3) {
                    if (currentInputMethod == 0) {
                        matcher = bopomofoCommitPattern.matcher(new String(chars));
                    } else if (currentInputMethod == 1) {
                        matcher = pinyinCommitPattern.matcher(new String(chars));
                    } else if (currentInputMethod == 5) {
                        matcher = alternateCommitPattern.matcher(new String(chars));
                    } else if (currentInputMethod == 2 || currentInputMethod == 3) {
                        // Methods 2 and 3 share a pattern, chosen by language type 15.
                        if (languageType == 15) {
                            matcher = traditionalCangjieCommitPattern.matcher(new String(chars));
                        } else {
                            matcher = cangjieCommitPattern.matcher(new String(chars));
                        }
                    } else if (currentInputMethod == 4) {
                        matcher = otherMethodCommitPattern.matcher(new String(chars));
                    } else {
                        matcher = null;
                    }
                } else {
                    matcher = null;
                }
                // A matching input ends the composing text before it is appended. If layer 1 still
                // holds text and cannot be partly committed, nothing is committed.
                if (matcher != null && matcher.matches()) {
                    if (composingText.size(1) != 0) {
                        if (!canCommitPartially()) {
                            commit = false;
                        } else {
                            commitPartially();
                            commit = true;
                        }
                    } else {
                        commit = true;
                    }
                    if (commit) {
                        commitComposingText(0, 0, true);
                    }
                    // A single U+2026 is appended here and again below, so it enters the composing
                    // text twice. That gives the two-character string that commitCandidateText
                    // checks for.
                    if ("\u2026".equals(new String(chars))) {
                        appendSegment(new StrSegment(chars));
                    }
                } else {
                    commit = false;
                }
            }
            // The characters are always appended. When commit is set they are committed at once
            // and the candidate view is not refreshed.
            appendSegment(new StrSegment(chars));
            if (commit) {
                commitComposingText(0, 0, true);
                return;
            }
            if (defaultFilter != null) {
                defaultFilter.accept(composingText);
                composingState = 1;
            }
            // Removing message 1 also stops the last-character highlight, which checks for it.
            handler.removeMessages(1);
            updateCandidateView(true, true);
        }
    }

    /**
     * Whether the language of this mode is Hong Kong Chinese with key mode 3.
     * @return true if so
     */
    @Override
    public final boolean isAlternateChineseMode() {
        String tag = LanguageManager.getLocale(languageType).toLanguageTag();
        return LanguageManager.LOCALE_ZH_HK.toLanguageTag().equals(tag) && 3 == softKeyboard.getKeyMode();
    }

    /**
     * Whether the language type is 15 with key mode 3.
     * @return true if so
     */
    @Override
    public final boolean isTraditionalChineseMode() {
        return languageType == 15 && softKeyboard.getKeyMode() == 3;
    }

    /**
     * Whether the language type is 14 with key mode 3.
     * @return true if so
     */
    @Override
    public final boolean isSimplifiedChineseMode() {
        return languageType == 14 && softKeyboard.getKeyMode() == 3;
    }

    /**
     * Handles the confirm key.
     * @param keyCode the key code
     */
    @Override
    public final void onConfirmKey(int keyCode) {
        // In the simplified and alternate modes, confirm commits part of the text and updates only
        // if some is left. The traditional mode does the same except in method 0, which only
        // updates. Other modes go to the base class.
        if (!isSimplifiedChineseMode() && !isAlternateChineseMode()) {
            if (!isTraditionalChineseMode()) {
                super.onConfirmKey(keyCode);
                return;
            }
            if (softKeyboard.getCurrentInputMethod() == 0) {
                updateInputState();
                return;
            }
            if (composingText.size(0) != 0) {
                commitPartially();
                if (composingText.size(0) != 0) {
                    updateInputState();
                    return;
                }
            }
        } else if (composingText.size(0) != 0) {
            commitPartially();
            if (composingText.size(0) != 0) {
                updateInputState();
            }
        }
    }

    /**
     * Resets the engine when the input method changed, except between methods 2 and 3.
     */
    @Override
    public final void refreshInputMethod() {
        if (languageType != 14) {
            int currentInputMethod = softKeyboard.getCurrentInputMethod();
            int previous = softKeyboard.previousInputMethod;
            // Any change of input method resets the engine, except between methods 2 and 3.
            // Language type 14 never resets here.
            if (currentInputMethod != previous && (previous != 2 || currentInputMethod != 3) && (previous != 3 || currentInputMethod != 2)) {
                IWnnIME currentIme = IWnnIME.instance;
                if (currentIme != null) {
                    iWnnEngine currentEngine = iWnnEngine.instance;
                    if (currentEngine != null) {
                        currentEngine.setResetRequested(true);
                        currentEngine.reinitialize(currentIme.getEngineSettings());
                    }
                }
            }
            // The previous method is recorded even when no reset happened, so the next call
            // compares against it.
            softKeyboard.previousInputMethod = currentInputMethod;
        }
        super.refreshInputMethod();
    }

    /**
     * Shows a message when the user dictionary dialog is opened in stroke mode.
     */
    @Override
    public final void checkUserDictionaryMode() {
        EditorInfo info = getEditorInfo();
        if (info != null) {
            // 0xff0 keeps the variation bits of the input type, and 192 is 0xC0 within them.
            int variation = info.inputType & 0xff0;
            String privateImeOptions = info.privateImeOptions;
            if (privateImeOptions != null && privateImeOptions.equals(WnnUtility.getStringResource(WnnUtility.getAppContext(),
                    R.string.ti_private_ime_options_user_dic_dialog)) && variation == 192) {
                String language = ime.toLanguageKey(WnnUtility.getSelectedLocale(ime));
                Resources resources = ime.getResources();
                if (resources != null) {
                    SharedPreferences prefs = ime.getSharedPreferences(PreferenceHelper.getPreferencesName(ime), Context.MODE_PRIVATE);
                    // Languages other than the three get an empty string.
                    String inputMethod = language.equals("zh_hk")
                            ? prefs.getString("input_method_for_zhhk",
                            resources.getString(R.string.chinese_hk_input_method_default_value))
                            : language.equals("zh_cn")
                            ? prefs.getString("input_method_for_zhcn",
                            resources.getString(R.string.chinese_cn_input_method_default_value))
                            : language.equals("zh_tw")
                            ? prefs.getString("input_method_for_zhtw",
                            resources.getString(R.string.chinese_tw_input_method_default_value))
                            : "";
                    if (softKeyboard.getKeyMode() == 3
                            && inputMethod.equals(resources.getString(R.string.chinese_zh_input_method_stroke))) {
                        WnnUtility.showToast(R.string.ti_user_dictionary_for_stroke_mode, 0);
                    }
                }
            }
        }
    }

    /**
     * Switches to the next input method whose keyboard the language has (zh-CN: pinyin and stroke;
     * zh-TW: bopomofo, pinyin, cangjie full and quick, stroke; zh-HK: cangjie full and quick, stroke
     * and jyutping), after the last one back to the first.
     */
    @Override
    public final void switchToNextInputMethod() {
        int current = softKeyboard.getCurrentInputMethod();
        for (int n = 1; n < 6; n++) {
            int next = (current + n) % 6;
            if (null != softKeyboard.getKeyboardFactory(softKeyboard.displayMode,
                    softKeyboard.getKeyboardTypeIndex(softKeyboard.keyboardType), 0, 3, next)) {
                softKeyboard.changeInputMethod(next, LanguageManager.currentLanguage);
                return;
            }
        }
    }

    static {
        // Keys map to consecutive values from 12549 to 12585 in entry order. The keys '3', '4',
        // '6' and '7' map outside that run.
        kanaKeyMap = new IntKeyMap();
        kanaKeyMap.put(49,  Integer.valueOf(12549));        // '1'
        kanaKeyMap.put(113, Integer.valueOf(12550));        // 'q'
        kanaKeyMap.put(97,  Integer.valueOf(12551));        // 'a'
        kanaKeyMap.put(122, Integer.valueOf(12552));        // 'z'
        kanaKeyMap.put(50,  Integer.valueOf(12553));        // '2'
        kanaKeyMap.put(119, Integer.valueOf(12554));        // 'w'
        kanaKeyMap.put(115, Integer.valueOf(12555));        // 's'
        kanaKeyMap.put(120, Integer.valueOf(12556));        // 'x'
        kanaKeyMap.put(101, Integer.valueOf(12557));        // 'e'
        kanaKeyMap.put(100, Integer.valueOf(12558));        // 'd'
        kanaKeyMap.put(99,  Integer.valueOf(12559));        // 'c'
        kanaKeyMap.put(114, Integer.valueOf(12560));        // 'r'
        kanaKeyMap.put(102, Integer.valueOf(12561));        // 'f'
        kanaKeyMap.put(118, Integer.valueOf(12562));        // 'v'
        kanaKeyMap.put(53,  Integer.valueOf(12563));        // '5'
        kanaKeyMap.put(116, Integer.valueOf(12564));        // 't'
        kanaKeyMap.put(103, Integer.valueOf(12565));        // 'g'
        kanaKeyMap.put(98,  Integer.valueOf(12566));        // 'b'
        kanaKeyMap.put(121, Integer.valueOf(12567));        // 'y'
        kanaKeyMap.put(104, Integer.valueOf(12568));        // 'h'
        kanaKeyMap.put(110, Integer.valueOf(12569));        // 'n'
        kanaKeyMap.put(56,  Integer.valueOf(12570));        // '8'
        kanaKeyMap.put(105, Integer.valueOf(12571));        // 'i'
        kanaKeyMap.put(107, Integer.valueOf(12572));        // 'k'
        kanaKeyMap.put(44,  Integer.valueOf(12573));        // ','
        kanaKeyMap.put(57,  Integer.valueOf(12574));        // '9'
        kanaKeyMap.put(111, Integer.valueOf(12575));        // 'o'
        kanaKeyMap.put(108, Integer.valueOf(12576));        // 'l'
        kanaKeyMap.put(46,  Integer.valueOf(12577));        // '.'
        kanaKeyMap.put(48,  Integer.valueOf(12578));        // '0'
        kanaKeyMap.put(112, Integer.valueOf(12579));        // 'p'
        kanaKeyMap.put(59,  Integer.valueOf(12580));        // ';'
        kanaKeyMap.put(47,  Integer.valueOf(12581));        // '/'
        kanaKeyMap.put(45,  Integer.valueOf(12582));        // '-'
        kanaKeyMap.put(117, Integer.valueOf(12583));        // 'u'
        kanaKeyMap.put(106, Integer.valueOf(12584));        // 'j'
        kanaKeyMap.put(109, Integer.valueOf(12585));        // 'm'
        kanaKeyMap.put(51,  Integer.valueOf(711));          // '3'
        kanaKeyMap.put(52,  Integer.valueOf(715));          // '4'
        kanaKeyMap.put(54,  Integer.valueOf(714));          // '6'
        kanaKeyMap.put(55,  Integer.valueOf(729));          // '7'

        // Uppercase letters share the lowercase values. Digits and punctuation have only one
        // entry.
        kanaKeyMap.put(81,  Integer.valueOf(12550));        // 'Q'
        kanaKeyMap.put(65,  Integer.valueOf(12551));        // 'A'
        kanaKeyMap.put(90,  Integer.valueOf(12552));        // 'Z'
        kanaKeyMap.put(87,  Integer.valueOf(12554));        // 'W'
        kanaKeyMap.put(83,  Integer.valueOf(12555));        // 'S'
        kanaKeyMap.put(88,  Integer.valueOf(12556));        // 'X'
        kanaKeyMap.put(69,  Integer.valueOf(12557));        // 'E'
        kanaKeyMap.put(68,  Integer.valueOf(12558));        // 'D'
        kanaKeyMap.put(67,  Integer.valueOf(12559));        // 'C'
        kanaKeyMap.put(82,  Integer.valueOf(12560));        // 'R'
        kanaKeyMap.put(70,  Integer.valueOf(12561));        // 'F'
        kanaKeyMap.put(86,  Integer.valueOf(12562));        // 'V'
        kanaKeyMap.put(84,  Integer.valueOf(12564));        // 'T'
        kanaKeyMap.put(71,  Integer.valueOf(12565));        // 'G'
        kanaKeyMap.put(66,  Integer.valueOf(12566));        // 'B'
        kanaKeyMap.put(89,  Integer.valueOf(12567));        // 'Y'
        kanaKeyMap.put(72,  Integer.valueOf(12568));        // 'H'
        kanaKeyMap.put(78,  Integer.valueOf(12569));        // 'N'
        kanaKeyMap.put(73,  Integer.valueOf(12571));        // 'I'
        kanaKeyMap.put(75,  Integer.valueOf(12572));        // 'K'
        kanaKeyMap.put(79,  Integer.valueOf(12575));        // 'O'
        kanaKeyMap.put(76,  Integer.valueOf(12576));        // 'L'
        kanaKeyMap.put(80,  Integer.valueOf(12579));        // 'P'
        kanaKeyMap.put(85,  Integer.valueOf(12583));        // 'U'
        kanaKeyMap.put(74,  Integer.valueOf(12584));        // 'J'
        kanaKeyMap.put(77,  Integer.valueOf(12585));        // 'M'
    }

    static {

        // Only letters are mapped here, and upper and lower case give the same value.
        hanziKeyMap = new IntKeyMap();
        hanziKeyMap.put(113, Integer.valueOf(25163));     // 'q'
        hanziKeyMap.put(97,  Integer.valueOf(26085));     // 'a'
        hanziKeyMap.put(122, Integer.valueOf(37325));     // 'z'
        hanziKeyMap.put(119, Integer.valueOf(30000));     // 'w'
        hanziKeyMap.put(115, Integer.valueOf(23608));     // 's'
        hanziKeyMap.put(120, Integer.valueOf(38627));     // 'x'
        hanziKeyMap.put(101, Integer.valueOf(27700));     // 'e'
        hanziKeyMap.put(100, Integer.valueOf(26408));     // 'd'
        hanziKeyMap.put(99,  Integer.valueOf(37329));     // 'c'
        hanziKeyMap.put(114, Integer.valueOf(21475));     // 'r'
        hanziKeyMap.put(102, Integer.valueOf(28779));     // 'f'
        hanziKeyMap.put(118, Integer.valueOf(22899));     // 'v'
        hanziKeyMap.put(116, Integer.valueOf(24319));     // 't'
        hanziKeyMap.put(103, Integer.valueOf(22303));     // 'g'
        hanziKeyMap.put(98,  Integer.valueOf(26376));     // 'b'
        hanziKeyMap.put(121, Integer.valueOf(21340));     // 'y'
        hanziKeyMap.put(104, Integer.valueOf(31481));     // 'h'
        hanziKeyMap.put(110, Integer.valueOf(24339));     // 'n'
        hanziKeyMap.put(117, Integer.valueOf(23665));     // 'u'
        hanziKeyMap.put(106, Integer.valueOf(21313));     // 'j'
        hanziKeyMap.put(109, Integer.valueOf(19968));     // 'm'
        hanziKeyMap.put(105, Integer.valueOf(25096));     // 'i'
        hanziKeyMap.put(107, Integer.valueOf(22823));     // 'k'
        hanziKeyMap.put(111, Integer.valueOf(20154));     // 'o'
        hanziKeyMap.put(108, Integer.valueOf(20013));     // 'l'
        hanziKeyMap.put(112, Integer.valueOf(24515));     // 'p'

        hanziKeyMap.put(81,  Integer.valueOf(25163));     // 'Q'
        hanziKeyMap.put(65,  Integer.valueOf(26085));     // 'A'
        hanziKeyMap.put(90,  Integer.valueOf(37325));     // 'Z'
        hanziKeyMap.put(87,  Integer.valueOf(30000));     // 'W'
        hanziKeyMap.put(83,  Integer.valueOf(23608));     // 'S'
        hanziKeyMap.put(88,  Integer.valueOf(38627));     // 'X'
        hanziKeyMap.put(69,  Integer.valueOf(27700));     // 'E'
        hanziKeyMap.put(68,  Integer.valueOf(26408));     // 'D'
        hanziKeyMap.put(67,  Integer.valueOf(37329));     // 'C'
        hanziKeyMap.put(82,  Integer.valueOf(21475));     // 'R'
        hanziKeyMap.put(70,  Integer.valueOf(28779));     // 'F'
        hanziKeyMap.put(86,  Integer.valueOf(22899));     // 'V'
        hanziKeyMap.put(84,  Integer.valueOf(24319));     // 'T'
        hanziKeyMap.put(71,  Integer.valueOf(22303));     // 'G'
        hanziKeyMap.put(66,  Integer.valueOf(26376));     // 'B'
        hanziKeyMap.put(89,  Integer.valueOf(21340));     // 'Y'
        hanziKeyMap.put(72,  Integer.valueOf(31481));     // 'H'
        hanziKeyMap.put(78,  Integer.valueOf(24339));     // 'N'
        hanziKeyMap.put(85,  Integer.valueOf(23665));     // 'U'
        hanziKeyMap.put(74,  Integer.valueOf(21313));     // 'J'
        hanziKeyMap.put(77,  Integer.valueOf(19968));     // 'M'
        hanziKeyMap.put(73,  Integer.valueOf(25096));     // 'I'
        hanziKeyMap.put(75,  Integer.valueOf(22823));     // 'K'
        hanziKeyMap.put(79,  Integer.valueOf(20154));     // 'O'
        hanziKeyMap.put(76,  Integer.valueOf(20013));     // 'L'
        hanziKeyMap.put(80,  Integer.valueOf(24515));     // 'P'
    }

}
