/*
 * Turns a tap in the launcher dialog's list into an explicit Intent. The rows interleave two
 * titles with the entries: row 0 heads the share targets and row sendCount + 1 heads the apps, so
 * onItemClick first maps the row to an index into entries. That index gives either a text/plain
 * ACTION_SEND carrying the IME's whole text or a launcher ACTION_MAIN, aimed at the entry's
 * package and activity. The dialog is closed through the listener's input view before the IME
 * starts the activity.
 */
package jp.co.cymera.wnnlab;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * A row of the app launcher list (see {@link LauncherLongClickListener}) was chosen: a share
 * target gets the editor's text, a launcher app is started; the list closes.
 */
public final class AppLauncherHolder implements AdapterView.OnItemClickListener {
    /** The listener whose dialog lists the rows. */
    public final LauncherLongClickListener listener;

    /** How many share targets lead the list (rows 1 to sendCount). */
    public final int sendCount;

    /** The share targets, then the launcher apps. */
    public final List<ResolveInfo> entries;

    /** The view that was long-pressed. */
    public final View anchor;

    /** Holds what the list's rows stand for. */
    public AppLauncherHolder(LauncherLongClickListener listener, int sendCount, List<ResolveInfo> entries, View anchor) {
        this.listener = listener;
        this.sendCount = sendCount;
        this.entries = entries;
        this.anchor = anchor;
    }

    /**
     * Row 0 and row sendCount + 1 are titles; row r of a share target is entry r - 1, row r of an
     * app entry r - 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example with sendCount 2: rows 1 and 2 give entries 0 and 1, row 3 gives index 1 but is
        // the apps title and is rejected below, and row 4 gives entry 2.
        int index = (position <= sendCount) ? position - 1 : position - 2;
        // Title rows and rows past the end of entries do nothing.
        if (index < 0 || index >= entries.size() || position == sendCount + 1) {
            return;
        }
        ActivityInfo activity = entries.get(index).activityInfo;
        IWnnIME ime = listener.keyboardManager.wnnIme;
        Intent intent;
        // Indices below sendCount are share targets because those lead the entries.
        if (index < sendCount) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, ime.getEntireText());
        } else {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // The component makes the intent explicit, so it goes to exactly the chosen activity.
        intent.setComponent(new ComponentName(activity.packageName, activity.name));
        // NEW_TASK is required when starting an activity from a context that is not an activity,
        // as the IME is here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The dialog is closed before the launch so it does not stay over the keyboard.
        listener.inputView.closeDialog();
        ime.startActivity(intent);
    }
}
