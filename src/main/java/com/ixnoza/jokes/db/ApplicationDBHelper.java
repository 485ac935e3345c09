/*
 * Opens the app's SQLite database under a fixed file name at schema version 2. A new file gets all
 * four tables. Any version change drops every table and rebuilds them, so stored jokes, photos,
 * queued tasks and counters are all lost.
 */
package com.ixnoza.jokes.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ApplicationDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "MJMJokes";
    /**
     * Changing this number makes onUpgrade run on the next open, which wipes all data.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TAG = ApplicationDBHelper.class.getSimpleName();

    public ApplicationDBHelper(Context context, String appName) {
        // appName is not passed on, so every helper opens the same database file.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(JokesTable.CREATE_TABLE_SQL);
        sqLiteDatabase.execSQL(PhotosTable.CREATE_TABLE_SQL);
        sqLiteDatabase.execSQL(TasksTable.CREATE_TABLE_SQL);
        sqLiteDatabase.execSQL(CounterTable.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + JokesTable.TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + PhotosTable.TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TasksTable.TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + CounterTable.TABLE_NAME);
        onCreate(sqLiteDatabase);
    }
}
