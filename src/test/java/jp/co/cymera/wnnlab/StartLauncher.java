package jp.co.cymera.wnnlab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import jp.co.cymera.wnnlab.candidate.TextCandidatesList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, run by the README's commands ({@code mvn test -Dtest=StartLauncher ...}; a plain
 * {@code mvn test} leaves it out). It starts the keyboard through {@link ImeHost}, types
 * {@code -Dkeys="..."} (see {@link ImeHost#type}) and prints the composing text, the candidates
 * and the editor's text after each key, then saves a PNG of the input view ({@code -Dpng}, by
 * default target/start.png). {@code -Dkeyboard}, {@code -Doptions}, {@code -Dlanguages} and
 * {@code -Dhardware} are handed to ImeHost; {@code -Dhandwriting=true} marks the input as handwriting;
 * {@code -Dimages=a.png,b.jpg} puts images into Downloads;
 * {@code -Dprefs=key=true} sets boolean preferences. With {@code -Dactivity=class.Name} it starts that
 * screen instead and saves its PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {
    @Test
    public void start() throws Exception {
        String png = System.getProperty("png", "target/start.png");
        String activityName = System.getProperty("activity", "");
        if (!activityName.isEmpty()) {
            Class<? extends Activity> type = Class.forName(activityName).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, new Intent()).setup().get();
            ShadowLooper.idleMainLooper();
            ImeHost.savePng(activity.getWindow().getDecorView(), png);
            System.out.println("screen " + activityName + " -> " + png);
            return;
        }
        // -Dprefs=key=true,... sets the keyboard's switches (default preferences) as the settings would.
        for (String pref : System.getProperty("prefs", "").split(",")) {
            if (pref.contains("=")) {
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean(pref.substring(0, pref.indexOf('=')), Boolean.parseBoolean(pref.substring(pref.indexOf('=') + 1))).commit();
            }
        }
        ImeHost host = new ImeHost(System.getProperty("keyboard", "12key"), System.getProperty("options", ""),
            System.getProperty("languages", ""), System.getProperty("hardware", ""));
        // -Dimages=a.png,b.jpg puts images into Downloads, as a user would have them, for the palette's images list.
        int[] colors = {android.graphics.Color.RED, android.graphics.Color.BLUE, android.graphics.Color.GREEN};
        String[] images = System.getProperty("images", "").split(",");
        for (int i = 0; i < images.length; i++) {
            if (!images[i].isEmpty()) {
                ImeHost.addDownloadImage(images[i], colors[i % colors.length]);
            }
        }
        // -Dhandwriting=true stands in for the handwriting pad, which this tree does not hold.
        host.ime.handwriting = Boolean.getBoolean("handwriting");
        for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
            if (key.isEmpty()) {
                continue;
            }
            boolean pressed = host.press(key);
            System.out.println("key " + key + (pressed ? "" : " (none)") + "  | composing: " + host.composing()
                + "  | candidates: " + host.candidates() + "  | text: " + host.editor.getText() + "  | actions: "
                + host.actions + "  | " + host.ime.getCurrentIWnnIme().getClass().getSimpleName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null) {
                System.out.println("dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
            }
            if (dialog instanceof android.app.AlertDialog && dialog.isShowing()
                && ((android.app.AlertDialog) dialog).getListView() != null) {
                ListAdapter items = ((android.app.AlertDialog) dialog).getListView().getAdapter();
                StringBuilder menu = new StringBuilder();
                for (int i = 0; i < items.getCount(); i++) {
                    menu.append(i == 0 ? "" : ", ").append(items.getItem(i));
                }
                System.out.println("menu: [" + menu + "]");
            }
            jp.co.cymera.wnnlab.candidate.CandidatesManager manager = host.ime.getCurrentCandidatesManager();
            if (manager.isSymbolMode()) {
                System.out.println("palette: list " + manager.symbolType + ", category " + manager.viewPager.getCurrentItem()
                    + " of " + manager.categories + ", focus "
                    + ((jp.co.cymera.wnnlab.candidate.SymbolCandidatesList) manager.getCurrentList()).focusedPosition);
            }
            TextCandidatesList list = manager.getCurrentTextList();
            if (list.isFullWidth || list.selectedIndex >= 0) {
                System.out.println("candidate area: " + (list.isFullWidth ? "full view, scrolled "
                    + list.candidatesScrollView.getScrollY() + " px" : "one line") + ", selected " + list.selectedIndex);
            }
        }
        System.out.println("composing text: " + host.composing());
        System.out.println("candidates: " + host.candidates());
        System.out.println("editor text: " + host.editor.getText());
        DefaultSoftKeyboard softKeyboard = host.ime.getCurrentDefaultSoftKeyboard();
        StringBuilder labels = new StringBuilder();
        if (softKeyboard.currentKeyboard != null) {
            for (Keyboard.Key key : softKeyboard.currentKeyboard.keys) {
                labels.append(' ').append(key.label);
            }
        }
        System.out.println("keyboard: key mode " + softKeyboard.getKeyMode() + ", type "
            + softKeyboard.getKeyboardType() + ", keys:" + labels);
        ImeHost.savePng(host.ime.inputViewFrame, png);
        System.out.println("input view -> " + png);
    }
}
