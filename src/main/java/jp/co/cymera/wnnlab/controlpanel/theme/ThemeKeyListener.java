/*
 * Handles hardware key events for four theme screens, picking the behaviour from the kind number
 * given at construction and casting the target to match. Kinds 0 and 1 pass a Shift+Enter release
 * to the view model. Kind 2 edits, selects or offers to delete a theme list item. Kind 3 pans,
 * scales and crops the image on the trimming screen. Keys that are not handled fall through to
 * false, so the view processes them as usual.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.view.KeyEvent;
import android.view.View;

/**
 * Listener of key events from outside hardware keyboard.<br>
 */
public final class ThemeKeyListener implements View.OnKeyListener {

	/** kind of class. */
	public final int mKind;
	/** target class. */
	public final Object mTarget;

	/**
	 * Constructor of ThemeKeyListener.
	 *
	 * @param kind			kind of class
	 * @param target		target class
	 */
	public ThemeKeyListener(final int kind, final Object target) {
		mKind = kind;
		mTarget = target;
	}

	@Override
	public final boolean onKey(final View parentView, final int keyCode, final KeyEvent keyEvent) {
		int action;

		// mKind decides the cast of mTarget: 0 KeyboardThemeCustomFragment, 1 BrightnessFragment,
		// 2 KeyboardThemeListAdapter, 3 MyThemeTrimmingFragment. A mismatch throws
		// ClassCastException.
		switch (mKind) {
		case 0:
			action = keyEvent.getAction();
			if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
					keyCode == KeyEvent.KEYCODE_ENTER ||
					keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
					&& keyEvent.isShiftPressed()) {
				// Only the release is consumed; the press returns false. If the view model is
				// still unset, the release is also left unhandled.
				if (KeyEvent.ACTION_UP == action) {
					MyThemeViewModel model = ((KeyboardThemeCustomFragment) mTarget).viewModel;
					if (model != null) {
						model.onShiftEnterKeyEventHandle();
						return true;
					}
				}
			}
			break;
		case 1:
			action = keyEvent.getAction();
			// Unlike kind 0, DPAD center is not matched here.
			if ((keyCode == KeyEvent.KEYCODE_ENTER ||
					keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
					&& keyEvent.isShiftPressed()) {
				if (KeyEvent.ACTION_UP == action) {
					MyThemeViewModel model = ((BrightnessFragment) mTarget).viewModel;
					if (model != null) {
						model.onShiftEnterKeyEventHandle();
						return true;
					}
				}
			}
			break;
		case 2:
			ThemeListFragmentHolder holder = ((KeyboardThemeListAdapter)mTarget).host;
			if (holder != null) {
				KeyboardThemeListFragment fragment = holder.fragment;
				if (KeyEvent.ACTION_UP == keyEvent.getAction()) {
					// The active skin name is read on every release. Enter uses it to choose
					// between editing and selecting, and Delete uses it to decide whether to offer
					// the delete dialog.
					String modeName = fragment.themeManager.loadKeyboardSkin(fragment.requireActivity());
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_NUMPAD_ENTER: {
						ThemeListItem data = KeyboardThemeListFragment.findThemeItem(fragment, parentView);
						if (data != null) {
							// A name containing the my-theme string marks a custom theme. Enter on
							// the active custom theme opens its editor; any other item is
							// selected.
							boolean isCustom = data.name.contains("jp.co.cymera.wnnlab.mytheme");
							boolean isActive = data.name.equals(modeName);
							if (isCustom && isActive) {
								fragment.editMyTheme();
							} else {
								KeyboardThemeListFragment.selectTheme(fragment, data, parentView);
							}
						}
						// The release is consumed, so the item's own click does not run the selection a
						// second time; the press state it set is cleared here.
						parentView.setPressed(false);
						return true;
					}

					case KeyEvent.KEYCODE_FORWARD_DEL:
						// The dialog is offered only when the active skin is a custom theme, and
						// the event is still not consumed.
						if (null != modeName && modeName.contains("jp.co.cymera.wnnlab.mytheme")) {
							// delete dialog
							new KeyboardThemeListFragment.ThemeDeleteDialogFragment().show(fragment.getParentFragmentManager(), "");
						}
						break;
					default:
						break;
					}
				}
			}
			break;
		case 3:
			MyThemeTrimmingFragment fragment = (MyThemeTrimmingFragment)mTarget;

			action = keyEvent.getAction();
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				if (KeyEvent.ACTION_DOWN == action) {
					if (keyEvent.isShiftPressed()) {
						// Shift with Up scales by 1.1 and Shift with Down by 0.9. Plain arrows
						// translate by 10 on one axis. Each is acted on at key down, so
						// auto-repeat keeps moving or scaling.
						return fragment.trimmingImageView.scaleImage(1.1f);
					}
					// Move Up
					return fragment.trimmingImageView.translateImage(0f, 10f);
				}
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (KeyEvent.ACTION_DOWN == action) {
					if (keyEvent.isShiftPressed()) {
						return fragment.trimmingImageView.scaleImage(0.9f);
					}
					// Move Down
					return fragment.trimmingImageView.translateImage(0f, -10f);
				}
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (KeyEvent.ACTION_DOWN == action) {
					// Move Left
					return fragment.trimmingImageView.translateImage(10f, 0f);
				}
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (KeyEvent.ACTION_DOWN == action) {
                    // Move Right
					return fragment.trimmingImageView.translateImage(-10f, 0f);
                }
                break;

			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_NUMPAD_ENTER:
				// Cropping needs a fresh press followed by a release. A key-down with repeat count
				// 0 arms enterPressed. Only a later release runs openCustomThemeFragment and
				// disarms it. A release that was not preceded by a fresh press does nothing.
				if (fragment.enterPressed) {
					if (KeyEvent.ACTION_UP == action) {
						// Crop
						boolean result = fragment.openCustomThemeFragment();
						fragment.enterPressed = false;
						return result;
					}
				} else {
					if (KeyEvent.ACTION_DOWN == action) {
						fragment.enterPressed = (keyEvent.getRepeatCount() == 0);
					}
				}
				break;
			default:
				break;
			}
			break;
		}

		return false;
	}
}
