/*
 * Schema constants for the counter table. Each row records one event of a type, and ApplicationDB
 * inserts, reads and clears these rows by type.
 */
package com.ixnoza.jokes.db;

public class CounterTable {

    public static final String TABLE_NAME = "counter";

    public static final String ID = "_id";
    public static final String TYPE = "type";

    public static final String COLUMN_NAME_NULLABLE = null;

    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE " + CounterTable.TABLE_NAME + " ( "
                    + CounterTable.ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + CounterTable.TYPE + " TEXT"
                    + " )";
}
