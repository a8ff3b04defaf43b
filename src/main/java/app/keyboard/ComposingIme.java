package app.keyboard;

import android.text.Spanned;

import jp.co.cymera.wnnlab.DefaultSoftKeyboard;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.IWnnImeBase;
import jp.co.cymera.wnnlab.WnnUtility;

public final class ComposingIme extends IWnnImeBase
{
    public ComposingIme(int usedOrientation, IWnnIME parent)
    {
        super(usedOrientation, parent);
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
        return new SymbolSoftKeyboard(-1, ime);
    }

    @Override public final boolean isLanguageActive()
    {
        return languageType == 4
                && isInputActive();
    }

    // Commits the strokes before the cursor; key mode 3 reads the strokes from layer 2
    @Override public final int commitComposingText(int count, int selection, boolean keyConvert)
    {
        int inputMode = targetLayer;

        String stroke;
        String candidate;
        int strokeCount;

        // In key mode 3 strokes come from layer 2 and the candidate from layer 0; otherwise both
        // come from the current layer.
        if (softKeyboard.getKeyMode() == 3)
        {
            inputMode = 2;
            strokeCount = composingText.getCursor(inputMode);
            stroke = composingText.toString(inputMode, 0, strokeCount - 1);
            candidate = composingText.toString(0);
        }
        else
        {
            strokeCount = composingText.getCursor(inputMode);
            stroke = composingText.toString(inputMode, 0, strokeCount - 1);
            candidate = stroke;
        }

        commitTextLearnProcess(keyConvert, stroke, candidate);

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
