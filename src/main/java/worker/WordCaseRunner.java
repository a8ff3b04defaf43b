package worker;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.cymera.wnnlab.iwnn.WordCaseInfo;

/**
 * The dictionary backup task: it writes {@code dicsave.wnn} in the app's data folder, a zip that
 * holds the files of the master dictionary folder under {@code master/}, which the restore reads.
 */
public final class WordCaseRunner implements Runnable {
    /** Name of the backup file in the data folder. */
    private static final String BACKUP_FILE_NAME = "dicsave.wnn";

    /** The task: its context, the master dictionary folder (word) and the chosen dictionaries (caseType). */
    public final WordCaseInfo info;

    /** A backup task for info. */
    public WordCaseRunner(WordCaseInfo info) {
        this.info = info;
    }

    /**
     * Writes the backup; with no dictionary chosen, or no master folder, nothing. The file is
     * written whole or, on an error, removed.
     */
    @Override
    public void run() {
        Context context = (Context) info.context;
        File[] files = (null == info.word) ? null : new File(info.word).listFiles();
        if (0 == info.caseType || null == context || null == files) {
            return;
        }
        File backup = new File(context.getFilesDir(), BACKUP_FILE_NAME);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(backup))) {
            byte[] buf = new byte[4096];
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry("master/" + file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int length;
                    while ((length = in.read(buf)) != -1) {
                        zip.write(buf, 0, length);
                    }
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            backup.delete();
        }
    }
}
