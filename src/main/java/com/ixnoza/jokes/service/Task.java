package com.ixnoza.jokes.service;

import android.content.Context;

/**
 * Queued unit of work. UploadService calls complete() only after doTask returns true.
 */
public abstract class Task {
    private String id;
    private String params;

    public Task(String id, String params) {
        this.id = id;
        this.params = params;
    }

    public abstract boolean doTask(Context c);

    public void complete() {
    }

    public String getParams() {
        return params;
    }
}
