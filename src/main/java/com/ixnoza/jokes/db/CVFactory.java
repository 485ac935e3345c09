/*
 * Builds ContentValues that set a joke's liked and shared columns to NULL, for use in an update.
 */
package com.ixnoza.jokes.db;

import android.content.ContentValues;

public class CVFactory {
    public static ContentValues deleteCheckFields() {
        ContentValues cv = new ContentValues();
        cv.putNull(JokesTable.LIKED);
        cv.putNull(JokesTable.SHARED);
        return cv;
    }
}
