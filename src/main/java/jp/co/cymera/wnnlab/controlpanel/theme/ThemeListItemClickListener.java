/*
 * Turns a click on a theme list item into a theme selection. It goes from the adapter to its
 * host's fragment, finds the theme item of the clicked view, and passes both to the fragment's
 * selectTheme.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.view.View;

/**
 * Click listener of the items of the keyboard theme list (clicks from accessibility services and
 * the click that follows Enter on a focused item). It selects the clicked theme; selecting the
 * theme already in use does nothing.
 */
public final class ThemeListItemClickListener implements View.OnClickListener {

    /** Adapter of the theme list. */
    public final KeyboardThemeListAdapter adapter;

    /**
     * @param adapter adapter of the theme list
     */
    public ThemeListItemClickListener(KeyboardThemeListAdapter adapter) {
        this.adapter = adapter;
    }

    /** Selects the clicked theme. */
    @Override
    public void onClick(View view) {
        // A click before the adapter has a host is ignored.
        if (adapter.host == null) {
            return;
        }
        KeyboardThemeListFragment fragment = adapter.host.fragment;
        KeyboardThemeListFragment.selectTheme(fragment,
                KeyboardThemeListFragment.findThemeItem(fragment, view), view);
    }
}
