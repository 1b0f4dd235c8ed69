/*
 * Tests the navigation drawer of MainActivity by position, as these tests use them: 0
 * leaderboards, 1 achievements, 2 records, 3 settings, 4 contact, 5 other apps, 6 help and 7
 * about. Each test opens entries through Driver.drawer and reads what they left behind: a dialog,
 * a started intent or a toast. Sign-in goes through the on-screen button, and an achievement
 * earned while signed out is checked at the next sign-in. The last test goes through
 * PreferencesActivity and back, checking that a changed game end reaches the board when
 * MainActivity resumes.
 */
package com.selravo.puzzle2048.activities;

import static com.selravo.puzzle2048.activities.Driver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selravo.puzzle2048.R;
import com.selravo.puzzle2048.model.Mode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer's entries, the sign-in and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	@Test
	public void recordsShowTheStoredBests() throws Exception {
		// 65000 ms is 65 seconds, shown as 01:05. No time is stored for 4096, so that field shows
		// --:--.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("best_score", 100).putInt("best_score_4096", 200)
				.putInt("best_score_endless", 300).putInt("tile", 256).putLong("time", 65000).commit();
		drawer(start().get(), 2);
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		// ids and shown are parallel arrays: the view at ids[i] must show shown[i].
		int[] ids = { R.id.scoreVal, R.id.score_4096_Val, R.id.score_endless_Val, R.id.tileVal, R.id.timeVal, R.id.time_4096_Val };
		String[] shown = { "100", "200", "300", "256", "01:05", "--:--" };
		for (int i = 0; i < ids.length; i++)
			assertEquals(shown[i], ((TextView) dialog.findViewById(ids[i])).getText().toString());
	}

	@Test
	public void contactOtherAppsHelpAndAboutEachEarnTheirToastOnce() throws Exception {
		MainActivity activity = start().get();
		drawer(activity, 4);
		// The contact entry starts its chooser from the application, so the intent is read from
		// the application's shadow, not the activity's.
		Intent mail = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		// The chooser wraps the real intent, whose type is message/rfc822, a mail message.
		assertEquals("message/rfc822", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		assertEquals("Achievement: Avatar, you wrote to us", ShadowToast.getTextOfLatestToast());

		drawer(activity, 5);
		assertEquals("market", shadowOf(app()).getNextStartedActivity().getData().getScheme());
		assertEquals("Achievement: Gold man, you looked at our other apps", ShadowToast.getTextOfLatestToast());

		drawer(activity, 6);
		assertEquals(activity.getString(R.string.help_msg), dialogText());
		assertEquals("Achievement: Scared, you read the help", ShadowToast.getTextOfLatestToast());

		drawer(activity, 7);
		assertEquals(activity.getString(R.string.about_msg), dialogText());
		assertEquals("Achievement: Question man, you read the about page", ShadowToast.getTextOfLatestToast());

		// A second contact adds no toast: each achievement toasts only the first time, so the
		// count stays at 4.
		drawer(activity, 4);
		assertEquals(4, ShadowToast.shownToastCount());
	}

	@Test
	public void leaderboardsAndAchievementsNeedASignIn() throws Exception {
		MainActivity activity = start().get();
		drawer(activity, 0);
		// Signed out, both entries show an alert instead of starting an activity.
		assertEquals(activity.getString(R.string.leaderboards_not_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		drawer(activity, 1);
		assertEquals(activity.getString(R.string.achievements_not_available), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// After this click the same entries start the games screens instead.
		activity.findViewById(R.id.sign_in_button).performClick();
		drawer(activity, 0);
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(activity).getNextStartedActivity().getAction());
		drawer(activity, 1);
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void anAchievementEarnedSignedOutIsPushedAtTheNextSignIn() throws Exception {
		ActivityController<MainActivity> controller = start();
		drawer(controller.get(), 6);
		// Help was read while signed out, and the activity is destroyed before the next sign-in.
		controller.pause().stop().destroy();

		// launch() clears DISPLAYED_LOCAL_ACHVTS, so the unlock after sign-in cannot come from
		// this process's in-memory record of shown achievements.
		MainActivity again = launch().get();
		again.findViewById(R.id.sign_in_button).performClick();
		assertEquals("You are signed in as Local player.", ((TextView) again.findViewById(R.id.sign_msg)).getText().toString());
		assertTrue(again.getApiClient().unlocked.contains(again.getString(R.string.achievement_scared)));
		// The toast tells the user that progress made while signed out is being sent.
		assertEquals(again.getString(R.string.your_progress_will_be_uploaded), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void choosing4096InTheSettingsStartsA4096Game() throws Exception {
		ActivityController<MainActivity> main = start();
		drawer(main.get(), 3);
		Intent toSettings = shadowOf(main.get()).getNextStartedActivity();
		// Main is paused and stopped as when the settings screen covers it, so its resume later is
		// what applies the change.
		main.pause().stop();

		ActivityController<PreferencesActivity> settings = Robolectric.buildActivity(PreferencesActivity.class, toSettings).setup();
		((ListPreference) settings.get().findPreference("game_ends")).setValue("4096");
		idle();
		settings.pause().stop().destroy();
		// On restart and resume MainActivity reads the flag and starts a new game in the 4096
		// mode, with its toast.
		main.restart().resume();
		idle();

		assertEquals(Mode.MODE_4096, model(main.get()).getMode());
		assertEquals("The game now ends at 4096", ShadowToast.getTextOfLatestToast());
	}
}
