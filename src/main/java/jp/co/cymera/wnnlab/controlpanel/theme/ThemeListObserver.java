/*
 * Reacts to LiveData changes for the theme list screen, with the behaviour picked by kind. Kind 0
 * handles a delete request: it removes the selected my theme and its image files from both
 * orientation lists, saves both lists, notifies the running IME, then refreshes the menu and
 * adapter before resetting the request to null. Any other kind takes the value as an Integer
 * bottom padding for the recycler view.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.res.Configuration;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.cymera.wnnlab.IWnnIME;

import events.KeyEventSender;

/**
 * OnChanged listener class for theme list.
 */
public final class ThemeListObserver implements Observer {
    /**
     * 0 selects deletion; any other value selects padding.
     */
    public final int kind;
    public final KeyboardThemeListFragment fragment;


    public ThemeListObserver(final KeyboardThemeListFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(final Object value) {
        switch (this.kind) {
        case 0:
            // The delete request is consumed below by setting null; a view observing again later
            // gets that null and deletes nothing.
            if (value == null) {
                break;
            }
            // The theme deleted is the skin currently loaded, which is read before anything
            // changes.
            FragmentActivity activity = this.fragment.requireActivity();
            // The skin id must be a my theme id with a numeric tail, or substring or
            // Integer.valueOf throws.
            String currentThemeId = this.fragment.themeManager.loadKeyboardSkin(activity);
            // The theme number follows the "jp.co.cymera.wnnlab.mytheme" prefix of the skin id.
            final int removeThemeNum = Integer.valueOf(
                    currentThemeId.substring(
                            "jp.co.cymera.wnnlab.mytheme".length(),
                            currentThemeId.length()));
            // The same index is removed from the portrait and landscape lists, so the two lists must stay
            // aligned entry for entry.
            ArrayList<KeyboardThemeItem> portraitThemeList =
                    this.fragment.themeManager.loadMyThemeList(Configuration.ORIENTATION_PORTRAIT, activity);
            // Example: a skin id ending in 2 removes index 2. The image file is deleted first,
            // while the entry still holds its name.
            this.fragment.deleteThemeFile(portraitThemeList.get(removeThemeNum).imageName);
            portraitThemeList.remove(removeThemeNum);
            this.fragment.themeManager.saveMyThemeSettings(activity, portraitThemeList, Configuration.ORIENTATION_PORTRAIT);
            ArrayList<KeyboardThemeItem> landscapeThemeList =
                    this.fragment.themeManager.loadMyThemeList(Configuration.ORIENTATION_LANDSCAPE, activity);
            this.fragment.deleteThemeFile(landscapeThemeList.get(removeThemeNum).imageName);
            landscapeThemeList.remove(removeThemeNum);
            this.fragment.themeManager.saveMyThemeSettings(activity, landscapeThemeList, Configuration.ORIENTATION_LANDSCAPE);
            this.fragment.themeManager.setKeyboardSkinAdd(activity, null);
            final IWnnIME instance = IWnnIME.instance;
            if (instance != null) {
                // Notify the running IME.
                KeyEventSender.sendEvent(-268435427, instance);
            }
            this.fragment.updateMenuItems();
            final RecyclerView.Adapter adapter = this.fragment.recyclerView.getAdapter();
            // Only the list for the current orientation is rebuilt. The old list is cleared and
            // dropped, and the selection is read again from the skin after the change.
            if (adapter instanceof KeyboardThemeListAdapter && this.fragment.viewModel != null) {
                final int orientation = activity.getResources().getConfiguration().orientation;
                final ArrayList<ThemeListItem> list = this.fragment.themeManager.getThemeListItems(activity, orientation);
                ThemeListViewModel viewModel = this.fragment.viewModel;
                ArrayList<ThemeListItem> themes = viewModel.mMyThemeItems;
                if (themes != null) {
                    themes.clear();
                    viewModel.mMyThemeItems = null;
                }
                viewModel.mMyThemeItems = list;
                final String selectedId = this.fragment.themeManager.loadKeyboardSkin(activity);
                ((KeyboardThemeListAdapter)adapter).setSelectedThemeId(selectedId);
                adapter.notifyDataSetChanged();
            }
            // Setting null re-enters this observer, which stops at the null check, so the deletion
            // does not run again.
            if (this.fragment.viewModel != null) {
                this.fragment.viewModel.mDeleteLiveData.setValue(null);
            }
            break;
        default:
            // The value must be an Integer; the cast unboxes it and throws for any other type.
            // Turning off clip to padding lets rows scroll into the padded area instead of being
            // cut off at its edge.
            final KeyboardThemeListFragment f = this.fragment;
            if (f.recyclerView != null) {
                f.recyclerView.setClipToPadding(false);
                f.recyclerView.setPadding(f.recyclerView.getPaddingLeft(), f.recyclerView.getPaddingTop(), f.recyclerView.getPaddingRight(), (int) value);
            }
            break;
        }
    }
}
