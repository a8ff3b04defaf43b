/*
 * Runs posted and delayed work for several components through one Handler class. The type chosen
 * at construction decides how target is cast and how message.what is read. Type 0 runs DecoEmoji
 * operations and posts them again while they ask for a retry. Types 1 and 5 finish delayed view
 * state updates, and type 5 also drives key repeat and long-press popups. Type 2 handles IME
 * events, type 3 forwards to IWnnImeBase, type 4 carries KeyboardManager actions, and any other
 * type reports finished web candidates. Repeating actions post a fresh message to this handler
 * every 50 ms.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ImageView;
import android.widget.LinearLayout;

import events.KeyEventSender;
import jp.co.cymera.wnnlab.candidate.CandidatesManager;
import jp.co.cymera.wnnlab.decoemoji.DecoEmojiOperationQueue;
import jp.co.cymera.wnnlab.iwnn.iWnnEngine;
import preference.PreferenceHelper;

public final class TargetMessageHandler extends Handler {
    public final Object target;
    public final int type;

    public TargetMessageHandler(Object target, Looper looper, int type) {
        super(looper);
        this.type = type;
        this.target = target;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (type) {
            case 0: {
                IWnnEngineService service = (IWnnEngineService) target;
                String packageName = message.getData().getString("packageName");
                int what = message.what;
                boolean retry = false;
                int delay = -1;

                // what 1 processes the shared DecoEmoji operation queue for the package, and what
                // 2 runs the engine's own operation; other codes do nothing.
                if (what != 1) {
                    if (what == 2) {
                        iWnnEngine engine = iWnnEngine.getEngine(packageName);
                        // If no engine exists for the package, retry stays false and the request
                        // ends here.
                        if (engine != null) {
                            retry = engine.executeDecoEmojiOperation(IWnnEngineService.getCurrentContext());
                            delay = 0;
                        }
                    }
                } else {
                    retry = DecoEmojiOperationQueue.getInstance()
                            .processQueue(IWnnEngineService.getServiceContext(service), packageName);
                    delay = 0;
                }
                // Post the same request again while the operation asks for a retry
                if (retry) {
                    // A new message and Bundle are built because the message being handled is
                    // recycled after handleMessage returns. delay is 0 in every branch that can
                    // set retry, so the starting value of -1 is never sent.
                    Message newMsg = service.mHandler.obtainMessage(message.what);
                    Bundle newBundle = new Bundle();
                    newBundle.putString("packageName", packageName);
                    newMsg.setData(newBundle);
                    service.mHandler.sendMessageDelayed(newMsg, delay);
                }
                return;
            }
            case 1: {
                FlickKeyboardView view = (FlickKeyboardView) target;
                Object viewObj = message.obj;

                if (viewObj instanceof View) {
                    View child = (View) viewObj;
                    // A view is updated only if it was still waiting in flickDelayedViews, so a
                    // message for a view already handled is ignored.
                    if (view.flickDelayedViews.remove(child)) {
                        int invalidationState = 0;
                        // The focused view gets state 3 and any other view gets state 0.
                        if (child.equals(view.focusedView)) {
                            invalidationState = 3;
                        }
                        view.updateViewState(child, invalidationState);
                    }
                }
                return;
            }
            case 2: {
                IWnnIME ime = (IWnnIME) target;
                int msgWhat = message.what;
                // what 1 announces the password field caution, 2 forces an input view reload, and
                // 3 applies the InputMethodSubtype carried in obj; a null subtype is ignored.
                if (msgWhat != 1) {
                    if (msgWhat != 2) {
                        if (msgWhat == 3) {
                            Object subtypeObj = message.obj;

                            if (subtypeObj != null) {
                                IWnnIME.applySubtype(ime, (InputMethodSubtype) subtypeObj);
                                return;
                            }
                        }
                    } else {
                        // The flag is set before reloadInputView is called, so it is already true
                        // while the reload runs.
                        ime.reloadRequested = true;
                        ime.reloadInputView();
                    }
                } else {
                    // The announcement needs the keyboard view from the soft keyboard, so it is
                    // skipped without one or when accessibility is off.
                    if (ime.getCurrentDefaultSoftKeyboard() != null && KeyboardAccessibilityUtils.isAccessibilityActive(ime)) {
                        KeyboardAccessibilityUtils.announceForAccessibility(ime.getApplicationContext(),
                                ime.getString(R.string.ti_description_password_field_caution),
                                ime.getCurrentDefaultSoftKeyboard().getKeyboardView());
                    }
                }
                return;
            }
            // Only the what code is passed on; obj and the data bundle are not forwarded.
            case 3:
                ((IWnnImeBase) target).handleDelayedMessage(message.what);
                return;
            case 4: {
                KeyboardManager manager = (KeyboardManager) target;
                CandidatesManager candidatesManager = manager.candidatesManager;
                LinearLayout menubar = manager.menuBar;
                IWnnIME ime = manager.wnnIme;

                int messageCode = message.what;

                // Codes 1 and 3 send key events (3 also clears the mini keyboard cache), 2 and 5
                // store the floating and split states, 4 places the menu bar, and 6 repeats
                // delete.
                switch (messageCode) {
                    case 1:
                        KeyEventSender.sendEvent(-268435417, ime);
                        return;
                    case 2: {
                        // obj must be a Boolean here; a null obj throws when unboxed.
                        boolean isFloating = ((Boolean) message.obj).booleanValue();
                        if (ime != null) {
                            SharedPreferences prefs = ime.getSharedPreferences(PreferenceHelper.getPreferencesName(ime), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("floating_status", isFloating);
                            // commit writes synchronously, so the stored flag is in place before
                            // the input view is reloaded.
                            editor.commit();

                            // floatingStatus mirrors the flag as 1 for floating and 0 otherwise.
                            manager.floatingStatus = isFloating ? 1 : 0;
                            ime.reloadInputView();
                        }
                        return;
                    }
                    case 3: {
                        KeyEventSender.sendEvent(-268435391, ime);
                        DefaultSoftKeyboard softKeyboard = manager.softKeyboard;
                        if (softKeyboard != null) {
                            KeyboardView keyboardView = softKeyboard.keyboardView;
                            if (keyboardView != null) {
                                // The keyboard view drops its cached mini keyboards, so it
                                // reuses no old one.
                                keyboardView.clearMiniKeyboardCache();
                            }
                        }
                        return;
                    }
                    case 4: {
                        ImeViewManager viewMgr = ime.getCurrentImeViewManager();
                        if (viewMgr == null) {
                            return;
                        }

                        // The floating button takes the switch button's current width and height,
                        // which also serve as the placed bar's size.
                        ImageView btnFloating = menubar.findViewById(R.id.keyboard_menu_bar_icon_close);
                        ImageView btnSwitch = manager.baseView.findViewById(R.id.keyboard_menu_bar_icon_switch);

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                                btnFloating.getLayoutParams();

                        params.width = btnSwitch.getWidth();
                        params.height = btnSwitch.getHeight();

                        btnFloating.setLayoutParams(params);

                        int requiredWidth;
                        Point keyboardPosition = manager.getKeyboardPosition();
                        // The y coordinate is replaced by the IME top, so the bar is placed
                        // relative to the top of the IME.
                        keyboardPosition.y = manager.getImeTopPosition();

                        // For right-to-left, the bar is measured with unspecified specs, and its
                        // right edge is aligned with the right edge of the candidate view.
                        // Example: x 0, view width 1080, bar width 300 gives x 780.
                        if (manager.isRightToLeft) {
                            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
                            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
                            menubar.measure(widthSpec, heightSpec);
                            requiredWidth = menubar.getMeasuredWidth();

                            requiredWidth = keyboardPosition.x + candidatesManager.getViewWidth() -
                                    requiredWidth;
                            keyboardPosition.x = requiredWidth;
                        }

                        // The bar sits above the IME top by its own height plus menuBarOffset.
                        // Example: top 1500, height 120, offset 10 gives y 1370.
                        int yPos = keyboardPosition.y - params.height - manager.menuBarOffset;

                        viewMgr.placeView(keyboardPosition.x, yPos,
                                params.width, params.height,
                                6, menubar);

                        return;
                    }
                    case 5: {
                        boolean isSplit = ((Boolean) message.obj).booleanValue();
                        if (ime != null) {
                            SharedPreferences prefs = ime.getSharedPreferences(PreferenceHelper.getPreferencesName(ime), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("opt_split_keyboard_key", isSplit);
                            editor.commit();
                        }

                        // In symbol mode the keyboard is not reloaded, but updateLayout(3) still
                        // runs.
                        if (!candidatesManager.isSymbolMode()) {
                            ime.reloadKeyboard();
                        }

                        manager.updateLayout(3);
                        return;
                    }
                    case 6:
                        // Each delete posts the next one 50 ms later, so deleting continues while
                        // message 6 stays queued; this branch never ends the cycle itself.
                        ime.processKeyEventDel();
                        sendMessageDelayed(Message.obtain(this, 6), 50L);
                        return;
                    default:
                        return;
                }
            }
            case 5: {
                KeyboardView keyboard = (KeyboardView) target;
                int keyboardCmd = message.what;
                switch (keyboardCmd) {
                    case 1:
                        // Repeat continues only while canRepeatKey is true; once it returns false
                        // no message is posted and the repeat ends.
                        if (keyboard.canRepeatKey()) {
                            KeyboardView.repeatKey(keyboard);
                            sendMessageDelayed(Message.obtain(this, 1), 50L);
                        }
                        break;
                    case 2:
                        MotionEvent event = (MotionEvent) message.obj;
                        // A non-zero touchState and an index inside keys are both required, so an
                        // index of -1 or beyond the array skips the popup.
                        if (keyboard.touchState != 0) {
                            int keyIndex = keyboard.currentKeyIndex;
                            if (keyIndex >= 0 &&
                                keyIndex < keyboard.keys.length &&
                                keyboard.openPopupIfRequired(keyboard.keys[keyIndex], event)) {

                                keyboard.popupOpened = true;
                                keyboard.showPreview(-1, -1);
                            }
                        }
                        break;
                    case 3:
                        Object obj = message.obj;

                        if (obj instanceof View) {
                            View view = (View) obj;
                            // As in type 1, only views still waiting in delayedViews are updated,
                            // here always with state 1.
                            if (keyboard.delayedViews.remove(view)) {
                                keyboard.updateViewState(view, 1);
                            }
                        }
                        break;
                }
                break;
            }
            default: {
                // Only what 0 is handled. The engine is told its candidates are done, then a key
                // event goes to the running IME instance if there is one.
                if (message.what == 0) {
                    WebAPIWnnEngine engine = (WebAPIWnnEngine) target;
                    engine.onDoneGettingCandidates();

                    IWnnIME currentIme = IWnnIME.instance;
                    if (currentIme != null) {
                        KeyEventSender.sendEvent(-268431356, currentIme);
                    }
                }
                break;
            }
        }
    }
}
