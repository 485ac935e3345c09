package com.ixnoza.jokes.model;

/**
 * One app promotion card: name, rating text, icon drawable and store link.
 */
public class AppAds {
    private String appname;
    private String rating;
    private int imgid;
    private String applink;

    public AppAds(String appname, String rating, int imgid, String applink) {
        this.appname = appname;
        this.rating = rating;
        this.imgid = imgid;
        this.applink = applink;
    }

    public String getAppname() {
        return appname;
    }

    public String getRating() {
        return rating;
    }

    public int getImgid() {
        return imgid;
    }

    public String getApplink() {
        return applink;
    }
}
