// Stand-in for the mobile ads library: an ad size in dp (no ad is shown, so it is not kept).
package com.google.android.gms.ads;

public class AdSize {

    public AdSize(int width, int height) {
    }
}
