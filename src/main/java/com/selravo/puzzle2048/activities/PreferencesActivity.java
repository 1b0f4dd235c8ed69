package com.selravo.puzzle2048.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selravo.puzzle2048.R;
import com.selravo.puzzle2048.utils.Puzzle2048Application;
import com.selravo.puzzle2048.utils.ScreenNames;
import com.selravo.puzzle2048.utils.Utils;

/**
 * The settings screen over the default shared preferences. A change of the game end tells
 * MainActivity to start a new game in the new mode when the board comes back.
 */
public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences);
  }

  @Override
  protected void onResume() {
    super.onResume();
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    Tracker t = ((Puzzle2048Application) getApplication()).getTracker(Puzzle2048Application.TrackerName.APP_TRACKER);
    t.setScreenName(ScreenNames.PREFS);
    t.send(new HitBuilders.AppViewBuilder().build());
  }

  @Override
  protected void onPause() {
    super.onPause();
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if (Utils.GAME_ENDS.equals(key)) {
      MainActivity.GAME_ENDS_CHANGED = true;
    }
  }
}
