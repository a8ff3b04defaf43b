/*
 * Base preference screen that observes its view model's bottom padding on the list.
 */
package jp.co.cymera.wnnlab;

import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

import observer.RecyclerViewObserver;

public abstract class ViewModelFragment<VM extends ViewModelHolder> extends PreferenceFragmentCompat {
    public VM viewModel;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews runs before the null check, so a subclass can assign viewModel there and
        // still get the padding observer.
        setupViews();
        if (getListView() != null && this.viewModel != null) {
            this.viewModel.getBottomPadding().observe(getViewLifecycleOwner(), new RecyclerViewObserver(getListView()));
        }
    }

    public abstract void setupViews();
}
