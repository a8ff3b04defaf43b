package app.keyboard;

import android.text.Spanned;

import command.ImeCommand;

import jp.co.cymera.wnnlab.ComposingText;
import jp.co.cymera.wnnlab.DefaultSoftKeyboard;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.IWnnImeBase;
import jp.co.cymera.wnnlab.StrSegment;
import jp.co.cymera.wnnlab.WnnUtility;

/**
 * The Korean delegate (language type 4): typed jamo go into layer 1 and {@link HangulFilter}
 * composes them into syllables in layer 2, which the composing text shows; when a key starts a
 * new syllable the finished ones are committed. Other characters are a syllable of their own.
 */
public final class ComposingIme extends IWnnImeBase
{
    /** The delegate of the language type (4) for the input method parent. */
    public ComposingIme(int languageType, IWnnIME parent)
    {
        super(languageType, parent);
        defaultFilter = new HangulFilter();
    }

    /** A typed character is composed; the syllables before the last one are committed. */
    @Override public final void processKeySegment(int keyCode, StrSegment segment)
    {
        appendSegment(segment);
        commitSyllables(composingText.size(ComposingText.LAYER2) - 1);
        composingState = 1;
        setExtensionCount(0);
        updateCandidateView(true, true);
    }

    /**
     * A punctuation key's strings: pressed again while its character is the last one composed,
     * the next string takes its place; otherwise the first string is typed.
     */
    @Override public final boolean handleCandidateSelect(ImeCommand command)
    {
        if (null == command.strings || 0 == command.strings.length)
            return false;
        StrSegment last = composingText.getStrSegment(ComposingText.LAYER1, -1);
        String next = (1 == composingState && null != last) ? matchSuffix(last.string, command.strings, false) : null;
        if (null != next)
            composingText.delete(ComposingText.LAYER1, false);
        else
            next = command.strings[0];
        processKeySegment(0, new StrSegment(next));
        return true;
    }

    /** Space commits the syllables and a space. */
    @Override public final void handleSpaceInput()
    {
        commitSyllables(composingText.size(ComposingText.LAYER2));
        commitText(" ");
        resetInputState();
    }

    /** The key mode changed (or the view starts): what is composed is committed. */
    @Override public final void updateDefaultFilter()
    {
        commitSyllables(composingText.size(ComposingText.LAYER2));
        super.updateDefaultFilter();
    }

    /** Commits the first count syllables of layer 2 (none when count is not positive). */
    private void commitSyllables(int count)
    {
        if (count <= 0)
            return;
        composingText.setCursor(ComposingText.LAYER2, count);
        commitSequence(composingText.toString(ComposingText.LAYER2, 0, count - 1), ComposingText.LAYER2);
        targetLayer = ComposingText.LAYER1;
    }
    
    @Override public final int getLanguageType()
    {
        return 4;
    }

    @Override public final void resetInputState()
    {
        super.resetInputState();

        softKeyboard.refreshKeyState();
    }

    @Override public final DefaultSoftKeyboard createDefaultSoftKeyboard()
    {
        return new HangulKeyboard(-1, ime);
    }

    @Override public final boolean isLanguageActive()
    {
        return languageType == 4
                && isInputActive();
    }

    /**
     * Commits the text before the cursor: in key mode 3 the syllables of layer 2, else the
     * current layer. Returns as {@link #commitSequence}.
     */
    @Override public final int commitComposingText(int count, int selection, boolean keyConvert)
    {
        int inputMode = (softKeyboard.getKeyMode() == 3) ? 2 : targetLayer;
        int strokeCount = composingText.getCursor(inputMode);
        String stroke = composingText.toString(inputMode, 0, strokeCount - 1);

        commitTextLearnProcess(keyConvert, stroke, stroke);

        // Decremented to match the end index cursor - 1 used for stroke above; a cursor of 3 gives
        // 2.
        strokeCount--;

        return commitSequence(getComposingSequence(composingText, inputMode, strokeCount), inputMode);
    }

    @Override public final void updateComposingDisplay(int inputMode, boolean selectNone,
                                boolean autoHide, boolean showKeypad,
                                boolean updateSuggestions)
    {
        // Stored before any early return, so the mode is kept even without an input connection.
        targetLayer = inputMode;

        if (selectNone)
        {
            prepareComposingUpdate();
            if (deferredUpdate)
            {
                deferredUpdate = false;
                runDeferredUpdate();
            }
        }

        DefaultSoftKeyboard keyboard = softKeyboard;

        keyboard.refreshKeyState();
        // The syllables follow the jamo (a delete drops them).
        defaultFilter.accept(composingText);

        // Captured before the builder is cleared; updateComposingView receives this previous text.
        String compText = composingBuilder.toString();
        if (selectionUpdatePending)
        {
            // Pending text is committed first and the selection collapsed to the cursor.
            commitAllText();
            setTextSelection(pendingCursorPosition, pendingCursorPosition);
            selectionUpdatePending = false;
        }

        composingBuilder.clear();

        // Key mode 3 always shows layer 2, while the cursor below is still read from inputMode's
        // layer.
        if (keyboard.getKeyMode() == 3)
        {
            composingBuilder.insert(0, composingText.toString(2));
        }
        else
        {
            composingBuilder.insert(0, composingText.toString(inputMode));
        }

        onComposingTextChanged(composingBuilder.toString());

        int cursor = composingText.getCursor(inputMode);

        // Without an input connection the text is rebuilt but no spans are set and the view is not
        // updated.
        if (getInputConnection() == null)
            return;

        // Empty text still reaches the view when autoHide is set.
        if (composingBuilder.length() != 0 || autoHide)
        {

            if (cursor != 0) // If there is a stroke
            {
                if (cursorInComposing)
                {
                    WnnUtility.setSpan(composingBuilder, SPAN_BEFORE_CURSOR, 0, cursor,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else if (inputMode == 2)
                {
                    // The cursor becomes the length of the first segment, which the prefix span
                    // covers.
                    cursor = composingText.toString(inputMode, 0, 0).length();

                    WnnUtility.setSpan(composingBuilder, composingPrefixSpan, 0, cursor,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else
                {
                    // The last character is highlighted only while message 1 is pending; the
                    // cursor is clamped so the span stays inside the builder.
                    if (composingState == 1 && handler.hasMessages(1))
                    {
                        int length = composingBuilder.length();
                        if (cursor > length)
                        {
                            cursor = length;
                        }

                        int start = cursor - 1;
                        WnnUtility.setSpan(composingBuilder, lastCharSpan, start, cursor,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        WnnUtility.setSpan(composingBuilder, lastCharUnderlineSpan, start, cursor,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Zero skips the after-cursor spans and passes cursor 0 to the view.
                    cursor = 0;
                }

                if (cursor > 0)
                {   // Set style(ComposingText)
                    int length = composingText.toString(inputMode).length();
                    WnnUtility.setSpan(composingBuilder, SPAN_AFTER_CURSOR, cursor, length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    length = composingText.toString(inputMode).length();
                    WnnUtility.setSpan(composingBuilder, SPAN_UNDERLINE, 0, length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            /* decoration */
            WnnUtility.setSpan(composingBuilder, SPAN_TEXT_COLOR, 0, composingBuilder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            updateComposingView(compText, cursor, showKeypad, updateSuggestions);
        }
    }
}
