/*
 * Turns a stored entry into a runnable task by its type name. Only the LikeJokeTask class name is
 * recognised; any other type, including null, gives null.
 */
package com.ixnoza.jokes.service;

import com.ixnoza.jokes.model.TaskEntry;
import com.ixnoza.jokes.tasks.LikeJokeTask;

public class TaskFactory {
    public static Task getTask(TaskEntry taskEntry) {
        return LikeJokeTask.class.getName().equals(taskEntry.getTaskType()) ?
                new LikeJokeTask(taskEntry.getId(), taskEntry.getParams()) : null;
    }
}
