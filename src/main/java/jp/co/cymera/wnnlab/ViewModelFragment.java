package jp.co.cymera.wnnlab;

import android.os.Bundle;
import android.view.View;

import fragment.RecyclerListFragment;
import observer.RecyclerViewObserver;

public abstract class ViewModelFragment<VM extends ViewModelHolder> extends RecyclerListFragment {
    public VM viewModel;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        if (this.recyclerView != null && this.viewModel != null) {
            this.viewModel.getViewModelStore().observe(getViewLifecycleOwner(), new RecyclerViewObserver(this.recyclerView));
        }
    }

    public abstract void setupViews();
}
