package jp.co.cymera.wnnlab.controlpanel.theme;

import android.content.res.Resources;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * My Theme list Accessibility delegate.
 */
public final class ThemeListAccessibilityDelegate extends View.AccessibilityDelegate {

    /** Adapter instance*/
    public final KeyboardThemeListAdapter adapter;
    /** Resources instance*/
    public final Resources resources;

    /**
     * Class construct function.
     *
     * @param adapter Adapter instance
     * @param resources Resources instance
     */
    public ThemeListAccessibilityDelegate(KeyboardThemeListAdapter adapter, Resources resources){
        this.adapter=adapter;
        this.resources=resources;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // The item count minus one indexes the string table, so one item picks entry 0, as does
        // an empty or unset list. The list must hold no more than the table has entries.
        java.util.ArrayList<ThemeListItem> items = adapter.viewModel.getListMyThemeItems();
        int itemCounts = (null == items || items.isEmpty()) ? 0 : items.size()-1;
        int stringRid = KeyboardThemeListAdapter.myThemeCountLabels[itemCounts];
        String text = resources.getString(stringRid);
        // The same string is set as text and content description, so both announce the count.
        info.setText(text);
        info.setContentDescription(text);
    }
}
