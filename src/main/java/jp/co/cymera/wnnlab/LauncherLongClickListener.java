/*
 * On a long press, lists the apps that accept plain-text ACTION_SEND, followed by the launchable
 * apps, in one dialog with two headings and icons. The two query results are merged into one list.
 * The send count marks where the first group ends, and it is handed, together with that list, to
 * AppLauncherHolder, which handles item clicks.
 */
package jp.co.cymera.wnnlab;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import dialog.AlertDialogBuilder;
import dialog.AlertDialogParams;

public final class LauncherLongClickListener
    implements View.OnLongClickListener {

    public final KeyboardManager keyboardManager;
    public final BaseInputView inputView;

    public LauncherLongClickListener(KeyboardManager parent, BaseInputView baseInputView) {
        this.keyboardManager = parent;
        this.inputView = baseInputView;
    }

    @Override
    public final boolean onLongClick(View view) {
        IWnnIME ime = this.keyboardManager.wnnIme;
        Context context = view.getContext();
        PackageManager packageManager = context.getPackageManager();

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        List<ResolveInfo> sendList = packageManager.queryIntentActivities(sendIntent, 0);
        // With no result the long press is still consumed, but no dialog appears.
        if (null == sendList) {
            return true;
        }
        // This count is taken before the merge, so list positions 0 to sendAppCount-1 are the send
        // targets and the rest are launcher apps.
        int sendAppCount = sendList.size();

        Intent appIntent = new Intent(Intent.ACTION_MAIN, null);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> appList = packageManager.queryIntentActivities(appIntent, 0);
        if (appList == null) {
            return true;
        }

        // The launcher apps are appended to the list the package manager returned.
        sendList.addAll(appList);

        BaseInputView inputView = this.inputView;
        AlertDialogBuilder builder = inputView.createDialogBuilder();
        AlertDialogParams params = builder.params;
        builder.setTitle(R.string.ti_launcher_app_list_title_txt);
        params.cancelable = true;
        builder.setNegativeButton(R.string.ti_dialog_button_cancel_txt, null);
        // Two extra slots hold the headings. With 3 send apps and 5 launcher apps the array has 10
        // slots: slot 0 is the send heading, 1-3 are send apps, 4 is the main heading and 5-9 are
        // launcher apps.
        CharSequence[] appNames = new CharSequence[sendList.size() + 2];
        ArrayList appIcons = new ArrayList<>();
        appNames[0] = ime.getResources().getString(R.string.ti_launcher_app_list_sub_title_send_txt);
        // Heading rows get a null icon so that icons stay in step with names.
        appIcons.add(null);
        int sendIndex = 1;
        // The loop runs one step past the end so that the main heading is still added when there
        // are no launcher apps (sendAppCount equals the size).
        for (int i = 0; i <= sendList.size(); i++) {
            // The main title goes right after the last send entry (at slot 1 when there is none).
            if (i == sendAppCount) {
                appNames[sendIndex++] = ime.getResources().getString(R.string.ti_launcher_app_list_sub_title_main_txt);
                appIcons.add(null);
            }
            ResolveInfo info = (i < sendList.size()) ? sendList.get(i) : null;
            if (info != null && info.loadLabel(packageManager) != null) {
                appNames[sendIndex] = info.loadLabel(packageManager).toString();
                appIcons.add(info.loadIcon(packageManager));
            }
            // On the extra last step info is null, so the index stops there.
            sendIndex += (info != null) ? 1 : 0;
        }

        DrawableListAdapter adapter = new DrawableListAdapter(context,
            0,
            appNames);

        adapter.layoutResId = R.layout.launcher_dialog_list_layout;
        adapter.drawables = appIcons;

        // The holder receives the boundary and the merged list so that it can tell which group a
        // clicked item came from.
        AppLauncherHolder itemListener = new AppLauncherHolder(
                this, sendAppCount, sendList, view);

        // The list view is inflated with no parent. If inflation gives null, no dialog is shown,
        // but the press is still consumed.
        ListView listView = (ListView)ime.getLayoutInflater().inflate(R.layout.wnn_listview, null);
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemListener);
            params.view = listView;
            inputView.showDialog(builder);
            return true;
        }
        return true;
    }
}
