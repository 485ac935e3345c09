// Stand-in for the mobile ads library: an ad request (carries nothing; no ad is ever loaded).
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
