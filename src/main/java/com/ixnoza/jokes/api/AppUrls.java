/*
 * Builds the server endpoint URLs. Each static method appends a route to HOST, and HOST is read at
 * call time, so assigning it a new value redirects every URL built afterwards. Most routes have
 * the form "General/…" or "general/…" and follow the query parameter at the end of HOST.
 */
package com.ixnoza.jokes.api;

public class AppUrls {

    private static String TEST_HOST_WITH_OPERATOR = "http://203.0.113.10/jokes/index.php?r=";

    private static String PROD_HOST = "http://203.0.113.10/jokes/index.php?r=";

    /**
     * HOST is public and not final. It starts as PROD_HOST and can be replaced at runtime.
     */
    public static String HOST = PROD_HOST;

    public static String JOKEREQUEST() {
        return HOST.concat("General/GetJokesNew");
    }

    public static String PHOTOREQUEST() {
        return HOST.concat("General/GetPhotosNew");
    }

    public static String GETCATEGORY() {
        return HOST.concat("General/GetCategoriesNew");
    }

    public static String ADDJOKE() {
        return HOST.concat("general/AddJoke");
    }

    public static String LIKEJOKE() {
        return HOST.concat("general/likeJoke");
    }

    public static String LIKEPHOTO() {
        return HOST.concat("general/likePhoto");
    }

    public static String UPLOADPHOTO() {
        return HOST.concat("general/UploadPhoto");
    }

    public static String ADDPHOTO() {
        return HOST.concat("general/AddPhoto");
    }

    public static String BANNERREQUEST() {
        return HOST.concat("general/getBanners");
    }

    /**
     * Unlike the other routes, this one begins with a slash and puts loginId inside the path. An
     * id of "abc" gives HOST followed by "/v1/cloudappuser/abc/fcm".
     */
    public static String FCM(String loginId) {
        return HOST.concat("/v1/cloudappuser/" + loginId + "/fcm");
    }

}
