/*
 * Holds the keyboard state of one input view, which IWnnIME, the soft keyboard, the candidate area
 * and the listener classes it creates all read and write through public fields. It also drives the
 * views around the keys: the menu bar and its rows, the paged setting panel with its indicator,
 * the clipboard history panel and the floating keyboard's menu bar. createMenuBar needs baseView
 * and wnnIme to be set first, and the panels are added to BaseInputView.keyboardArea, so they
 * appear only when baseView is one. Every menu bar state change ends in updateMenuBar, which shows
 * exactly one row. Deferred layout work goes through handler, and the ViewPreDrawListener fields
 * run placement once views are measured.
 */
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.cymera.wnnlab.candidate.CandidatesManager;
import preference.PreferenceHelper;

/**
 * The keyboard's manager inside the input view: it ties the input method, its soft keyboard and
 * candidate area to the views around the keys (menu bar, setting panel, floating and split
 * keyboard) and keeps their state. One exists per input view; the input method creates it and
 * sets {@link #softKeyboard} and {@link #candidatesManager}.
 */
public class KeyboardManager {
    /** Menu bar item tag: the clipboard panel. */
    public static final int TAG_CLIPBOARD = 3;

    /** Menu bar item tag: the next keyboard type. */
    public static final int TAG_KEYBOARD_TYPE = 4;

    /** Menu bar item tag: the next language (KeyboardMenuBarTouchListener sends its key). */
    public static final int TAG_LANGUAGE = 5;

    /** Menu bar item tag: closes the keyboard. */
    public static final int TAG_HIDE = 7;

    /** Menu bar item tag: the control panel (all settings). */
    public static final int TAG_CONTROL_PANEL = 8;

    /** Menu bar item tag: the app launcher (a long press lists the share targets and apps). */
    public static final int TAG_LAUNCHER = 9;

    /** Menu bar item tag: the split keyboard on or off (KeyboardMenuBarTouchListener posts it). */
    public static final int TAG_SPLIT = 12;

    /** Menu bar item tag: done, applying the clipboard's selection (KeyboardMenuBarTouchListener). */
    public static final int TAG_DONE = 20;

    /** The function keys the function menu and the custom menu offer, in order. */
    public static final int[] FUNCTION_KEYS = {TAG_CLIPBOARD, TAG_LANGUAGE, TAG_KEYBOARD_TYPE, TAG_CONTROL_PANEL, TAG_LAUNCHER};

    /** The setting panel event (a string id, for {@link #sendSettingPanelEvent}) of each menu bar item tag that has one. */
    public static final Map<Integer, Integer> KEY_EVENT_INFO = new HashMap<>();

    /** The icon of each function key by its tag. */
    public static final Map<Integer, Integer> menuKeyIconMap = new HashMap<>();

    /** The name (a string id) of each function key by its tag, which a screen reader speaks. */
    public static final Map<Integer, Integer> menuKeyNameMap = new HashMap<>();

    static {
        // Only these four tags have a setting panel event. TAG_LANGUAGE, TAG_LAUNCHER, TAG_SPLIT
        // and TAG_DONE are absent, so a lookup for them returns null.
        KEY_EVENT_INFO.put(TAG_CLIPBOARD, R.string.ti_setting_panel_event_name_clipboard);
        KEY_EVENT_INFO.put(TAG_KEYBOARD_TYPE, R.string.ti_setting_panel_event_name_keyboard_type);
        KEY_EVENT_INFO.put(TAG_HIDE, R.string.ti_setting_panel_event_name_close);
        KEY_EVENT_INFO.put(TAG_CONTROL_PANEL, R.string.ti_setting_panel_event_name_control_panel);
        // The icon and name maps cover exactly FUNCTION_KEYS. newMenuKey gets no entry for any
        // other tag, such as 0 for the floating close key, and then sets no icon and no
        // description from them.
        menuKeyIconMap.put(TAG_CLIPBOARD, android.R.drawable.ic_menu_agenda);
        menuKeyIconMap.put(TAG_LANGUAGE, android.R.drawable.ic_menu_mapmode);
        menuKeyIconMap.put(TAG_KEYBOARD_TYPE, android.R.drawable.ic_menu_view);
        menuKeyIconMap.put(TAG_CONTROL_PANEL, android.R.drawable.ic_menu_manage);
        menuKeyIconMap.put(TAG_LAUNCHER, android.R.drawable.ic_menu_share);
        menuKeyNameMap.put(TAG_CLIPBOARD, R.string.ti_menu_bar_clipboard);
        menuKeyNameMap.put(TAG_LANGUAGE, R.string.ti_menu_bar_language);
        menuKeyNameMap.put(TAG_KEYBOARD_TYPE, R.string.ti_menu_bar_keyboard_type);
        menuKeyNameMap.put(TAG_CONTROL_PANEL, R.string.ti_menu_bar_control_panel);
        menuKeyNameMap.put(TAG_LAUNCHER, R.string.ti_launcher_app_list_title_txt);
    }

    /** The kind of menu bar shown: 3 the custom menu, where a tap selects a function key. */
    public int menuBarType;

    /** The tag of the function key selected in the custom menu, 0 for none. */
    public int selectedCustomKeyId;

    /** The tag of the highlighted function key, 0 for none. */
    public Integer highlightedKeyTag = 0;

    /** The function keys' views in the custom menu by their tag. */
    public final Map<Integer, ImageView> menuKeyViews = new HashMap<>();

    /** The state of each function key by its tag (4: neither selected nor highlighted). */
    public final Map<Integer, Integer> menuKeyStates = new HashMap<>();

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
    public boolean accessibilityEnabled = KeyboardAccessibilityUtils.isAccessibilityActive(IWnnIME.instance);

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
        // The handler runs on the main looper, so deferred work runs on the UI thread whichever
        // thread sends the message.
        this.handler = new TargetMessageHandler(this, Looper.getMainLooper(), 4);
        this.easyInputPanelTouchListener = new KeyboardTouchListener(this, 5);
        // With a null input method the defaults stay: docked, no web APIs, left to right; the
        // static helpers then reject most calls through their wnnIme null checks.
        if (wnnIme != null) {
            SharedPreferences prefs = wnnIme.getSharedPreferences(
                    PreferenceHelper.getPreferencesName(wnnIme), 0);
            // The preference is a boolean, but the field keeps 0 or 1, because isFloatingMode
            // compares it with 1.
            floatingStatus = prefs.getBoolean("floating_status", false) ? 1 : 0;
            // The chosen web APIs whose apps are still installed.
            ContentLinkageManager.removeStaleWebApis(wnnIme);
            // A missing string set (null) leaves the names empty. Auto-connect falls back to the
            // R.bool resource value when no preference is saved.
            updateWebApiConnections(this, prefs.getStringSet("opt_multiwebapi", null), prefs.getBoolean(
                    "opt_multiwebapi_auto_connect", wnnIme.getResources().getBoolean(R.bool.webapi_auto_connect_value)));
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
        // A null manager, event or input method rejects the touch outright.
        if (manager == null || event == null || manager.wnnIme == null) {
            return false;
        }
        // getActionIndex is nonzero only for a secondary pointer's down or up, so touches from a
        // second finger are dropped.
        if (event.getActionIndex() != 0) {
            return false;
        }
        // Only a new ACTION_DOWN is refused while a button is held, so the move and up events of
        // the held touch still pass and it can finish.
        return !(event.getActionMasked() == MotionEvent.ACTION_DOWN && manager.isMenuButtonPressed);
    }

    /** Whether the current language's input has composing text. */
    public static boolean hasComposingText(KeyboardManager manager) {
        if (manager == null || manager.wnnIme == null) {
            return false;
        }
        IWnnImeBase current = manager.wnnIme.getCurrentIWnnIme();
        // The size of LAYER1 counts the composing text on that layer. An empty layer, or no
        // current IME, gives false.
        return current != null && current.composingText.size(ComposingText.LAYER1) > 0;
    }

    /** Closes what is open over the keyboard: the input view's dialog and the easy-input menu. */
    public static void dismissPopups(KeyboardManager manager) {
        if (manager == null) {
            return;
        }
        // The easy-input menu state is reset even when no input method is attached.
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
        // Data that is not a Point is ignored, and so is a view that arrives before the input
        // method or its view manager exists.
        if (manager == null || view == null || !(data instanceof Point) || manager.wnnIme == null) {
            return;
        }
        ImeViewManager viewManager = manager.wnnIme.getCurrentImeViewManager();
        if (viewManager == null) {
            return;
        }
        Point at = (Point) data;
        // The view's current width and height are read here, so this only places the view
        // correctly once it has been measured, which is why the pending views wait for their
        // pre-draw listeners.
        viewManager.placeView(at.x, at.y, view.getWidth(), view.getHeight(), slot, view);
    }

    /** Stores the web services chosen for cloud conversion and whether they connect by themselves. */
    public static void updateWebApiConnections(KeyboardManager manager, Set<String> names, boolean autoConnect) {
        if (manager == null) {
            return;
        }
        // The set is replaced, not merged: names saved earlier but missing from the new set are
        // dropped.
        manager.webApiNames.clear();
        if (names != null) {
            manager.webApiNames.addAll(names);
        }
        manager.webApiAutoConnect = autoConnect;
    }

    /** The system clipboard, watched from {@link #startClipboard()} on. */
    public android.content.ClipboardManager clipboardManager;

    /** The text of the last copy recorded in the clipboard history; "" before the first one. */
    public String lastClipText = "";

    /** The clipboard history list of the clipboard panel; its adapter is a {@link ClipboardAdapter}. */
    public androidx.recyclerview.widget.RecyclerView clipboardView;

    /** The clipboard panel over the keyboard: a bar of pin, delete and done buttons above {@link #clipboardView}. */
    public LinearLayout clipboardPanel;

    /** What applying the selection of the clipboard panel does to the checked entries: 1 pins them, 2 deletes them. */
    public int clipboardAction;

    /** The listener that records the user's copies into the clipboard history of the newest keyboard manager. */
    public static ClipboardChangeListener clipboardListener;

    /**
     * Starts the clipboard history: loads the saved list ("clipboard_item", a JSON array, and the
     * pinned indexes "clipboard_pinned_item") into {@link #clipboardView} and records each new copy
     * from now on, instead of the keyboard manager that did so before.
     */
    public void startClipboard() {
        SharedPreferences prefs = PreferenceHelper.getSharedPreferences(wnnIme);
        ClipboardAdapter adapter = new ClipboardAdapter();
        try {
            // The default "[]" turns a missing key into an empty history instead of an exception.
            org.json.JSONArray saved = new org.json.JSONArray(prefs.getString("clipboard_item", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                adapter.items.add(saved.getString(i));
            }
        } catch (org.json.JSONException e) {
            // A corrupt saved value empties the list rather than keeping the entries read before
            // the failure.
            adapter.items.clear();
        }
        // Pinned indexes are stored as strings in a string set, and each is parsed back to an
        // Integer index into items.
        for (String pinned : prefs.getStringSet("clipboard_pinned_item", new HashSet<>())) {
            adapter.pinnedIndexes.add(Integer.valueOf(pinned));
        }
        // Each entry touch goes to touchClipboardItem together with the entry's index.
        adapter.touchCallback = (view, event, index) -> touchClipboardItem(event, index);
        // The list view is made only here, so showClipboard does nothing and refreshClipboard must
        // not be called until this has run.
        clipboardView = new androidx.recyclerview.widget.RecyclerView(wnnIme);
        clipboardView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(wnnIme));
        clipboardView.setAdapter(adapter);
        clipboardManager = (android.content.ClipboardManager) wnnIme.getSystemService(Context.CLIPBOARD_SERVICE);
        // The static listener, which may belong to an earlier manager, is unregistered first.
        // Afterwards only one listener records copies, and it is this manager's.
        if (clipboardListener != null) {
            clipboardManager.removePrimaryClipChangedListener(clipboardListener);
        }
        clipboardListener = new ClipboardChangeListener(this);
        clipboardManager.addPrimaryClipChangedListener(clipboardListener);
    }

    /** Shows the clipboard panel over the keyboard, leaving selection mode. */
    public void showClipboard() {
        if (!(baseView instanceof BaseInputView) || clipboardView == null) {
            return;
        }
        // The panel is built once and then reused. Each button's action number is its position
        // plus one: 1 pin, 2 delete, 3 done, the same numbering pressClipboardButton uses.
        if (clipboardPanel == null) {
            clipboardPanel = new LinearLayout(wnnIme);
            clipboardPanel.setOrientation(LinearLayout.VERTICAL);
            clipboardPanel.setBackgroundColor(0xFFECEFF1);
            clipboardPanel.setClickable(true);
            LinearLayout bar = new LinearLayout(wnnIme);
            int[] ids = {R.id.clipboard_pin, R.id.clipboard_delete, R.id.clipboard_done};
            int[] names = {R.string.clipboard_pin, R.string.clipboard_delete, R.string.clipboard_done};
            for (int i = 0; i < ids.length; i++) {
                android.widget.TextView button = new android.widget.TextView(wnnIme);
                button.setId(ids[i]);
                button.setText(names[i]);
                button.setGravity(android.view.Gravity.CENTER);
                button.setPadding(0, 24, 0, 24);
                // The number is copied into a local so that each button's lambda captures its own
                // fixed value.
                int action = i + 1;
                button.setOnClickListener(v -> pressClipboardButton(action));
                // Width 0 with weight 1 shares the bar equally among the three buttons.
                bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            clipboardPanel.addView(bar);
            // Height 0 with weight 1 lets the list fill whatever height the button bar leaves.
            clipboardPanel.addView(clipboardView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        // The reused panel is first detached from any earlier parent, because addView throws for a
        // view that still has a parent.
        hideClipboard();
        ((BaseInputView) baseView).keyboardArea.addView(clipboardPanel, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ClipboardAdapter) clipboardView.getAdapter()).selectionMode = false;
        // Refreshing clears any pin or delete tint left from an earlier selection, since selection
        // mode was just turned off.
        refreshClipboard(this);
    }

    /** Removes the clipboard panel from over the keyboard, if it shows. */
    public void hideClipboard() {
        if (clipboardPanel != null && clipboardPanel.getParent() instanceof ViewGroup) {
            ((ViewGroup) clipboardPanel.getParent()).removeView(clipboardPanel);
        }
    }

    /** Whether the clipboard panel shows over the keyboard. */
    public boolean isClipboardShown() {
        return clipboardPanel != null && clipboardPanel.getParent() != null;
    }

    /** Whether a panel (the setting panel or the clipboard) shows over the keyboard. */
    public boolean isPanelShown() {
        return isSettingPanelShown || isClipboardShown();
    }

    /**
     * A button of the clipboard panel: 1 (pin) and 2 (delete) start selection mode for that action,
     * pin with the pinned entries checked; 3 (done) applies the selection, or closes the panel
     * outside selection mode.
     */
    public void pressClipboardButton(int action) {
        ClipboardAdapter adapter = (ClipboardAdapter) clipboardView.getAdapter();
        // Done outside selection mode only closes the panel. Inside selection mode it applies the
        // checks, and the panel stays open.
        if (action == 3 && !adapter.selectionMode) {
            hideClipboard();
        } else if (action == 3) {
            applyCheckedItems(this, adapter.checkedItems);
        } else {
            // For example, pin (1) sets clipboardAction to 1 and preloads the checks with the
            // pinned indexes, so unchecking an entry unpins it on done; delete (2) starts with
            // nothing checked.
            clipboardAction = action;
            adapter.selectionMode = true;
            adapter.checkedItems.clear();
            if (action == 1) {
                adapter.checkedItems.addAll(adapter.pinnedIndexes);
            }
            refreshClipboard(this);
        }
    }

    /**
     * A touch on the clipboard entry at index: when let go it checks or unchecks it in selection
     * mode, else pastes it after the composed text, which is kept as it shows.
     */
    public void touchClipboardItem(MotionEvent event, int index) {
        ClipboardAdapter adapter = (ClipboardAdapter) clipboardView.getAdapter();
        // Only the finger's release counts, and an index past the end of the list is ignored.
        if (event.getActionMasked() != MotionEvent.ACTION_UP || index >= adapter.items.size()) {
            return;
        }
        if (adapter.selectionMode) {
            // checkedItems is a set of Integers, so remove takes the index as an object and
            // returns false when it was not checked; one touch therefore toggles the entry.
            if (!adapter.checkedItems.remove(index)) {
                adapter.checkedItems.add(index);
            }
            refreshClipboard(this);
        } else if (wnnIme.getCurrentIWnnIme() != null) {
            IWnnImeBase current = wnnIme.getCurrentIWnnIme();
            // The composing text is committed and the input state reset first, so the pasted entry
            // is placed after that text instead of inside the composition.
            current.commitAllText();
            current.resetInputState();
            current.commitText(adapter.items.get(index));
        }
    }

    /** Redraws the clipboard list, and marks the pin or delete button while its selection goes on. */
    public static void refreshClipboard(KeyboardManager manager) {
        // This needs startClipboard to have run, because clipboardView is read without a null
        // check.
        ClipboardAdapter adapter = (ClipboardAdapter) manager.clipboardView.getAdapter();
        if (manager.clipboardPanel != null) {
            // Actions 1 and 2 map to the pin and delete buttons. Only the one matching
            // clipboardAction is tinted, and only during selection mode; the other is set back to
            // 0 (transparent).
            for (int action = 1; action <= 2; action++) {
                manager.clipboardPanel.findViewById(action == 1 ? R.id.clipboard_pin : R.id.clipboard_delete)
                        .setBackgroundColor(adapter.selectionMode && manager.clipboardAction == action ? 0xFF90CAF9 : 0);
            }
        }
        // notifyDataSetChanged redraws every row, which also refreshes the check marks and pin
        // marks.
        adapter.notifyDataSetChanged();
    }

    /** Saves the indexes of the pinned clipboard entries. */
    public static void savePinnedItems(KeyboardManager manager, Set<Integer> pinned) {
        // Indexes become strings because SharedPreferences stores sets of strings only.
        Set<String> saved = new HashSet<>();
        for (int index : pinned) {
            saved.add(String.valueOf(index));
        }
        PreferenceHelper.getSharedPreferences(manager.wnnIme).edit().putStringSet("clipboard_pinned_item", saved).apply();
    }

    /**
     * Ends selection mode of the clipboard panel: the checked entries become the pinned ones
     * ({@link #clipboardAction} 1) or are deleted (2), and the list and pins are saved.
     */
    public static void applyCheckedItems(KeyboardManager manager, Set<Integer> checked) {
        ClipboardAdapter adapter = (ClipboardAdapter) manager.clipboardView.getAdapter();
        // Outside selection mode there is nothing to apply, and nothing is saved.
        if (!adapter.selectionMode) {
            return;
        }
        if (manager.clipboardAction == 1) {
            // Pinning replaces the pinned set outright with the checked one, so entries left
            // unchecked lose their pin.
            adapter.pinnedIndexes.clear();
            adapter.pinnedIndexes.addAll(checked);
        } else {
            // Deleting walks from the end, so removing an entry does not shift the indexes still
            // to be checked. For example, checking {1, 3} in a list of 5 removes 3 first, then 1.
            for (int i = adapter.items.size() - 1; i >= 0; i--) {
                if (checked.contains(i)) {
                    adapter.removeItem(i);
                }
            }
            // An empty list stores null, which SharedPreferences treats as removing the key, so
            // startClipboard later reads its "[]" default.
            PreferenceHelper.getSharedPreferences(manager.wnnIme).edit().putString("clipboard_item",
                    adapter.items.isEmpty() ? null : new org.json.JSONArray(adapter.items).toString()).apply();
            // lastClipText holds the text of the last copy recorded; clearing it lets that same
            // text be recorded again.
            if (!adapter.items.contains(manager.lastClipText)) {
                // A deleted text copied again joins the list again.
                manager.lastClipText = "";
            }
        }
        // When called from pressClipboardButton this is the adapter's own checkedItems, so the
        // checks are cleared there too.
        checked.clear();
        adapter.selectionMode = false;
        // The pins are saved after either action.
        savePinnedItems(manager, adapter.pinnedIndexes);
        refreshClipboard(manager);
    }

    /** The Back key while a panel or the custom menu shows: the panel closes and the main menu bar returns. */
    public void handleBackKeyEventForDisplaySettingPanel() {
        hideSettingPanel();
        hideClipboard();
        // State 0 also sets eventMode back to 0, which unblocks key input, and drops any
        // easy-input panel.
        setSettingPanelState(0);
        setMenuBarState(0);
        updateMenuBar();
    }

    /**
     * Handles a setting panel event, named by its string id: {@code ti_setting_panel_event_name_start}
     * opens the setting panel and {@code _clipboard} the clipboard panel (the bar shows back and
     * done), {@code _custom} shows the custom menu, {@code _keyboard_type} changes the keyboard
     * type, {@code _control_panel} opens the control panel and {@code _close} closes the keyboard.
     */
    public void sendSettingPanelEvent(int eventNameId) {
        if (eventNameId == R.string.ti_setting_panel_event_name_start) {
            isSettingPanelShown = true;
            // Menu bar state 2 shows the panel row, with back and done, above the open panel.
            setMenuBarState(2);
            showSettingPanel();
        } else if (eventNameId == R.string.ti_setting_panel_event_name_clipboard) {
            // The clipboard shares state 2 with the setting panel, so the same row serves both
            // panels.
            setMenuBarState(2);
            showClipboard();
        } else if (eventNameId == R.string.ti_setting_panel_event_name_custom) {
            setMenuBarState(3);
        } else if (eventNameId == R.string.ti_setting_panel_event_name_keyboard_type && softKeyboard != null) {
            softKeyboard.toggleKeyboardType();
        } else if (eventNameId == R.string.ti_setting_panel_event_name_control_panel && wnnIme != null) {
            wnnIme.openSettings();
        } else if (eventNameId == R.string.ti_setting_panel_event_name_close && wnnIme != null) {
            wnnIme.requestHideSelf(0);
        }
        // Every event ends in a redraw, so the menu bar row always matches the state that was just
        // set.
        updateMenuBar();
    }

    /**
     * Makes the menu bar ({@code R.layout.keyboard_menu_bar}) in the input view's menu area and
     * gives its icons their tags and listeners: settings (KeyboardTouchListener 2), the switch
     * between the resize and the function menu, floating (1, its Boolean tag the state to turn to),
     * split, the function keys, close and done (KeyboardMenuBarTouchListener; the launcher key
     * takes a long press, LauncherLongClickListener), back (0), and open (the default type, to the
     * custom menu).
     */
    public void createMenuBar() {
        // baseView and wnnIme must be set. The area is emptied first, so calling this again
        // replaces the earlier menu bar.
        ViewGroup area = baseView.findViewById(R.id.inputview_keyboard_menu_area);
        menuBarView = wnnIme.getLayoutInflater().inflate(R.layout.keyboard_menu_bar, area, false);
        area.removeAllViews();
        area.addView(menuBarView);
        ((WnnLinearLayout) menuBarView).setTypeWnnAccessibilityNodeProvider(1);
        KeyboardMenuBarTouchListener menuListener = new KeyboardMenuBarTouchListener(this);
        setUpIcon(menuBarView.findViewById(R.id.keyboard_menu_bar_icon_setting), null, new KeyboardTouchListener(this, 2));
        // The floating icon's Boolean tag is the state to switch to, so it holds the opposite of
        // the current mode.
        setUpIcon(menuBarView.findViewById(R.id.keyboard_menu_bar_icon_floating), !isFloatingMode(), new KeyboardTouchListener(this, 1));
        setUpIcon(menuBarView.findViewById(R.id.keyboard_menu_bar_icon_split), TAG_SPLIT, menuListener);
        setUpIcon(menuBarView.findViewById(R.id.keyboard_menu_bar_icon_hide), TAG_HIDE, menuListener);
        setUpIcon(menuBarView.findViewById(R.id.keyboard_menu_bar_icon_done), TAG_DONE, menuListener);
        setUpIcon(menuBarView.findViewById(R.id.keyboard_menu_bar_icon_back), null, new KeyboardTouchListener(this, 0));
        setUpIcon(menuBarView.findViewById(R.id.keyboard_menu_bar_icon_custom_back), null, new KeyboardTouchListener(this, 0));
        setUpIcon(menuBarView.findViewById(R.id.keyboard_menu_bar_icon_open), null, new KeyboardTouchListener(this, -1));
        int[] easyButtons = {R.id.menu_bar_button_setting, R.id.menu_bar_button_voice, R.id.menu_bar_button_close,
            R.id.menu_bar_button_return_keyboard, R.id.menu_bar_button_return};
        for (int i = 0; i < easyButtons.length; i++) {
            // The five easy-input buttons get tags 13 to 17 in array order, all handled by
            // listener type 4.
            setUpIcon(menuBarView.findViewById(easyButtons[i]), 13 + i, new KeyboardTouchListener(this, 4));
        }
        // The linked content package's bar: its skin list and its voice list, whose new badges go once they are opened.
        menuBarView.findViewById(R.id.keyboard_menu_bar_icon_contents_skin).setOnClickListener(v -> {
            ContentLinkageManager.getInstance().showSkinList();
            updateMenuBar();
        });
        menuBarView.findViewById(R.id.keyboard_menu_bar_icon_contents_voice).setOnClickListener(v -> {
            // The flag is written before updateMenuBar runs, so the voice icon's new badge goes
            // away at once.
            wnnIme.getSharedPreferences("not_reset_settings_pref", 0).edit()
                .putBoolean(ContentLinkageManager.prefixedKey("voice_list_contentsbar_select"), true).commit();
            updateMenuBar();
            ContentLinkageManager.getInstance().showVoiceList();
        });
        // The switch icon flips the flipper between child 0 and child 3; no other child is reached
        // from this icon.
        final ViewFlipper flipper = menuBarView.findViewById(R.id.keyboard_menu_bar_view_flipper);
        menuBarView.findViewById(R.id.keyboard_menu_bar_icon_switch).setOnClickListener(
            v -> flipper.setDisplayedChild(0 == flipper.getDisplayedChild() ? 3 : 0));
        ViewGroup functions = menuBarView.findViewById(R.id.keyboard_menu_bar_function_menu);
        ViewGroup customs = menuBarView.findViewById(R.id.keyboard_menu_bar_function_menu_custom);
        // Each function key is made twice, once for the function menu and once for the custom
        // menu. Only the custom copies get generated ids and go into menuKeyViews.
        for (int tag : FUNCTION_KEYS) {
            // The launcher's copy in the function menu gets no touch listener, and its long-click
            // listener handles it instead; its custom copy still gets the menu listener.
            ImageView function = newMenuKey(tag, (TAG_LAUNCHER == tag) ? null : menuListener);
            if (TAG_LAUNCHER == tag) {
                function.setOnLongClickListener(new LauncherLongClickListener(this, (BaseInputView) baseView));
            }
            functions.addView(function);
            ImageView custom = newMenuKey(tag, menuListener);
            custom.setId(View.generateViewId());
            menuKeyViews.put(tag, custom);
            customs.addView(custom);
        }
        if (isFloatingMode()) {
            // The floating keyboard's own menu bar, above the input view: its close icon ends floating.
            menuBar = new LinearLayout(wnnIme);
            // A new drawable from the constant state keeps the two bars from sharing one drawable
            // instance.
            menuBar.setBackground(menuBarView.getBackground().getConstantState().newDrawable());
            ImageView close = newMenuKey(0, new KeyboardTouchListener(this, 1));
            close.setId(R.id.keyboard_menu_bar_icon_close);
            // Tag FALSE tells the floating listener to turn floating off.
            close.setTag(Boolean.FALSE);
            close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            close.setContentDescription(wnnIme.getString(R.string.ti_menu_bar_floating));
            menuBar.addView(close);
        }
        baseView.getViewTreeObserver().addOnPreDrawListener(basePreDrawListener);
        // With the easy-input preference on, the bar starts in state 4; otherwise it starts in the
        // main state 0.
        setMenuBarState(androidx.preference.PreferenceManager.getDefaultSharedPreferences(wnnIme)
            .getBoolean("opt_easy_input_mode_key", false) ? 4 : 0);
        updateMenuBar();
    }

    /** Gives a menu bar view its tag (when not null) and its touch listener. */
    private static void setUpIcon(View view, Object tag, View.OnTouchListener listener) {
        // A null tag keeps whatever tag the view already has.
        if (tag != null) {
            view.setTag(tag);
        }
        view.setOnTouchListener(listener);
        // Every menu icon also gets the shared hover listener, which serves touch exploration.
        view.setOnHoverListener(KeyboardAccessibilityUtils.announcingHoverListener);
    }

    /** A function key of the menu bar: its icon, tag and listener, as the layout's icons are. */
    private ImageView newMenuKey(int tag, View.OnTouchListener listener) {
        ImageView key = new ImageView(wnnIme);
        // The key is 40 dp square; at density 2.0 that is 80 px, with 80 / 7 = 11 px of padding on
        // each side (integer division).
        int size = Math.round(40 * wnnIme.getResources().getDisplayMetrics().density);
        int padding = size / 7;
        key.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        key.setPadding(padding, padding, padding, padding);
        setKeyIcon(key, menuKeyIconMap.get(tag));
        // Tags without a name entry get a null description.
        key.setContentDescription(menuKeyNameMap.containsKey(tag) ? wnnIme.getString(menuKeyNameMap.get(tag)) : null);
        setUpIcon(key, tag, listener);
        return key;
    }

    /** Before a menu action: open popups close. */
    public static void beforeMenuAction(KeyboardManager manager) {
        dismissPopups(manager);
    }

    /** Sets the state of a function key (4: neither selected nor highlighted). */
    public void updateKeyState(Integer tag, int state) {
        // The state is only recorded here; nothing in this method redraws the key's view.
        menuKeyStates.put(tag, state);
    }

    /** Draws a menu key as not pressed and not tinted. */
    public static void resetKeyView(ImageView view) {
        view.clearColorFilter();
        view.setBackground(null);
    }

    /** Shows a function key's icon (a drawable id; none for null). */
    public void setKeyIcon(ImageView view, Integer icon) {
        // A null icon leaves the view's current image unchanged.
        if (icon != null) {
            view.setImageResource(icon);
        }
    }

    /** Sets the setting panel's state; 0 closes the easy-input panel. */
    public void setSettingPanelState(int state) {
        settingPanelState = state;
        // Only state 0 tears anything down. The panel is flagged hidden, eventMode goes back to 0
        // so key input is unblocked, and the easy-input panel is detached and forgotten, so it
        // must be built again before it can show.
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

    /** Sets the menu bar's state (see {@link #menuBarState}) and shows its row. In the custom menu (3) a tap selects a key. */
    public void setMenuBarState(int state) {
        menuBarState = state;
        // menuBarType follows the state. Leaving the custom menu (3) clears the selected custom
        // key.
        menuBarType = state;
        if (3 != state) {
            selectedCustomKeyId = 0;
        }
        updateMenuBar();
    }

    /** The menu bar's rows, by menu bar state (0 main, 1 closed, 2 panel, 3 custom, 4 to 6 easy input). */
    private static final int[] MENU_BAR_ROWS = {R.id.keyboard_menu_bar_layout_main_menu,
        R.id.keyboard_menu_bar_layout_close_menu, R.id.keyboard_menu_bar_layout_setting_panel,
        R.id.keyboard_menu_bar_layout_custom, R.id.keyboard_menu_bar_layout_main_menu_easy_input_mode,
        R.id.keyboard_menu_bar_layout_main_menu_symbol_easy_input_mode,
        R.id.keyboard_menu_bar_layout_setting_panel_easy_input_mode};

    /** Shows the menu bar's row of its state, and no other; the contents bar's entries while a package is linked. */
    public void updateMenuBar() {
        if (menuBarView != null) {
            for (int i = 0; i < MENU_BAR_ROWS.length; i++) {
                // The row index equals the state, so exactly one row shows; a state of 7 or more
                // hides every row.
                menuBarView.findViewById(MENU_BAR_ROWS[i]).setVisibility(menuBarState == i ? View.VISIBLE : View.GONE);
            }
            // The skin and voice icons show only while content linkage is on; the badges below
            // also require it.
            boolean linked = ContentLinkageManager.isContentsLinkageEnabled();
            ImageView skin = menuBarView.findViewById(R.id.keyboard_menu_bar_icon_contents_skin);
            ImageView voice = menuBarView.findViewById(R.id.keyboard_menu_bar_icon_contents_voice);
            skin.setVisibility(linked ? View.VISIBLE : View.GONE);
            voice.setVisibility(linked ? View.VISIBLE : View.GONE);
            // New skins (until the skin list opens) and voices not yet opened from the bar wear the new badge.
            android.content.SharedPreferences notReset = wnnIme.getSharedPreferences("not_reset_settings_pref", 0);
            android.graphics.drawable.Drawable badge = ContentLinkageManager.getInstance().newBadgeIcon;
            // The skin badge shows while new_skin_appear is true. The voice badge shows until
            // opening the voice list from the bar sets voice_list_contentsbar_select.
            skin.setForeground(linked && notReset.getBoolean(ContentLinkageManager.prefixedKey("new_skin_appear"), false) ? badge : null);
            voice.setForeground(linked && !notReset.getBoolean(
                ContentLinkageManager.prefixedKey("voice_list_contentsbar_select"), false) ? badge : null);
        }
    }

    /** Enables or disables the easy-input setting panel's button with the given tag (0 to 3). */
    public void setSettingPanelButtonEnabled(int buttonTag, boolean enabled) {
        // With no easy-input panel built there is nothing to change, and the request is dropped.
        if (easyInputSettingPanel == null) {
            return;
        }
        // The tag is boxed as an Integer because findViewWithTag matches with equals against the
        // tag object.
        View button = easyInputSettingPanel.findViewWithTag(Integer.valueOf(buttonTag));
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Sets the state of a setting panel item named by its string id (0 off, 1 on, 2 unavailable)
     * and shows it on the panel.
     */
    public void updateSettingPanelItem(int itemNameId, int state) {
        // The state goes into the map whether or not a panel exists, so it is already there when
        // the panel is built later.
        settingPanelItemStates.put(itemNameId, state);
        if (settingPanel != null) {
            settingPanel.refreshViews();
        }
    }

    /** The shown setting panel (its pager above the page indicator), or null. */
    public LinearLayout settingPanelView;

    /**
     * Shows the setting panel over the keyboard area of the input view: the pages of
     * {@link SettingPanel}'s items in {@link #settingPanelPager}, and the page indicator below.
     */
    public void showSettingPanel() {
        if (wnnIme == null || !(baseView instanceof BaseInputView)) {
            return;
        }
        // Any earlier panel is removed first, so only one panel shows. A new SettingPanel, pager
        // and indicator are made on each call.
        hideSettingPanel();
        Context context = baseView.getContext();
        settingPanel = new SettingPanel(this);
        settingPanelPager = new SettingPanelViewPager(context);
        settingPanelPager.setAdapter(settingPanel);
        PagerListener pagerListener = new PagerListener(0, this);
        settingPanelPager.addOnPageChangeListener(pagerListener);
        ViewPagerIndicator indicator = new ViewPagerIndicator(context, null);
        indicator.setId(R.id.indicator);
        // The indicator's page count is taken from the panel now, so it matches these pages.
        indicator.pageCount = settingPanel.getPageCount();
        indicatorColor = 0xff3f6fb5;
        indicatorArea = new android.widget.FrameLayout(context);
        ((ViewGroup) indicatorArea).addView(indicator, ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (12 * context.getResources().getDisplayMetrics().density));
        settingPanelView = new WnnLinearLayout(context, null);
        ((WnnLinearLayout) settingPanelView).setTypeWnnAccessibilityNodeProvider(2);
        settingPanelView.setOrientation(LinearLayout.VERTICAL);
        settingPanelView.setBackgroundColor(0xfff5f5f5);
        settingPanelView.setClickable(true);
        // Height 0 with weight 1 lets the pager fill the space above the indicator.
        settingPanelView.addView(settingPanelPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        settingPanelView.addView(indicatorArea);
        // settingMenuView points at the same view, so code that reads settingMenuView finds the
        // panel now shown.
        settingMenuView = settingPanelView;
        ((BaseInputView) baseView).keyboardArea.addView(settingPanelView, new android.widget.FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        isSettingPanelShown = true;
        // ViewPager does not report the first page to its listeners, so page 0 is selected here by
        // hand.
        pagerListener.onPageSelected(0);
    }

    /** Removes the setting panel from the input view; its items keep their states. */
    public void hideSettingPanel() {
        if (settingPanelView != null && settingPanelView.getParent() instanceof ViewGroup) {
            ((ViewGroup) settingPanelView.getParent()).removeView(settingPanelView);
        }
        // settingPanel itself is kept, and the item states in settingPanelItemStates are untouched
        // here.
        settingPanelView = null;
        settingMenuView = null;
        settingPanelPager = null;
        indicatorArea = null;
        isSettingPanelShown = false;
    }

    /**
     * Reloads the soft keyboard with the current settings (see {@link #refreshKeyboard(int)});
     * keepPanel puts a shown setting panel back over the new keyboard, else it closes and the menu
     * bar shows its main row again.
     */
    public void refreshKeyboard(int reason, boolean keepPanel) {
        // Whether a panel showed is read before anything else, because hideSettingPanel below sets
        // settingPanelView to null.
        boolean shown = settingPanelView != null;
        refreshKeyboard(reason);
        // The panel is always removed after the reload. When kept, a new one is built over the new
        // keyboard; otherwise the menu bar returns to state 0. With no panel shown, nothing
        // besides the reload changes.
        hideSettingPanel();
        if (shown && keepPanel) {
            showSettingPanel();
        } else if (shown) {
            setMenuBarState(0);
        }
    }

    /** Turns a keyboard option on or off (option 1: easy input). */
    public void setOptionState(int option, boolean on) {
        if (on) {
            // Option n is bit n, so option 1 (easy input) sets or clears 0b10 and leaves the other
            // bits alone.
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
            // Reason 3 is passed, but refreshKeyboard does not read its reason and simply reloads.
            refreshKeyboard(3);
        }
    }

    /** Reloads the soft keyboard with the current settings; reason tells why (4 after a mode change). */
    public void refreshKeyboard(int reason) {
        if (wnnIme != null) {
            // Without an input method nothing is reloaded.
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
        // When which is 0 but there is no soft keyboard, baseView is measured instead.
        View view = (which == 0 && softKeyboard != null) ? softKeyboard.getKeyboardView() : baseView;
        // A missing or unmeasured view keeps the neutral scale (1, 1), so callers never divide by
        // a zero size.
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return scale;
        }
        float defaultHeight = wnnIme.getResources().getDimension(R.dimen.keyboardHeight);
        int displayWidth = wnnIme.getResources().getDisplayMetrics().widthPixels;
        if (displayWidth > 0) {
            // For example, a 540 px wide view on a 1080 px display gives x 0.5, and a 300 px tall
            // view against a 400 px default height gives y 0.75.
            scale.x = view.getWidth() / (float) displayWidth;
        }
        if (defaultHeight > 0) {
            scale.y = view.getHeight() / defaultHeight;
        }
        return scale;
    }

    /** The top-left corner of the input view on the screen. */
    public Point getKeyboardPosition() {
        // The location stays (0, 0) when there is no input method or no input view.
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
            // Every call requests a new layout of the base view, whatever value what has.
            baseView.requestLayout();
        }
        // Only what 3 with a floating keyboard, its menu bar and a base view also sends message 4,
        // so the floating bar is placed through the handler on the main looper.
        if (what == 3 && isFloatingMode() && menuBar != null && baseView != null) {
            handler.sendEmptyMessage(4);
        }
    }

    /** The height of the keyboard in pixels ({@code R.dimen.keyboardHeight}). */
    public static int getKeyboardHeight(Context context) {
        // getDimensionPixelSize rounds to whole pixels, while getScale divides by the float from
        // getDimension.
        return context.getResources().getDimensionPixelSize(R.dimen.keyboardHeight);
    }
}
