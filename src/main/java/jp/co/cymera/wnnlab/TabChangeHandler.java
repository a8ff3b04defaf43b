/*
 * Reacts to tab switches in a four-tab TabHost by greying every tab, then colouring the selected
 * one with a colour looked up by name. Tabs 1 to 3 require ContentLinkageManager.isPurchased().
 * Without it, a dialog is shown and the host is sent back to tab 0. With it, the first visit to
 * each of these tabs stores a flag in the "not_reset_settings_pref" preferences and hides that
 * tab's badge view in owner.tabBadgeViews. Any other tab id gets the basic colour and no further
 * handling.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

public final class TabChangeHandler implements TabHost.OnTabChangeListener {

    public final ContentLinkageManager owner;

    public final TabWidget tabWidget;

    public final TabHost tabHost;

    /**
     * The tab widget may be null, and every colouring step checks for that; the tab host is needed
     * only to force the return to tab 0.
     */
    public TabChangeHandler(ContentLinkageManager cm, IWnnIME ime, TabWidget tabs, TabHost host) {
        owner = cm;
        tabWidget = tabs;
        tabHost = host;
    }

    @Override
    public final void onTabChanged(String tabId) {
        // The editor is created for every call but committed only when a first-visit flag is
        // written.
        SharedPreferences prefs = WnnUtility.getAppContext().getSharedPreferences("not_reset_settings_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (tabWidget != null) {
            // Resetting indices 0 to 3 before colouring the selected tab leaves exactly one tab
            // highlighted, and assumes the widget has at least four tab children.
            for (int i = 0;i <= 3; i++) {
                View view = tabWidget.getChildTabViewAt(i);
                setTabColor(view, "color_tab_color_gray");
            }
        }

        if (tabId.equals(ContentLinkageManager.tagNames[1])) {
            if (tabWidget != null) {
                View view = tabWidget.getChildTabViewAt(1);
                setTabColor(view, "color_tab_color_1");
            }

            // Returning early here means the first-visit flag is not stored and the badge stays
            // visible until a purchased visit.
            if (!ContentLinkageManager.isPurchased()) {
                // isPackageMissingOrOld decides between the two dialogs; true shows the course
                // start dialog, false the purchased guide.
                if (ContentLinkageManager.isPackageMissingOrOld(
                        "jp.co.cymera.wnnext.hackadoll", 2200)) {
                    ContentLinkageManager.showCourseStartDialog();
                } else {
                    ContentLinkageManager.showPurchasedGuideDialog();
                }
                tabHost.setCurrentTab(0);
                return;
            }

            // The prefixed key defaults to false, so only the first purchased visit enters this
            // block; later visits skip it.
            if (!(prefs.getBoolean(ContentLinkageManager.prefixedKey("voice_list_tab_select_1"), false))) {
                editor.putBoolean(ContentLinkageManager.prefixedKey("voice_list_tab_select_1"), true);
                editor.commit();

                // The badge list is indexed by tab position, so index 1 is this tab's badge.
                ImageView imageView = (ImageView) owner.tabBadgeViews.get(1);
                imageView.setVisibility(View.GONE);
            }

        } else if (tabId.equals(ContentLinkageManager.tagNames[2])) {
            if (tabWidget != null) {
                View view = tabWidget.getChildTabViewAt(2);
                setTabColor(view, "color_tab_color_2");
            }

            // Same purchase gate as tab 1, applied to tab 2.
            if (!ContentLinkageManager.isPurchased()) {
                if (ContentLinkageManager.isPackageMissingOrOld(
                        "jp.co.cymera.wnnext.hackadoll", 2200)) {
                    ContentLinkageManager.showCourseStartDialog();
                } else {
                    ContentLinkageManager.showPurchasedGuideDialog();
                }
                tabHost.setCurrentTab(0);
                return;
            }

            if (!(prefs.getBoolean(ContentLinkageManager.prefixedKey("voice_list_tab_select_2"), false))) {
                editor.putBoolean(ContentLinkageManager.prefixedKey("voice_list_tab_select_2"), true);
                editor.commit();

                ImageView imageView = (ImageView) owner.tabBadgeViews.get(2);
                imageView.setVisibility(View.GONE);
            }

        } else if (tabId.equals(ContentLinkageManager.tagNames[3])) {
            if (tabWidget != null) {
                View view = tabWidget.getChildTabViewAt(3);
                setTabColor(view, "color_tab_color_3");
            }

            // Same purchase gate as tab 1, applied to tab 3.
            if (!ContentLinkageManager.isPurchased()) {
                if (ContentLinkageManager.isPackageMissingOrOld(
                        "jp.co.cymera.wnnext.hackadoll", 2200)) {
                    ContentLinkageManager.showCourseStartDialog();
                } else {
                    ContentLinkageManager.showPurchasedGuideDialog();
                }
                tabHost.setCurrentTab(0);
                return;
            }

            if (!(prefs.getBoolean(ContentLinkageManager.prefixedKey("voice_list_tab_select_3"), false))){
                editor.putBoolean(ContentLinkageManager.prefixedKey("voice_list_tab_select_3"), true);
                editor.commit();

                ImageView imageView = (ImageView) owner.tabBadgeViews.get(3);
                imageView.setVisibility(View.GONE);
            }

        } else {
            // Covers tagNames[0] and any id not matching tags 1 to 3.
            if (tabWidget != null) {
                View view = tabWidget.getChildTabViewAt(0);
                setTabColor(view, "color_tab_color_basic");
            }
        }
    }

    /** Colours a tab with the package's named colour; a colour the package lacks leaves the tab as it is. */
    static void setTabColor(View view, String name) {
        // A null result means the colour name was not found, and the view's background is left
        // unchanged.
        Integer color = ContentLinkageManager.getColorByName(name);
        if (null != color) {
            view.setBackgroundColor(color);
        }
    }
}
