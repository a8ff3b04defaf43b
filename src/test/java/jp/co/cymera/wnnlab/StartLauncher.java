/*
 * Runs as a single Robolectric test that serves as a command-line driver: system properties choose
 * what to install, which keyboard or screen to start, which keys to send and where to save a PNG.
 * Installs come first, and then one of two branches runs. The screen branch builds a ScreenHost
 * from -Dactivity and returns early. The keyboard branch writes -Dprefs before the ImeHost is
 * built, sets up skins, images and handwriting, and then sends each key. After each key it prints
 * the composing text, the candidates, the editor text, any dialog, started app, system call,
 * palette, menu bar, candidate area and clipboard state. A closing summary follows, and the input
 * view is saved as a PNG.
 */
package jp.co.cymera.wnnlab;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import jp.co.cymera.wnnlab.candidate.TextCandidatesList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, run by the README's commands ({@code mvn test -Dtest=StartLauncher ...}; a plain
 * {@code mvn test} leaves it out). It starts the keyboard through {@link ImeHost}, types
 * {@code -Dkeys="..."} (see {@link ImeHost#type}) and prints the composing text, the candidates
 * and the editor's text after each key, then saves a PNG of the input view ({@code -Dpng}, by
 * default target/start.png). {@code -Dkeyboard}, {@code -Doptions}, {@code -Dlanguages} and
 * {@code -Dhardware} are handed to ImeHost; {@code -Dhandwriting=true} marks the input as handwriting;
 * {@code -Dimages=a.png,b.jpg} puts images into Downloads;
 * {@code -Dprefs=key=value} sets preferences (true/false, #RRGGBB colours, text); {@code -Daccessibility=true} turns touch exploration
 * on and prints the key, menu bar and setting panel nodes; {@code -Dpacks}, {@code -Dwebapi}, {@code -Dplugin}, {@code -Ddecoemoji},
 * {@code -Dcontents} and {@code -Dskinapp} install stand-in apps (README). With {@code -Dactivity=class.Name}
 * (and {@code -Dextras}) it starts that screen instead and saves its PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {
    @Test
    public void start() throws Exception {
        // Every later PNG is named from this path: each screen or input view is saved here, and a
        // dialog with a list is saved to the same name with "-dialog.png".
        String png = System.getProperty("png", "target/start.png");
        String activityName = System.getProperty("activity", "");
        // -Dpacks=ru,el installs those language packs (stand-ins) first, as a user would have them.
        for (String pack : System.getProperty("packs", "").split(",")) {
            // Splitting an empty property gives one empty string, so the empty check keeps "no
            // packs" from installing anything.
            if (!pack.isEmpty()) {
                ImeHost.installLanguagePack(pack);
            }
        }
        // -Dwebapi=true, -Dplugin=true and -Ddecoemoji=true install the web-API provider, the text
        // plug-in and the deco-emoji app (stand-ins).
        if (Boolean.getBoolean("webapi")) {
            ImeHost.installWebApi();
        }
        if (Boolean.getBoolean("plugin")) {
            ImeHost.installTextPlugin();
        }
        if (Boolean.getBoolean("decoemoji")) {
            ImeHost.installDecoEmoji();
        }
        // -Dcontents=true installs the content package (stand-in).
        if (Boolean.getBoolean("contents")) {
            ImeHost.installContents();
        }
        // With an activity given, only the installs above and -Dextras/-Dkeys apply. Preferences,
        // keyboard options, images and accessibility are never reached, because this branch
        // returns.
        if (!activityName.isEmpty()) {
            // -Dextras=index=4 puts integer extras into the screen's intent; -Dkeys act on the screen (ScreenHost).
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), activityName);
            for (String extra : System.getProperty("extras", "").split(",")) {
                if (extra.contains("=")) {
                    // The name is split at the first '=', and the value must parse as an int.
                    // "index=4" puts int extra index=4, while "index=x" throws
                    // NumberFormatException and fails the run.
                    intent.putExtra(extra.substring(0, extra.indexOf('=')), Integer.parseInt(extra.substring(extra.indexOf('=') + 1)));
                }
            }
            ScreenHost screen = new ScreenHost(intent);
            screen.print();
            // Trimming and splitting on runs of whitespace turn "a  b" into two keys. An empty
            // property yields one empty string, which is skipped.
            for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
                if (!key.isEmpty()) {
                    // press returning false means the screen had nothing for that key, and it is
                    // printed as "(none)".
                    System.out.println("key " + key + (screen.press(key) ? "" : " (none)"));
                    screen.print();
                }
            }
            // An open dialog takes precedence over the activity window for the picture.
            Dialog dialog = ScreenHost.shownDialog();
            ImeHost.savePng(dialog != null ? dialog.getWindow().getDecorView() : screen.activity.getWindow().getDecorView(), png);
            System.out.println("screen " + screen.activity.getClass().getName() + " -> " + png);
            return;
        }
        // -Dprefs=key=true,key=text,... sets the keyboard's switches and choices (default preferences) as the settings would.
        for (String pref : System.getProperty("prefs", "").split(",")) {
            if (pref.contains("=")) {
                // The value is everything after the first '=', so "k=a=b" stores the text "a=b"
                // under k.
                String value = pref.substring(pref.indexOf('=') + 1);
                // Each preference gets its own editor and is committed at once, so a later entry
                // with the same key overwrites an earlier one.
                android.content.SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
                String key = pref.substring(0, pref.indexOf('='));
                // This key is never stored from here, whatever value is given.
                if ("opt_contents_linkage".equals(key)) {
                    // Linking waits for the package's own consent (the settings' list), which no start option gives.
                    System.out.println("not stored: " + key + " (linking waits for the package's consent)");
                    continue;
                }
                // true/false, a colour (#RRGGBB, stored as an int) or text.
                (value.matches("true|false") ? edit.putBoolean(key, Boolean.parseBoolean(value))
                    : value.startsWith("#") ? edit.putInt(key, android.graphics.Color.parseColor(value))
                    : edit.putString(key, value)).commit();
            }
        }
        // Preferences are already committed, so the keyboard starts with them in place. The
        // keyboard type defaults to 12key.
        ImeHost host = new ImeHost(System.getProperty("keyboard", "12key"), System.getProperty("options", ""),
            System.getProperty("languages", ""), System.getProperty("hardware", ""));
        // -Dskinapp=true installs a skin app of a setting file (stand-in) while the keyboard runs; the next input start wears its skin.
        if (Boolean.getBoolean("skinapp")) {
            // The skin is installed after the keyboard is up. onStartInputView is called again
            // with restarting false so the running keyboard starts input anew and wears it.
            ImeHost.installSkinFiles();
            host.ime.onStartInputView(host.info, false);
        }
        // -Dimages=a.png,b.jpg puts images into Downloads, as a user would have them, for the palette's images list.
        int[] colors = {android.graphics.Color.RED, android.graphics.Color.BLUE, android.graphics.Color.GREEN};
        // Colours cycle red, blue, green by position in the list, and empty entries still count.
        // With "a.png,,b.png", a is red and b is green.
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
            // press returns false when no key or action matched, which is printed as "(none)".
            boolean pressed = host.press(key);
            System.out.println("key " + key + (pressed ? "" : " (none)") + "  | composing: " + host.composing()
                + "  | candidates: " + host.candidates() + "  | text: " + host.editor.getText() + "  | actions: "
                + host.actions + "  | " + host.ime.getCurrentIWnnIme().getClass().getSimpleName());
            // The latest dialog may be one shown for an earlier key, so each check below also
            // requires it to be showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null) {
                System.out.println("dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
            }
            // For an AlertDialog with a list, each adapter item's string form is printed in order,
            // comma-separated.
            if (dialog instanceof android.app.AlertDialog && dialog.isShowing()
                && ((android.app.AlertDialog) dialog).getListView() != null) {
                ListAdapter items = ((android.app.AlertDialog) dialog).getListView().getAdapter();
                StringBuilder menu = new StringBuilder();
                for (int i = 0; i < items.getCount(); i++) {
                    menu.append(i == 0 ? "" : ", ").append(items.getItem(i));
                }
                System.out.println("menu: [" + menu + "]");
            }
            // An app started, the system's input method calls, and a dialog with a list (app launcher,
            // input method picker): its rows' texts ("-" a title row), its PNG beside the input view's.
            Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // getNextStartedActivity takes the intent off the queue, so each started app is
            // printed once, after the key that started it.
            if (started != null) {
                System.out.println("started: " + started.getAction() + " " + started.getComponent().flattenToShortString()
                    + (started.hasExtra(Intent.EXTRA_TEXT) ? " text \"" + started.getStringExtra(Intent.EXTRA_TEXT) + "\"" : ""));
                // The keyboard's text plug-in runs, as the system would run it.
                if (TextPluginActivity.class.getName().equals(started.getComponent().getClassName())) {
                    // Only a start of TextPluginActivity is run through runTextPlugin. Its result
                    // is printed as "answered" or "none".
                    System.out.println("text plug-in: " + (ImeHost.runTextPlugin(started) ? "answered" : "none"));
                }
            }
            // Printed only when the keyboard made calls to the system's input method, together
            // with whether the input view is still shown.
            if (!host.systemCalls.isEmpty()) {
                System.out.println("system: " + host.systemCalls + ", keyboard " + (host.ime.isInputViewShown() ? "shown" : "hidden"));
            }
            // The list is searched for anywhere in the dialog's view tree, so it also covers
            // custom dialogs that are not AlertDialogs.
            android.widget.ListView rows = (dialog != null && dialog.isShowing()) ? ImeHost.findList(dialog.getWindow().getDecorView()) : null;
            if (rows != null && rows.getAdapter() != null) {
                StringBuilder texts = new StringBuilder();
                for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                    android.view.View row = rows.getAdapter().getView(i, null, rows);
                    // A disabled row, such as a title row, is prefixed with "-".
                    texts.append(i == 0 ? "" : ", ").append(rows.getAdapter().isEnabled(i) ? "" : "-");
                    for (int id : new int[] {R.id.list_text_area, R.id.title_main, R.id.title_sub}) {
                        TextView text = row.findViewById(id);
                        // Only visible text fields are joined, and a main title is followed by
                        // "/". A row with title_main "A" and title_sub "B" prints "A/B".
                        texts.append(text != null && text.getVisibility() == android.view.View.VISIBLE ? text.getText() + (id == R.id.title_main ? "/" : "") : "");
                    }
                }
                System.out.println("list: [" + texts + "]");
                // The dialog's PNG replaces any earlier one, so only the list shown last is kept.
                ImeHost.savePng(dialog.getWindow().getDecorView(), png.replace(".png", "-dialog.png"));
            }
            jp.co.cymera.wnnlab.candidate.CandidatesManager manager = host.ime.getCurrentCandidatesManager();
            // Printed only in symbol mode, where the current list is taken to be a
            // SymbolCandidatesList for its focus.
            if (manager.isSymbolMode()) {
                System.out.println("palette: list " + manager.symbolType + ", category " + manager.viewPager.getCurrentItem()
                    + " of " + manager.categories + ", focus "
                    + ((jp.co.cymera.wnnlab.candidate.SymbolCandidatesList) manager.getCurrentList()).focusedPosition);
            }
            KeyboardManager keyboardManager = host.ime.getCurrentKeyboardManager();
            // The bar's translation is added only while the bar is attached to a parent. The
            // floating bar's position is meaningless otherwise.
            System.out.println("menu bar: state " + keyboardManager.menuBarState + ", custom key "
                + keyboardManager.selectedCustomKeyId + ", floating " + keyboardManager.isFloatingMode()
                + (keyboardManager.menuBar == null || keyboardManager.menuBar.getParent() == null ? ""
                : " (its bar at " + keyboardManager.menuBar.getTranslationX() + "," + keyboardManager.menuBar.getTranslationY() + ")"));
            TextCandidatesList list = manager.getCurrentTextList();
            // Quiet for the plain one-line list with nothing selected. A selectedIndex of -1 means
            // no selection.
            if (list.isFullWidth || list.selectedIndex >= 0) {
                System.out.println("candidate area: " + (list.isFullWidth ? "full view, scrolled "
                    + list.candidatesScrollView.getScrollY() + " px" : "one line") + ", selected " + list.selectedIndex);
            }
            // Printed when the key names the clipboard, starts a copy, or leaves the clipboard
            // panel shown.
            if (key.contains("clip") || key.startsWith("<copy") || keyboardManager.isClipboardShown()) {
                ClipboardAdapter clips = (ClipboardAdapter) keyboardManager.clipboardView.getAdapter();
                System.out.println("clipboard: " + clips.items + " (oldest first), pinned " + clips.pinnedIndexes
                    + (clips.selectionMode ? ", checked " + clips.checkedItems : "")
                    + (keyboardManager.isClipboardShown() ? ", panel shown" : ""));
            }
        }
        System.out.println("composing text: " + host.composing());
        System.out.println("candidates: " + host.candidates());
        System.out.println("editor text: " + host.editor.getText());
        // Reports the vibrator's last vibration length, which shows whether key vibration followed
        // the stored preferences.
        System.out.println("key vibration: " + org.robolectric.Shadows.shadowOf((android.os.Vibrator)
            host.ime.getSystemService(android.content.Context.VIBRATOR_SERVICE)).getMilliseconds() + " ms");
        DefaultSoftKeyboard softKeyboard = host.ime.getCurrentDefaultSoftKeyboard();
        StringBuilder labels = new StringBuilder();
        // Without a current keyboard, the key list prints empty.
        if (softKeyboard.currentKeyboard != null) {
            for (Keyboard.Key key : softKeyboard.currentKeyboard.keys) {
                labels.append(' ').append(key.label);
            }
        }
        // The service's status icon is read by reflection from its mStatusIcon field. 0 means no
        // icon is set, and any other value is printed as its resource entry name.
        int icon = org.robolectric.util.ReflectionHelpers.getField(host.ime, "mStatusIcon");
        System.out.println("keyboard: key mode " + softKeyboard.getKeyMode() + ", type "
            + softKeyboard.getKeyboardType() + ", status icon " + (0 != icon ? host.ime.getResources().getResourceEntryName(icon) : "none")
            + ", keys:" + labels);
        // -Daccessibility=true (touch exploration on from the start): the nodes a screen reader gets.
        if (Boolean.getBoolean("accessibility")) {
            // The nodes' bounds are those of the laid-out input view.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            // The view is laid out before the nodes are collected, so their bounds are real sizes
            // rather than zeros.
            ImeHost.layout(host.ime.inputViewFrame);
            System.out.println("key nodes: " + ImeHost.nodes(softKeyboard.getKeyboardView()));
            System.out.println("menu bar nodes: " + ImeHost.nodes(host.ime.getCurrentKeyboardManager().menuBarView));
            System.out.println("setting panel nodes: " + ImeHost.nodes(host.ime.getCurrentKeyboardManager().settingMenuView));
        }
        // In the keyboard branch the input view frame is always saved, whether or not a dialog PNG
        // was written.
        ImeHost.savePng(host.ime.inputViewFrame, png);
        System.out.println("input view -> " + png);
    }
}
