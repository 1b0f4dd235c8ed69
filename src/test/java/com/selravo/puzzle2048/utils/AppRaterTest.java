/*
 * A Robolectric test checks the time rule of AppRater. It writes the first-start date into
 * AppRater's preferences and calls onStart before each check. Two days after the first start give
 * no prompt, and three days and a minute give one.
 */
package com.selravo.puzzle2048.utils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The second criterion of the rate prompt, the days since the first start. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
	/**
	 * The number of milliseconds in one day.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Test
	public void thePromptIsDueThreeDaysAfterTheFirstStart() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SharedPreferences prefs = activity.getSharedPreferences("AppRaterPuzzle2048", 0);
		prefs.edit().putLong("Puzzle2048_install_date", System.currentTimeMillis() - 2 * DAY).commit();
		AppRater.onStart(activity);
		assertFalse(AppRater.showRateDialogIfNeeded(activity));
		// The extra minute keeps the date past the three-day mark, whatever time passes between
		// writing it and checking it.
		prefs.edit().putLong("Puzzle2048_install_date", System.currentTimeMillis() - 3 * DAY - 60000).commit();
		AppRater.onStart(activity);
		assertTrue(AppRater.showRateDialogIfNeeded(activity));
	}
}
