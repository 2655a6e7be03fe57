/*
 * Key-value settings cache backed by the SQLite config table. init must run first: it stores the
 * activity, clears the map and loads every key and value row. getValue then reads only the map,
 * and setValue writes to the table before updating the map.
 */
package com.symenix.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.collect.Maps;
import com.symenix.GameActivity;
import com.symenix.db.DbOpenHelper;

import java.util.Map;

public class LomConfigFactory {

    private final Map<String, String> datas = Maps.newHashMap();
    private static LomConfigFactory INSTANCE;
    private GameActivity activity;

    private LomConfigFactory() {
    }

    /**
     * Lazy creation without locking; the first call creates the single instance.
     */
    public static LomConfigFactory getInstance() {
        if (INSTANCE == null)
            INSTANCE = new LomConfigFactory();
        return INSTANCE;
    }

    public void init(GameActivity activity) {
        this.activity = activity;
        datas.clear();
        final SQLiteDatabase db = activity.getDbHelper().getReadableDatabase();
        final Cursor cursor = db.rawQuery("SELECT key, value FROM config", null);
        // moveToFirst is false for an empty table, which leaves the map empty.
        if (cursor.moveToFirst()) {
            do {
                datas.put(cursor.getString(0), cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    public String getValue(String key) {
        // Returns null for a key that was neither loaded at init nor set since.
        return datas.get(key);
    }

    public synchronized void setValue(String key, String value) {

        // Uses the activity stored by init; calling this before init fails on a null activity.
        final DbOpenHelper dbHelper = activity.getDbHelper();
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        final ContentValues updateValues = new ContentValues();
        updateValues.put("value", value);
        // Update-then-insert: a row is inserted only when no row with this key exists yet.
        final int updatedRow = database.update("config", updateValues, "key=?", new String[]{key});

        if (updatedRow == 0) {
            ContentValues insertValues = new ContentValues();
            insertValues.put("key", key);
            insertValues.put("value", value);
            database.insert("config", null, insertValues);
        }
        database.close();
        datas.put(key, value);
    }
}
