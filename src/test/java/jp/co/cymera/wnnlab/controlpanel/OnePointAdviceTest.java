/*
 * Builds the advice list activity, clicks its second row and follows the started intent into
 * OnePointAdviceDetailedActivity. On that page the toggle button writes the
 * one_point_advice_convert preference and relabels itself, and the next button starts the same
 * activity for the following index. Robolectric shadows act for the user. populateItems creates
 * the row views before they are read, and performItemClick and getNextStartedActivity carry each
 * intent from one screen to the next.
 */
package jp.co.cymera.wnnlab.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import jp.co.cymera.wnnlab.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The advice list opens an advice page, whose buttons turn the advice off and go on to the next one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class OnePointAdviceTest {
    @Test
    public void aRowOpensItsPageWhoseButtonsStoreTheSettingAndGoOn() {
        OnePointAdviceActivity list = Robolectric.buildActivity(OnePointAdviceActivity.class).setup().get();
        // The list is taken as the first child of the content frame; the cast throws if the layout
        // puts anything else there.
        ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(rows).populateItems();
        // The first row stands out in the title appearance.
        assertTrue(((TextView) rows.getChildAt(0)).getTextSize() > ((TextView) rows.getChildAt(1)).getTextSize());
        // Row 1 is the first advice below the title row.
        shadowOf(rows).performItemClick(1);
        Intent open = shadowOf(list).getNextStartedActivity();

        // The captured intent is passed on, so its extras decide which advice the page shows.
        OnePointAdviceDetailedActivity page = Robolectric.buildActivity(OnePointAdviceDetailedActivity.class, open).setup().get();
        assertEquals("Convert with the space key", page.getTitle().toString());
        Button toggle = page.findViewById(R.id.advice_toggle);
        assertEquals("Turn off advice", toggle.getText().toString());
        toggle.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(page).getBoolean("one_point_advice_convert", true));
        // After the click the stored flag is false and the label offers to turn advice back on.
        assertEquals("Turn on advice", toggle.getText().toString());

        page.findViewById(R.id.advice_next).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(OnePointAdviceDetailedActivity.class.getName(), next.getComponent().getClassName());
        // The next page is asked for index 2 in detailed_index_key; -1 would mean the extra is
        // missing.
        assertEquals(2, next.getIntExtra("detailed_index_key", -1));
    }
}
