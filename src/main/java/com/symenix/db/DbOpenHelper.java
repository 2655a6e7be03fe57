/*
 * Creates and upgrades the SQLite database holding the image, download, config, chat and file
 * tables. onCreate runs each table's CREATE statement. onUpgrade drops all five tables and
 * recreates them, so every version change discards all stored rows.
 */
package com.symenix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbOpenHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
	 * wipes every table.
	 */
	private static final int DATABASE_VERSION = 9;
	private static final String DATABASE_NAME = "Lom";
	
	public DbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        db.execSQL(ImageTable.TABLE_CREATE);
        db.execSQL(DownloadTable.TABLE_CREATE);
        db.execSQL(ConfigTable.TABLE_CREATE);
        db.execSQL(ChatMessageTable.TABLE_CREATE);
        db.execSQL(FileTable.TABLE_CREATE);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DbOpenHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion);
        db.execSQL("DROP TABLE IF EXISTS " + ImageTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DownloadTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ConfigTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ChatMessageTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + FileTable.TABLE_NAME);
		// Rebuilds the tables after the drops; without this call the database would be left with
		// none of its tables.
		onCreate(db);
	}

}
