/*
 * Compresses a decoded Bitmap resource into a byte resource, sets a BottomSheetBehavior's state as
 * an accessibility action, and restores a dictionary backup. restoreBackup copies dicsave.wnn from
 * the data path to zipFilePath, unzips it into the work directory, copies chosen files from its
 * master/ folder to the master dictionary path through copyFile, and then deletes the work
 * directory and the zip. copyFile reads its Context from format, so restoreBackup stores the
 * Context there before any copy, and each copy whose sizes match adds one to quality.
 */
package app.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import dict.DictFiles;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.cymera.wnnlab.IWnnIME;
import jp.co.cymera.wnnlab.controlpanel.backup.BackUpFileCreatePreference;

/**
 * The two fields change role with the caller. transcode reads them as compress format and quality.
 * perform reads them as a BottomSheetBehavior and its argument. restoreBackup stores a Context in
 * format, and copyFile counts copies in quality.
 */
public final class ResourceTask implements ResourceTranscoder, AccessibilityViewCommand {

    /**
     * Must hold a Bitmap.CompressFormat before transcode, a BottomSheetBehavior before perform,
     * and a Context before copyFile, or the cast throws ClassCastException.
     */
    public Object format;
    /**
     * restoreBackup never resets it, so copy counts add to whatever value the constructor set.
     */
    public int quality;

    public ResourceTask(int quality, Object format) {
        this.format = format;
        this.quality = quality;
    }

    /**
     * Deletes depth first, removing a directory's children before the directory itself, because
     * File.delete fails on a non-empty directory. A missing path does nothing, a null listFiles
     * result skips the children, and every delete result is ignored.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            }
            if (fileOrDirectory.isDirectory()) {

                File[] childFile = fileOrDirectory.listFiles();
                if (childFile != null) {
                    for (int i = 0; i < childFile.length; i++) {
                        deleteRecursively(childFile[i]);
                    }
                }
                fileOrDirectory.delete();
            }
        }
    }

    /**
     * Sets the sheet to the state number held in quality and always reports the command as
     * handled.
     */
    @Override
    public boolean perform(View view, CommandArguments arguments) {
        ((BottomSheetBehavior) format).setState(quality);
        return true;
    }

    /**
     * Compresses the whole bitmap into memory with the held format and quality, so ResourceTask(0)
     * gives JPEG at 100. The input resource is recycled here, so the caller must not use it
     * afterwards.
     */
    @Override
    public Resource transcode(Resource toTranscode, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ((Bitmap) toTranscode.get()).compress((Bitmap.CompressFormat) format, quality, os);
        // Recycles only after compress has written every byte to os, since the resource may
        // release the bitmap.
        toTranscode.recycle();

        return new BytesResource(os.toByteArray());
    }

    public void restoreBackup(int resetFlg, Context context, String zipFilePath) throws FileNotFoundException {
        DataOutputStream dos = null;
        DataInputStream dis = null;
        try {
            // Stored first because copyFile casts format back to a Context.
            this.format = context;
            new File(BackUpFileCreatePreference.getDicsetPath((Context) this.format)).mkdirs();
            // The zip path is created or truncated before the backup is opened, so a failed read
            // leaves it empty or partial when the method returns.
            dos = new DataOutputStream(
                    new BufferedOutputStream(new FileOutputStream(zipFilePath)));
            try {
                // The backup file, <data path>/dicsave.wnn. A copy error is printed, and nothing is
                // unzipped or installed.
                dis = new DataInputStream(new FileInputStream(IWnnIME.getDataPath(context) + "/dicsave.wnn"));
                if (dis != null) {
                    // Copies in 128-byte chunks, and since the last read may be shorter, only
                    // length bytes are written.
                    byte[] buf = new byte[128];
                    int length = 0;
                    while ((length = dis.read(buf)) != -1) {
                        dos.write(buf, 0, length);
                    }
                    dis.close();
                    dis = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Returning here still runs both finally blocks, which close the input and the
                // output.
                return;
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                        dis = null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        } finally {
            // Closing dos flushes its buffer, so the whole backup is on disk before the zip is
            // reopened below.
            if (dos != null) {
                try {
                    dos.close();
                    dos = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

        String locWorkPath = BackUpFileCreatePreference.getWorkPath(context);

        // Unzipping.
        ZipInputStream zipIn = null;
        BufferedOutputStream fileout = null;
        try {
            zipIn = new ZipInputStream(new BufferedInputStream(
                    new FileInputStream(zipFilePath)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        File dir = new File(locWorkPath);
        dir.mkdirs();
        try {
            ZipEntry zipEnt = null;
            // zipIn.read returns -1 at the end of the current entry, and getNextEntry moves on to
            // the next one until the archive ends.
            while ((zipEnt = zipIn.getNextEntry()) != null) {
                File outFile = new File(locWorkPath, zipEnt.getName());
                // Reject entries that resolve outside the work directory.
                String outPath = outFile.getCanonicalPath();
                String dirPath = dir.getCanonicalPath();
                // For a work directory /w, an entry ../x resolves to /x and is rejected, and the
                // separator suffix keeps /wx from passing as inside /w. The IOException stops
                // extraction, and entries already written stay.
                if (!outPath.equals(dirPath) && !outPath.startsWith(dirPath + File.separator)) {
                    throw new IOException("this file path is invalid.");
                }
                if (zipEnt.isDirectory()) {
                    outFile.mkdirs();
                } else {
                    fileout = new BufferedOutputStream(new FileOutputStream(outFile));
                    byte buf[] = new byte[4096];
                    int readSize;
                    while ((readSize = zipIn.read(buf)) != -1) {
                        fileout.write(buf, 0, readSize);
                    }
                    // A FileNotFoundException from flush closes both streams and is rethrown to
                    // the IOException catch below, which prints it.
                    try {
                        fileout.flush();
                    } catch (FileNotFoundException e) {
                        try {
                            zipIn.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        fileout.close();
                        throw e;
                    }
                    fileout.close();
                    // Nulled so the finally block only flushes and closes a stream left open by an
                    // exception partway through an entry.
                    fileout = null;
                }
            }
        } catch (IOException e) {
            // Errors, a rejected path included, are printed rather than thrown, and the restore
            // goes on with whatever was extracted.
            e.printStackTrace();
        } finally {
            try {
                zipIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fileout != null) {
                try {
                    fileout.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fileout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The copy step needs a master/ directory in the extracted data. Without it the method
        // throws before the cleanup at the end runs.
        File dicFile = new File(BackUpFileCreatePreference.getWorkPath(context)
                + "master/");
        if (dicFile.isDirectory()) {
            File[] files = dicFile.listFiles();
            List<File> f_list = Arrays.asList(files);
            for (File file : f_list) {
                // Only regular files count, and subdirectories of master/ are skipped.
                if (file.isFile()) {
                    // Bit 1 selects the first file set, bit 2 the second.
                    int resetFlag = resetFlg & 1;
                    int resetFlag_u_notes = resetFlg & 2;
                    if (resetFlag != 0) {
                        // Matches by exact file name and stops at the first hit, so each file is
                        // copied at most once per set. A failed copy is printed, and the loop goes
                        // on.
                        for (int index = 0; index < DictFiles.dictFileNames.length; index++) {
                            if (file.getName().equals(DictFiles.dictFileNames[index])) {
                                try {
                                    copyFile(file.getPath(),
                                            BackUpFileCreatePreference.getMasterDictPath(context)
                                                    + "/" + file.getName());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                    }
                    if (resetFlag_u_notes != 0) {
                        for (int index = 0; index < DictFiles.extraDictFileNames.length; index++) {
                            if (file.getName().equals(DictFiles.extraDictFileNames[index])) {
                                try {
                                    // Here the name is appended to the master dictionary path with
                                    // no separator added.
                                    copyFile(file.getPath(),
                                            BackUpFileCreatePreference.getMasterDictPath(context)
                                                    + file.getName());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            throw new FileNotFoundException("Directory not found:"
                    + BackUpFileCreatePreference.getWorkPath(context));
        }
        /*
         * Delete
         */
        deleteRecursively(new File(locWorkPath));
        new File(zipFilePath).delete();
    }

    /**
     * Copies a file, counting successful copies in {@link #quality}.
     *
     * @param fromFile source path
     * @param toFile   destination path
     */
    public void copyFile(String fromFile, String toFile) throws IOException {
        // If the destination doesn't exist yet, the master dictionary directory is created from
        // the Context in format. A false result from mkdirs is only logged, and the copy still
        // goes ahead.
        File toDir = new File(toFile);
        if (!toDir.exists()
                && !new File(BackUpFileCreatePreference.getMasterDictPath((Context) this.format)).mkdirs()) {
            Log.e("UnzipFactory", "copyTransfer() Fail to make dir dicpath");
        }

        FileChannel fromChannel = new FileInputStream(fromFile).getChannel();
        FileChannel toChannel;
        // If the destination can't be opened, the source channel is closed before the error is
        // rethrown.
        try {
            toChannel = new FileOutputStream(toFile).getChannel();
        } catch (IOException e) {
            IWnnIME.closeQuietly(fromChannel);
            throw e;
        }
        long srcSize = 0;
        long destSize = 0;
        try {
            srcSize = fromChannel.size();
            // transferTo may move fewer bytes than asked, so its returned count is compared with
            // the source size below.
            destSize = fromChannel.transferTo(0, fromChannel.size(), toChannel);
        } finally {
            IWnnIME.closeQuietly(fromChannel);
            IWnnIME.closeQuietly(toChannel);
            // Runs after both channels are closed. A size mismatch, say 1000 source bytes against
            // 600 written, deletes the destination and leaves quality unchanged. Matching sizes
            // add one, including an empty source where both are 0.
            if (srcSize != destSize) {
                Log.e("UnzipFactory", "Fail to copy (" + fromFile + ") : size error!!");
                File delFile = new File(toFile);
                if (delFile.exists()) {
                    boolean result = delFile.delete();
                    if (!result) {
                        Log.e("UnzipFactory", "Fail to copy (" + fromFile + ") : delete error!!");
                    }
                }
            } else if (srcSize == 0) {
                quality += 1;
            } else {
                quality += 1;
            }
        }
    }

    /**
     * Kind 1 sets quality to 1 and format to a one-element list holding null. Any other kind sets
     * JPEG at quality 100 for transcode.
     */
    public ResourceTask(int kind) {
        switch (kind) {
            case 1:
                quality = 1;
                format = Collections.singletonList(null);
                return;
            default:
                format = Bitmap.CompressFormat.JPEG;
                quality = 100;
                return;
        }
    }

    /**
     * Leaves format null and quality 0, and restoreBackup fills format itself before copying.
     */
    public ResourceTask() {
    }
}
