/*
 * Stand-in for the Google API client: no games service is reached here. It holds the signed-in
 * local player and, in memory, what the games calls unlocked, incremented and submitted.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.games.Player;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GoogleApiClient {
    public Player player;
    public final Set<String> unlocked = new HashSet<>();
    public final Map<String, Integer> increments = new HashMap<>();
    public final Map<String, Long> scores = new HashMap<>();
}
