/*
 * Reacts to tab changes of the customize my theme pager. It reads out the new tab's title when
 * accessibility is active, and shows or clears the keyboard view's key preview. Tab titles, pager
 * and keyboard view are read from the fragment on each change, so the callback keeps no state
 * beyond the fragment and kind.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.Context;

import androidx.viewpager2.widget.ViewPager2;

import jp.co.cymera.wnnlab.KeyboardAccessibilityUtils;

/**
 * Page change callback of the tabs of the customize my theme screen: announces the new tab and
 * shows the key preview on the key preview tab (2) only.
 */
public final class TaggedPageChangeCallback extends ViewPager2.OnPageChangeCallback {

    /** Kind of callback; 1 is the customize my theme screen. */
    public final int kind;

    /** The customize my theme screen. */
    public final KeyboardThemeCustomFragment fragment;

    /** Creates the callback of the given kind for the screen. */
    public TaggedPageChangeCallback(int kind, KeyboardThemeCustomFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /** Announces the selected tab when accessibility is on and shows or hides the key preview. */
    @Override
    public void onPageSelected(int position) {
        // A detached fragment has no activity, which skips the announcement; the range check keeps
        // the title array read in bounds.
        Context context = fragment.getActivity();
        if (null != context && KeyboardAccessibilityUtils.isAccessibilityActive(context)
                && 0 <= position && position < KeyboardThemeCustomFragment.transitionTabTitleResIds.length) {
            String announce = context.getResources().getString(
                    KeyboardThemeCustomFragment.transitionTabTitleResIds[position]);
            KeyboardAccessibilityUtils.announceForAccessibility(context, announce, fragment.tabPager);
        }
        KeyboardThemeKeyboardView keyboardView = fragment.keyboardView;
        // Without a keyboard view there is no preview to show or hide.
        if (null == keyboardView) {
            return;
        }
        // Position 2 is the key preview tab; every other tab hides the preview.
        if (2 == position) {
            keyboardView.updateSelectedTabPreview();
        } else {
            keyboardView.dismissKeyPreview();
        }
    }
}
