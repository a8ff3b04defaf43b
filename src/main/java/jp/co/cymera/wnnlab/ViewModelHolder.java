package jp.co.cymera.wnnlab;

public class ViewModelHolder extends androidx.lifecycle.ViewModel {

    public androidx.lifecycle.MutableLiveData viewModelStore = null;

    /**
     * The store is created on the first call, and the same instance is returned afterwards.
     */
    public final androidx.lifecycle.MutableLiveData c() {
        if (viewModelStore == null) {
            viewModelStore = new androidx.lifecycle.MutableLiveData();
        }
        return viewModelStore;
    }
}
