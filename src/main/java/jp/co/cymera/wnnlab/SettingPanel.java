package jp.co.cymera.wnnlab;

import android.view.View;

/**
 * The items of the keyboard's setting menu, shown page by page: the view of the shown page
 * (its two rows of items in R.id.item_panel) and the number of pages.
 */
public class SettingPanel {
    /** The view of the shown page, or null before a page shows. */
    public View contentView;

    /** The number of pages of items. */
    public int pageCount;

    /** The number of pages of items. */
    public int getPageCount() {
        return pageCount;
    }

    /** Draws the shown page again, after its items' states changed. */
    public void refreshViews() {
        if (null != contentView) {
            contentView.invalidate();
        }
    }
}
