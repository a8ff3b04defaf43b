/*
 * Opens WnnFlagmentActivityMain with an "index" int extra through Robolectric, idles the main
 * looper so posted work runs, and inspects the first child of R.id.details. Index 0 gives a
 * WebView loaded with HTML, and index 4 gives a ScrollView around the licence TextView. The
 * activity's viewModel bottom padding drives the page's padding.
 */
package jp.co.cymera.wnnlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The help screen shows the help page at index 0 and the licence text at index 4. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class WnnFlagmentActivityMainTest {
    /** Opens the screen on the index extra. */
    private static WnnFlagmentActivityMain open(int index) {
        Intent intent = new Intent().putExtra("index", index);
        WnnFlagmentActivityMain activity = Robolectric.buildActivity(WnnFlagmentActivityMain.class, intent).setup().get();
        // Idling runs what the activity posted during setup, so the page is in R.id.details before
        // it is read.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The page that the screen shows. */
    private static View page(WnnFlagmentActivityMain activity) {
        // Only the first child counts: the details container holds one page at a time.
        return ((ViewGroup) activity.findViewById(R.id.details)).getChildAt(0);
    }

    @Test
    public void index0ShowsTheHelpPageAndIndex4TheLicence() {
        WnnFlagmentActivityMain activity = open(0);
        WebView help = (WebView) page(activity);
        // The help page is loaded as data with a base URL, so its HTML text is checked through
        // Robolectric's record of that last call.
        assertTrue(shadowOf(help).getLastLoadDataWithBaseURL().data.contains("<h1>Using the keyboard</h1>"));
        // The bottom inset that the activity posts pads the page.
        activity.viewModel.getBottomPadding().setValue(48);
        assertEquals(48, help.getPaddingBottom());

        activity = open(4);
        // The licence page is a ScrollView whose only child is the TextView.
        TextView licence = (TextView) ((ScrollView) page(activity)).getChildAt(0);
        // The en-US qualifier fixes which licence text resource is compared.
        assertEquals(activity.getString(R.string.ti_iwnnime_license_txt), licence.getText().toString());
    }
}
