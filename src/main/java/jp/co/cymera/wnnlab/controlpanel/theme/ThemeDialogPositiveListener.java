/*
 * On the delete dialog's positive button, posts 0 to the list view model's delete LiveData. An
 * observer such as ThemeListObserver of kind 0 treats any non-null value as a delete request, so
 * only non-null matters here.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.DialogInterface;

/**
 * Positive click listener class for theme deletion dialog.
 */
public final class ThemeDialogPositiveListener implements DialogInterface.OnClickListener {
    public final KeyboardThemeListFragment.ThemeDeleteDialogFragment owner;

    public ThemeDialogPositiveListener(final KeyboardThemeListFragment.ThemeDeleteDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final ThemeListViewModel viewModel = this.owner.viewModel;
        if (viewModel != null) {
            viewModel.mDeleteLiveData.setValue(0);
        }
    }
}
