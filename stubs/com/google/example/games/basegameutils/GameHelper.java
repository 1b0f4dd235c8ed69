/*
 * Stand-in for the games sign-in helper: no sign-in service is reached here. beginUserInitiatedSignIn
 * signs a local player in at once; onStart signs back in only when the player signed in before and
 * has not signed out since, as remembered in preferences; the dialogs are real AlertDialogs.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;

public class GameHelper {
    public static final int CLIENT_GAMES = 1;
    private static final String PREFS = "GameHelper", SIGNED_IN = "signed_in";
    private static final String LOCAL_PLAYER = "Local player";

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /** Why a sign-in failed; the local sign-in never fails. */
    public static class SignInFailureReason {
    }

    private final Activity activity;
    private final GoogleApiClient client = new GoogleApiClient();
    private GameHelperListener listener;
    private boolean debugLog;
    private String debugTag = "GameHelper";

    public GameHelper(Activity activity, int clientsToUse) {
        this.activity = activity;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public void onStart(Activity activity) {
        if (prefs().getBoolean(SIGNED_IN, false)) {
            signIn();
        } else {
            listener.onSignInFailed();
        }
    }

    /**
     * This does nothing, whereas the library's helper disconnects its API client on stop.
     */
    public void onStop() {
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    public void enableDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void enableDebugLog(boolean enabled, String tag) {
        debugLog = enabled;
        debugTag = tag;
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    public boolean isSignedIn() {
        return client.player != null;
    }

    /**
     * The sign-in here completes at once and calls onSignInSucceeded before returning. The library
     * instead connects in the background and may show a sign-in screen first.
     */
    public void beginUserInitiatedSignIn() {
        prefs().edit().putBoolean(SIGNED_IN, true).commit();
        signIn();
    }

    public void signOut() {
        prefs().edit().putBoolean(SIGNED_IN, false).commit();
        client.player = null;
        if (debugLog) {
            Log.d(debugTag, "signed out");
        }
    }

    public Dialog makeSimpleDialog(String message) {
        return new AlertDialog.Builder(activity).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create();
    }

    public Dialog makeSimpleDialog(String title, String message) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create();
    }

    public String getInvitationId() {
        // Always null here, so the app never sees an invitation. The library returns the
        // invitation that came with the connection, if there was one.
        return null;
    }

    public void reconnectClient() {
    }

    public boolean hasSignInError() {
        return false;
    }

    public SignInFailureReason getSignInError() {
        return null;
    }

    private void signIn() {
        client.player = new Player(LOCAL_PLAYER);
        if (debugLog) {
            Log.d(debugTag, "signed in as " + LOCAL_PLAYER);
        }
        listener.onSignInSucceeded();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }
}
