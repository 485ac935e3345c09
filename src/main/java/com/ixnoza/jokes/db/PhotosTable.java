package com.ixnoza.jokes.db;

/**
 * Column names and creation SQL for the photos table, used by ApplicationDBHelper and by
 * ApplicationDB photo inserts, updates and deletes.
 */
public class PhotosTable {
    public static final String TABLE_NAME = "photos";

    public static final String ID = "_id";
    public static final String PHOTO_ID = "photoId";
    public static final String PHOTO_TITLE = "title";
    public static final String PHOTO = "photoImg";
    public static final String PHOTO_LIKES = "likes";
    public static final String PHOTO_UDP = "userDp";
    public static final String PHOTO_LIKED = "liked";
    public static final String PHOTO_SHARED = "shared";
    public static final String PHOTO_UNAME = "userName";

    public static final String COLUMN_NAME_NULLABLE = null;

    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE " + PhotosTable.TABLE_NAME + "("
                    + PhotosTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + PhotosTable.PHOTO_ID + " TEXT UNIQUE, "
                    + PhotosTable.PHOTO_TITLE + " TEXT , "
                    + PhotosTable.PHOTO + " TEXT, "
                    + PhotosTable.PHOTO_LIKES + " TEXT, "
                    + PhotosTable.PHOTO_UDP + " TEXT, "
                    + PhotosTable.PHOTO_LIKED + " TEXT, "
                    + PhotosTable.PHOTO_SHARED + " TEXT, "
                    + PhotosTable.PHOTO_UNAME + " TEXT"
                    + ")";


}
