package jp.co.cymera.wnnlab;

public class ViewModelHolder extends androidx.lifecycle.c0_2 {

    public androidx.lifecycle.r_2 viewModelStore = null;

    /**
     * The store is created on the first call, and the same instance is returned afterwards.
     */
    public final androidx.lifecycle.r_2 c() {
        if (viewModelStore == null) {
            viewModelStore = new androidx.lifecycle.r_2();
        }
        return viewModelStore;
    }
}
