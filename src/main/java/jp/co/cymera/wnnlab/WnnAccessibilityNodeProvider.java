/*
 * Exposes the keyboard menu bar, setting menu, candidate top view, tab base, sub menu and
 * candidate item list to accessibility services, each as virtual child nodes of one host view,
 * with the viewType given at construction choosing which one. Each call first requires a running
 * IWnnIME with accessibility active, then reads the current keyboard or candidates manager from it
 * and finds the host view there. A request for View.NO_ID builds the host node, writes the host's
 * screen position into a location array owned by that manager or list, and adds one virtual child
 * per id. A request for a child id maps it to a real view and reports that view's bounds relative
 * to the stored position, so child bounds depend on an earlier host request having filled the
 * array. Ids that cannot be mapped, hidden or out-of-area views, and, for view types 1 to 5, a
 * shown dialog all give null.
 */
package jp.co.cymera.wnnlab;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.cymera.wnnlab.candidate.CandidateTextView;
import jp.co.cymera.wnnlab.candidate.CandidatesList;
import jp.co.cymera.wnnlab.candidate.CandidatesManager;
import jp.co.cymera.wnnlab.candidate.TextCandidatesListHW;

/**
 * One instance serves one kind of view, fixed by viewType. It keeps no view references of its own
 * and looks up its host view from the current managers on every call, so it follows whatever
 * keyboard or candidate list is current at that moment.
 */
public final class WnnAccessibilityNodeProvider extends AccessibilityNodeProvider {
    /** view type */
    public final int viewType;

    /**
     * constructor
     */
    public WnnAccessibilityNodeProvider(final int viewType) {
        this.viewType = viewType;
    }

    /**
     * Returns the host node when virtualViewId is View.NO_ID, or the node for one virtual child
     * id. Every break inside the switch leaves it and reaches the final return null, so in this
     * method a break always means that no node is produced.
     */
    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(final int virtualViewId) {
        final IWnnIME ime = IWnnIME.instance;
        // This check comes before any view type is handled. With no running IWnnIME, or with
        // accessibility inactive for its context, no node is built for any view, host included.
        if (ime == null || !KeyboardAccessibilityUtils.isAccessibilityActive(ime.getApplicationContext())) {
            return null;
        }

        switch(viewType) {
        case 1: // keyboard menu bar
            // The menu bar's host is keyboardManager.menuBarView. Its position is kept in
            // keyboardManager.menuBarLocation, which the host request below overwrites.
            KeyboardManager keyboardManager = ime.getCurrentKeyboardManager();
            if (keyboardManager != null) {
                IWnnIME imeSrv = keyboardManager.wnnIme;
                // This is the manager's own array, not a copy. getLocationOnScreen in the host
                // branch writes into it, and later child requests read the same values.
                int[] startLocationKeyboard = keyboardManager.menuBarLocation;

                // Integer.MAX_VALUE is refused as an id here and in every other view type.
                if (virtualViewId != Integer.MAX_VALUE && keyboardManager.menuBarView != null && imeSrv != null) {
                    DefaultSoftKeyboard softKeyboard = keyboardManager.softKeyboard;
                    // While the mini keyboard is on screen the menu bar exposes no nodes at all,
                    // not even the host.
                    if (softKeyboard != null && softKeyboard.getKeyboardView().isMiniKeyboardOnScreen()) {
                        /* display mini-keyboard */
                        break;
                    }
                    ImeViewManager imeViewManager = imeSrv.getCurrentImeViewManager();
                    // A shown dialog suppresses every menu bar node, host included.
                    if (imeViewManager != null && imeViewManager.isDialogShown()) {
                        break;
                    }
                    LinearLayout errorLayout = null;
                    LinearLayout errorPosition = null;
                    ViewGroup errorPosition2 = null;

                    // menuBarState picks the layout that holds the buttons. errorPosition is the
                    // first group of buttons and errorPosition2 an optional second group. States
                    // 4, 5 and 6 set only errorLayout and leave errorPosition null, so the check
                    // below gives no node for them, host included.
                    switch (keyboardManager.menuBarState) {
                    case 0:
                        errorLayout = (LinearLayout) keyboardManager.menuBarView.findViewById(R.id.keyboard_menu_bar_layout_main_menu);
                        errorPosition = (LinearLayout) errorLayout.findViewById(R.id.keyboard_menu_bar_main_menu_left);
                        ViewFlipper flipper = (ViewFlipper) keyboardManager.menuBarView.findViewById(R.id.keyboard_menu_bar_view_flipper);
                        // Only displayed children 3 and 0 of the flipper add a second group, the
                        // function menu and the resize menu. Any other displayed child leaves
                        // errorPosition2 null, so only the first group is exposed.
                        switch(flipper.getDisplayedChild()) {
                        case 3:
                            errorPosition2 = (LinearLayout) flipper.findViewById(R.id.keyboard_menu_bar_function_menu);
                            break;
                        case 0:
                            errorPosition2 = (LinearLayout) flipper.findViewById(R.id.keyboard_menu_bar_resize_menu);
                            break;
                        default:
                            break;
                        }
                        break;
                    case 3:
                        errorLayout = (LinearLayout) keyboardManager.menuBarView.findViewById(R.id.keyboard_menu_bar_layout_custom);
                        errorPosition = (LinearLayout) errorLayout.findViewById(R.id.keyboard_menu_bar_custom_base);
                        errorPosition2 = (LinearLayout) keyboardManager.menuBarView.findViewById(R.id.keyboard_menu_bar_function_menu_custom);
                        break;
                    case 2:
                        errorLayout = (LinearLayout) keyboardManager.menuBarView.findViewById(R.id.keyboard_menu_bar_layout_setting_panel);
                        errorPosition = (LinearLayout) errorLayout.findViewById(R.id.keyboard_menu_bar_base);
                        break;
                    case 4:
                        errorLayout = (LinearLayout) keyboardManager.menuBarView.findViewById(R.id.keyboard_menu_bar_layout_main_menu_easy_input_mode);
                        break;
                    case 5:
                        errorLayout = (LinearLayout) keyboardManager.menuBarView.findViewById(R.id.keyboard_menu_bar_layout_main_menu_symbol_easy_input_mode);
                        break;
                    case 6:
                        errorLayout = (LinearLayout) keyboardManager.menuBarView.findViewById(R.id.keyboard_menu_bar_layout_setting_panel_easy_input_mode);
                        break;
                    case 1:
                        errorLayout = (LinearLayout) keyboardManager.menuBarView.findViewById(R.id.keyboard_menu_bar_layout_close_menu);
                        // In the close menu state the layout itself is the button group.
                        errorPosition = errorLayout;
                        break;
                    }
                    if(errorLayout != null && errorPosition != null) {
                        int numChild = 0;
                        // A first group that is not VISIBLE adds no ids, so the ids then start
                        // directly with the second group. The second group's children are counted
                        // whether or not that group is visible.
                        if(errorPosition.getVisibility() == View.VISIBLE) {
                            numChild = errorPosition.getChildCount();
                        }
                        int numChild2 = 0;
                        if(errorPosition2 != null) {
                            numChild2 = errorPosition2.getChildCount();
                        }

                        // The host lists sumChildCount children with ids 0 to sumChildCount - 1.
                        // The first numChild ids belong to errorPosition and the rest to
                        // errorPosition2.
                        int sumChildCount = numChild + numChild2;
                        if (virtualViewId == View.NO_ID) {
                            AccessibilityNodeInfo root;
                            // On API 33 and above, nodes are built through the
                            // AccessibilityNodeInfo constructors; AccessibilityNodeInfo.obtain is
                            // deprecated from that level.
                            if (Build.VERSION.SDK_INT >= 33) {
                                root = new AccessibilityNodeInfo(keyboardManager.menuBarView);
                            } else {
                                root = AccessibilityNodeInfo.obtain(keyboardManager.menuBarView);
                            }
                            // The host node takes the view's own accessibility data first, and the
                            // virtual children are added on top of it.
                            keyboardManager.menuBarView.onInitializeAccessibilityNodeInfo(root);
                            // Stores the host's screen position in the shared array. Every later
                            // child request of the menu bar measures its bounds against this
                            // stored value.
                            keyboardManager.menuBarView.getLocationOnScreen(startLocationKeyboard);
                            for (int i = 0; i < sumChildCount; i++) {
                                root.addChild(keyboardManager.menuBarView, i);
                            }
                            return root;
                        } else {
                            // Ids past the first group are shifted down by numChild. For example,
                            // with numChild 4 and numChild2 3 the ids run from 0 to 6, and id 5
                            // becomes itemIndex 1, the second child of errorPosition2. Ids at or
                            // past 7 match neither range and give null.
                            int itemIndex = virtualViewId - numChild;
                            View selectedView = null;
                            if (virtualViewId >= 0 && virtualViewId < numChild) {
                                selectedView = errorPosition.getChildAt(virtualViewId);
                            } else if (itemIndex >= 0 && itemIndex < numChild2) {
                                selectedView = errorPosition2.getChildAt(itemIndex);
                            }

                            if (selectedView != null) {
                                if (selectedView.getVisibility() != View.VISIBLE) {
                                    /* Non-display of the focus */
                                    break;
                                }

                                // Non-display of the focus Key Image Only
                                Object tag = selectedView.getTag();
                                // A child whose tag is the Integer 1 gets no node. Any other tag,
                                // or no tag, lets the node be built.
                                if (tag instanceof Integer && ((Integer)tag).intValue() == 1) {
                                    /* picture */
                                    break;
                                }

                                // The package name is read through IWnnIME.instance below, so
                                // this check returns null first when no instance is set.
                                if (IWnnIME.instance == null) {
                                    break;
                                }

                                int[] windowLocation = new int[2];
                                selectedView.getLocationOnScreen(windowLocation);

                                // Bounds in parent are the child's screen position minus the
                                // host's stored position. For example, a child at (120, 900) with
                                // the host stored at (0, 860) gives left 120 and top 40. With
                                // width 80 and height 50 the rect is (120, 40, 200, 90).
                                int clickedInViewX = windowLocation[0] - startLocationKeyboard[0];
                                int clickedInViewY = windowLocation[1] - startLocationKeyboard[1];
                                Rect tempRectInParent = new Rect(
                                        clickedInViewX,
                                        clickedInViewY,
                                        clickedInViewX + selectedView.getWidth(),
                                        (windowLocation[1] - startLocationKeyboard[1]) + selectedView.getHeight());

                                Rect tempRectInScreen = new Rect(tempRectInParent);
                                // Offsetting by the stored host position turns the parent rect
                                // back into screen coordinates. These equal the child's real
                                // screen position only while the host has not moved since its last
                                // host request.
                                tempRectInScreen.offset(startLocationKeyboard[0], startLocationKeyboard[1]);

                                AccessibilityNodeInfo button;
                                if (Build.VERSION.SDK_INT >= 33) {
                                    button = new AccessibilityNodeInfo(keyboardManager.menuBarView);
                                } else {
                                    button = AccessibilityNodeInfo.obtain(keyboardManager.menuBarView);
                                }

                                // The instance read here was checked for null a few lines above.
                                button.setPackageName(IWnnIME.instance.getPackageName());
                                button.setClassName(selectedView.getClass().getName());
                                // The description passes through normalizeRomanLetters. The node
                                // reports itself enabled and visible whatever the child view's own
                                // state is.
                                button.setContentDescription(KeyboardAccessibilityUtils.normalizeRomanLetters(selectedView.getContentDescription()));
                                button.setBoundsInParent(tempRectInParent);
                                button.setBoundsInScreen(tempRectInScreen);
                                button.setParent(keyboardManager.menuBarView);
                                // Pairing the host view with virtualViewId ties this node to the
                                // same id that the host listed with addChild.
                                button.setSource(keyboardManager.menuBarView, virtualViewId);
                                button.setEnabled(true);
                                button.setVisibleToUser(true);
                                return button;
                            }
                        }
                    }
                }
            }
            // Reached when the manager, a view lookup, the state or the id check fails before any
            // node is built.
            return null;
        case 2: // setting menu
            KeyboardManager km = ime.getCurrentKeyboardManager();
            if (km != null) {
                // loc is km.settingMenuLocation itself. The host request writes it, and child
                // bounds are measured against it.
                int []loc = km.settingMenuLocation;
                if (virtualViewId != Integer.MAX_VALUE && km.settingMenuView != null && km.settingPanel != null) {
                    ImeViewManager ime_manager = km.wnnIme.getCurrentImeViewManager();
                    if (ime_manager != null && ime_manager.isDialogShown()) {
                        break;
                    }
                    // The item grid is taken from the setting panel's content view. Without that
                    // view, or without item_panel in it, no node is built, not even the host.
                    View panel = km.settingPanel.contentView;
                    if (panel == null) {
                        break;
                    }
                    LinearLayout root = (LinearLayout)panel.findViewById(R.id.item_panel);
                    if (root == null) {
                        break;
                    }

                    if (virtualViewId == View.NO_ID) {
                        AccessibilityNodeInfo out_info;
                        if (Build.VERSION.SDK_INT >= 33) {
                            out_info = new AccessibilityNodeInfo(km.settingMenuView);
                        } else {
                            out_info = AccessibilityNodeInfo.obtain(km.settingMenuView);
                        }
                        km.settingMenuView.onInitializeAccessibilityNodeInfo(out_info);
                        km.settingMenuView.getLocationOnScreen(loc);
                        // The setting menu always lists eight ids. Ids 0 to 2 are the first row's
                        // items, 3 to 5 the second row's, 6 the panel title and 7 the page
                        // indicator. A listed id that later maps to nothing returns null, so a
                        // listed child may have no node.
                        for (int i = 0; i < 8; ++i) {
                            out_info.addChild(km.settingMenuView, i);
                        }
                        return out_info;
                    }

                    // Negative ids other than View.NO_ID are refused.
                    if (virtualViewId < 0) {
                        break;
                    }

                    View clicked = null;
                    ImageView view_key = null;
                    View view_item = null;

                    /* Get Key */
                    if (virtualViewId == 7) {
                        // With one page or fewer, the indicator id gives no node.
                        if (km.settingPanel.getPageCount() <= 1) {
                            /* no show indicator */
                            break;
                        }
                        view_item = km.settingMenuView.findViewById(R.id.indicator);
                        clicked = view_item;
                    } else if (virtualViewId == 6) {
                        view_item = km.settingMenuView.findViewById(R.id.panel_title);
                        clicked = view_item;
                    } else if (virtualViewId < 3) {
                        // Ids below 3 index row 0 of item_panel directly. The item's title view
                        // supplies the description, and the tag on its icon can suppress the node.
                        view_item = ((LinearLayout)root.getChildAt(0)).getChildAt(virtualViewId);
                        view_key = (ImageView)view_item.findViewById(R.id.setting_item_icon);
                        clicked = view_item.findViewById(R.id.setting_item_title);
                    } else if (virtualViewId < 6) {
                        // Ids 3 to 5 index row 1 at id minus 3, so id 4 is the second item of the
                        // second row.
                        view_item = ((LinearLayout)root.getChildAt(1)).getChildAt(virtualViewId - 3);
                        view_key = (ImageView)view_item.findViewById(R.id.setting_item_icon);
                        clicked = view_item.findViewById(R.id.setting_item_title);
                    } else {
                        break;
                    }
                    // The indicator or title may be missing from the layout, and an item row may
                    // lack its title view. Either case gives null.
                    if (view_item == null || clicked == null) {
                        break;
                    }
                    if (view_key != null) {
                        // An item whose icon is tagged with the Integer 2 gets no node.
                        Object tag = view_key.getTag();
                        if (tag instanceof Integer
                                && ((Integer)tag).intValue() == 2) {
                            /* picture */
                            break;
                        }
                    }

                    if (IWnnIME.instance == null) {
                        break;
                    }

                    int [] screen_loc = new int[2];
                    view_item.getLocationOnScreen(screen_loc);

                    // The bounds cover the whole item view, both icon and title, measured against
                    // the stored menu position in the same way as the menu bar.
                    Rect in_parent = new Rect(
                            (screen_loc[0] - loc[0]),
                            (screen_loc[1] - loc[1]),
                            (screen_loc[0] - loc[0]) + view_item.getWidth(),
                            (screen_loc[1] - loc[1]) + view_item.getHeight());
                    Rect in_screen = new Rect(in_parent);
                    in_screen.offset(loc[0], loc[1]);

                    AccessibilityNodeInfo out_info;
                    if (Build.VERSION.SDK_INT >= 33) {
                        out_info = new AccessibilityNodeInfo(km.settingMenuView);
                    } else {
                        out_info = AccessibilityNodeInfo.obtain(km.settingMenuView);
                    }
                    out_info.setPackageName(IWnnIME.instance.getPackageName());
                    out_info.setClassName(view_item.getClass().getName());
                    // The class name and bounds come from the whole item, but the description
                    // comes from the title view.
                    out_info.setContentDescription(KeyboardAccessibilityUtils.normalizeRomanLetters(clicked.getContentDescription()));
                    out_info.setBoundsInParent(in_parent);
                    out_info.setBoundsInScreen(in_screen);
                    out_info.setParent(km.settingMenuView);
                    out_info.setSource(km.settingMenuView, virtualViewId);
                    out_info.setEnabled(true);
                    out_info.setVisibleToUser(true);
                    return out_info;
                }
            }
            break;
        case 4: // tab base menu
            CandidatesManager candidatesManager = ime.getCurrentCandidatesManager();
            if (candidatesManager != null) {
                int[] startLocationTabBase = candidatesManager.tabBaseLocation;
                if (virtualViewId != Integer.MAX_VALUE && candidatesManager.tabHost != null) {
                    /* tab menu view */
                    ImeViewManager imeViewManager = ime.getCurrentImeViewManager();
                    if (imeViewManager != null && imeViewManager.isDialogShown()) {
                        break;
                    }
                    // The tabs are the children of the tab widget with android.R.id.tabs inside
                    // tabHost. The host lists one id per tab, and id i maps straight to tab i.
                    ViewGroup errorPosition = (ViewGroup) candidatesManager.tabHost.findViewById(android.R.id.tabs);
                    int numChild = errorPosition.getChildCount();
                    if (virtualViewId == View.NO_ID) {
                        AccessibilityNodeInfo root;
                        if (Build.VERSION.SDK_INT >= 33) {
                            root = new AccessibilityNodeInfo(candidatesManager.tabHost);
                        } else {
                            root = AccessibilityNodeInfo.obtain(candidatesManager.tabHost);
                        }
                        candidatesManager.tabHost.onInitializeAccessibilityNodeInfo(root);
                        // Stores the tab host's screen position for later child requests of this
                        // view type.
                        candidatesManager.tabHost.getLocationOnScreen(startLocationTabBase);

                        for (int i = 0; i < numChild; i++) {
                            root.addChild(candidatesManager.tabHost, i);
                        }
                        return root;
                    } else {
                        View child = null;
                        // Ids outside 0 to numChild - 1 give null. Tab visibility is not tested in
                        // this branch.
                        if (virtualViewId >= 0 && virtualViewId < numChild) {
                            child = errorPosition.getChildAt(virtualViewId);
                        }
                        if (child != null) {
                            if (IWnnIME.instance == null) {
                                break;
                            }
                            int[] windowLocation = new int[2];
                            child.getLocationOnScreen(windowLocation);

                            int clickedInViewX = windowLocation[0] - startLocationTabBase[0];
                            int clickedInViewY = windowLocation[1] - startLocationTabBase[1];
                            Rect tempRectInParent = new Rect(
                                    clickedInViewX,
                                    clickedInViewY,
                                    clickedInViewX + child.getWidth(),
                                    (windowLocation[1] - startLocationTabBase[1]) + child.getHeight());

                            Rect tempRectInScreen = new Rect(tempRectInParent);
                            tempRectInScreen.offset(startLocationTabBase[0], startLocationTabBase[1]);

                            AccessibilityNodeInfo button;
                            if (Build.VERSION.SDK_INT >= 33) {
                                button = new AccessibilityNodeInfo(candidatesManager.tabHost);
                            } else {
                                button = AccessibilityNodeInfo.obtain(candidatesManager.tabHost);
                            }

                            button.setPackageName(IWnnIME.instance.getPackageName());
                            button.setClassName(child.getClass().getName());
                            button.setContentDescription(KeyboardAccessibilityUtils.normalizeRomanLetters(child.getContentDescription()));
                            button.setBoundsInParent(tempRectInParent);
                            button.setBoundsInScreen(tempRectInScreen);
                            button.setParent(candidatesManager.tabHost);
                            button.setSource(candidatesManager.tabHost, virtualViewId);
                            button.setEnabled(true);
                            button.setVisibleToUser(true);
                            return button;
                        }
                    }
                }
            }
            break;

        case 5: // sub menu
            CandidatesManager candidates = ime.getCurrentCandidatesManager();
            if (candidates != null) {
                int[] startLocationSubMenuBase = candidates.subMenuLocation;
                if (virtualViewId != Integer.MAX_VALUE && candidates.subMenuView != null) {
                    /* submenu tab */
                    ImeViewManager imeViewManager = ime.getCurrentImeViewManager();
                    if (imeViewManager != null && imeViewManager.isDialogShown()) {
                        break;
                    }
                    LinearLayout errorPosition = (LinearLayout) candidates.subMenuView.findViewById(R.id.tab_base);
                    // The id count is the sub menu's own child count minus one, plus the number of
                    // tabs. For example, 4 sub menu children and 5 tabs give numChild 8, so the
                    // ids run from 0 to 7.
                    final int count = candidates.subMenuView.getChildCount();
                    int beginChild = count - 1;
                    int numChild = beginChild + errorPosition.getChildCount();
                    if (virtualViewId == View.NO_ID) {
                        AccessibilityNodeInfo root;
                        if (Build.VERSION.SDK_INT >= 33) {
                            root = new AccessibilityNodeInfo(candidates.subMenuView);
                        } else {
                            root = AccessibilityNodeInfo.obtain(candidates.subMenuView);
                        }
                        candidates.subMenuView.onInitializeAccessibilityNodeInfo(root);
                        // Stores the sub menu's screen position for later child requests.
                        candidates.subMenuView.getLocationOnScreen(startLocationSubMenuBase);
                        for (int i = 0; i < numChild; i++) {
                            root.addChild(candidates.subMenuView, i);
                        }
                        return root;
                    } else {
                        // childCount is the last valid id. Ids 0 and 1 are the first and second
                        // fixed buttons, and the last id is the last button. Ids in between map to
                        // the tab at id minus 2. With ids 0 to 7, id 4 maps to tab 2 and id 7 to
                        // subMenuLastButton.
                        int childCount = numChild - 1;
                        View selectedView = null;
                        boolean isScrollable = true;
                        if (virtualViewId >= 0 && virtualViewId <= childCount) {
                            if (virtualViewId == 0) {
                                // The three fixed buttons skip the scroll area test below. Only
                                // tabs are tested against it.
                                isScrollable = false;
                                selectedView = candidates.subMenuFirstButton;
                            } else if (virtualViewId == 1) {
                                isScrollable = false;
                                selectedView = candidates.subMenuSecondButton;
                            } else if (virtualViewId == childCount) {
                                isScrollable = false;
                                selectedView = candidates.subMenuLastButton;
                            } else {
                                selectedView = errorPosition.getChildAt(virtualViewId - 2);
                            }
                        }
                        if (selectedView != null) {
                            // A view that is not VISIBLE, fixed button or tab, gets no node.
                            if (selectedView.getVisibility() != View.VISIBLE) {
                                break;
                            }
                            if (IWnnIME.instance == null) {
                                break;
                            }
                            int[] windowLocation = new int[2];
                            selectedView.getLocationOnScreen(windowLocation);

                            int clickedInViewX = windowLocation[0] - startLocationSubMenuBase[0];
                            int clickedInViewY = windowLocation[1] - startLocationSubMenuBase[1];
                            Rect tempRectInParent = new Rect(
                                    clickedInViewX,
                                    clickedInViewY,
                                    clickedInViewX + selectedView.getWidth(),
                                    (windowLocation[1] - startLocationSubMenuBase[1]) + selectedView.getHeight());

                            Rect tempRectInScreen = new Rect(tempRectInParent);
                            tempRectInScreen.offset(startLocationSubMenuBase[0], startLocationSubMenuBase[1]);
                            if (isScrollable) {
                                // skip tabs scrolled out of the visible area
                                HorizontalScrollView scrollView = (HorizontalScrollView)candidates.subMenuView.findViewById(R.id.tab_scroll);
                                int[] windowLocation2 = new int[2];
                                scrollView.getLocationOnScreen(windowLocation2);
                                Rect rect = new Rect(
                                        windowLocation2[0],
                                        windowLocation2[1],
                                        windowLocation2[0] + scrollView.getWidth(),
                                        windowLocation2[1] + scrollView.getHeight());
                                // A tab is dropped only when both its top-left and top-right
                                // corners lie outside the scroll view's screen rect, so a partly
                                // visible tab still gets a node. Rect.contains excludes the right
                                // and bottom edges, so a corner exactly on them counts as outside.
                                if (!rect.contains(windowLocation[0], windowLocation[1])
                                        && !rect.contains(windowLocation[0] + selectedView.getWidth(), windowLocation[1])) {
                                    break;
                                }
                            }
                            AccessibilityNodeInfo button;
                            if (Build.VERSION.SDK_INT >= 33) {
                                button = new AccessibilityNodeInfo(candidates.subMenuView);
                            } else {
                                button = AccessibilityNodeInfo.obtain(candidates.subMenuView);
                            }
                            button.setPackageName(IWnnIME.instance.getPackageName());
                            button.setClassName(selectedView.getClass().getName());
                            button.setContentDescription(KeyboardAccessibilityUtils.normalizeRomanLetters(selectedView.getContentDescription()));
                            button.setBoundsInParent(tempRectInParent);
                            button.setBoundsInScreen(tempRectInScreen);
                            button.setParent(candidates.subMenuView);
                            button.setSource(candidates.subMenuView, virtualViewId);
                            button.setEnabled(true);
                            button.setVisibleToUser(true);
                            return button;
                        }
                    }
                }
            }
            break;

        case 3: // candidate top view
            // The candidate list used is the candidatesListMap entry stored under the manager's
            // current viewType.
            CandidatesManager candidatesManager2 = ime.getCurrentCandidatesManager();
            if (candidatesManager2 != null) {
                // The current list is the entry of viewMap found under viewType.
                // Without one, no node is produced.
                final HashMap views = candidatesManager2.candidatesListMap;
                final CandidatesList candidateList =
                        (CandidatesList) views.get(candidatesManager2.viewType);
                if(candidateList != null) {
                    int[] startLocationCandidateTopView = candidateList.topViewLocation;
                    // The host is the list's topView, and candidateArea supplies the visible area
                    // used to filter words below. Without either, no node is built.
                    if (virtualViewId != Integer.MAX_VALUE && candidateList.topView != null && candidateList.candidateArea != null) {
                        IWnnIME ime_wnn = candidateList.ime;
                        // The list's own ime is used for the dialog and keyboard checks and for
                        // building word descriptions.
                        if (ime_wnn == null) {
                            break;
                        }
                        ImeViewManager ime_manager = ime_wnn.getCurrentImeViewManager();
                        if (ime_manager != null && ime_manager.isDialogShown()) {
                            break;
                        }
                        KeyboardView keyboardView = candidateList.ime.getCurrentDefaultSoftKeyboard().getKeyboardView();
                        // As for the menu bar, no candidate node is built while the mini keyboard
                        // is on screen.
                        if (keyboardView != null && keyboardView.isMiniKeyboardOnScreen()) {
                            break;
                        }
                        // firstWordsId becomes 1 only when the holder at position 0 has view type 2.
                        // It then adds one child and changes how ids resolve below.
                        int firstWordsId = 0;
                        // The partial candidates view counts only while it is VISIBLE.
                        boolean hasPartialCandidates = candidateList.partialCandidatesView != null
                                && candidateList.partialCandidatesView.getVisibility() == View.VISIBLE;
                        boolean isTextCandidate = candidateList instanceof TextCandidatesListHW;
                        if(candidateList.recyclerView != null){
                            // Only adapter position 0 is inspected, and only when a holder is
                            // currently bound there. An unbound position leaves firstWordsId at 0.
                            final RecyclerView.ViewHolder holder = candidateList.recyclerView.findViewHolderForAdapterPosition(0);
                            if(holder != null && 2 == holder.getItemViewType()){
                                firstWordsId = 1;
                            }
                        }
                        // For TextCandidatesListHW the count is the page's candidates + 1, and
                        // the final id stands for lastItemView. Other lists count their words plus
                        // one when the partial candidates view is visible or firstWordsId is set.
                        // For example, 10 words with the partial view visible give ids 0 to 10,
                        // where id 10 is the partial view.
                        int numChild = candidateList.candidates.size();
                        if (isTextCandidate) {
                            numChild = ((TextCandidatesListHW)candidateList).getPageItemCount() + 1;
                        } else if (hasPartialCandidates || firstWordsId != 0) {
                            numChild += 1;
                        }

                        if (virtualViewId == View.NO_ID) {
                            AccessibilityNodeInfo root;
                            if (Build.VERSION.SDK_INT >= 33) {
                                root = new AccessibilityNodeInfo(candidateList.topView);
                            } else {
                                root = AccessibilityNodeInfo.obtain(candidateList.topView);
                            }
                            candidateList.topView.onInitializeAccessibilityNodeInfo(root);
                            // Stores the top view's screen position. Both the child bounds and the
                            // visible-area rect below are built from it.
                            candidateList.topView.getLocationOnScreen(startLocationCandidateTopView);
                            for (int i = 0; i < numChild; i++) {
                                root.addChild(candidateList.topView, i);
                            }
                            return root;
                        } else {
                            View selectedView = null;
                            WnnWord word = null;
                            if (virtualViewId >= 0 && virtualViewId < numChild) {
                                // The last id maps to lastItemView for TextCandidatesListHW, and
                                // otherwise to the partial candidates view when that view is
                                // visible.
                                boolean isLastChild = virtualViewId == numChild - 1;
                                if (isLastChild && isTextCandidate) {
                                    selectedView = candidateList.lastItemView;
                                } else if (isLastChild && hasPartialCandidates) {
                                    selectedView = candidateList.partialCandidatesView;
                                } else if (firstWordsId != 0) {
                                    selectedView = candidateList.getCandidateView(0);
                                } else {
                                    // Plain word ids read the word and its view at the same index.
                                    // The word later replaces the view's description.
                                    word = candidateList.getWord(virtualViewId);
                                    selectedView = candidateList.getCandidateView(virtualViewId);
                                }
                            }
                            if (selectedView != null) {
                                int [] windowLocation = new int[2];
                                selectedView.getLocationOnScreen(windowLocation);

                                // Text candidate rows are reported at the candidate area's full
                                // width instead of their own. lastItemView keeps its own width.
                                int width = selectedView.getWidth();
                                if (isTextCandidate && selectedView != candidateList.lastItemView) {
                                    width = candidateList.candidateArea.getWidth();
                                }

                                int clickedInViewX = windowLocation[0] - startLocationCandidateTopView[0];
                                int clickedInViewY = windowLocation[1] - startLocationCandidateTopView[1];
                                Rect tempRectInParent = new Rect(
                                        clickedInViewX,
                                        clickedInViewY,
                                        clickedInViewX + width,
                                        (windowLocation[1] - startLocationCandidateTopView[1]) + selectedView.getHeight());

                                Rect tempRectInScreen = new Rect(tempRectInParent);
                                tempRectInScreen.offset(startLocationCandidateTopView[0], startLocationCandidateTopView[1]);

                                // rect is the candidate area's size placed at the top view's
                                // stored position. For example, with the top view at (0, 1000) and
                                // the area 1080 by 300, rect is (0, 1000, 1080, 1300).
                                final int bx = candidateList.candidateArea.getWidth() + startLocationCandidateTopView[0];
                                final int by = candidateList.candidateArea.getHeight() + startLocationCandidateTopView[1];
                                Rect rect = new Rect(startLocationCandidateTopView[0], startLocationCandidateTopView[1], bx, by);

                                // A non-text candidate is dropped unless its top-left or
                                // bottom-left corner lies in rect. With the rect above, a view at
                                // (40, 1320) with height 60 has both corners below 1300 and gets
                                // no node. Text candidates skip this test.
                                if (!isTextCandidate
                                        && !(rect.contains(windowLocation[0], windowLocation[1])
                                            || rect.contains(windowLocation[0], windowLocation[1]+ selectedView.getHeight()))) {
                                    break;
                                }

                                final AccessibilityNodeInfo button;
                                if (Build.VERSION.SDK_INT >= 33) {
                                    // This node is created with no source view. setSource below
                                    // attaches it to topView under the requested id.
                                    button = new AccessibilityNodeInfo();
                                } else {
                                    button = AccessibilityNodeInfo.obtain();
                                }
                                button.setPackageName(IWnnIME.instance.getPackageName());
                                button.setClassName(selectedView.getClass().getName());
                                // Word candidates are described from their reading and candidate
                                // text rather than from the view's own description.
                                if(word != null) {
                                    button.setContentDescription(KeyboardAccessibilityUtils.normalizeRomanLetters(KeyboardAccessibilityUtils.buildCandidateDescription(
                                            candidateList.ime, word.reading, word.candidate)));
                                } else {
                                    button.setContentDescription(KeyboardAccessibilityUtils.normalizeRomanLetters(selectedView.getContentDescription()));
                                }
                                button.setBoundsInParent(tempRectInParent);
                                button.setBoundsInScreen(tempRectInScreen);
                                button.setParent(candidateList.topView);
                                button.setSource(candidateList.topView, virtualViewId);
                                button.setEnabled(true);
                                button.setVisibleToUser(true);
                                return button;
                            }
                        }
                    }
                }
            }
            break;

        case 6: // candidate item list
            // The item list uses the same candidatesListMap lookup as the candidate top view.
            CandidatesManager manager = ime.getCurrentCandidatesManager();
            if (manager != null) {
                final HashMap listMap = manager.candidatesListMap;
                final CandidatesList candidateList =
                        (CandidatesList) listMap.get(manager.viewType);
                if (candidateList != null) {
                    // itemViews supplies both the child count and the view for each id, index for
                    // index.
                    ArrayList itemViews = candidateList.itemViews;
                    int[] startLocationItemList = candidateList.itemViewLocation;
                    // Integer.MAX_VALUE and a missing itemListView give null through break.
                    if (virtualViewId == Integer.MAX_VALUE || candidateList.itemListView == null) {
                        break;
                    }
                    int numChild = itemViews.size();
                    if (virtualViewId == View.NO_ID) {
                        AccessibilityNodeInfo root;
                        if (Build.VERSION.SDK_INT >= 33) {
                            root = new AccessibilityNodeInfo(candidateList.itemListView);
                        } else {
                            root = AccessibilityNodeInfo.obtain(candidateList.itemListView);
                        }
                        candidateList.itemListView.onInitializeAccessibilityNodeInfo(root);
                        // Stores the item list's screen position for later child requests.
                        candidateList.itemListView.getLocationOnScreen(startLocationItemList);
                        for (int i = 0; i < numChild; i++) {
                            root.addChild(candidateList.itemListView, i);
                        }
                        return root;
                    }
                    View child = null;
                    if (virtualViewId >= 0 && virtualViewId < numChild) {
                        child = (View) itemViews.get(virtualViewId);
                    }
                    /* skip empty candidate text */
                    if (child == null || child instanceof CandidateTextView
                            && ((CandidateTextView) child).getText().equals("")) {
                        break;
                    }
                    int[] windowLocation = new int[2];
                    child.getLocationOnScreen(windowLocation);

                    // Bounds follow the same rule as the other view types: the child's screen
                    // position minus the stored list position, with the child's own width and
                    // height.
                    int clickedInViewX = windowLocation[0] - startLocationItemList[0];
                    int clickedInViewY = windowLocation[1] - startLocationItemList[1];
                    Rect tempRectInParent = new Rect(
                            clickedInViewX,
                            clickedInViewY,
                            clickedInViewX + child.getWidth(),
                            (windowLocation[1] - startLocationItemList[1]) + child.getHeight());

                    Rect tempRectInScreen = new Rect(tempRectInParent);
                    tempRectInScreen.offset(startLocationItemList[0], startLocationItemList[1]);

                    final AccessibilityNodeInfo button;
                    if (Build.VERSION.SDK_INT >= 33) {
                        button = new AccessibilityNodeInfo();
                    } else {
                        button = AccessibilityNodeInfo.obtain();
                    }
                    // Unlike the other branches, the package name is read without a fresh null
                    // check of IWnnIME.instance. It was non-null when the method started.
                    button.setPackageName(IWnnIME.instance.getPackageName());
                    button.setClassName(child.getClass().getName());
                    button.setContentDescription(KeyboardAccessibilityUtils.normalizeRomanLetters(child.getContentDescription()));
                    button.setBoundsInParent(tempRectInParent);
                    button.setBoundsInScreen(tempRectInScreen);
                    button.setParent(candidateList.itemListView);
                    button.setSource(candidateList.itemListView, virtualViewId);
                    button.setEnabled(true);
                    button.setVisibleToUser(true);
                    return button;
                }
            }
            break;
        }

        // Every break above ends here, as does a viewType that matches no case.
        return null;
    }
}
