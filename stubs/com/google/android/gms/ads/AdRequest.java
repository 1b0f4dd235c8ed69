/*
 * Stand-in for the Google Mobile Ads AdRequest: no ad service is reached here. A request carries
 * nothing; it only lets the app's calls run.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
