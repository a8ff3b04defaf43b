/*
 * Checks WnnUtility's static helpers against Robolectric's application context. The picture list
 * pairs createListAdapter, which maps each entry's id to an optional preview drawable and marks
 * one row checked, with createListView, which forwards item clicks to the given listener. The
 * toast helper is called from the test thread and from a worker thread. setSpan is tested with
 * bounds past the text, and the device-state helpers are tested under a night configuration.
 */
package jp.co.cymera.wnnlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The shared helpers: the picture list of the settings dialogs, toasts, spans and the device's state. */
@RunWith(RobolectricTestRunner.class)
public class WnnUtilityTest {
    /**
     * The application context is the same one that getAppContext is expected to return.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pictureListShowsEachEntryWithItsPreviewAndTheSelectedRowChecked() {
        // Only id 2 has a preview. Entry 0 has id 0 and shows no picture, while entry 1 has id 2
        // and shows the qwerty preview.
        SparseIntMap previews = new SparseIntMap();
        previews.put(2, R.drawable.keyboard_type_preview_qwerty);
        CharSequence[] entries = {"Vertical", "Horizontal"};
        // The last argument 1 selects "Horizontal", which is the row checked below.
        ImageStringListAdapter adapter = WnnUtility.createListAdapter(context, entries, new int[] {0, 2}, previews, 1);
        int[] clicked = {-1};
        // The one-element array lets the lambda record the clicked position.
        ListView list = WnnUtility.createListView(context, adapter, 1, (parent, view, position, id) -> clicked[0] = position);

        assertEquals(2, list.getCount());
        View row = adapter.getView(1, null, list);
        assertEquals("Horizontal", ((TextView) row.findViewById(R.id.list_text_area_back)).getText().toString());
        assertTrue(((RadioButton) row.findViewById(R.id.list_button_area)).isChecked());
        assertNotNull(((ImageView) row.findViewById(R.id.list_image_area)).getDrawable());
        View first = adapter.getView(0, null, list);
        assertFalse(((RadioButton) first.findViewById(R.id.list_button_area)).isChecked());
        assertNull(((ImageView) first.findViewById(R.id.list_image_area)).getDrawable());
        // An item click reaches the listener with the row's position, 1.
        list.performItemClick(row, 1, 1);
        assertEquals(1, clicked[0]);
    }

    @Test
    public void toastsShowFromAnyThread() throws InterruptedException {
        WnnUtility.showToast(R.string.ti_preference_select_languages_use_system_locales_txt, Toast.LENGTH_SHORT);
        assertEquals("Use system languages", ShadowToast.getTextOfLatestToast());
        // The worker thread shows the toast through the helper, and the test waits for it to end
        // with join.
        Thread worker = new Thread(() -> WnnUtility.showToast("Done", Toast.LENGTH_LONG));
        worker.start();
        worker.join();
        // The toast from the worker is checked only after the main looper has run what was posted
        // to it.
        ShadowLooper.idleMainLooper();
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spansOutsideTheTextAreIgnored() {
        SpannableString text = new SpannableString("abc");
        // End 4 is past the three-character text. SpannableString.setSpan would throw here, but
        // the helper leaves the text without the span.
        WnnUtility.setSpan(text, new UnderlineSpan(), 1, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        assertEquals(0, text.getSpans(0, 3, Object.class).length);
        WnnUtility.setSpan(text, new UnderlineSpan(), 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // An end equal to the length, 3, is in range, so the span is set from 1.
        assertEquals(1, text.getSpanStart(text.getSpans(0, 3, UnderlineSpan.class)[0]));
    }

    @Test
    @Config(qualifiers = "night")
    public void deviceStateComesFromTheConfiguration() {
        // The night qualifier makes the configuration's night mode count as a dark theme.
        assertTrue(WnnUtility.isDarkTheme(context));
        // The default test configuration reports no hardware keyboard.
        assertFalse(WnnUtility.isHardKeyboardShown(context));
        assertTrue(WnnUtility.readRawText(R.raw.sub1, context).length() > 0);
        assertEquals(context, WnnUtility.getAppContext());
    }
}
