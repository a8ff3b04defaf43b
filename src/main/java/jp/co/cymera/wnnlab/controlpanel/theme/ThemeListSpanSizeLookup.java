/*
 * Tells GridLayoutManager how many spans each position of the theme list takes. The first header
 * and the header after the my theme items take headerSpanSize; all other positions take one span.
 */
package jp.co.cymera.wnnlab.controlpanel.theme;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;

/**
 * Resolves the value for each position of the MyTheme list.
 * The first position and the position after the my theme items use headerSpanSize.
 */
public final class ThemeListSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    /** view model of the theme list */
    public ThemeListViewModel viewModel;

    /** value for the special positions */
    public int headerSpanSize;

    @Override
    public final int getSpanSize(int position) {
        // Without a view model, every position gets 1.
        if (viewModel != null) {
            ArrayList<ThemeListItem> listItems;
            int size = 0;
            // The items are read on every call, so the second header follows the list's current
            // size.
            listItems = viewModel.getListMyThemeItems();
            if (null != listItems && !listItems.isEmpty()){
                // size is the position just after the items; e.g. 3 items make positions 0 and 4
                // special. An empty or null list leaves only position 0 special.
                size = listItems.size() + 1;
            }
            if (0 == position || size == position) {
                return headerSpanSize;
            }
        }
        return 1;
    }
}
