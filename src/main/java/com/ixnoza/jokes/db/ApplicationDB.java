/*
 * Single shared access point to the app's SQLite database, backed by ApplicationDBHelper, for the
 * jokes, photos, tasks and counter tables. init must run before get, and get throws until it has.
 * Many methods open a database from the helper, run one statement and close it again. Methods that
 * return a Cursor leave it open, and the caller must close it. mergeJokes uses getDBIdList,
 * updateJoke and insertJokeRecord to fold a server list into the local jokes. Queued tasks are
 * rows holding a type, a params string and a retry count, which callers read, retry and remove by
 * _id.
 */
package com.ixnoza.jokes.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.ixnoza.jokes.model.Joke;
import com.ixnoza.jokes.model.Photo;
import com.ixnoza.jokes.model.TaskEntry;

import java.util.ArrayList;
import java.util.List;

public class ApplicationDB {
    private static ApplicationDB ourInstance = null;
    private ApplicationDBHelper dbHelper;
    private Context mContext;
    private String appName;

    /**
     * Only the first call builds the instance. Later calls return it unchanged and ignore their
     * arguments.
     */
    public static ApplicationDB init(Context mContext, String appName) {
        if (ourInstance == null)
            ourInstance = new ApplicationDB(mContext, appName);
        return ApplicationDB.ourInstance;
    }

    private ApplicationDB(Context mContext, String appName) {
        this.mContext = mContext;
        dbHelper = new ApplicationDBHelper(mContext, appName);
    }

    public static ApplicationDB get() {
        if (ourInstance == null)
            throw new IllegalStateException("Call init to initialize the database before using it.");
        return ApplicationDB.ourInstance;
    }

    /**
     * With limit "1" and no ordering, this returns whichever task row SQLite yields first, or null
     * for an empty table. The cursor closes before the finally block closes the database.
     */
    public TaskEntry getFirstUploadTask() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor c = db.query(TasksTable.TABLE_NAME, null, null, null,
                null, null, null, "1")) {
            if (!c.moveToFirst()) return null;
            return TaskEntry.fromCursor(c);
        } finally {
            db.close();
        }
    }

    /**
     * Matches taskTime against the _id column. The "refresh_count" broadcast goes out even when no
     * row was deleted.
     */
    public void removeTask(String taskTime) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(TasksTable.TABLE_NAME, TasksTable.ID + "= ?", new String[]{taskTime});
        mContext.sendBroadcast(new Intent("refresh_count"));
        db.close();
    }

    public void addTask(String type, String params,
                        String count) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(TasksTable.TASK_TYPE, type);
        cv.put(TasksTable.PARAMS, params);
        cv.put(TasksTable.RETRY_COUNT, count);
        db.insert(TasksTable.TABLE_NAME, TasksTable.COLUMN_NAME_NULLABLE, cv);
        db.close();
    }

    /**
     * jokeId is UNIQUE, so CONFLICT_REPLACE deletes any row with the same jokeId and inserts a
     * fresh one with a new _id. The method returns that row id, or -1 on failure.
     */
    public long insertJokeRecord(Joke jokeRecord) {
        Log.e("joke", new Gson().toJson(jokeRecord));
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.insertWithOnConflict(JokesTable.TABLE_NAME, null, jokeRecord.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Merges fetched jokes into the local table by jokeId.
     */
    public void mergeJokes(List<Joke> jokes) {
        ArrayList<String> cloudIdList = new ArrayList<>();
        Log.e("joke response", new Gson().toJson(jokes));
        // A null or empty list changes nothing, and no local joke is removed.
        if (jokes != null && jokes.size() > 0) {
            // The id list is read once, before the loop, and is not updated inside it. If the
            // input holds "7" twice and "7" is not stored yet, both copies go through insert, and
            // the second replaces the first. The match here is exact and case-sensitive.
            ArrayList<String> dbIdList = ApplicationDB.get().getDBIdList("jokes", "jokeId");
            for (int i = 0; i < jokes.size(); i++) {
                Joke joke = jokes.get(i);
                cloudIdList.add(joke.getJokeId());
                // For a known joke only likes and text are overwritten. The liked and shared
                // columns stay untouched, so the user's local state survives a refresh.
                if (dbIdList.contains(joke.getJokeId())) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("likes", joke.getLikes());
                    contentValues.put("joke", joke.getJoke());
                    Log.e("joke", "update");
                    ApplicationDB.get().updateJoke(contentValues, joke.getJokeId());
                } else {
                    // A new joke starts with liked and shared cleared, whatever the server
                    // sent.
                    joke.setLiked(null);
                    joke.setShared(null);
                    Log.e("joke", "add");
                    ApplicationDB.get().insertJokeRecord(joke);
                }
            }
        }
    }

    /**
     * Same replace-on-conflict behaviour as insertJokeRecord, keyed on the UNIQUE photoId column.
     */
    public long insertPhotoRecord(Photo photo) {
        Log.e("photo", new Gson().toJson(photo));
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.insertWithOnConflict(PhotosTable.TABLE_NAME, null, photo.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The cursor comes back unmoved, before its first row, and the caller must close it. Returns
     * null when no joke has this jokeId.
     */
    public Cursor getSingleJokeDetails(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(JokesTable.TABLE_NAME, null, JokesTable.JOKE_ID + " = ? ", new String[]{id}, null, null, null);
        if (cursor != null && cursor.getCount() > 0)
            return cursor;
        else {
            if (cursor != null) cursor.close();
            return null;
        }
    }

    /**
     * Empties the table but keeps its structure. tableName is pasted into the SQL, so it must be
     * an exact table name.
     */
    public void deleteAllRecords(String tableName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from " + tableName);
        db.close();
    }

    public void deleteAllEntries(String tableName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from " + tableName);
        db.close();
    }

    public void deleteJoke(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = JokesTable.JOKE_ID + " COLLATE NOCASE = ?";
        String[] selectionArgs = {id};
        db.delete(JokesTable.TABLE_NAME, selection, selectionArgs);
        db.close();
    }

    public void deletePhoto(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = PhotosTable.PHOTO_ID + " COLLATE NOCASE = ?";
        String[] selectionArgs = {id};
        db.delete(PhotosTable.TABLE_NAME, selection, selectionArgs);
        db.close();
    }

    /**
     * Only the columns present in contentValues change. COLLATE NOCASE lets "AB1" match a stored
     * "ab1".
     */
    public void updateJoke(ContentValues contentValues, String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = JokesTable.JOKE_ID + " COLLATE NOCASE = ?";
        String[] selectionArgs = {id};
        db.update(JokesTable.TABLE_NAME, contentValues, selection, selectionArgs);
        db.close();
    }

    public void updatePhoto(ContentValues contentValues, String photoId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = PhotosTable.PHOTO_ID + " COLLATE NOCASE = ?";
        String[] selectionArgs = {photoId};
        db.update(PhotosTable.TABLE_NAME, contentValues, selection, selectionArgs);
        db.close();
    }

    /**
     * Fetches every column of every row and keeps only the named one. An empty table gives an
     * empty list.
     */
    public ArrayList<String> getDBIdList(String tableName, String column) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.query(tableName, null, null,
                null, null, null, null);
        ArrayList<String> thisList = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    thisList.add(c.getString(c.getColumnIndex(column)));
                } while (c.moveToNext());
            }
            c.close();
        }
        return thisList;
    }

    public void removeUnwantedJokes(String[] ids) {
        // With no ids there is nothing to delete.
        if (ids.length == 0) return;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // One "?" placeholder per id
        String selection = JokesTable.JOKE_ID + " IN (" + new String(new char[ids.length - 1]).replace("\0", "?,") + "?)";
        db.delete(JokesTable.TABLE_NAME, selection, ids);
        db.close();
    }

    public ArrayList<String> getTaskIds() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.query(TasksTable.TABLE_NAME, null, null,
                null, null, null, null);
        ArrayList<String> thisList = new ArrayList<>();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    thisList.add(c.getString(c.getColumnIndex(TasksTable.ID)));
                } while (c.moveToNext());
            }
            c.close();
        }
        return thisList;
    }

    /**
     * Looks up one task by _id, ignoring case. Returns null if no task matches.
     */
    public TaskEntry getTaskToUpload(String taskId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor c = db.query(TasksTable.TABLE_NAME, null, TasksTable.ID + " COLLATE NOCASE =? ", new String[]{taskId},
                null, null, null, null)) {
            if (!c.moveToFirst()) return null;
            return TaskEntry.fromCursor(c);
        } finally {
            db.close();
        }
    }

    /**
     * Unlike getSingleJokeDetails, this moves the cursor to its first row before returning it. The
     * caller must close it.
     */
    public Cursor getSingleTaskDetails(String taskId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(TasksTable.TABLE_NAME, null, TasksTable.ID + " = ? ", new String[]{taskId}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (!cursor.moveToFirst())
                cursor = null;
        } else {
            if (cursor != null) cursor.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Stores count + 1 as text, so passing 2 writes "3". The caller supplies the current count.
     */
    public void updateRetryCount(int count, String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TasksTable.RETRY_COUNT, count + 1 + "");
        String selection = TasksTable.ID + " COLLATE NOCASE = ?";
        String[] selectionArgs = {id};
        db.update(TasksTable.TABLE_NAME, contentValues, selection, selectionArgs);
        db.close();
    }

    /**
     * Each call adds one row, so the rows of a type count its events. insertOrThrow throws
     * SQLException on failure instead of returning -1.
     */
    public long insertCounterRecord(String type) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(CounterTable.TYPE, type);
        return db.insertOrThrow(CounterTable.TABLE_NAME, null, values);
    }

    public Cursor getCounters() {
        String selectQuery = "SELECT  * FROM " + CounterTable.TABLE_NAME;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.rawQuery(selectQuery, null);
    }

    public void clearCounter(String type) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = CounterTable.TYPE + " COLLATE NOCASE = ?";
        String[] selectionArgs = {type};
        db.delete(CounterTable.TABLE_NAME, selection, selectionArgs);
        db.close();
    }

    /**
     * Returns "" when no joke has this id. The value is read before the database and cursor are
     * closed.
     */
    public String getJokeLikes(String id) {
        String likes = "";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(JokesTable.TABLE_NAME, new String[]{JokesTable.LIKES},
                JokesTable.JOKE_ID + "=?", new String[]{id},
                null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            likes = cursor.getString(cursor.getColumnIndex(JokesTable.LIKES));
        }
        db.close();

        if (cursor != null) {
            cursor.close();
        }
        return likes;
    }

    /**
     * Counts the rows by querying all of them; an empty table gives 0.
     */
    public int getTableCount(String TABLE_NAME) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try (Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null)) {
            return cursor != null ? cursor.getCount() : 0;
        }
    }
}
