/*
 * Base for queued work. A subclass does the work in doTask and reports success. The caller then
 * calls complete, which deletes the queue row by id. The stored parameter string is kept in
 * params.
 */
package com.ixnoza.jokes.service;

import android.content.Context;

import com.ixnoza.jokes.db.ApplicationDB;

public abstract class Task {
    private String id;
    private String params;

    public Task(String id, String params) {
        this.id = id;
        this.params = params;
    }

    public abstract boolean doTask(Context c);

    /**
     * Removes this task from the queue.
     */
    public void complete() {
        ApplicationDB.get().removeTask(id);
    }

    public String getParams() {
        return params;
    }
}
