/*
 * Runnable that zips chosen dictionary files into a backup. run closes the engine's dictionaries
 * and lists the folder named by info.path. It then copies each regular file whose name is in
 * DictFiles.dictFileNames (flag bit 1) or DictFiles.extraDictFileNames (flag bit 2) into the zip
 * under master/. FileOutputStream opens the zip without append, so each run replaces an older
 * backup.
 */
package worker;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import dict.DictFiles;
import jp.co.cymera.wnnlab.iwnn.WordCaseInfo;
import jp.co.cymera.wnnlab.iwnn.iWnnEngine;

/**
 * The dictionary backup task: it writes {@code dicsave.wnn} in the app's data folder, a zip that
 * holds the chosen dictionaries' files of the master dictionary folder under {@code master/}, which
 * the restore reads.
 */
public final class DictionaryBackupTask implements Runnable {
    /** Name of the backup file in the data folder. */
    private static final String BACKUP_FILE_NAME = "dicsave.wnn";

    /** The task: its context, the master dictionary folder (path) and the chosen dictionaries (flags: 1 learning, 2 user). */
    public final WordCaseInfo info;

    /** A backup task for info. */
    public DictionaryBackupTask(WordCaseInfo info) {
        this.info = info;
    }

    /**
     * Writes the backup; with no dictionary chosen, or no master folder, nothing. The engine's
     * files are closed first, so that they are complete. The file is written whole or, on an
     * error, removed.
     */
    @Override
    public void run() {
        Context context = (Context) info.context;
        iWnnEngine.closeDictionaries();
        // listFiles gives null when the path is not a readable folder, and the next check treats
        // that like no path.
        File[] files = (null == info.path) ? null : new File(info.path).listFiles();
        // Flags 0 means nothing was chosen; this early return leaves any older backup untouched.
        if (0 == info.flags || null == context || null == files) {
            return;
        }
        File backup = new File(context.getFilesDir(), BACKUP_FILE_NAME);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(backup))) {
            // The folder's own entry first: the restore unzips into the folders the zip names.
            zip.putNextEntry(new ZipEntry("master/"));
            zip.closeEntry();
            // One 4096-byte buffer serves every file, and each read fills at most that much.
            byte[] buf = new byte[4096];
            for (File file : files) {
                // The flag bits combine: 3 takes names from both lists, 1 only from dictFileNames,
                // 2 only from extraDictFileNames. A name in neither list is never copied.
                boolean chosen = (0 != (info.flags & 1) && Arrays.asList(DictFiles.dictFileNames).contains(file.getName()))
                    || (0 != (info.flags & 2) && Arrays.asList(DictFiles.extraDictFileNames).contains(file.getName()));
                // Subfolders are skipped, so the zip stays one level deep under master/.
                if (!file.isFile() || !chosen) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry("master/" + file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int length;
                    // read returns -1 at end of file, and only length bytes are written, so a
                    // 5000-byte file goes out as 4096 bytes, then 904.
                    while ((length = in.read(buf)) != -1) {
                        zip.write(buf, 0, length);
                    }
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // try-with-resources has closed the zip before catch runs, so the partial file can be
            // deleted; delete's result is not checked.
            backup.delete();
        }
    }
}
