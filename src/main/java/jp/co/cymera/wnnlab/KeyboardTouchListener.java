/*
 * Turns raw touches into button behaviour for the keyboard's menu bar, the easy-input menu bar and
 * setting panel, the delete key and the keyboard view. One listener class serves them all, and the
 * handlerType given at construction picks the branch. Most branches follow one cycle: a down marks
 * the view as pressed, a move that leaves the view's bounds clears the mark, and an up acts only
 * if the mark survived. An up or cancel then resets the view. Across branches the shared
 * KeyboardManager carries isMenuButtonPressed, true from down until up or cancel, plus panel,
 * menu-bar and event-mode state that the actions change. The pressed mark is a non-null background
 * in plain buttons and the drawable's pressed state set in easy-input buttons.
 */
package jp.co.cymera.wnnlab;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.ConstraintSet;

import app.keyboard.calibration.TapCalibrationData;
import dialog.AlertDialogBuilder;
import dialog.AlertDialogParams;
import events.KeyEventSender;
import jp.co.cymera.wnnlab.candidate.CandidatesManager;
import command.ImeCommand;
import preference.PreferenceHelper;

/**
 * A view touch listener whose behaviour is fixed at construction by handlerType. Types 0 to 7 each
 * have their own branch, and any other value uses the default branch.
 */
public final class KeyboardTouchListener implements View.OnTouchListener {
	/**
	 * Picks the branch of onTouch for every event. It is final, so a view needing different
	 * behaviour needs another listener instance.
	 */
	public final int handlerType;
	/**
	 * Shared state read and written by every branch: the IME, the handler, the candidates manager,
	 * the soft keyboard, the menu bar view and the pressed and panel flags.
	 */
	public final KeyboardManager keyboardManager;

	public KeyboardTouchListener(final KeyboardManager keyboardManager, final int currentHandlerType) {
		this.handlerType = currentHandlerType;
		this.keyboardManager = keyboardManager;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		// Branches 6 and 7 may return false, so the view's own onTouchEvent also runs. Every other
		// branch returns true and consumes the event even when it is ignored.
		switch (handlerType) {
			// Menu button with a pressed colour that depends on easyInputMenuState; releasing it
			// inside its bounds calls handleBackKeyEventForDisplaySettingPanel.
			case 0:
			{
				final KeyboardManager currentKeyboardManager = keyboardManager;
				final IWnnIME wnnIME = currentKeyboardManager.wnnIme;
				// Events that isTouchEventAcceptable rejects do nothing here but are still
				// consumed by the return below.
				if (KeyboardManager.isTouchEventAcceptable(currentKeyboardManager, event)) {
					// getAction keeps the pointer index bits, so ACTION_POINTER_UP matches only
					// for the pointer at index 0.
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							currentKeyboardManager.isMenuButtonPressed = true;
							// With no KeyboardResourcesDataManager instance no background is set,
							// so the moves and the up of this gesture see no pressed mark and the
							// release only resets.
							if (KeyboardResourcesDataManager.getInstance() != null) {
								// A non-zero easyInputMenuState selects the custom pressed colour;
								// zero selects the normal selected colour.
								if (currentKeyboardManager.easyInputMenuState != 0) {
									v.setBackgroundColor(KeyboardResourcesDataManager.getColor(wnnIME,
											R.color.keyboard_menu_bar_icon_color_custom_pressed));
								} else {
									v.setBackgroundColor(KeyboardResourcesDataManager.getColor(wnnIME,
											R.color.keyboard_menu_bar_bg_color_selected));
								}
							}
							break;
						case MotionEvent.ACTION_MOVE:
							// The non-null background set on down is the pressed mark, so a move
							// without it belongs to a gesture that never pressed or already left.
							if (v.getBackground() == null) {
								/** Not ACTION_DOWN */
								break;
							}

							float x = event.getX();
							float y = event.getY();
							// The right and bottom edges are exclusive. On a 100-pixel-wide view,
							// x = 99.5 stays pressed and x = 100 clears the mark. Moving back
							// inside never restores it.
							if (   (x < 0) || (y < 0)
								|| (x >= v.getWidth()) || (y >= v.getHeight())) {
								v.setBackground(null);
							}
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_POINTER_UP:
							// Acts only if the finger lifted while the mark was still set and the
							// input view is shown. The reset below runs either way.
							if ((wnnIME.isInputViewShown())&&(v.getBackground() != null)) {
								currentKeyboardManager.handleBackKeyEventForDisplaySettingPanel();
							}
							/** Fall through to the below case */
						case MotionEvent.ACTION_CANCEL:
							// Up and cancel both end the press, so the flag and the highlight
							// never outlive a gesture.
							currentKeyboardManager.isMenuButtonPressed = false;
							v.setBackground(null);
							break;
						default:
							/** Do Nothing */
					}
				}
				return true;
			}
			// Floating-keyboard toggle. The view's Boolean tag says whether the keyboard should
			// float. On release the change is sent straight away or after a warning dialog.
			case 1:
			{
				final KeyboardManager currentKeyboardManager = keyboardManager;
				// Calibration data may be absent; the null check below guards its use.
				final TapCalibrationData currentTapCalibrationData = currentKeyboardManager.wnnIme.tapCalibrationData;
				final IWnnIME wnnIME = currentKeyboardManager.wnnIme;
				if (KeyboardManager.isTouchEventAcceptable(currentKeyboardManager, event)) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							currentKeyboardManager.isMenuButtonPressed = true;
							if (KeyboardResourcesDataManager.getInstance() != null) {
								v.setBackgroundColor(KeyboardResourcesDataManager.getColor(wnnIME,
										R.color.keyboard_menu_bar_bg_color_selected));
							}

							// While tap calibration runs on keyboard type 1, each press makes the
							// calibration data allocate storage for the current orientation.
							if ((currentTapCalibrationData != null) && currentTapCalibrationData.calibrating
									&& (currentKeyboardManager.softKeyboard.getKeyboardType() == 1)) {
								currentTapCalibrationData.allocateDataForOrientation();
							}
							break;
						case MotionEvent.ACTION_MOVE:
							if (v.getBackground() == null) {
								/** Not ACTION_DOWN */
								break;
							}

							float x = event.getX();
							float y = event.getY();
							if (   (x < 0) || (y < 0)
									|| (x >= v.getWidth()) || (y >= v.getHeight())) {
								v.setBackground(null);
							}
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_POINTER_UP:
							if ((wnnIME.isInputViewShown())&&(v.getBackground() != null)) {
								// Without a Boolean tag the release does nothing beyond the reset
								// below.
								if (v.getTag() instanceof Boolean) {
									final boolean isFloatKeyboard = ((Boolean) v.getTag()).booleanValue();
									// The warning is skipped when the keyboard is already floating
									// or the user has turned the warning off through the dialog's
									// check box.
									if (currentKeyboardManager.isFloatingMode() || (!currentKeyboardManager.showsFloatingWarning)) {
										final Handler handler = currentKeyboardManager.handler;
										// Message what 2 carries the requested floating value to
										// the manager's handler, so the switch happens after this
										// touch event returns.
										handler.sendMessage(handler.obtainMessage(
												2,
												Boolean.valueOf(isFloatKeyboard)));
									} else {
										final BaseInputView inputView = wnnIME.getCurrentInputViewBaseLayout();
										final AlertDialogBuilder builder=inputView.createDialogBuilder();
										builder.setTitle(R.string.ti_floating_warning_title_txt);
										// Confirming hands the requested floating value to
										// ClickActionListener together with this listener and the
										// value 0.
										builder.setPositiveButton(
												R.string.ti_setting_panel_dialog_on_name_floating_mode_yes,
												new ClickActionListener(this, isFloatKeyboard, 0));

										builder.setNegativeButton(R.string.ti_setting_panel_dialog_on_name_floating_mode_no,
												new SettingsDialogClickListener(3));

										/** Create custom view */
										final LayoutInflater inflater = wnnIME.getLayoutInflater();

										// The light layout is always inflated first; in dark theme
										// it is replaced by the dark variant before any listener
										// is attached.
										LinearLayout customView = (LinearLayout) inflater.inflate(R.layout.floating_mode_on_dialog, null);
										if (WnnUtility.isDarkTheme(IWnnIME.instance)) {
											customView = (LinearLayout) inflater.inflate(R.layout.floating_mode_on_dialog_dark_mode, null);
										}
										// The check box updates showsFloatingWarning on the
										// manager, which the test above reads on the next release.
										customView.findViewById(R.id.checkbox_floating_dialog).setOnClickListener(
												new FloatingWarningCheckListener(keyboardManager));

										final AlertDialogParams params = builder.params;
										params.view = customView;
										// Not cancelable, so the dialog closes only through one of
										// its two buttons.
										params.cancelable=false;
										inputView.showDialog(builder);
									}
								}
							}
							/** Fall through to the below case */
						case MotionEvent.ACTION_CANCEL:
							currentKeyboardManager.isMenuButtonPressed = false;
							v.setBackground(null);
							break;
						default:
							/** Do Nothing */
					}
				}

				return true;
			}
			// Setting-panel button. Releasing it inside dismisses popups, may close candidates and
			// sends the setting-panel start event.
			case 2:
			{
				final KeyboardManager currentKeyboardManager = keyboardManager;
				final CandidatesManager candidatesManager = currentKeyboardManager.candidatesManager;
				final IWnnIME wnnIME = currentKeyboardManager.wnnIme;
				if (KeyboardManager.isTouchEventAcceptable(currentKeyboardManager, event)) {
					// Without an IME every event is consumed and nothing else happens.
					if (wnnIME == null) {
						/** Do Nothing */
						return true;
					}

					final KeyboardResourcesDataManager currentKeyboardResourcesDataManager
							= KeyboardResourcesDataManager.getInstance();
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// When the soft keyboard reports a null input type the press is
							// refused: no mark is set and the pressed flag stays false.
							if ((currentKeyboardManager.softKeyboard != null)
									&& currentKeyboardManager.softKeyboard.isInputTypeNull()) {
								return true;
							}

							if (currentKeyboardResourcesDataManager != null) {
								v.setBackgroundColor(KeyboardResourcesDataManager.getColor(wnnIME,
										R.color.keyboard_menu_bar_bg_color_selected));
							}
							// Set after the colour, unlike the other branches; the order has no
							// effect since both happen in the same event.
							currentKeyboardManager.isMenuButtonPressed = true;
							break;
						case MotionEvent.ACTION_MOVE:
							if (v.getBackground() == null) {
								/** Not ACTION_DOWN */
								break;
							}

							float x = event.getX();
							float y = event.getY();
							if (   (x < 0) || (y < 0)
									|| (x >= v.getWidth()) || (y >= v.getHeight())) {
								v.setBackground(null);
							}
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_POINTER_UP:
							if ((wnnIME.isInputViewShown())&&(v.getBackground() != null)) {
								// Popups are dismissed before any candidate change so nothing
								// stays on screen over the panel.
								KeyboardManager.dismissPopups(currentKeyboardManager);

								// In symbol mode the candidates stay open even with composing
								// text.
								if (!candidatesManager.isSymbolMode() && KeyboardManager.hasComposingText(currentKeyboardManager)) {
									candidatesManager.closeCandidates();
								}
								// The start event goes out before the menu-bar check below, so the
								// panel starts whatever the flipper shows.
								currentKeyboardManager.sendSettingPanelEvent(R.string.ti_setting_panel_event_name_start);

								/** Reset the menu bar when it shows child 3 */
								final ViewFlipper menuBar = (ViewFlipper)
										currentKeyboardManager.menuBarView.findViewById(R.id.keyboard_menu_bar_view_flipper);
								// When the flipper shows child 3, the panel and menu bar are both
								// set to state 3 and the easy-input menu state returns to 0.
								if ((menuBar != null)
										&& (menuBar.getDisplayedChild() == 3)) {
									currentKeyboardManager.setSettingPanelState(3);
									currentKeyboardManager.setMenuBarState(3);

									currentKeyboardManager.easyInputMenuState = 0;
								}
							}
							/** Fall through to the below case */
						case MotionEvent.ACTION_CANCEL:
							v.setBackground(null);
							currentKeyboardManager.isMenuButtonPressed = false;
							break;
						default:
							/** Do Nothing */
					}
				}

				return true;
			}
			// Blocks the keyboard view while eventMode is 3, the mode ModeAnimationListener sets
			// when the easy-input setting panel starts sliding in. Each touch then cancels the
			// keyboard view's pending touch and is consumed.
			case 3:
			{
				final KeyboardManager currentKeyboardManager = keyboardManager;
				if (currentKeyboardManager.eventMode == 3) {
					final DefaultSoftKeyboard softKeyboard = currentKeyboardManager.softKeyboard;
					if (softKeyboard != null) {
						final KeyboardView currentKeyboardView
								= softKeyboard.getKeyboardView();

						if (currentKeyboardView != null) {
							currentKeyboardView.cancelTouchEvent();
						}
					}
				}

				return true;
			}
			// Easy-input menu-bar buttons. The Integer tag 13 to 17 picks the button whose text
			// colour follows the press. Pressed state lives in the background drawable's state,
			// not in a null background.
			case 4:
			{
				final KeyboardManager currentKeyboardManager = keyboardManager;
				final CandidatesManager candidatesManager = currentKeyboardManager.candidatesManager;
				final IWnnIME wnnIME = currentKeyboardManager.wnnIme;
				if (KeyboardManager.isTouchEventAcceptable(currentKeyboardManager, event)) {
					if (wnnIME == null) {
						/** Do Nothing */
						return true;
					}

					TextView button;
					final Object tag = v.getTag();
					// A non-Integer tag leaves the event unhandled but still consumed.
					if (tag instanceof Integer) {
						final LinearLayout buttonLayout;
						final int buttonType = ((Integer) tag).intValue();
						final Drawable background = v.getBackground();
						// The drawable carries the pressed state, so a view without one cannot
						// take part.
						if (background == null) {
							/** Do Nothing */
							return true;
						}

						// The tag picks a layout and button id. Tags 13 to 15 use the main
						// easy-input menu, 16 the symbol menu and 17 the setting-panel menu. These
						// views must exist in menuBarView, since the result is used without a null
						// check.
						switch (buttonType) {
							case 13:
								buttonLayout = (LinearLayout)
										currentKeyboardManager.menuBarView.findViewById(
												R.id.keyboard_menu_bar_layout_main_menu_easy_input_mode
										);
								button = (Button) buttonLayout.findViewById(R.id.menu_bar_button_setting);
								break;
							case 14:
								buttonLayout = (LinearLayout)
										currentKeyboardManager.menuBarView.findViewById(
												R.id.keyboard_menu_bar_layout_main_menu_easy_input_mode
										);
								button = (Button) buttonLayout.findViewById(R.id.menu_bar_button_voice);
								break;
							case 15:
								buttonLayout = (LinearLayout)
										currentKeyboardManager.menuBarView.findViewById(
												R.id.keyboard_menu_bar_layout_main_menu_easy_input_mode
										);
								button = (Button) buttonLayout.findViewById(R.id.menu_bar_button_close);
								break;
							case 16:
								buttonLayout = (LinearLayout)
										currentKeyboardManager.menuBarView.findViewById(
												R.id.keyboard_menu_bar_layout_main_menu_symbol_easy_input_mode
										);
								button = (Button) buttonLayout.findViewById(R.id.menu_bar_button_return_keyboard);
								break;
							case 17:
								buttonLayout = (LinearLayout)
										currentKeyboardManager.menuBarView.findViewById(
												R.id.keyboard_menu_bar_layout_setting_panel_easy_input_mode
										);
								button = (Button) buttonLayout.findViewById(R.id.menu_bar_button_return);
								break;
							// Any other tag is consumed with no effect.
							default:
								/** Do Nothing */
								return true;
						}

						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								// The move and up branches test for this exact array with ==, so
								// the pressed state must be set from this constant.
								background.setState(KeyboardManager.PRESSED_STATE_SET);
								button.setTextColor(wnnIME.getResources().getColor(
										R.color.button_pressed_text_color_easy_input));
								currentKeyboardManager.isMenuButtonPressed = true;
								break;
							case MotionEvent.ACTION_MOVE:
								// While pressed, leaving the bounds drops the drawable to normal.
								// Once it is normal, each further move resets the text colour too.
								if (background.getState() == KeyboardManager.PRESSED_STATE_SET) {
									final float x = event.getX();
									final float y = event.getY();
									if (   (x < 0) || (y < 0)
											|| (x >= v.getWidth()) || (y >= v.getHeight())) {
										background.setState(KeyboardManager.NORMAL_STATE_SET);
									}
								} else {
									// getColorStateList with a theme argument exists from API 23;
									// older versions use the deprecated one-argument form.
									if (Build.VERSION.SDK_INT < 23) {
										button.setTextColor(wnnIME.getResources().getColorStateList(R.color.key_text_color_easy_input));
									} else {
										button.setTextColor(wnnIME.getResources().getColorStateList(R.color.key_text_color_easy_input, null));
									}
								}
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_POINTER_UP:
								// Acts only if the drawable is still pressed, meaning the finger
								// never left the view.
								if (background.getState() == KeyboardManager.PRESSED_STATE_SET) {
									switch (buttonType) {
										// Opens the easy-input setting panel. Any old panel is
										// replaced, the new one is laid out below the menu area
										// and slides in. Its four buttons get tags 0 to 3, the
										// button types read by branch 5.
										case 13:
										{
											KeyboardManager.dismissPopups(currentKeyboardManager);
											if (KeyboardManager.hasComposingText(currentKeyboardManager)) {
												candidatesManager.closeCandidates();
											}
											final KeyboardTouchListener
													touchListener = currentKeyboardManager.easyInputPanelTouchListener;
											final IWnnIME ime = currentKeyboardManager.wnnIme;
											if (ime != null) {
												// Records the easy-input panel as the open panel
												// type before the panel is built.
												currentKeyboardManager.settingPanelType = 1;

												final Service context = IWnnIME.instance;
												final ConstraintSet editor=new ConstraintSet();
												final BaseInputView view = ime.getCurrentInputViewBaseLayout();
												// The clone copies the view's current constraints so
												// applyTo below keeps them and only adds the panel's
												// four connections.
												editor.clone(view);
												final Resources resources = ime.getResources();
												final Animation slideUpAnimation;
												final LayoutInflater inflater = ime.getLayoutInflater();

												/** Remove the current setting panel */
												if (currentKeyboardManager.easyInputSettingPanel != null) {
													// Removing the previous panel first keeps only one
													// easy-input panel in the layout.
													view.removeView(currentKeyboardManager.easyInputSettingPanel);
												}

												/** Setting Panel(Easy Input mode) */
												currentKeyboardManager.easyInputSettingPanel
														= (WnnFrameLayout) inflater.inflate(
														R.layout.setting_panel_layout_easy_input, null);
												// The panel must be a child of view before applyTo,
												// because a constraint set only affects existing
												// children.
												view.addView(currentKeyboardManager.easyInputSettingPanel);
												currentKeyboardManager.easyInputSettingPanel.setVisibility(View.VISIBLE);

												// Left and right attach to the margin views, the top
												// to the bottom of the menu area and the bottom to
												// the top of the bottom margin, so the panel fills
												// the space between them.
												editor.connect(R.id.keyboard_setting_panel_easy_input,
														ConstraintSet.LEFT, R.id.inputview_margine_left, ConstraintSet.RIGHT);
												editor.connect(R.id.keyboard_setting_panel_easy_input,
														ConstraintSet.RIGHT, R.id.inputview_margine_right, ConstraintSet.LEFT);
												editor.connect(R.id.keyboard_setting_panel_easy_input,
														ConstraintSet.TOP, R.id.inputview_keyboard_menu_area, ConstraintSet.BOTTOM);
												editor.connect(R.id.keyboard_setting_panel_easy_input,
														ConstraintSet.BOTTOM, R.id.inputview_margine_bottom, ConstraintSet.TOP);
												editor.applyTo(view);

												currentKeyboardManager.easyInputSettingPanelInner
														= (LinearLayout) currentKeyboardManager.easyInputSettingPanel.findViewById(
														R.id.keyboard_setting_panel_inside_easy_input);

												slideUpAnimation = AnimationUtils.loadAnimation(
														context, R.anim.setting_panel_in);
												// Starting this animation sets eventMode to 3, which
												// makes branch 3 cancel keyboard touches.
												slideUpAnimation.setAnimationListener(
														new ModeAnimationListener(
																1,
																currentKeyboardManager
														)
												);
												// The loaded duration is scaled and truncated: 300
												// ms with a scale of 0.5 gives 150 ms, and with 1.25
												// gives 375.
												slideUpAnimation.setDuration(
														(long) (slideUpAnimation.getDuration() * WnnUtility.animationScale)
												);
												currentKeyboardManager.easyInputSettingPanelInner.startAnimation(slideUpAnimation);

												// Marked shown as soon as the animation starts, not
												// when it ends.
												currentKeyboardManager.isSettingPanelShown = true;

												final KeyboardResourcesDataManager
														currentKeyboardResourcesDataManager
														= KeyboardResourcesDataManager.getInstance();
												currentKeyboardManager.easyInputSettingPanelInner.setBackgroundColor(
														currentKeyboardResourcesDataManager.getColor(
																ime,
																R.color.setting_panel_bg_color_easy_input
														)
												);

												final Typeface currentTypeface
														= currentKeyboardManager.softKeyboard.getKeyboardView().getTypefaceEasyInputMode();
												final Button buttonKeyboardSize
														= (Button) currentKeyboardManager.easyInputSettingPanel.findViewById(
														R.id.button_keyboard_size);
												buttonKeyboardSize.setTag(
														Integer.valueOf(0));
												buttonKeyboardSize.setOnTouchListener(touchListener);
												buttonKeyboardSize.setTypeface(currentTypeface);
												final SharedPreferences keyboardSizeSharedPreferences = ime.getSharedPreferences(
														PreferenceHelper.getPreferencesName(ime), Context.MODE_PRIVATE
												);
												// The label shows the stored size. A value of 0 gets
												// the max label and any other value gets the default
												// label, matching the toggle in branch 5.
												final int keyboardSizeKey = keyboardSizeSharedPreferences
														.getInt("keyboard_size_key",
																ime.getResources().getInteger(
																		R.integer.keyboard_size_default_value));
												String description = null;
												if (keyboardSizeKey
														== 0) {
													description = resources.getString(
															R.string.ti_setting_panel_keyboard_size_max_easy_input);
												} else {
													description = resources.getString(
															R.string.ti_setting_panel_keyboard_size_default_easy_input);
												}
												buttonKeyboardSize.setText(description);

												final Button buttonKeyboardType
														= (Button) currentKeyboardManager.easyInputSettingPanel.findViewById(
														R.id.button_keyboard_type);
												buttonKeyboardType.setTag(
														Integer.valueOf(1));
												buttonKeyboardType.setOnTouchListener(touchListener);
												buttonKeyboardType.setTypeface(currentTypeface);

												final Button buttonEditStopEasyInput
														= (Button) currentKeyboardManager.easyInputSettingPanel.findViewById(
														R.id.button_stop_easy_input);
												buttonEditStopEasyInput.setTag(
														Integer.valueOf(2));
												buttonEditStopEasyInput.setOnTouchListener(touchListener);
												buttonEditStopEasyInput.setTypeface(currentTypeface);

												final Button buttonOtherSetting
														= (Button) currentKeyboardManager.easyInputSettingPanel.findViewById(
														R.id.button_other_setting);
												buttonOtherSetting.setTag(
														Integer.valueOf(3));
												buttonOtherSetting.setOnTouchListener(touchListener);
												buttonOtherSetting.setTypeface(currentTypeface);
											}

											// Runs even when the IME is null and no panel was
											// built.
											currentKeyboardManager.setSettingPanelState(6);
											break;
										}
										case 14:
											KeyboardManager.dismissPopups(currentKeyboardManager);
											if (KeyboardManager.hasComposingText(currentKeyboardManager)) {
												candidatesManager.closeCandidates();
											}
											// Sends the fixed event code through KeyEventSender to
											// the IME.
											KeyEventSender.sendEvent(
													-268435419,
													wnnIME);
											break;
										case 15:
											KeyboardManager.dismissPopups(currentKeyboardManager);
											if (KeyboardManager.hasComposingText(currentKeyboardManager)) {
												candidatesManager.closeCandidates();
											}
											// Closes like a hardware back key: a down event for
											// KEYCODE_BACK is sent to the IME as a key command.
											wnnIME.sendCommand(
													new ImeCommand(
															DefaultSoftKeyboard.COMMAND_KEY,
															new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
													)
											);
											break;
										case 16:
										// Return buttons send the same back command, without
										// dismissing popups, and keep candidates open in symbol
										// mode.
										case 17:
											if (!candidatesManager.isSymbolMode() && KeyboardManager.hasComposingText(currentKeyboardManager)) {
												candidatesManager.closeCandidates();
											}
											wnnIME.sendCommand(new ImeCommand(
													DefaultSoftKeyboard.COMMAND_KEY,
													new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
											);
											break;
									}
								}
								/** Fall through to the below case */
							case MotionEvent.ACTION_CANCEL:
								// Up falls through here, so every gesture ends with a normal
								// drawable, normal text and a cleared flag.
								background.setState(KeyboardManager.NORMAL_STATE_SET);
								if (Build.VERSION.SDK_INT < 23) {
									button.setTextColor(wnnIME.getResources().getColorStateList(R.color.key_text_color_easy_input));
								} else {
									button.setTextColor(wnnIME.getResources().getColorStateList(R.color.key_text_color_easy_input, null));
								}
								currentKeyboardManager.isMenuButtonPressed = false;
								break;
							default:
								/** Do Nothing */
						}
					}
				}

				return true;
			}
			// Easy-input setting-panel buttons built by the tag-13 release of branch 4. Tags 0 to
			// 3 toggle the size, toggle the keyboard type, ask to stop easy input or ask to open
			// the other settings.
			case 5:
			{
				final KeyboardManager currentKeyboardManager = keyboardManager;
				final IWnnIME wnnIME = currentKeyboardManager.wnnIme;
				if (KeyboardManager.isTouchEventAcceptable(currentKeyboardManager, event)) {
					if (wnnIME == null) {
						/** Do Nothing */
						return true;
					}

					final Object tag = v.getTag();
					if (tag instanceof Integer) {
						final int buttonType = ((Integer) tag).intValue();
						final Button button;
						final Drawable background = v.getBackground();
						if (background == null) {
							/** Do Nothing */
							return true;
						}

						final Resources resources = wnnIME.getResources();
						switch (buttonType) {
							case 0:
								// The buttons are found in easyInputSettingPanel, so that panel
								// must have been created before these touches arrive.
								button = (Button) currentKeyboardManager.easyInputSettingPanel.findViewById(
										R.id.button_keyboard_size
								);
								break;
							case 1:
								button = (Button) currentKeyboardManager.easyInputSettingPanel.findViewById(
										R.id.button_keyboard_type
								);
								break;
							case 2:
								button = (Button) currentKeyboardManager.easyInputSettingPanel.findViewById(
										R.id.button_stop_easy_input
								);
								break;
							case 3:
								button = (Button) currentKeyboardManager.easyInputSettingPanel.findViewById(
										R.id.button_other_setting
								);
								break;
							default:
								/** Do Nothing */
								return true;
						}

						// A builder is made for every event, but only releases on tags 2 and 3
						// fill it and show it.
						final BaseInputView inputView = wnnIME.getCurrentInputViewBaseLayout();
						final AlertDialogBuilder builder = inputView.createDialogBuilder();
						final AlertDialogParams params = builder.params;

						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								background.setState(KeyboardManager.PRESSED_STATE_SET);
								if (Build.VERSION.SDK_INT < 23) {
									button.setTextColor(resources.getColorStateList(
											R.color.button_pressed_text_color_easy_input));
								} else {
									button.setTextColor(resources.getColorStateList(R.color.button_pressed_text_color_easy_input, null));
								}
								// Set on down and cleared in the shared reset below.
								currentKeyboardManager.isMenuButtonPressed = true;
								break;
							case MotionEvent.ACTION_MOVE:
								// Same rule as branch 4: leaving while pressed drops to normal,
								// and later moves reset the text colour.
								if (background.getState() == KeyboardManager.PRESSED_STATE_SET) {
									float x = event.getX();
									float y = event.getY();
									if (   (x < 0) || (y < 0)
											|| (x >= v.getWidth()) || (y >= v.getHeight())) {
										background.setState(KeyboardManager.NORMAL_STATE_SET);
									}
								} else {
									if (Build.VERSION.SDK_INT < 23) {
										button.setTextColor(resources.getColorStateList(R.color.key_text_color_easy_input));
									} else {
										button.setTextColor(resources.getColorStateList(R.color.key_text_color_easy_input, null));
									}
								}
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_POINTER_UP:
								// A release counts only if the drawable is still pressed.
								if (background.getState() == KeyboardManager.PRESSED_STATE_SET) {
									switch (buttonType) {
										// Flips the stored size: 0 becomes 1 with the default
										// label, and any other value becomes 0 with the max label.
										// A stored 1 therefore becomes 0 and shows max.
										case 0:
										{
											final SharedPreferences sharedPreferences
													= PreferenceHelper.getSharedPreferences(wnnIME);
											final SharedPreferences.Editor editor
													= sharedPreferences.edit();
											final int keyboardSizeKey = sharedPreferences.getInt(
													"keyboard_size_key",
													resources.getInteger(R.integer.keyboard_size_default_value)
											);
											String description = null;
											if (keyboardSizeKey == 0) {
												editor.putInt(
														"keyboard_size_key",
														1);
												description = resources.getString(
														R.string.ti_setting_panel_keyboard_size_default_easy_input);
											} else {
												editor.putInt(
														"keyboard_size_key",
														0);
												description = resources.getString(
														R.string.ti_setting_panel_keyboard_size_max_easy_input);
											}
											button.setText(description);
											/** Save changed data in SharedPreferences */
											editor.commit();

											if (wnnIME != null) {
												wnnIME.sendCommand(
														new ImeCommand(
																-268435427
														)
												);
												// After a size change, setting-panel button 1 is
												// disabled and the panel goes to state 4.
												currentKeyboardManager.setSettingPanelButtonEnabled(
														1,
														false
												);
												currentKeyboardManager.setSettingPanelState(
														4
												);
											}

											break;
										}
										case 1:
											// Toggles the keyboard type directly, without a
											// dialog.
											wnnIME.getCurrentDefaultSoftKeyboard().toggleKeyboardType();
											break;
										case 2:
											// Asks before stopping easy input. The answer goes to
											// DialogClickListener with action 0, or to
											// SettingsDialogClickListener 4 on refusal.
											builder.setMessage(
													R.string.ti_setting_panel_dialog_on_name_easy_input_mode_message);
											builder.setPositiveButton(
													R.string.ti_setting_panel_dialog_on_name_easy_input_mode_yes,
													new DialogClickListener(this, 0)
											);
											builder.setNegativeButton(
													R.string.ti_setting_panel_dialog_on_name_easy_input_mode_no,
													new SettingsDialogClickListener(4)
											);
											params.cancelable=false;
											inputView.showDialog(builder);
											break;
										case 3:
											// Asks before opening the other settings, with action
											// 1 on yes and SettingsDialogClickListener 5 on no.
											builder.setMessage(
													R.string.ti_setting_panel_dialog_on_name_easy_input_mode_start_control_panel);
											builder.setPositiveButton(
													R.string.ti_setting_panel_dialog_on_name_easy_input_mode_yes,
													new DialogClickListener(this, 1)
											);
											builder.setNegativeButton(
													R.string.ti_setting_panel_dialog_on_name_easy_input_mode_no,
													new SettingsDialogClickListener(5));
											params.cancelable=false;
											inputView.showDialog(builder);
											break;
									}
								}
								/** Fall through to the below case */
							case MotionEvent.ACTION_CANCEL:
								background.setState(KeyboardManager.NORMAL_STATE_SET);
								if (Build.VERSION.SDK_INT < 23) {
									button.setTextColor(resources.getColorStateList(
											R.color.key_text_color_easy_input));
								} else {
									button.setTextColor(resources.getColorStateList(R.color.key_text_color_easy_input, null));
								}
								currentKeyboardManager.isMenuButtonPressed = false;
								break;
							default:
								/** Do Nothing */
						}
					}
				}

				return true;
			}
			// Delete key with repeat. Each press deletes once and arms message 6 on the handler;
			// lifting or leaving the key removes it. Every path returns false, so the view also
			// gets the event.
			case 6:
			{
				/** Key hold down */
				final KeyboardManager currentKeyboardManager = keyboardManager;
				final Handler handler = currentKeyboardManager.handler;
				final IWnnIME wnnIME = currentKeyboardManager.wnnIme;
				if (wnnIME == null) {
					/** Do Nothing */
					return true;
				}

				final int actionCode = event.getActionMasked();
				// With accessibility active nothing happens on press or move, and a single delete
				// happens when the finger lifts or the gesture is cancelled.
				final boolean ignoreLongPressForAccessibility = KeyboardAccessibilityUtils.isAccessibilityActive(wnnIME);

				switch (actionCode) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						if (!ignoreLongPressForAccessibility) {
							// Message 6 is scheduled 400 ms out before the first delete, and
							// selection is cleared so the delete acts on the text.
							handler.sendMessageDelayed(handler.obtainMessage(6),
									400L);
							currentKeyboardManager.candidatesManager.clearSelection();
							wnnIME.processKeyEventDel();
						}
						return false;
					case MotionEvent.ACTION_MOVE:
						if (ignoreLongPressForAccessibility) {
							return false;
						}
						// Unlike the other branches the edges are inclusive here: x equal to the
						// width still counts as inside and keeps the repeat.
						if  (   (event.getX() < 0) || (event.getY() < 0) ||
								(event.getX() > v.getWidth()) || (event.getY() > v.getHeight())) {
							/** Outside the key: handled by the below cases */
						} else {
							/** Continue */
							return false;
						}
						/** Fall through to the below cases */
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
					case MotionEvent.ACTION_CANCEL:
						// A cancel also deletes in accessibility mode, and a move never does,
						// because the move case returns early.
						if (ignoreLongPressForAccessibility) {
							wnnIME.processKeyEventDel();
						} else {
							// Removing message 6 stops any pending repeat, whether it fired
							// already or not.
							handler.removeMessages(6);
						}
						/** Fall through to the below cases */
					default:
						return false;
				}
			}
			// Keyboard-view filter. With the accessibility flag set, a pointer up is rewritten as
			// a plain up and passed on. Otherwise only events that isTouchEventAcceptable rejects
			// are consumed.
			case 7:
			{
				/** Deliver a pointer up as a plain up while the flag is set */
				final KeyboardManager currentKeyboardManager = keyboardManager;
				if (currentKeyboardManager.accessibilityEnabled
						&& (event.getAction() == MotionEvent.ACTION_POINTER_UP)) {
					// The event object itself is changed, so the view's own handler sees
					// ACTION_UP.
					event.setAction(MotionEvent.ACTION_UP);
					return false;
				}
				// Returning true swallows a rejected event; an accepted one returns false and
				// reaches the view.
				return (!KeyboardManager.isTouchEventAcceptable(currentKeyboardManager, event));
			}
			// Menu button that stores keyboard_menu_state as true, then closes the setting panel
			// to state 0, sets the menu bar to state 3 and refreshes the menu bar and the input
			// view.
			default:
				final KeyboardManager currentKeyboardManager = keyboardManager;
				if (KeyboardManager.isTouchEventAcceptable(currentKeyboardManager, event)) {
					final IWnnIME wnnIME = currentKeyboardManager.wnnIme;
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							/** set pushdown */
							currentKeyboardManager.isMenuButtonPressed = true;

							// As in branch 0, without a resources instance no mark is set and the
							// release only resets.
							if (KeyboardResourcesDataManager.getInstance() != null) {
								v.setBackgroundColor(KeyboardResourcesDataManager.getColor(wnnIME,
										R.color.keyboard_menu_bar_bg_color_selected));
							}
							break;
						case MotionEvent.ACTION_MOVE:
							if (v.getBackground() == null) {
								/** Not ACTION_DOWN */
								break;
							}

							float x = event.getX();
							float y = event.getY();
							if (   (x < 0) || (y < 0)
									|| (x >= v.getWidth()) || (y >= v.getHeight())) {
								v.setBackground(null);
							}
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_POINTER_UP:
							if ((wnnIME.isInputViewShown())&&(v.getBackground() != null)) {
								if (wnnIME != null) {
									final IWnnIME currentIME = currentKeyboardManager.wnnIme;
									final SharedPreferences
											floatingMenuSettingPreferences
											= currentIME.getSharedPreferences(
													PreferenceHelper.getPreferencesName(currentIME),
													Context.MODE_PRIVATE);

									final SharedPreferences.Editor editor
											= floatingMenuSettingPreferences.edit();
									// Written with commit, so the stored state is in place before
									// the menu bar and input view refresh.
									editor.putBoolean("keyboard_menu_state", true);
									editor.commit();
								}

								// The panel and menu-bar states are set before updateMenuBar and
								// updateInputView, so both refreshes read the new states.
								currentKeyboardManager.setSettingPanelState(0);
								currentKeyboardManager.setMenuBarState(3);
								currentKeyboardManager.updateMenuBar();
								wnnIME.updateInputView();
							}
							/** Fall through to the below case */
						case MotionEvent.ACTION_CANCEL:
							currentKeyboardManager.isMenuButtonPressed = false;
							v.setBackground(null);
							break;
						default:
							/** Do Nothing */
							break;
					}
				}
				return true;
		}
	}
	/**
	 * Click listener of the "don't warn again" check box in the floating-keyboard warning dialog:
	 * the warning is shown before the keyboard turns floating only while the box is unchecked.
	 */
	public static final class FloatingWarningCheckListener implements View.OnClickListener {
		/** The keyboard manager that keeps the warning setting. */
		public final KeyboardManager keyboardManager;

		/** Makes the listener for the warning setting of {@code keyboardManager}. */
		public FloatingWarningCheckListener(final KeyboardManager keyboardManager) {
			this.keyboardManager = keyboardManager;
		}

		/** Turns the warning off when the box is checked, and on again when it is unchecked. */
		@Override
		public void onClick(final View v) {
			// Clicks from views that are not compound buttons leave the setting unchanged.
			if (v instanceof CompoundButton) {
				keyboardManager.showsFloatingWarning = !((CompoundButton) v).isChecked();
			}
		}
	}

	/**
	 * Listener of a keyboard-manager animation; type 1 is the easy-input setting panel sliding
	 * in: from its start the keyboard takes no key input (event mode 3) until the panel is closed
	 * ({@link KeyboardManager#setSettingPanelState(int)} with 0).
	 */
	public static final class ModeAnimationListener implements Animation.AnimationListener {
		/** The animation: 1 the setting panel sliding in. */
		public final int type;

		/** The keyboard manager whose panel is animated. */
		public final KeyboardManager manager;

		/** Makes the listener of animation {@code type} for {@code manager}. */
		public ModeAnimationListener(final int type, final KeyboardManager manager) {
			this.type = type;
			this.manager = manager;
		}

		/** Blocks key input while the setting panel comes in and is open. */
		@Override
		public void onAnimationStart(final Animation animation) {
			// Other types and a null manager leave eventMode unchanged.
			if (type == 1 && manager != null) {
				manager.eventMode = 3;
			}
		}

		/** Nothing: the panel stays open until it is closed. */
		@Override
		public void onAnimationEnd(final Animation animation) {
		}

		/** Nothing: the animation does not repeat. */
		@Override
		public void onAnimationRepeat(final Animation animation) {
		}
	}
}
