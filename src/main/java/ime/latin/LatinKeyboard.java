package ime.latin;

import events.KeyEventSender;

import android.content.ActivityNotFoundException;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.view.View;

import command.ImeCommand;

import jp.co.cymera.wnnlab.DefaultSoftKeyboard;
import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.Keyboard;
import jp.co.cymera.wnnlab.MultiTouchKeyboardView;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.WnnCustomFunctionUtility;
import jp.co.cymera.wnnlab.WnnKeyboardFactory;
import jp.co.cymera.wnnlab.latin.ex.DefaultSoftKeyboardLatinEx;

/**
 * Software keyboard for Latin input.
 */
public class LatinKeyboard extends DefaultSoftKeyboard {
    /** Supported keyboard modes **/
    public static final int[] keyboardModes = { 0, 1, 2, 8 };

    /** Default keyboard modes **/
    public static final int[] defaultModes = { 0, 1 };

    /** Bit mask of the supported modes, mode 2 excluded **/
    public static final int modeMask;

    static {
        // Bit (1 << mode) is set for each supported mode except 2; with modes {0, 1, 2, 8} this
        // gives 1 + 2 + 256 = 259.
        int mask = 0;
        for (int mode : keyboardModes) {
            if (mode != 2) {
                mask |= (1 << mode);
            }
        }
        modeMask = mask;
    }

    /** The keyboard of the language id (-1: the delegate's), starting in its first main mode. */
    public LatinKeyboard(int languageId, IWnnIME ime) {
        super(languageId, ime);
        keyMode = getMainModes()[0];
    }

    /** Builds the factories from {@code keyboard_latin_layout}; the letters (0) and the scripts (3) have shifted ones. */
    @Override
    public void initKeyboards() {
        initKeyboards(R.xml.keyboard_latin_layout);
    }

    @Override
    public int[] getMainModes() {
        return defaultModes;
    }

    @Override
    public int[] getSubModes() {
        return defaultModes;
    }

    @Override
    public int[] getSupportedModes() {
        return keyboardModes;
    }

    @Override
    public boolean isAlphabetMode() {
        return (keyMode == 0);
    }

    @Override
    public int getModeMask() {
        return modeMask;
    }

    @Override
    public final View createKeyboardView(int orientation) {
        View view = super.createKeyboardView(orientation);
        // Without an IME this counts as not keeping input, so the shift state
        // is reset to 0.
        final boolean isKeepInput = (ime == null ? false : ime.isKeepInput());
        if (!isKeepInput) {
            shiftState = 0;
        }
        WnnKeyboardFactory factory = getKeyboardFactory(displayMode, getKeyboardTypeIndex(keyboardType),
                shiftState, keyMode, inputMethod);
        // With no factory for this combination the view is returned without choosing or redrawing
        // a keyboard.
        if (factory != null) {
            if (!isKeepInput) {
                // Draw keyboard
                currentKeyboard = null;

                changeKeyMode(keyMode);
                // During a subtype switch changeKeyMode changes nothing: the mode's keyboard is
                // shown directly.
                if (currentKeyboard == null) {
                    changeKeyboard(getKeyboardForMode(keyMode));
                }
            } else {
                // Keep-used state
                currentKeyboard = factory.getKeyboard(keyMode, getKeyboardCondition(false, false));
                // When input is kept, a shown symbol keyboard stays shown; otherwise the menu row
                // is rebuilt and the previous shift state is applied again.
                if (symbolKeyboardShown) {
                    setSymbolKeyboard();
                } else {
                    applyCurrentKeyboard();
                    applyShiftState(shiftState);
                }
            }
        }
        return view;
    }

    @Override
    public final void changeKeyMode(int keyMode) {
		// While there is no IME or a subtype switch is under way, nothing changes, including
		// shift, caps lock and the previous key code.
		if (ime == null || ime.isSwitchSubtype()) {
			return;
		}

        if (keyboardView instanceof MultiTouchKeyboardView) {
            keyboardView.setShifted(false);
            ((MultiTouchKeyboardView) keyboardView).setCapsLock(false);
        }
    	
        // Every mode request that gets this far, mode 8 included, clears shift, caps lock and the
        // previous key code.
        shiftState = 0;
        capsLock = false;
        lastKeyCode = 0;

        if (this instanceof DefaultSoftKeyboardLatinEx) {
            resetKeyState();
        }
    	
        // Mode 8 is not switched here; an event is sent instead
        if (keyMode == 8) {
			// Mode 8 keeps keyMode unchanged and skips super.changeKeyMode.
			KeyEventSender.sendEvent(-268435419, ime);
            return;
        }

        // keyMode changes even when no keyboard exists for the mode, and
        // super.changeKeyMode still runs.
        this.keyMode = keyMode;

        Keyboard keyboard = getKeyboardForMode(keyMode);
        if (keyboard != null) {
            changeKeyboard(keyboard);
            // Height is applied again only when a configuration file is returned.
            if (WnnCustomFunctionUtility.getFileConfigurationFile("") != null) {
                applyCustomConfiguration(customConfiguration);
            }
    
            if (this instanceof DefaultSoftKeyboardLatinEx) {
                int extension;
                // Value sent with the event: mode 0 gives 2, mode 3 gives 0, every other mode
                // gives 1.
                switch(keyMode) {
                case 0:
                    extension = 2;
                    break;
                case 3:
                    extension = 0;
                    break;
                default:
                    extension = 1;
                    break;
                }
                KeyEventSender.sendEventWithValue(-268435441, extension, ime);
            }
        }

        super.changeKeyMode(keyMode);
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public final void dismissPopup() {
        // The listed exceptions from handleBack are logged and dropped, so super.dismissPopup
        // still runs after them; other exceptions propagate.
        try {
            if (keyboardView != null) {
                keyboardView.handleBack();
            }
        } catch (IllegalArgumentException e) {
            Log.e("DefaultSoftKeyboardLatin", "dismissPopupKeyboard " + e.toString());
        } catch (IllegalStateException e) {
            Log.e("DefaultSoftKeyboardLatin", "dismissPopupKeyboard " + e.toString());
        } catch (SecurityException e) {
            Log.e("DefaultSoftKeyboardLatin", "dismissPopupKeyboard " + e.toString());
        } catch (ActivityNotFoundException e) {
            Log.e("DefaultSoftKeyboardLatin", "dismissPopupKeyboard " + e.toString());
        } catch (SQLiteException e) {
            Log.e("DefaultSoftKeyboardLatin", "dismissPopupKeyboard " + e.toString());
        } catch (SQLException e) {
            Log.e("DefaultSoftKeyboardLatin", "dismissPopupKeyboard " + e.toString());
        }

        super.dismissPopup();
    }

    /**
     * Returns the available keyboard types array.
     *
     * @return The available keyboard types.
     */
    @Override
    public final int[] getAvailableModes() {
        // The array is sized for every mode and only its filled prefix is copied out, so the
        // result keeps keyboardModes order; with mode 2 unavailable it is {0, 1, 8}.
        int[] modes = new int[keyboardModes.length];
        int modeCount = 0;
        for (int mode : keyboardModes) {
            if (isKeyModeAvailable(mode)) {
                modes[modeCount++] = mode;
            }
        }

        // Creates return values
        int[] ret = new int[modeCount];
        System.arraycopy(modes, 0, ret, 0, modeCount);
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKey(int[] pressCodes, int keyCode) {
        // Keys the base class handles neither become the previous key nor clear shift.
        if (super.onKey(pressCodes, keyCode)) {
            return true;
        }

    	// Key -311 switches to mode 8 and leaves lastKeyCode as it was.
    	if (keyCode != -311) {
    		// Process symbol list keys
    		if (ime != null) {
    			switch (keyCode) {
    			case -118:
    				ime.sendCommand(new ImeCommand(-268435444, symbolsForKey118));
    				break;
    			case -117:
    				ime.sendCommand(new ImeCommand(-268435444, symbolsForKey117));
    				break;
    			case -116:
    				// Only the first -116 in a row sends the extra command and resets key state;
    				// repeated presses only restart the symbol list.
    				if (lastKeyCode != keyCode) {
    					ime.sendCommand(new ImeCommand(-268435424));
    					resetKeyState();
    				}
    				ime.sendCommand(new ImeCommand(-268435444, symbolsForKey116));
    				break;
    			default:
    				// Do nothing
    				break;
    			}
    		}
    		// The key is recorded even without an IME, so the -116 repeat check still works.
    		lastKeyCode = keyCode;
    	} else {
    		changeKeyMode(8);
    	}

    	// Unless caps lock is on, shift lasts for one key; key -1 leaves it set.
    	if (!capsLock && keyCode != -1) {
            setShifted(false);
    	}
    	
    	// Every key counts as handled here.
    	return true;
    }
}
