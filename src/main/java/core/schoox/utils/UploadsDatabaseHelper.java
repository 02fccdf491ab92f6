/*
 * Opens the "uploads.db" SQLite database at schema version 2, with one uploads table. Any version
 * change, up or down, drops the table and creates it again, so stored rows are lost.
 */
package core.schoox.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UploadsDatabaseHelper extends SQLiteOpenHelper{

	public UploadsDatabaseHelper(Context context) {
		super(context, "uploads.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert without an _id gets the
		// next integer; the other columns are TEXT, so numeric values such as acad_id are stored
		// as strings.
		String createTable = "CREATE TABLE uploads (" +
				"_id INTEGER PRIMARY KEY," +
				"transfer_id TEXT," +
				"mime_type TEXT," +
				"path TEXT," +
				"acad_id TEXT," +
				"filename TEXT," +
				"label TEXT" +
				" )";
		db.execSQL(createTable);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion,
	                        int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
	                      int newVersion) {
		String[] tables = {"uploads"};
		for (String table : tables) {
			String dropTable = "DROP TABLE IF EXISTS " + table;
			db.execSQL(dropTable);
		}
		onCreate(db);
	}

}
