package jp.co.cymera.wnnlab;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.keyboard.calibration.TapCalibrationData;
import jp.co.cymera.wnnlab.candidate.CandidatesManager;
import preference.PreferenceHelper;

/**
 * The keyboard's manager inside the input view: it ties the input method, its soft keyboard and
 * candidate area to the views around the keys (menu bar, setting panel, floating and split
 * keyboard) and keeps their state. One exists per input view; the input method creates it and
 * sets {@link #softKeyboard} and {@link #candidatesManager}.
 */
public class KeyboardManager {
    /** Drawable state of a pressed menu button. */
    public static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};

    /** Drawable state of a button at rest. */
    public static final int[] NORMAL_STATE_SET = {};

    /** The input method this keyboard belongs to. */
    public IWnnIME wnnIme;

    /** The candidate area of the input view, or null before it is built. */
    public CandidatesManager candidatesManager;

    /** The soft keyboard shown in the input view, or null before it is built. */
    public DefaultSoftKeyboard softKeyboard;

    /** Tap calibration of the keys, or null when none is loaded. */
    public TapCalibrationData tapCalibrationData;

    /** Runs the manager's deferred work (TargetMessageHandler type 4). */
    public final Handler handler;

    /** The root of the input view the keyboard lives in, or null before it is built. */
    public View baseView;

    /** The menu bar above the keyboard, or null when there is none. */
    public View menuBarView;

    /** The on-screen location (x, y) of {@link #menuBarView}, filled when its accessibility node is made. */
    public final int[] menuBarLocation = new int[2];

    /** The menu bar shown outside the keyboard in floating mode, or null. */
    public LinearLayout menuBar;

    /** The setting menu (title, page indicator and {@link #settingPanel}), or null when it is not built. */
    public View settingMenuView;

    /** The on-screen location (x, y) of {@link #settingMenuView}, filled when its accessibility node is made. */
    public final int[] settingMenuLocation = new int[2];

    /** The items of the setting menu, page by page, or null when it is not built. */
    public SettingPanel settingPanel;

    /** The pager of {@link #settingPanel}, or null when it is not built. */
    public SettingPanelViewPager settingPanelPager;

    /** The view holding the setting menu's page indicator (R.id.indicator), or null. */
    public View indicatorArea;

    /** The colour of the setting menu's page indicator. */
    public int indicatorColor;

    /** The easy-input setting panel over the keyboard, or null when it is not built. */
    public WnnFrameLayout easyInputSettingPanel;

    /** The inner layout of {@link #easyInputSettingPanel} that slides in, or null. */
    public LinearLayout easyInputSettingPanelInner;

    /** Touch listener of the easy-input setting panel's buttons (KeyboardTouchListener type 5). */
    public final KeyboardTouchListener easyInputPanelTouchListener;

    /** Whether a menu button is held down: other touches wait until it is released. */
    public boolean isMenuButtonPressed;

    /** Whether a setting panel is shown over the keyboard. */
    public boolean isSettingPanelShown;

    /** Whether the warning is shown before the keyboard turns floating. */
    public boolean showsFloatingWarning = true;

    /** Whether an accessibility service (touch exploration) is on. */
    public boolean accessibilityEnabled;

    /** Whether the layout runs right to left. */
    public boolean isRightToLeft;

    /** Whether content linkage (skins and voices of content packages) is on. */
    public boolean contentsLinkageEnabled = true;

    /** State of the easy-input menu: 0 closed, other values an open menu. */
    public int easyInputMenuState;

    /** How touches on the keyboard are handled: 3 blocks key input while a panel is in use. */
    public int eventMode;

    /** Which setting panel is open: 0 the normal one, 1 the easy-input one. */
    public int settingPanelType;

    /** State of the setting panel: 0 closed, other values the panel's open stages. */
    public int settingPanelState;

    /** State of the menu bar: 0 main, 1 closed, 2 setting panel, 3 custom, 4 to 6 easy input. */
    public int menuBarState;

    /** 1 when the keyboard floats over the application, 0 when it is docked. */
    public int floatingStatus;

    /** Gap in pixels between the floating menu bar and the top of the keyboard. */
    public int menuBarOffset;

    /** Keyboard options that are on, one bit each (bit 1 easy input). */
    public int optionState;

    /** The input view's mode: 0 normal, 1 easy input. */
    public int inputMode;

    /** The state of each setting panel item, by the string id that names the item. */
    public final Map<Integer, Integer> settingPanelItemStates = new HashMap<>();

    /** The web services chosen for cloud conversion. */
    public final Set<String> webApiNames = new HashSet<>();

    /** Whether cloud conversion connects by itself. */
    public boolean webApiAutoConnect;

    /** Re-lays out the manager's views once the base view is measured. */
    public final ViewPreDrawListener basePreDrawListener = new ViewPreDrawListener(this, 0);

    /** Places {@link #firstPendingView} once it is measured. */
    public final ViewPreDrawListener firstPreDrawListener = new ViewPreDrawListener(this, 1);

    /** Places {@link #secondPendingView} once it is measured. */
    public final ViewPreDrawListener secondPreDrawListener = new ViewPreDrawListener(this, 2);

    /** Places {@link #thirdPendingView} once it is measured. */
    public final ViewPreDrawListener thirdPreDrawListener = new ViewPreDrawListener(this, 3);

    /** A view waiting to be placed in slot 0, or null. */
    public View firstPendingView;

    /** A view waiting to be placed in slot 1, or null. */
    public View secondPendingView;

    /** A view waiting to be placed in slot 2, or null. */
    public View thirdPendingView;

    /** Where {@link #firstPendingView} goes (a Point, top-left in the input window), or null. */
    public Object firstPendingData;

    /** Where {@link #secondPendingView} goes, or null. */
    public Object secondPendingData;

    /** Where {@link #thirdPendingView} goes, or null. */
    public Object thirdPendingData;

    /**
     * A manager for the input method's keyboard. The floating state comes from the preference
     * "floating_status".
     */
    public KeyboardManager(IWnnIME wnnIme) {
        this.wnnIme = wnnIme;
        this.handler = new TargetMessageHandler(this, Looper.getMainLooper(), 4);
        this.easyInputPanelTouchListener = new KeyboardTouchListener(this, 5);
        if (wnnIme != null) {
            SharedPreferences prefs = wnnIme.getSharedPreferences(
                    PreferenceHelper.getPreferencesName(wnnIme), 0);
            floatingStatus = prefs.getBoolean("floating_status", false) ? 1 : 0;
            isRightToLeft = wnnIme.getResources().getConfiguration().getLayoutDirection()
                    == View.LAYOUT_DIRECTION_RTL;
        }
    }

    /**
     * Whether a touch on a menu or panel button may be handled: not when the manager has no
     * input method, not for a second finger, and not for a new press while another menu button
     * is held.
     */
    public static boolean isTouchEventAcceptable(KeyboardManager manager, MotionEvent event) {
        if (manager == null || event == null || manager.wnnIme == null) {
            return false;
        }
        if (event.getActionIndex() != 0) {
            return false;
        }
        return !(event.getActionMasked() == MotionEvent.ACTION_DOWN && manager.isMenuButtonPressed);
    }

    /** Whether the current language's input has composing text. */
    public static boolean hasComposingText(KeyboardManager manager) {
        if (manager == null || manager.wnnIme == null) {
            return false;
        }
        IWnnImeBase current = manager.wnnIme.getCurrentIWnnIme();
        return current != null && current.composingText.size(ComposingText.LAYER1) > 0;
    }

    /** Closes what is open over the keyboard: the input view's dialog and the easy-input menu. */
    public static void dismissPopups(KeyboardManager manager) {
        if (manager == null) {
            return;
        }
        manager.easyInputMenuState = 0;
        if (manager.wnnIme != null) {
            BaseInputView view = manager.wnnIme.getCurrentInputViewBaseLayout();
            if (view != null) {
                view.closeDialog();
            }
        }
    }

    /**
     * Places a view that waited for its size: data is the Point of its top-left corner in the
     * input window; slot is 0, 1 or 2.
     */
    public static void placePendingView(KeyboardManager manager, View view, Object data, int slot) {
        if (manager == null || view == null || !(data instanceof Point) || manager.wnnIme == null) {
            return;
        }
        ImeViewManager viewManager = manager.wnnIme.getCurrentImeViewManager();
        if (viewManager == null) {
            return;
        }
        Point at = (Point) data;
        viewManager.placeView(at.x, at.y, view.getWidth(), view.getHeight(), slot, view);
    }

    /** Stores the web services chosen for cloud conversion and whether they connect by themselves. */
    public static void updateWebApiConnections(KeyboardManager manager, Set<String> names, boolean autoConnect) {
        if (manager == null) {
            return;
        }
        manager.webApiNames.clear();
        if (names != null) {
            manager.webApiNames.addAll(names);
        }
        manager.webApiAutoConnect = autoConnect;
    }

    /** The Back key while a setting panel shows: the panel closes and the main menu bar returns. */
    public void handleBackKeyEventForDisplaySettingPanel() {
        setSettingPanelState(0);
        setMenuBarState(0);
        updateMenuBar();
    }

    /**
     * Handles a setting panel event, named by its string id:
     * {@code R.string.ti_setting_panel_event_name_start} opens the panel,
     * {@code ti_setting_panel_event_name_custom} shows the custom menu bar.
     */
    public void sendSettingPanelEvent(int eventNameId) {
        if (eventNameId == R.string.ti_setting_panel_event_name_start) {
            isSettingPanelShown = true;
            setMenuBarState(2);
        } else if (eventNameId == R.string.ti_setting_panel_event_name_custom) {
            setMenuBarState(3);
        }
        updateMenuBar();
    }

    /** Sets the setting panel's state; 0 closes the easy-input panel. */
    public void setSettingPanelState(int state) {
        settingPanelState = state;
        if (state == 0) {
            isSettingPanelShown = false;
            eventMode = 0;
            if (easyInputSettingPanel != null) {
                if (easyInputSettingPanel.getParent() instanceof ViewGroup) {
                    ((ViewGroup) easyInputSettingPanel.getParent()).removeView(easyInputSettingPanel);
                }
                easyInputSettingPanel = null;
                easyInputSettingPanelInner = null;
            }
        }
    }

    /** Sets the menu bar's state (see {@link #menuBarState}); updateMenuBar shows it. */
    public void setMenuBarState(int state) {
        menuBarState = state;
    }

    /** Shows the menu bar for its state: hidden when closed (1), shown otherwise. */
    public void updateMenuBar() {
        if (menuBarView != null) {
            menuBarView.setVisibility(menuBarState == 1 ? View.GONE : View.VISIBLE);
        }
    }

    /** Enables or disables the easy-input setting panel's button with the given tag (0 to 3). */
    public void setSettingPanelButtonEnabled(int buttonTag, boolean enabled) {
        if (easyInputSettingPanel == null) {
            return;
        }
        View button = easyInputSettingPanel.findViewWithTag(Integer.valueOf(buttonTag));
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /** Sets the state of a setting panel item named by its string id (0 off, 1 on). */
    public void updateSettingPanelItem(int itemNameId, int state) {
        settingPanelItemStates.put(itemNameId, state);
    }

    /** Turns a keyboard option on or off (option 1: easy input). */
    public void setOptionState(int option, boolean on) {
        if (on) {
            optionState |= (1 << option);
        } else {
            optionState &= ~(1 << option);
        }
    }

    /** Sets the input view's mode (0 normal, 1 easy input) without reloading the keyboard. */
    public void changeInputMode(int mode) {
        changeInputMode(mode, false);
    }

    /** Sets the input view's mode (0 normal, 1 easy input); reload reloads the keyboard at once. */
    public void changeInputMode(int mode, boolean reload) {
        inputMode = mode;
        if (reload) {
            refreshKeyboard(3);
        }
    }

    /** Reloads the soft keyboard with the current settings; reason tells why (4 after a mode change). */
    public void refreshKeyboard(int reason) {
        if (wnnIme != null) {
            wnnIme.reloadKeyboard();
        }
    }

    /** Whether the keyboard floats over the application. */
    public boolean isFloatingMode() {
        return floatingStatus == 1;
    }

    /** Whether views outside the keyboard (the floating keyboard and its menu bar) take touches too. */
    public boolean isDelegationMode() {
        return isFloatingMode();
    }

    /** Whether a menu button or setting panel is in use, so that key touches must wait. */
    public boolean isProcessingKeyboardMenu() {
        return isMenuButtonPressed || isSettingPanelShown;
    }

    /** Whether key input is blocked (event mode 3). */
    public boolean isInputBlocked() {
        return eventMode == 3;
    }

    /**
     * The scale of the keyboard against its default size: x the width against the display's,
     * y the height against {@code R.dimen.keyboardHeight}. which: 0 the keyboard view, any other
     * value the whole input view.
     */
    public PointF getScale(int which) {
        PointF scale = new PointF(1f, 1f);
        if (wnnIme == null) {
            return scale;
        }
        View view = (which == 0 && softKeyboard != null) ? softKeyboard.getKeyboardView() : baseView;
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return scale;
        }
        float defaultHeight = wnnIme.getResources().getDimension(R.dimen.keyboardHeight);
        int displayWidth = wnnIme.getResources().getDisplayMetrics().widthPixels;
        if (displayWidth > 0) {
            scale.x = view.getWidth() / (float) displayWidth;
        }
        if (defaultHeight > 0) {
            scale.y = view.getHeight() / defaultHeight;
        }
        return scale;
    }

    /** The top-left corner of the input view on the screen. */
    public Point getKeyboardPosition() {
        int[] location = new int[2];
        View view = (wnnIme != null) ? wnnIme.getCurrentInputViewBaseLayout() : null;
        if (view != null) {
            view.getLocationOnScreen(location);
        }
        return new Point(location[0], location[1]);
    }

    /** The screen y of the top of the keyboard (the input view's top edge). */
    public int getImeTopPosition() {
        return getKeyboardPosition().y;
    }

    /**
     * Lays out the keyboard's views again; 3 lays out all of them (and places the floating menu
     * bar when the keyboard floats).
     */
    public void updateLayout(int what) {
        if (baseView != null) {
            baseView.requestLayout();
        }
        if (what == 3 && isFloatingMode() && menuBar != null && baseView != null) {
            handler.sendEmptyMessage(4);
        }
    }

    /** The height of the keyboard in pixels ({@code R.dimen.keyboardHeight}). */
    public static int getKeyboardHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.keyboardHeight);
    }
}
