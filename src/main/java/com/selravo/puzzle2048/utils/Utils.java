/*
 * Static helpers for a 2048 game on Android cover unit conversion, a connectivity check, time
 * formatting, record keeping in the default SharedPreferences, score sharing, a private integer
 * store and the current mode. The manageBest methods read the stored record through
 * getPreferenceValue and overwrite it through setParam only when the new value beats it.
 * storeCheats and loadCheats share STORE_FILENAME, STORE_KEY and SEPARATOR, so the loader reverses
 * exactly the format the writer produces. currentMode reads the GAME_ENDS preference and turns it
 * into a Mode.
 */
package com.selravo.puzzle2048.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.selravo.puzzle2048.R;
import com.selravo.puzzle2048.model.Mode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Utils {

  public static final String BEST_SCORE = "best_score";
  public static final String BEST_SCORE_4096 = "best_score_4096";
  public static final String BEST_SCORE_ENDLESS = "best_score_endless";

  public static final String TILE = "tile";
  public static final String TIME = "time";
  public static final String TIME_4096 = "time_4096";

  public static final int BEST_DEFAULT = 0;
  public static final int BEST_TILE_DEFAULT = 0;
  /**
   * Long.MAX_VALUE as the default means any first finishing time is lower and becomes the best
   * time in manageBestTime.
   */
  public static final long BEST_TIME_DEFAULT = Long.MAX_VALUE;

  public static final boolean DEFAULT_ENABLE_PLAY_GAMES = true;
  public static final String STORE_FILENAME = "st2048";
  public static final String STORE_KEY = "u_890_$A!_Z_a__-a12a515-È#)]]{ajaklBN1er";
  public static final Random RANDOM = new Random();

  public static final int MAX_TIME = Integer.MAX_VALUE;
  public static final String SEPARATOR = ";";

  public static final String GAME_ENDS = "game_ends";
  public static final String DEFAULT_GAME_ENDS = "2048";

  public static final String ENABLE_PLAY_GAMES = "enable_play_games";

  public static float dpiToPixels(Context ctxt, float dpiValue) {
    if (ctxt != null) {
      float scale = ctxt.getResources().getDisplayMetrics().density;
      // Adding 0.5 makes a later cast to int round to nearest: 3 dp at density 1.5 gives 4.5 + 0.5
      // = 5.0, so 5 px. With a null context the input comes back unscaled.
      return dpiValue * scale + 0.5f;
    }
    return dpiValue;
  }

  public static boolean isConnected(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // getActiveNetworkInfo returns null when no network is active, and a network that is still
    // connecting also counts as connected.
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
  }

  public static String formatTime(long delay) {
    // Example: 3,725,000 ms gives 3725 % 60 = 5 s, 62 % 60 = 2 min and 1 h, so "01:02:05". Hours
    // wrap at 24, so 25 h 1 min 1 s also prints "01:01:01". Under an hour the output is just
    // "MM:SS".
    long seconds = (delay / 1000) % 60;
    long minutes = (delay / (60 * 1000)) % 60;
    long hours = (delay / (60 * 60 * 1000)) % 24;

    return (hours == 0 ? "" : String.format("%02d:", hours))
        + String.format("%02d:%02d", minutes, seconds);
  }

  public static boolean manageBestTile(Context ctxt, int tile) {
    // The best tile uses the single TILE key, so it is shared by all modes, unlike score and time,
    // which use per-mode keys.
    String tileValue = Utils.TILE;
    boolean updated = false;

    if (tileValue != null) {
      int bestTile = getPreferenceValue(tileValue, Utils.BEST_TILE_DEFAULT, ctxt);

      // The comparison is strict, so reaching the same tile again leaves the record alone and
      // returns false.
      if (tile > bestTile) {
        updated = true;

        Utils.setParam(ctxt, tileValue, tile);

      }
    }

    return updated;
  }

  public static boolean manageBestScore(Context ctxt, Mode mode, int score) {
    // A null mode, or a mode without a score key, returns false without touching preferences.
    String bestScoreValue = mode != null ? mode.scoreKey() : null;
    boolean updated = false;

    if (bestScoreValue != null) {
      int bestScore = getPreferenceValue(bestScoreValue, Utils.BEST_DEFAULT, ctxt);

      if (score > bestScore) {
        updated = true;

        Utils.setParam(ctxt, bestScoreValue, score);

      }
    }

    return updated;
  }

  public static boolean manageBestTime(Context ctxt, Mode mode, long time) {
    String bestTimeValue = mode != null ? mode.timeKey() : null;
    boolean updated = false;

    if (bestTimeValue != null) {
      long bestTime = getPreferenceValue(bestTimeValue, Utils.BEST_TIME_DEFAULT, ctxt);

      // A lower time is better here, the reverse of score and tile; an equal time is not a new
      // record.
      if (time < bestTime) {
        updated = true;

        Utils.setParam(ctxt, bestTimeValue, time);

      }
    }

    return updated;
  }

  public static long getPreferenceValue(String preferenceKey, long defaultValue, Context context) {
    if (preferenceKey != null && context != null) {
      SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

      return sharedPrefs.getLong(preferenceKey, defaultValue);
    }

    // Returns -1 for a null key or context whatever default was passed, so callers cannot tell
    // this case from a stored -1.
    return -1;
  }

  public static int getPreferenceValue(String preferenceKey, int defaultValue, Context context) {
    if (preferenceKey != null && context != null) {
      SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

      return sharedPrefs.getInt(preferenceKey, defaultValue);
    }

    return -1;
  }

  public static String getPreferenceValue(String preferenceKey, String defaultValue,
      Context context) {
    if (preferenceKey != null && context != null) {
      SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

      return sharedPrefs.getString(preferenceKey, defaultValue);
    }

    return null;
  }

  public static void saveInPreferences(Context context, String property, int value) {
    if (context != null && property != null) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt(property, value);
      // commit writes synchronously before returning. The int and long overloads only check
      // context and key, while the String overload also skips a null value.
      editor.commit();
    }
  }

  public static void saveInPreferences(Context context, String property, String value) {
    if (context != null && property != null && value != null) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(property, value);
      editor.commit();
    }
  }

  public static void saveInPreferences(Context context, String property, long value) {
    if (context != null && property != null) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong(property, value);
      editor.commit();
    }
  }

  public static Boolean getPreferenceValue(String preferenceKey, Boolean defaultValue,
      Context context) {
    if (preferenceKey != null && context != null) {
      SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

      return sharedPrefs.getBoolean(preferenceKey, defaultValue);
    }

    // Returns a null Boolean rather than the default when the key or context is null, so callers
    // must check before unboxing.
    return null;
  }

  /**
   * Unlike saveInPreferences, setParam does no null checks on its context or key.
   */
  public static void setParam(Context ctxt, String param, int val) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctxt);

    preferences.edit().putInt(param, val).commit();
  }

  public static void setParam(Context ctxt, String param, long val) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctxt);

    preferences.edit().putLong(param, val).commit();
  }

  public static void shareScore(Context ctxt, int score) {

    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, ctxt.getString(R.string.share_subject));
    String txt = ctxt.getString(R.string.share_txt);
    // The share_txt resource carries a "#score#" placeholder, which is replaced with the number.
    txt = txt.replace("#score#", "" + score);
    shareIntent.putExtra(Intent.EXTRA_TEXT, txt);

    Intent finalIntent = Intent.createChooser(shareIntent, ctxt.getString(R.string.share));
    // NEW_TASK lets startActivity work when ctxt is not an Activity, such as an application
    // context.
    finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    ctxt.startActivity(finalIntent);
  }

  // Writes the values joined by SEPARATOR, encrypted with STORE_KEY, to a private file
  public static void storeCheats(Context ctxt, List<Integer> list) {
    // A null or empty list writes nothing, so any file from an earlier call stays as it was.
    if (list != null && !list.isEmpty()) {
      FileOutputStream outs = null;

      // Any exception while writing ends the method without being reported; the stream is still
      // closed in finally.
      try {

        File file = new File(ctxt.getFilesDir(), Utils.STORE_FILENAME);
        outs = new FileOutputStream(file);

        StringBuilder builder = new StringBuilder();

        for (Integer score : list) {
          // Each value is followed by the separator, so [8, 16] becomes "8;16;" before encryption.
          builder.append(score).append(Utils.SEPARATOR);
        }

        String msg = builder.toString();

        String encMsg = SimpleCrypto.encrypt(Utils.STORE_KEY, msg);

        // loadCheats reads back only the first line of the file, so it relies on this encrypted
        // text being a single line.
        outs.write(encMsg.getBytes());

      } catch (Exception e) {
      } finally {
        if (outs != null) {
          try {
            outs.close();
          } catch (Exception e) {
          }
        }
      }
    }
  }

  public static List<Integer> loadCheats(Context ctxt) {
    List<Integer> res = new ArrayList<Integer>();

    BufferedReader reader = null;

    // A missing file or a failed decryption lands in the catch, and the method then returns an
    // empty list.
    try {

      File file = new File(ctxt.getFilesDir(), Utils.STORE_FILENAME);
      reader = new BufferedReader(new FileReader(file));

      String encRes = reader.readLine();

      if (encRes != null) {

        String decRes = SimpleCrypto.decrypt(Utils.STORE_KEY, encRes);

        // String.split drops trailing empty strings, so "8;16;" yields ["8", "16"] with no empty
        // last entry.
        String[] tmp = decRes.split(Utils.SEPARATOR);

        if (tmp != null && tmp.length > 0) {
          for (String str : tmp) {
            // -1 serves as the marker for an entry that would not parse, so such entries are
            // skipped, and a stored value of -1 is dropped too.
            int cheat = -1;
            try {
              cheat = Integer.valueOf(str);
            } catch (Exception e) {
            }

            if (cheat != -1) {
              res.add(cheat);
            }
          }
        }
      }

    } catch (Exception e) {
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (Exception e) {
        }
      }
    }

    return res;
  }

  public static int randomBetween(int min, int max) {
    // Both bounds are inclusive: min 2 and max 4 give nextInt(3), which returns 0 to 2, plus 2 for
    // 2 to 4. If max is below min the bound is zero or less, and nextInt throws
    // IllegalArgumentException.
    return RANDOM.nextInt((max - min) + 1) + min;
  }

  public static Mode currentMode(Context context) {
    // MODE_2048 is returned only for a null context. Otherwise Mode.fromStr decides, using the
    // stored GAME_ENDS value, which defaults to "2048".
    Mode mode = Mode.MODE_2048;
    if (context != null) {
      String gameEndsAt = Utils.getPreferenceValue(Utils.GAME_ENDS, Utils.DEFAULT_GAME_ENDS,
          context);

      mode = Mode.fromStr(context, gameEndsAt);
    }
    return mode;
  }
}
