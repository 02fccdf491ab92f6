package core.schoox.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and deletes the stored upload rows (table "uploads" of UploadsDatabaseHelper). Rows are
 * keyed by their transfer id; a row with label "group" belongs to the group whose id is stored in
 * acad_id.
 */
public class UploadsDao {

    private static final String TABLE = "uploads";
    private static final String[] COLUMNS = {"transfer_id", "mime_type", "path", "acad_id", "filename", "label"};

    private UploadsDao() {
    }

    private static UploadRecord readRecord(Cursor cursor) {
        return new UploadRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4), cursor.getString(5));
    }

    /**
     * The row of the given transfer id, or null when there is none.
     */
    public static UploadRecord getUpload(Context context, String transferId) {
        SQLiteDatabase db = new UploadsDatabaseHelper(context).getReadableDatabase();
        try (Cursor cursor = db.query(TABLE, COLUMNS, "transfer_id = ?", new String[]{transferId}, null, null, null)) {
            return cursor.moveToFirst() ? readRecord(cursor) : null;
        } finally {
            db.close();
        }
    }

    public static ArrayList<UploadRecord> getAllUploads(Context context) {
        ArrayList<UploadRecord> records = new ArrayList<>();
        SQLiteDatabase db = new UploadsDatabaseHelper(context).getReadableDatabase();
        try (Cursor cursor = db.query(TABLE, COLUMNS, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                records.add(readRecord(cursor));
            }
        } finally {
            db.close();
        }
        return records;
    }

    /**
     * Number of stored uploads of a group (when groupId is not 0) or else of an academy.
     */
    public static int countUploads(Context context, int acadId, int groupId) {
        String selection;
        String[] args;
        if (groupId != 0) {
            selection = "acad_id = ? AND label = ? COLLATE NOCASE";
            args = new String[]{Integer.toString(groupId), "group"};
        } else {
            selection = "acad_id = ? AND (label IS NULL OR label <> ? COLLATE NOCASE)";
            args = new String[]{Integer.toString(acadId), "group"};
        }
        SQLiteDatabase db = new UploadsDatabaseHelper(context).getReadableDatabase();
        try (Cursor cursor = db.query(TABLE, new String[]{"COUNT(*)"}, selection, args, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            db.close();
        }
    }

    /**
     * Stores the upload of the file at path, keyed by the transfer UploadManager runs for it, so
     * the server can be told to convert it once it completes. label "group" marks an upload to the
     * group whose id is given as acadId. The table has no size column, so size is not kept. Returns
     * false when no transfer runs for the file.
     */
    public static boolean insertUpload(Context context, String path, String mimeType, String filename,
                                       double size, int acadId, String label) {
        int transferId = UploadManager.getInstance().findUploadId(path);
        if (transferId < 0) {
            SchooxUtils.logDebug("No upload runs for " + path);
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("transfer_id", Integer.toString(transferId));
        values.put("mime_type", mimeType);
        values.put("path", path);
        values.put("acad_id", Integer.toString(acadId));
        values.put("filename", filename);
        values.put("label", label);
        SQLiteDatabase db = new UploadsDatabaseHelper(context).getWritableDatabase();
        try {
            return db.insert(TABLE, null, values) != -1;
        } finally {
            db.close();
        }
    }

    public static void deleteUpload(Context context, int transferId) {
        SQLiteDatabase db = new UploadsDatabaseHelper(context).getWritableDatabase();
        try {
            db.delete(TABLE, "transfer_id = ?", new String[]{Integer.toString(transferId)});
        } finally {
            db.close();
        }
    }

    public static void deleteAllUploads(Context context) {
        SQLiteDatabase db = new UploadsDatabaseHelper(context).getWritableDatabase();
        try {
            db.delete(TABLE, null, null);
        } finally {
            db.close();
        }
    }
}
