/*
 * Reacts to key events from the calibration keyboard view held in the shared CalibrationState by
 * clearing the view's flicked key top and setting the state's flickPending flag. Release does
 * nothing while no view is set.
 */
package app.keyboard.calibration;

import jp.co.cymera.wnnlab.FlickKeyboardView;
import jp.co.cymera.wnnlab.Keyboard;
import jp.co.cymera.wnnlab.KeyboardActionListener;

/**
 * Key listener for the calibration keyboard view held by a {@link CalibrationState}.
 */
public final class CalibrationKeyListener
        implements KeyboardActionListener
{
    public final CalibrationState state;

    public CalibrationKeyListener(CalibrationState state)
    {
        super();
        this.state = state;
    }

    @Override
    public void onPress(int key)
    {}

    @Override
    public void onRelease(int key)
    {
        FlickKeyboardView keyboardView = state.keyboardView;
        if (keyboardView == null)
        {
            return;
        }
        // Key -205 keeps its flicked key top on release, and every other key clears it before the
        // release is passed on.
        if (key != -205)
        {
            keyboardView.clearFlickedKeyTop();
        }
        state.keyboardView.handleKeyRelease(key, true);
    }

    @Override
    public boolean onKey(int[] key_codes, int keyCode)
    {
        // The flag is cleared first, so it stays false when no view is set or when the key code is
        // -205.
        state.flickPending = false;

        FlickKeyboardView keyboardView = state.keyboardView;
        if (keyboardView != null)
        {
            keyboardView.clearFlickedKeyTop();
            if (keyCode != -205)
            {
                state.flickPending = true;
            }
        }
        return true;
    }

    @Override
    public void onText(CharSequence characters)
    {}

    @Override
    public boolean onLongPress(Keyboard.Key active_key)
    {
        return false;
    }

    @Override
    public void onKeyCancel(int keyCode)
    {}
}
