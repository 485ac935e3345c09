/*
 * Holds one photo post and moves it to and from a local database row. fromCursor reads eight named
 * columns into a new Photo, and getContentValues writes the same eight back. The like count and
 * the liked and shared flags are kept as strings, exactly as stored.
 */
package com.ixnoza.jokes.model;

import android.content.ContentValues;
import android.database.Cursor;

public class Photo {
    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    private String liked;
    private String shared;

    public String getShared() {
        return shared;
    }

    public void setShared(String shared) {
        this.shared = shared;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * No column maps to this in either direction, so it stays 0 unless setId is called.
     */
    private int id;
    private String photoId;
    private String userName;
    private String userImg;
    private String photoImg;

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

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title;

    public String getPhotoImg() {
        return photoImg;
    }

    public void setPhotoImg(String photoImg) {
        this.photoImg = photoImg;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    private String likes;

    /**
     * The cursor must sit on a row holding all eight columns, because getColumnIndex gives -1 for
     * a missing one. The user image comes from "userDp".
     */
    public static Photo fromCursor(final Cursor c) {
        final Photo photo = new Photo();
        photo.setPhotoId(c.getString(c.getColumnIndex("photoId")));
        photo.setPhotoImg(c.getString(c.getColumnIndex("photoImg")));
        photo.setUserName(c.getString(c.getColumnIndex("userName")));
        photo.setUserImg(c.getString(c.getColumnIndex("userDp")));
        photo.setLikes(c.getString(c.getColumnIndex("likes")));
        photo.setLiked(c.getString(c.getColumnIndex("liked")));
        photo.setShared(c.getString(c.getColumnIndex("shared")));
        photo.setTitle(c.getString(c.getColumnIndex("title")));
        return photo;
    }

    /**
     * Keys match fromCursor exactly, so a photo saved with these values reads back unchanged apart
     * from id. A null field is stored as NULL.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("photoId", getPhotoId());
        cv.put("photoImg", getPhotoImg());
        cv.put("userName", getUserName());
        cv.put("userDp", getUserImg());
        cv.put("likes", getLikes());
        cv.put("liked", getLiked());
        cv.put("shared", getShared());
        cv.put("title", getTitle());
        return cv;
    }
}
