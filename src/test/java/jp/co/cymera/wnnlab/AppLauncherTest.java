/*
 * Opens the launcher dialog with a long press, reads its rows through rows() and checks which
 * activity a row tap starts. Share targets sit under a disabled title row, then launchable apps
 * under another; a row index counts the title rows too. ImeHost provides the installed Notes and
 * Camera apps, and Robolectric's shadows record the started activities.
 */
package jp.co.cymera.wnnlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The app launcher: the share targets and launcher apps of the installed apps (ImeHost's Notes and Camera). */
@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {
    @Test
    public void aRowSharesTheTextOrStartsTheApp() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        // "m e m o" followed by enter commits めも, which is the text the share then carries.
        host.type("m e m o <enter> <launcher-long>");
        // The rows are the share title, the share target Notes, the apps title, then the
        // launchable apps, the keyboard's own app among them.
        assertEquals("[-Send text to, Notes, -Apps, Camera, Wnn Keyboard Lab]", rows());
        // Row 1 is Notes, so its tap sends the committed text with ACTION_SEND.
        host.type("<row:1>");
        Intent shared = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("host.notes", shared.getComponent().getPackageName());
        assertEquals("めも", shared.getStringExtra(Intent.EXTRA_TEXT));
        // A row tap also closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Row 0 is a disabled title, so its tap starts nothing; row 3 is Camera and starts it with
        // ACTION_MAIN.
        host.type("<launcher-long> <row:0> <row:3>");
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals("host.camera", started.getComponent().getPackageName());
        // Only one activity was started, which shows that the title-row tap launched nothing.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void withoutShareTargetsTheAppsTitleComesFirstAndRowsStillMatch() {
        ImeHost host = new ImeHost("qwerty", "", "", "");
        // Removing the Notes intent filter leaves no share target, but the share title row is
        // still listed.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .clearIntentFilterForActivity(new android.content.ComponentName("host.notes", "host.notes.MainActivity"));
        host.type("<launcher-long>");
        assertEquals("[-Send text to, -Apps, Camera, Wnn Keyboard Lab]", rows());
        // With Notes gone, Camera moves up to row 2, and the tap still starts the app shown in
        // that row.
        host.type("<row:2>");
        assertEquals("host.camera",
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
    }

    /** The rows of the shown list, title rows (disabled) marked "-". */
    private static String rows() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The list is looked up inside the dialog's decor view, and its adapter reports a title
        // row as disabled.
        ListAdapter adapter = ImeHost.findList(dialog.getWindow().getDecorView()).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((adapter.isEnabled(i) ? "" : "-") + adapter.getItem(i));
        }
        return rows.toString();
    }
}
