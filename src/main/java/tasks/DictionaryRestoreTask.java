/*
 * Runnable that restores dictionaries from the backup zip. run closes the engine's dictionaries,
 * then hands the task's flags, context and zip path to ResourceTask.restoreBackup. The
 * constructor's kind argument is dropped.
 */
package tasks;

import android.content.Context;

import java.io.FileNotFoundException;

import app.resources.ResourceTask;
import jp.co.cymera.wnnlab.iwnn.WordCaseInfo;
import jp.co.cymera.wnnlab.iwnn.iWnnEngine;

/**
 * The dictionary restore task: it puts the chosen dictionaries of the backup file back into the
 * master dictionary folder ({@link ResourceTask#restoreBackup}).
 */
public final class DictionaryRestoreTask implements Runnable {
    /** The task: its context, the work zip file (path) and the chosen dictionaries (flags: 1 learning, 2 user). */
    public final WordCaseInfo task;

    /** A restore task for the task info; kind is not used. */
    public DictionaryRestoreTask(WordCaseInfo task, byte kind) {
        this.task = task;
    }

    /** Restores; the engine's files are closed first, so that it reads the restored ones afresh. */
    @Override
    public void run() {
        // Closing first means the engine holds no dictionary open while the files under it are
        // replaced.
        iWnnEngine.closeDictionaries();
        try {
            // The context field is cast here, so a value of another type fails with
            // ClassCastException.
            new ResourceTask().restoreBackup(task.flags, (Context) task.context, task.path);
        } catch (FileNotFoundException e) {
            // A missing backup file is only logged; run returns normally, and the dictionaries
            // stay closed.
            e.printStackTrace();
        }
    }
}
