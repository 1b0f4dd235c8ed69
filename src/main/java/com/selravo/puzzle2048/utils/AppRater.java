/*
 * Decides when to ask the user to rate the app, from a launch count and the time since first
 * launch kept in SharedPreferences. onStart must run first on each launch: it records the
 * first-launch time once, bumps the launch counter, and copies the stored values into static
 * fields that showRateDialogIfNeeded reads later. The dialog's buttons write back into the same
 * preferences. Rating or declining sets a lasting opt-out, while the neutral button wipes the
 * counters so both criteria start over.
 */
package com.selravo.puzzle2048.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selravo.puzzle2048.R;

import java.util.Date;

/**
 * Simple library to show app rater dialog with a user friendly UX.
 * 
 */
public class AppRater {
	/**
	 * Criteria needed to fullfill before showing AppRate dialog
	 */
	public static class Config {
		/**
		 * Either criterion alone is enough to show the dialog; see shouldShowRateDialog.
		 */
		private int mCriteriaInstallDays;
		private int mCriteriaLaunchTimes;

		/**
		 * Default Constructor
		 * 
		 * @param criteriaInstallDays
		 *            Days since the total criteria of time to consider when
		 *            displaying the rater dialog, default is 7
		 * @param criteriaLaunchTimes
		 *            Times the app has been launching to consider when
		 *            displaying the rater dialog, default is 10
		 */
		public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
			mCriteriaInstallDays = criteriaInstallDays;
			mCriteriaLaunchTimes = criteriaLaunchTimes;
		}

		/**
		 * Empty constructor with default values
		 */
		public Config() {
			this(7, 10);
		}
	}

	private static final String PREF_NAME = "AppRaterPuzzle2048";
	private static final String KEY_INSTALL_DATE = "Puzzle2048_install_date";
	private static final String KEY_LAUNCH_TIMES = "Puzzle2048_launch_times";
	private static final String KEY_OPT_OUT = "Puzzle2048_opt_out";

	/**
	 * Before onStart runs, these defaults give zero launches and an install time of class loading,
	 * so under the default config the dialog stays hidden.
	 */
	private static Date mInstallDate = new Date();
	private static int mLaunchTimes = 0;
	private static boolean mOptOut = false;
	/**
	 * Differs from the no-arg Config's 7 and 10: the dialog is allowed after 3 days or 5 launches
	 * unless init replaces this.
	 */
	private static Config sConfig = new Config(3, 5);

	/**
	 * This method sets the criteria to use to show the dialog
	 * 
	 * @param config
	 *            Arguments that will be compared
	 * @see Config
	 */
	public static void init(Config config) {
		sConfig = config;
	}

	/**
	 * Call this method in the most top activity in the onStart method process
	 * 
	 * @param context
	 *            Context of the application
	 */
	public static void onStart(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();

		// If it is the first launch, save the date in shared preference.
		if (prefs.getLong(KEY_INSTALL_DATE, 0) == 0L) {
			editor.putLong(KEY_INSTALL_DATE, new Date().getTime());
		}

		// Increment launch times
		int launchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0);
		launchTimes++;
		editor.putInt(KEY_LAUNCH_TIMES, launchTimes);
		// commit writes synchronously, so the reads below see the new counter and date.
		editor.commit();

		mInstallDate = new Date(prefs.getLong(KEY_INSTALL_DATE, 0));
		mLaunchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0);
		mOptOut = prefs.getBoolean(KEY_OPT_OUT, false);
	}

	/**
	 * Call this method to show the rate dialog if needed
	 * 
	 * @param context
	 *            Application context
	 * @return boolean Whether or not the rate dialog was shown
	 */
	public static boolean showRateDialogIfNeeded(Context context) {
		// showRateDialog can also be called directly, and that path skips these checks.
		if (shouldShowRateDialog()) {
			showRateDialog(context);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called by {@link #showRateDialogIfNeeded(Context)} to determine if the
	 * dialog should be shown
	 * 
	 * @return boolean Whether or not the rate dialog should be shown based on
	 *         the configuration
	 */
	private static boolean shouldShowRateDialog() {
		boolean show = false;
		if (!mOptOut) {
			if (mLaunchTimes >= sConfig.mCriteriaLaunchTimes) {
				show = true;
			} else {
				// days to milliseconds
				long threshold = sConfig.mCriteriaInstallDays * 24 * 60 * 60
						* 1000L;
				// Example: with 3 days the threshold is 3*86400*1000 = 259,200,000 ms, so the
				// dialog becomes due 72 hours after the stored first-launch time.
				if (new Date().getTime() - mInstallDate.getTime() >= threshold) {
					show = true;
				}
			}
		}
		return show;
	}

	/**
	 * Displays a {@link MaterialDialog} to ask the user for a Rate
	 * 
	 * @param context
	 *            Context of the application
	 */
	public static void showRateDialog(final Context context) {
		new MaterialDialog.Builder(context).title(R.string.rate_title)
				.content(R.string.rate_msg).positiveText(R.string.rate_yes)
				.neutralText(R.string.rate_later)
				.negativeText(R.string.rate_no)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						UtilInfos.launchMarketLink(context,
								context.getPackageName());
						// The opt-out goes only to preferences; the cached mOptOut changes at the
						// next onStart.
						setOptOut(context, true);
					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						setOptOut(context, true);
					}
				}).onNeutral(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {
						// The opt-out flag is kept. The next onStart stores a fresh first-launch
						// time and restarts the count at 1.
						clearSharedPreferences(context);
					}
				}).show();
	}

	/**
	 * Clears the shared preferences
	 * 
	 * @param context
	 *            Context of the application
	 */
	private static void clearSharedPreferences(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(KEY_INSTALL_DATE);
		editor.remove(KEY_LAUNCH_TIMES);
		editor.commit();
	}

	/**
	 * Sets whether or not to show the dialog again
	 * 
	 * @param context
	 *            Context of the application
	 * @param optOut
	 *            whether or not to show the dialog
	 */
	private static void setOptOut(Context context, boolean optOut) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_OPT_OUT, optOut);
		editor.commit();
	}
}
