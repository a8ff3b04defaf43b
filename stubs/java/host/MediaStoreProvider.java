/*
 * Stand-in for the system's media store provider (authority "media"), which Robolectric does not
 * have. It lists the image files in the Downloads folder as MediaStore.Images rows (_id, _data,
 * width, height, _size), answers only callers that hold the image permission, and takes a
 * "_data LIKE ?" selection (a path prefix ending in %) and an "_id desc" order. The URI of one
 * image (ending in its _id, as the system's picker hands it out) gives that row, with all columns
 * when no projection is given, and its bytes. The launcher and the tests register it.
 */
package host;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

/** The media store's images: the files in Downloads. */
public class MediaStoreProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    /** The images in Downloads whose path matches the selection, by _id (file name order), in the given order. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (PackageManager.PERMISSION_GRANTED != getContext().checkCallingOrSelfPermission(Manifest.permission.READ_MEDIA_IMAGES)) {
            throw new SecurityException("Reading images needs " + Manifest.permission.READ_MEDIA_IMAGES);
        }
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        files = (null == files) ? new File[0] : files;
        Arrays.sort(files);
        // Only a "_data LIKE ?" selection is read, as a path prefix with every % dropped; any
        // other selection lists every image, unlike the system's media store, which applies the
        // selection as SQL.
        String prefix = (null != selection && selection.startsWith("_data LIKE") && null != selectionArgs)
                ? selectionArgs[0].replace("%", "") : "";
        boolean descending = null != sortOrder && sortOrder.toLowerCase().endsWith("desc");
        String id = uri.getLastPathSegment();
        projection = (null == projection) ? new String[] {"_id", "_data", "width", "height", "_size"} : projection;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < files.length; i++) {
            // An _id is the file's place in name order plus one, so it shifts when files are
            // added, unlike the system store's fixed ids.
            int index = descending ? files.length - 1 - i : i;
            File file = files[index];
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            if (!file.getPath().startsWith(prefix) || 0 >= bounds.outWidth
                    || (id.matches("\\d+") && Integer.parseInt(id) != index + 1)) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                String column = projection[c];
                row[c] = "_id".equals(column) ? index + 1 : "_data".equals(column) ? file.getPath()
                        : "width".equals(column) ? bounds.outWidth : "height".equals(column) ? bounds.outHeight
                        : "_size".equals(column) ? file.length() : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** The bytes of the image of the URI. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!row.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Adds nothing and answers null, unlike the system's media store, which inserts a row.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
