package com.ixnoza.jokes.db;

/**
 * Schema for queued tasks. Each row has a type, a params string and a retry count, and
 * ApplicationDB adds, reads, retries and removes tasks by their _id.
 */
public class TasksTable {
    public static final String TABLE_NAME = "tasks";

    public static final String ID = "_id";
    public static final String TASK_TYPE = "type";
    public static final String PARAMS = "params";
    public static final String RETRY_COUNT = "count";

    public static final String COLUMN_NAME_NULLABLE = null;

    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE " + TasksTable.TABLE_NAME + " ( "
                    + TasksTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + TasksTable.TASK_TYPE + " TEXT NOT NULL, "
                    + TasksTable.PARAMS + " TEXT, "
                    + TasksTable.RETRY_COUNT + " TEXT"
                    + " )";
}
