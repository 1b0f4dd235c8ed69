/*
 * Stand-in for a games service player: the local player that the sign-in stand-in signs in.
 */
package com.google.android.gms.games;

public class Player {
    private final String displayName;

    public Player(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
