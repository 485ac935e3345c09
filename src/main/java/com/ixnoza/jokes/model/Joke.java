/*
 * Holds one joke and moves it between JSON, through the Gson annotations, and a local database
 * row. fromCursor reads eight named columns into a new Joke, and getContentValues writes the same
 * eight back. The annotated fields name their JSON keys; for example catId is read from "cat_id".
 * The id, liked, shared and isExpanded fields carry no annotation.
 */
package com.ixnoza.jokes.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Joke implements Serializable {
    @Expose
    @SerializedName("jokeId")
    private String jokeId;

    @Expose
    @SerializedName("userImg")
    private String userImg;
    @Expose
    @SerializedName("joke")
    private String joke;
    @Expose
    @SerializedName("likes")
    private String likes;

    @Expose
    @SerializedName("cat_id")
    private String catId;
    @Expose
    @SerializedName("userName")
    private String userName;

    /**
     * No column in fromCursor or getContentValues maps to this, so it stays 0 unless setId is
     * called.
     */
    private int id;

    /**
     * Not part of the database row: fromCursor and getContentValues both skip it, so a joke loaded
     * from a cursor has a null upload date.
     */
    @Expose
    @SerializedName("uploaded_date")
    private String uploadedDate;

    public String getJokeId() {
        return jokeId;
    }

    public void setJokeId(String jokeId) {
        this.jokeId = jokeId;
    }

    public String getJoke() {
        return joke;
    }

    public void setJoke(String joke) {
        this.joke = joke;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }
    public String getUploadedDate() { return uploadedDate; }

    public void setUploadedDate(String uploadedDate) { this.uploadedDate = uploadedDate; }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private String liked;
    private String shared;

    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public String getShared() {
        return shared;
    }

    public void setShared(String shared) {
        this.shared = shared;
    }
    /**
     * View state only; it is neither annotated nor stored in a row, and it starts as false.
     */
    private boolean isExpanded;

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    /**
     * The cursor must be positioned on a row that has all eight columns, since getColumnIndex
     * returns -1 for a missing one. The user image is read from the "userDp" column.
     */
    public static Joke fromCursor(final Cursor c) {
        final Joke joke = new Joke();
        joke.setJokeId(c.getString(c.getColumnIndex("jokeId")));
        joke.setJoke(c.getString(c.getColumnIndex("joke")));
        joke.setUserName(c.getString(c.getColumnIndex("userName")));
        joke.setUserImg(c.getString(c.getColumnIndex("userDp")));
        joke.setLikes(c.getString(c.getColumnIndex("likes")));
        joke.setLiked(c.getString(c.getColumnIndex("liked")));
        joke.setShared(c.getString(c.getColumnIndex("shared")));
        joke.setCatId(c.getString(c.getColumnIndex("catId")));
        return joke;
    }

    /**
     * Uses the same eight keys as fromCursor, with userImg under "userDp", so a saved joke reads
     * back the same apart from id and uploadedDate. A null field is put as SQL NULL.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("jokeId", getJokeId());
        cv.put("joke", getJoke());
        cv.put("userName", getUserName());
        cv.put("userDp", getUserImg());
        cv.put("likes", getLikes());
        cv.put("liked", getLiked());
        cv.put("shared", getShared());
        cv.put("catId", getCatId());
        return cv;
    }
}
