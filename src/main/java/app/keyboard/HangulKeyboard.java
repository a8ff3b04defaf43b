/*
 * Adds Korean key modes to the base soft keyboard. onKey passes each key to the base class first
 * and handles whatever it leaves, sending punctuation and symbol-list commands to the input method
 * and recording lastKeyCode. changeKeyMode resets shift, caps lock and key state, then swaps the
 * keyboard and reports the new mode by an event. createKeyboardView rebuilds the view, either
 * keeping shift or resetting it through changeKeyMode. All of this state lives in base-class
 * fields that these methods share, and the static mode arrays feed the mode getters and modeMask.
 */
package app.keyboard;

import events.KeyEventSender;

import android.view.View;

import command.ImeCommand;

import jp.co.cymera.wnnlab.DefaultSoftKeyboard;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.Keyboard;
import jp.co.cymera.wnnlab.MultiTouchKeyboardView;
import jp.co.cymera.wnnlab.WnnCustomFunctionUtility;
import jp.co.cymera.wnnlab.WnnKeyboardFactory;

/**
 * The Korean soft keyboard (the keyboard of {@link ComposingIme}): Hangul 2-set (key mode 3),
 * letters (0), numbers and signs (1) and the phone keys (2), from {@code keyboard_hangul_layout}.
 */
public final class HangulKeyboard extends DefaultSoftKeyboard
{
	// Punctuation
	public static final String[] punctuationKeys = {",", "."};

	/** The keyboard of the language id (-1) for the input method parent. */
	public HangulKeyboard(int languageId, IWnnIME parent)
	{super(languageId, parent);}

	/** Builds the factories of the key modes 0 to 3 for both orientations; Hangul and letters have shifted ones. */
	@Override public final void initKeyboards()
	{initKeyboards(jp.co.cymera.wnnlab.R.xml.keyboard_hangul_layout);}

	@Override public final boolean onKey(int[] primaryCodes, int multipleCode)
	{
		// When the base class consumes the key, the shift release below is skipped.
		if (super.onKey(primaryCodes, multipleCode))
			return true;

		// Mode 8 only sends an event; changeKeyMode leaves keyMode alone and resets lastKeyCode to
		// 0.
		if (multipleCode == -311)
			changeKeyMode(8);
		else
		{
			// The input method is read once into a local; without one no command goes out, but
			// lastKeyCode is still updated.
			IWnnIME parent = ime;

			if (parent != null)
			{
				switch (multipleCode)
				{
					case -116:
					{
						// Only the first -116 after a different key sends the extra command and
						// resets key state; repeats send just the punctuation.
						if (lastKeyCode != multipleCode)
						{
							// The extra command is sent before the punctuation list, so the input
							// method always receives the two in that order.
							parent.sendCommand(new ImeCommand(-268435424));
							resetKeyState();
						}

						// -268435444 carries a string list; for -116 that list is the comma and
						// period of punctuationKeys.
						parent.sendCommand(new ImeCommand(-268435444,
								punctuationKeys));
						break;
					}
					case -117:
						// Keys -117 and -118 send the same list command with their own arrays; any
						// other code sends nothing here.
						parent.sendCommand(new ImeCommand(-268435444,
								symbolsForKey117));
						break;
					case -118:
						parent.sendCommand(new ImeCommand(-268435444,
								symbolsForKey118));
						break;
				}
			}

			// Recorded for every key, with or without a parent, so that the next -116 can tell a
			// repeat from a first press.
			lastKeyCode = multipleCode;
		}

		// Single shift ends after one key, unless caps lock is on or the code is -1.
		if (!capsLock && multipleCode != -1)
			setShifted(false);

		// The key always counts as handled.
		return true;
	}

	@Override public final boolean isAlphabetMode()
	{return keyMode == 3 || keyMode == 0;}

	@Override public final void updateShiftState()
	{
		// Modes 3 and 0 clear single shift without caps lock before the base update.
		if (isAlphabetMode() && shiftState == 1 && !capsLock)
			shiftState = 0;

		super.updateShiftState();
	}

	@Override public final View createKeyboardView(int orientation)
	{
		View view = super.createKeyboardView(orientation);
		IWnnIME parent = ime;
		boolean isKeepInput = parent != null && parent.isKeepInput();
		// The factory is looked up for the current display mode, keyboard type, shift state, key
		// mode and input method; without it, or without a keyboard view, the base view is returned
		// untouched.
		WnnKeyboardFactory keyboardFactory =
				getKeyboardFactory(displayMode, getKeyboardTypeIndex(keyboardType), shiftState,
						keyMode, inputMethod);

		if (keyboardFactory == null || keyboardView == null)
			return view;

		// Keeping input rebuilds the keyboard while preserving shift and caps lock; otherwise
		// changeKeyMode resets both.
		if (isKeepInput)
		{
			currentKeyboard = keyboardFactory.getKeyboard(keyMode, getKeyboardCondition(false, false));

			if (symbolKeyboardShown)
			{
				// While the symbol keyboard is showing, it is restored instead and the shift
				// handling below is skipped.
				setSymbolKeyboard();
				return view;
			}

			applyCurrentKeyboard();

			// A plain view gets the saved shiftState; a multi-touch view is only changed when caps
			// lock is on, through setCapsLock in alphabet modes and setCapsLockMode in the others.
			if (!(keyboardView instanceof MultiTouchKeyboardView))
				applyShiftState(shiftState);
			else
			{
				if (capsLock)
				{
					((MultiTouchKeyboardView)keyboardView).setShifted(true);

					if (isAlphabetMode())
						((MultiTouchKeyboardView)keyboardView).setCapsLock(true);
					else
						((MultiTouchKeyboardView)keyboardView).setCapsLockMode(true);
				}
			}
		}
		else
			changeKeyMode(keyMode);

		return view;
	}

	@Override public final void changeKeyMode(int keyboardMode)
	{
		IWnnIME parent = ime;

		// Nothing changes without a parent or while a subtype switch is in progress.
		if (parent == null || parent.isSwitchSubtype())
		{
			return;
		}

		if (keyboardView instanceof MultiTouchKeyboardView)
		{
			// The view's shift and caps lock are cleared together with the fields below, so the
			// view and the fields agree.
			keyboardView.setShifted(false);
			((MultiTouchKeyboardView)keyboardView).setCapsLock(false);
		}

		// Reset runs before the mode 8 check, so mode 8 also clears shift and caps lock but leaves
		// keyMode unchanged.
		resetKeyState();
		shiftState = 0;
		capsLock = false;
		lastKeyCode = 0;

		if (keyboardMode == 8)
		{
			KeyEventSender.sendEvent(-268435419, parent);

			return;
		}

		keyMode = keyboardMode;
		// A null keyboard skips the swap and the mode event, but super.changeKeyMode below still
		// runs with the new mode.
		Keyboard keyboard = getKeyboardForMode(keyboardMode);

		if (keyboard != null)
		{
			changeKeyboard(keyboard);
			// Value sent with the event: mode 3 gives 0, mode 0 gives 2, any other mode 1.
			int mode = 1;
			switch (keyboardMode)
			{
				case 3:
					mode = 0;
					break;
				case 0:
					mode = 2;
					break;
			}

			// The custom configuration is applied only when the configuration file lookup returns
			// non-null.
			if (WnnCustomFunctionUtility.getFileConfigurationFile("") != null)
					applyCustomConfiguration(customConfiguration);

			KeyEventSender.sendEventWithValue(-268435441,
					mode, parent);
		}

		// The base class runs last, after keyMode and the keyboard are already set.
		super.changeKeyMode(keyboardMode);
	}

	@Override public final int getModeId()
	{
		// A nonzero id from the base class wins; otherwise Hangul mode 3 gives 8 and every other
		// mode gives 0.
		int ret = super.getModeId();
		if (ret != 0)
			return ret;

		if (keyMode == 3)
			return 8;

		return 0;
	}

	@Override public final void switchToSymbolMode()
	{
		IWnnIME parent = ime;

		if (parent == null)
			return;

		super.switchToSymbolMode();

		// The base switch runs first; then the same event that changeKeyMode sends with 0, 1 or 2
		// goes out with 105.
		KeyEventSender.sendEventWithValue(-268435441,
				105, parent);
	}

	/**
	 * Sub modes come from the tertiary list, main modes from the secondary list and supported
	 * modes from the primary list below.
	 */
	@Override public final int[] getSubModes()
	{return tertiaryModes;}

	@Override public final int[] getMainModes()
	{return secondaryModes;}

	@Override public final int[] getSupportedModes()
	{
		return primaryModes;
	}

	@Override public final int getModeMask() {return modeMask;}

	@Override public final int getModeIconResId()
	{return jp.co.cymera.wnnlab.R.drawable.immodeic_original_hangul;}

	/**
	 * Mode 8 is listed as supported although changeKeyMode only sends an event for it; mode 2 is
	 * supported but is neither a main mode nor in modeMask.
	 */
	public static final int[] primaryModes = {3, 0, 1, 2, 8};

	public static final int[] secondaryModes = {3, 0, 1};

	public static final int[] tertiaryModes = {0, 1};

	public static final int modeMask;

	// Bit mask of the primary modes, leaving out mode 2
	static
	{
		// primaryModes must stay above this block, as static initializers run in order; {3, 0, 1,
		// 2, 8} gives bits 0, 1, 3, 8: 0x10B.
		int mode = 0;
		for (int each : primaryModes)
		{
			if (each == 2)
				continue;

			mode |= (1 << each);
		}

		modeMask = mode;
	}
}
