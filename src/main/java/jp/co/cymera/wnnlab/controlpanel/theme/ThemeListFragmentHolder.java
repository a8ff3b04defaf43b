package jp.co.cymera.wnnlab.controlpanel.theme;

/**
 * Holds a reference to the keyboard theme list fragment.
 */
public final class ThemeListFragmentHolder {

    /** Fragment instance */
    public final KeyboardThemeListFragment fragment;

    /**
     * Class construct function.
     *
     * @param fragment KeyboardThemeListFragment instance
     */
    public ThemeListFragmentHolder(KeyboardThemeListFragment fragment) {
        // Holds a reference fixed for the holder's lifetime; null is not rejected.
        this.fragment=fragment;
    }
}
