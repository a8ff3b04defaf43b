/*
 * Serves two view pagers with one class. Kind 0 treats the owner as a KeyboardManager and follows
 * its setting panel pager; any other kind treats the owner as a CandidatesManager. For the setting
 * panel, selecting a page updates the indicator's position, color and spoken description, and
 * scrolling copies the position and pixel offset into the SettingPanelViewPager. For candidates,
 * selecting or settling notifies the CandidatesManager, settling also syncs the selected tab, and
 * scrolling records position and offset on its pager. The owner is cast on every call, so it must
 * match the kind given at construction.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import jp.co.cymera.wnnlab.candidate.CandidatesManager;
import jp.co.cymera.wnnlab.candidate.CandidatesViewPager;

public final class PagerListener implements ViewPager.OnPageChangeListener {
    public final Object owner;
    public final int kind;

    public PagerListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    private final void ignorePosition(int position) {
    }

    @Override
    public final void onPageSelected(int position) {
        KeyboardManager keyboardManager;
        Context context;

        View indicatorArea;
        int pageCount;

        switch(kind) {
            default:
                ((CandidatesManager) owner).onPageChanged();
                break;
            case 0:
                keyboardManager = (KeyboardManager) owner;
                context = keyboardManager.wnnIme;

                // Nothing is updated until both the IME context and the setting panel exist.
                if (context != null && keyboardManager.settingPanel != null) {
                    indicatorArea = keyboardManager.indicatorArea;

                    if (indicatorArea != null) {
                        // The indicator is used without a null check, so the indicator area must
                        // contain R.id.indicator.
                        ViewPagerIndicator indicator = indicatorArea.findViewById(
                                R.id.indicator);

                        indicator.setCurrentPosition(position);
                        pageCount = keyboardManager.settingPanel.getPageCount();
                        indicator.setIndicatorColor(keyboardManager.indicatorColor);

                        int currentIndex = position;

                        // Page numbers run in reverse for right-to-left layouts
                        if (keyboardManager.isRightToLeft && pageCount > currentIndex) {
                            currentIndex = pageCount - currentIndex - 1;
                        }
                        // Turns the zero-based index into the one-based page number used in the
                        // description.
                        currentIndex++;

                        indicator.setContentDescription(context.getResources().getString(
                                R.string.ti_description_indicator, currentIndex, pageCount));
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        switch (kind) {
            // The setting panel pager needs nothing on scroll state changes.
            case 0:
                break;
            default:
                CandidatesManager candidatesManager = (CandidatesManager) owner;
                // As the pager settles, the selected tab is synced to the candidate page it is on.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    candidatesManager.onScrollSettled();

                    if (candidatesManager.hasTabs) {
                        // The tab is found from the pager's current item through getTabIndex, not
                        // from a page number passed in.
                        int tabIndex = candidatesManager.getTabIndex(
                                        candidatesManager.viewPager.getCurrentItem());

                        candidatesManager.selectTab(tabIndex);
                    }
                }
                break;
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        switch (kind) {
            default:
                CandidatesManager candidatesManager = (CandidatesManager) owner;
                // A zero offset in both fraction and pixels means the pager rests exactly on a
                // page, so this is handled like a settle too.
                if ((positionOffset == 0) && (positionOffsetPixels == 0)) {
                    candidatesManager.onScrollSettled();
                }
                // Position and offset are written on every scroll callback, so the pager's fields
                // always hold the latest scroll.
                candidatesManager.viewPager.scrollPosition = position;
                CandidatesViewPager candidatesViewPager = candidatesManager.viewPager;
                candidatesViewPager.scrollOffsetPixels = positionOffsetPixels;
                break;
            case 0:
                KeyboardManager keyboardManager = (KeyboardManager) owner;
                SettingPanelViewPager settingPanelViewPager = keyboardManager.settingPanelPager;

                // If the setting panel pager does not exist, the scroll values are dropped.
                if (settingPanelViewPager != null) {
                    settingPanelViewPager.scrollPosition = position;
                    settingPanelViewPager.scrollOffsetPixels = positionOffsetPixels;
                }
                break;
        }
    }
}
