package com.ixnoza.jokes.tasks;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.ixnoza.jokes.api.AppUrls;
import com.ixnoza.jokes.db.ApplicationDB;
import com.ixnoza.jokes.service.Task;
import com.ixnoza.jokes.utils.JsonObjectRequestWithHeader;

import org.json.JSONObject;

/**
 * Sends a queued like. params is the JSON body {"jokeId": ...}. The request runs on the calling
 * (service) thread, and the returned count is stored on the joke.
 */
public class LikeJokeTask extends Task {

    public LikeJokeTask(String id, String params) {
        super(id, params);
    }

    @Override
    public boolean doTask(Context c) {
        try {
            JSONObject body = new JSONObject(getParams());
            JsonObjectRequestWithHeader request = new JsonObjectRequestWithHeader(Request.Method.POST,
                    AppUrls.LIKEJOKE(), body, null, null);
            NetworkResponse networkResponse = new BasicNetwork(new HurlStack()).performRequest(request);
            JSONObject response = new JSONObject(new String(networkResponse.data, "UTF-8"));
            if (response.getBoolean("result")) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("likes", response.getInt("likes"));
                ApplicationDB.get().updateJoke(contentValues, body.getString("jokeId"));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
