/*
 * Column names and creation SQL for the jokes table, which ApplicationDBHelper runs on first open.
 * ApplicationDB queries, updates and deletes rows through these names.
 */
package com.ixnoza.jokes.db;

public class JokesTable {
    public static final String TABLE_NAME = "jokes";

    public static final String ID = "_id";
    public static final String JOKE_ID = "jokeId";
    public static final String JOKE = "joke";
    public static final String LIKES = "likes";
    public static final String UNAME = "userName";
    public static final String DP = "userDp";
    public static final String CAT_ID = "catId";
    public static final String LIKED = "liked";
    public static final String SHARED = "shared";

    public static final String COLUMN_NAME_NULLABLE = null;

    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE " + JokesTable.TABLE_NAME + "("
                    + JokesTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + JokesTable.JOKE_ID + " TEXT UNIQUE, "
                    + JokesTable.JOKE + " TEXT , "
                    + JokesTable.LIKES + " TEXT, "
                    + JokesTable.UNAME + " TEXT, "
                    + JokesTable.DP + " TEXT, "
                    + JokesTable.CAT_ID + " TEXT, "
                    + JokesTable.LIKED + " TEXT, "
                    + JokesTable.SHARED + " TEXT"
                    + ")";

}
