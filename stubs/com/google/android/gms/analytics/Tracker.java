/*
 * Stand-in for the Google Analytics tracker: no analytics service is reached here. Each hit is
 * logged with the screen name that was set.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", "hit " + hit + " on screen " + screenName);
    }
}
