package jp.co.cymera.wnnlab;

/**
 * View model shared by a BaseActivity and its fragments. Its LiveData carries the bottom padding
 * (an Integer) that the lists of the screen apply.
 */
public class ViewModelHolder extends androidx.lifecycle.ViewModel {

    /** LiveData of the bottom padding, created on first use. */
    public androidx.lifecycle.MutableLiveData bottomPadding = null;

    /**
     * The LiveData is created on the first call, and the same instance is returned afterwards.
     */
    public final androidx.lifecycle.MutableLiveData getBottomPadding() {
        if (bottomPadding == null) {
            bottomPadding = new androidx.lifecycle.MutableLiveData();
        }
        return bottomPadding;
    }
}
