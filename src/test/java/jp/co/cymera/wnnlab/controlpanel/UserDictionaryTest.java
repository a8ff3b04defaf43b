/*
 * Drives the user dictionary screen and the backup and restore screens through ScreenHost.settings
 * scripts that start on the settings' Other page. Effects are checked by typing readings on new
 * ImeHost keyboards. Backup and restore finish in the background, so await polls a condition every
 * 50 ms for up to 100 tries. backup lists the entries of dicsave.wnn in the files directory, and
 * restored compares the live user dictionary with its copy in that zip. tearDown resets the static
 * language and IME instance between cases.
 */
package jp.co.cymera.wnnlab.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;
import jp.co.cymera.wnnlab.ImeHost;
import jp.co.cymera.wnnlab.R;
import jp.co.cymera.wnnlab.ScreenHost;
import jp.co.cymera.wnnlab.WnnWord;
import jp.co.cymera.wnnlab.iwnn.IWnnUserDictionaryToolsEngineInterface;
import jp.co.cymera.wnnlab.standardcommon.LanguageManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The user dictionary screen (add, page, edit, delete) and the dictionaries' backup and restore. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class UserDictionaryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        LanguageManager.currentLanguage = null;
        jp.co.cymera.wnnlab.IWnnIME.instance = null;
    }

    /** The settings' Other page, the terms agreed before, after the keys. */
    private ScreenHost open(String keys) {
        // Every script is prefixed with the Other page, so keys start from there.
        return ScreenHost.settings("<pref:other> " + keys);
    }

    /** The candidates of the reading typed on a new keyboard. */
    private static java.util.List<String> candidates(String keys) {
        // A new keyboard on each call, so the candidates reflect what the dictionaries hold at
        // that moment.
        ImeHost host = new ImeHost("qwerty", "", "", "");
        host.type(keys);
        return host.candidates();
    }

    /** The rows of the word list shown. */
    private static String rows(ScreenHost screen) {
        ListView list = screen.activity.findViewById(R.id.user_dictionary_list);
        // Only the count and row 0 are shown, for example "50: 語0 (てすと000)" for the first page.
        return list.getCount() + ": " + list.getAdapter().getItem(0);
    }

    /** Waits (5 s at most) for the background task to come to the condition. */
    private static void await(Callable<Boolean> done) throws Exception {
        // 100 tries of 50 ms give the 5 s limit; the last assertTrue checks once more, so a
        // timeout fails.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /** The backup's entries, by name; "" while it is not a whole zip. */
    private String backup() {
        // A zip that is missing or still being written throws IOException, which returns "" so
        // await keeps polling.
        try (ZipFile zip = new ZipFile(new File(app.getFilesDir(), "dicsave.wnn"))) {
            // A TreeSet sorts the names, so the string does not depend on the order of the zip
            // entries.
            java.util.TreeSet<String> names = new java.util.TreeSet<>();
            zip.stream().forEach(entry -> names.add(entry.getName()));
            return names.toString();
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * Whether the restore is through: the user dictionary was written since `before` (its file may
     * still hold the backup's bytes while the database keeps its changes aside), is the backup's
     * again, and the work zip is gone.
     */
    private boolean restored(long before) throws java.io.IOException {
        File user = new File(app.getFilesDir(), "dicset/master/user_dictionary.db");
        try (ZipFile zip = new ZipFile(new File(app.getFilesDir(), "dicsave.wnn"))) {
            // The bytes are compared as well, so a restore that only touched the file's time is
            // not counted as done.
            return user.lastModified() != before && !new File(app.getFilesDir(), "dicset/dic.zip").exists() && java.util.Arrays.equals(
                zip.getInputStream(zip.getEntry("master/user_dictionary.db")).readAllBytes(),
                java.nio.file.Files.readAllBytes(user.toPath()));
        }
    }

    @Test
    public void addedWordComesUpForItsReading() {
        ScreenHost screen = open("<pref:user_dictionary> <click:Add> <type:user_dictionary_reading:かみ>");
        TextView entry = screen.activity.findViewById(R.id.user_dictionary_entry);
        // With only a reading typed, the entry button stays disabled until a word is typed too.
        assertFalse(entry.isEnabled());
        assertTrue(screen.press("<type:user_dictionary_word:紙様>"));
        assertTrue(entry.isEnabled());
        assertTrue(screen.press("<click:Register>"));
        assertEquals("1: 紙様 (かみ)", rows(screen));
        assertTrue(candidates("k a m i").contains("紙様"));
    }

    @Test
    public void listPagesBy50AndEditsAndDeletesWords() {
        IWnnUserDictionaryToolsEngineInterface dic = IWnnUserDictionaryToolsEngineInterface.getEngineInterface(0, 0);
        dic.setDirPath(app.getFilesDir().getAbsolutePath());
        for (int i = 0; i < 120; i++) {
            // Written straight through the engine interface; the zero-padded readings keep rows in
            // number order, which the page checks rely on.
            dic.addWord(new WnnWord(String.format("てすと%03d", i), "語" + i));
        }
        ScreenHost screen = open("<pref:user_dictionary>");
        assertEquals("50: 語0 (てすと000)", rows(screen));
        assertTrue(screen.press("<click:Next>"));
        assertEquals("50: 語50 (てすと050)", rows(screen));
        assertTrue(screen.press("<click:Next>") && screen.press("<click:Next>"));
        // Pages hold 50 rows: 0 to 49, 50 to 99, then the last 20, from 100 to 119.
        assertEquals("20: 語100 (てすと100)", rows(screen));
        // Back on the middle page, row 0 then OK deletes 語50, so that page now starts at 語51.
        assertTrue(screen.press("<click:Previous>") && screen.press("<row:0>") && screen.press("<ok>"));
        assertEquals("50: 語51 (てすと051)", rows(screen));
        // Row 0 then neutral edits 語51 in place into 紙様, so one word is gone in all and 119
        // remain.
        for (String key : "<row:0> <neutral> <type:user_dictionary_reading:かみ> <type:user_dictionary_word:紙様> <click:Register>".split(" ")) {
            assertTrue(key, screen.press(key));
        }
        assertTrue(candidates("k a m i").contains("紙様"));
        assertEquals(119, dic.loadAllWords().size());

        screen = open("<pref:user_dictionary> <click:Delete_all> <ok>");
        // Delete all empties the list, and the added word no longer comes up for its reading.
        assertEquals(0, ((ListView) screen.activity.findViewById(R.id.user_dictionary_list)).getCount());
        assertFalse(candidates("k a m i").contains("紙様"));
    }

    @Test
    public void backupWritesTheChosenDictionaries() throws Exception {
        open("<pref:user_dictionary> <click:Add> <type:user_dictionary_reading:かみ> <type:user_dictionary_word:紙様> <click:Register>");
        // Clicking Learning_dictionary unticks it, so the zip holds only the user dictionary.
        open("<pref:backup_create> <click:Learning_dictionary> <ok>");
        await(() -> backup().equals("[master/, master/user_dictionary.db]"));

        open("<pref:backup_create> <click:User_dictionary> <click:Learning_dictionary> <ok>");
        // With both unticked, none is chosen, and the screen asks for at least one.
        assertEquals("Select at least one dictionary.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restorePutsBackTheLearnedAndAddedWords() throws Exception {
        // Before any backup exists, the restore screen shows a no-file row; the script taps it and
        // OK.
        open("<pref:backup_restore> <click:No_backup_file_found.> <ok>");
        open("<pref:user_dictionary> <click:Add> <type:user_dictionary_reading:かみ> <type:user_dictionary_word:紙様> <click:Register>");
        // Tapping candidate 2 teaches it, so the backed-up list has a learned order to restore.
        candidates("k a m i <tap:2>");
        java.util.List<String> backedUp = candidates("k a m i");
        open("<pref:backup_create> <ok>");
        await(() -> backup().equals("[master/, master/learning_dictionary.db, master/user_dictionary.db]"));
        open("<pref:user_dictionary> <click:Delete_all> <ok>");
        open("<pref:clear_learning_dictionary> <ok>");
        java.util.List<String> cleared = candidates("k a m i");
        // Both changes must be undone by the clears, or the final comparison after the restore
        // would show nothing.
        assertFalse(cleared.contains("紙様") || cleared.get(0).equals(backedUp.get(0)));

        // The restore row's label carries the backup file's modification time in this format, so
        // the row is clicked by that text.
        String date = new java.text.SimpleDateFormat("yyyy/MM/dd_HH:mm:ss").format(new File(app.getFilesDir(), "dicsave.wnn").lastModified());
        // Taken before the restore, so restored can tell that the dictionary file was written.
        long before = new File(app.getFilesDir(), "dicset/master/user_dictionary.db").lastModified();
        open("<pref:backup_restore> <click:Restore_the_backup_from_" + date + "?> <ok>");
        await(() -> restored(before));
        // After the restore, the reading gives the same candidates in the same order as at backup
        // time.
        assertEquals(backedUp, candidates("k a m i"));
    }
}
