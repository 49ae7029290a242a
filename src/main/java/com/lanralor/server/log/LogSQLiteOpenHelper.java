/*
 * Creates the local log database file and its single table on first open.
 */
package com.lanralor.server.log;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local log table that LogLocalDatabaseHelper reads: column 0 the key, 1 guid, 2 data.
 */
public class LogSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "GDLog.db";
    private static final int DB_VERSION = 1;

    public LogSQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not exist yet; id is autoincremented, so rows get
        // increasing ids in insert order.
        db.execSQL("create table logInfo (id integer primary key autoincrement, "
                + LogLocalDatabaseHelper.DB_KEY_GUID + " text, " + LogLocalDatabaseHelper.DB_KEY_DATA + " text)");
    }

    /**
     * Reached only after DB_VERSION is raised; as written, existing files keep their table
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
