/*
 * Row of the task queue: an id, a type name and a parameter string, read from the "_id", "type"
 * and "params" columns. There are no setters, so an entry gets its values only from fromCursor,
 * and toCV writes the same three columns back.
 */
package com.ixnoza.jokes.model;

import android.content.ContentValues;
import android.database.Cursor;

public class TaskEntry {
    private String id;
    private String taskType;
    private String params;

    public String getId() {
        return id;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getParams() {
        return params;
    }

    public static TaskEntry fromCursor(Cursor c) {
        TaskEntry t = new TaskEntry();
        t.id = c.getString(c.getColumnIndex("_id"));
        t.taskType = c.getString(c.getColumnIndex("type"));
        t.params = c.getString(c.getColumnIndex("params"));
        return t;
    }

    public ContentValues toCV() {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("type", taskType);
        cv.put("params", params);
        return cv;
    }
}
