/*
 * Opens app-store pages, publisher searches, web links, an email chooser and a simple alert
 * dialog. Each store method first tries a store-specific URI. If startActivity throws, typically
 * because no installed app handles that scheme, it retries with the matching web URL for a
 * browser. Every intent gets FLAG_ACTIVITY_NEW_TASK, so callers may pass a plain Context such as
 * the application context, not only an Activity.
 */
package com.selravo.puzzle2048.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selravo.puzzle2048.R;

/**
 * Some methods utilities to launch play store links
 * 
 */
public class UtilInfos {
	public static final String RATE_KEY = "rate";
	public static final String OTHERS_KEY = "others";
	public static final String CONTACT_KEY = "contact";
	public static final String REMOVE_ADS = "remove_ads";

	public static final String WEBSITE_KEY = "website";
	public static final String DONATE_KEY = "donate";
	public static final String ABOUT_KEY = "about";
	public static final String EMAIL_TYPE = "message/rfc822";

	/**
	 * Launch the google play intent
	 * 
	 * @param activity
	 *            Context of the activity
	 * @param id
	 *            Id of the app store
	 */
	public static void launchMarketLink(Context activity, String id) {
		// A null context or id makes this a no-op rather than an error.
		if (activity == null || id == null)
			return;

		try {
			// The id is appended unencoded to the query, so it must be a plain package name.
			Intent rateIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("market://details?id=" + id));
			rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(rateIntent);
		} catch (Exception e1) {
			Intent rateIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ id));
			rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(rateIntent);
		}
	}

	/**
	 * Launch the samsung intent
	 * 
	 * @param activity
	 *            Context of the activity
	 * @param id
	 *            Id of the app store
	 */
	@SuppressLint("InlinedApi")
	public static void launchSamsungLink(Context activity, String id) {
		if (activity == null || id == null)
			return;

		try {
			Intent intent = new Intent();
			intent.setData(Uri.parse("samsungapps://ProductDetail/" + id));
			// If the target activity is already running in its task, CLEAR_TOP closes the
			// activities above it instead of starting another copy.
			int launchFlag = Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP;
			// FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12, which is why the InlinedApi lint
			// warning is suppressed. It lets the intent reach a store app that was never started
			// or was force-stopped.
			if (Build.VERSION.SDK_INT >= 12)
				launchFlag |= Intent.FLAG_INCLUDE_STOPPED_PACKAGES;

			intent.addFlags(launchFlag);
			activity.startActivity(intent);
		} catch (Exception e1) {
			// The fallback uses the same flags, so it differs from the first attempt only in its
			// target.
			Intent rateIntent = new Intent();
			rateIntent.setData(Uri
					.parse("http://www.samsungapps.com/appquery/appDetail.as?appId="
							+ id));
			int launchFlag = Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP;
			if (Build.VERSION.SDK_INT >= 12)
				launchFlag |= Intent.FLAG_INCLUDE_STOPPED_PACKAGES;

			rateIntent.addFlags(launchFlag);
			activity.startActivity(rateIntent);
		}
	}

	/**
	 * Launch the slide me intent
	 * 
	 * @param activity
	 *            Context of the activity
	 * @param id
	 *            Id of the app store
	 */
	public static void launchSlideme(Context activity, String id) {
		if (activity == null || id == null)
			return;

		try {
			Intent rateIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("sam://details?bundleId="
							+ "SLIDEME_BUNDLE_ID"));
			rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(rateIntent);
		} catch (Exception e1) {
			Intent rateIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("http://slideme.org/application/SLIDEME_APP_ID"));
			rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(rateIntent);
		}
	}

	/**
	 * Launch the amazon staore intent
	 * 
	 * @param activity
	 *            Context of the activity
	 * @param id
	 *            Id of the app store
	 */
	public static void launchAmazon(Context activity, String id) {
		if (activity == null || id == null)
			return;

		try {
			// Same two-step pattern as launchMarketLink, with the id passed as the p query
			// parameter.
			Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse("amzn://apps/android?p=" + id));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (Exception e1) {
			Intent intent = new Intent("android.intent.action.VIEW",
					Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="
							+ id));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}

	/**
	 * Show the other publications available in the google play
	 * 
	 * @param activity
	 *            Context of the activity
	 */
	public static void searchMarketLink(Context activity) {
		// The search targets are fixed in the URIs; only the context varies between calls.
		if (activity == null)
			return;

		try {
			Intent rateIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("market://search?q=Alex+Sample&c=apps"));
			rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(rateIntent);
		} catch (Exception e1) {
			Intent rateIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("http://play.google.com/store/search?q=Alex+Sample&c=apps"));
			rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(rateIntent);
		}
	}

	/**
	 * Show the other publications available in the samsung store
	 * 
	 * @param activity
	 *            Context of the activity
	 */
	@SuppressLint("InlinedApi")
	public static void searchSamsungLink(Context activity) {
		if (activity == null)
			return;

		try {
			Intent intent = new Intent();
			intent.setData(Uri
					.parse("samsungapps://SellerDetail/SAMSUNG_SELLER_ID"));
			int launchFlag = Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP;
			if (Build.VERSION.SDK_INT >= 12)
				launchFlag |= Intent.FLAG_INCLUDE_STOPPED_PACKAGES;

			intent.addFlags(launchFlag);
			activity.startActivity(intent);
		} catch (Exception e1) {
			Intent intent = new Intent();
			intent.setData(Uri
					.parse("http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=SAMSUNG_SELLER_ID"));
			int launchFlag = Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP;
			if (Build.VERSION.SDK_INT >= 12)
				launchFlag |= Intent.FLAG_INCLUDE_STOPPED_PACKAGES;

			intent.addFlags(launchFlag);
			activity.startActivity(intent);
		}
	}

	/**
	 * Show the other publications available in the slide me
	 * 
	 * @param activity
	 *            Context of the activity
	 */
	public static void searchSlideme(Context activity) {
		if (activity == null)
			return;

		try {
			// Same pattern as the other searches: the store scheme first, then the publisher web
			// page as fallback.
			Intent searchIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("sam://search?q=pub:asample"));
			searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(searchIntent);
		} catch (Exception e) {
			Intent searchIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("http://slideme.org/user/asample"));
			searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(searchIntent);
		}
	}

	/**
	 * Show the other publications available in the amazon store
	 * 
	 * @param activity
	 *            Context of the activity
	 */
	public static void searchAmazon(Context activity) {
		if (activity == null)
			return;

		// Same two-step pattern; the search term is fixed in both URIs.
		try {
			Intent rateIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("amzn://apps/android?s=Alex Sample"));
			rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(rateIntent);
		} catch (Exception e1) {
			Intent rateIntent = new Intent("android.intent.action.VIEW",
					Uri.parse("http://www.amazon.com/gp/mas/dl/android?s=Alex Sample"));
			rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(rateIntent);
		}
	}

	/**
	 * Launch an url
	 * 
	 * @param activity
	 *            Context of the activity
	 * @param url
	 *            Url to launch
	 */
	public static void launchUrl(Context activity, String url) {
		// Null, empty or whitespace-only urls are ignored; a non-blank url is parsed as given,
		// untrimmed.
		if (activity == null || url == null || "".equals(url.trim()))
			return;

		Intent urlIntent = new Intent("android.intent.action.VIEW",
				Uri.parse(url));
		urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(urlIntent);
	}

	/**
	 * Contact the devlopper of the game
	 * 
	 * @param activity
	 *            Context of the activity
	 */
	public static void contact(Context activity) {
		// Unlike the other helpers there is no null check, so activity must be non-null.
		Intent email = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the handlers to email-capable apps.
		email.setType(EMAIL_TYPE);
		// EXTRA_EMAIL takes a String array of recipients; here it holds the single address from
		// resources.
		email.putExtra(Intent.EXTRA_EMAIL,
				new String[] { activity.getString(R.string.email) });
		email.putExtra(Intent.EXTRA_SUBJECT,
				activity.getString(R.string.email_subject));

		// The chooser always shows the app picker, even when the user has set a default email app.
		Intent chooser = Intent.createChooser(email,
				activity.getString(R.string.choose_email));
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(chooser);
	}

	/**
	 * Show a validation dialog
	 * 
	 * @param context
	 *            Context of the activity
	 * @param idTitle
	 *            Id of the title text
	 * @param idMessage
	 *            Id of the message text
	 */
	public static void showAlert(Activity context, int idTitle, int idMessage) {
		// Takes an Activity because a dialog needs a window to attach to; the OK button has no
		// callback of its own.
		new MaterialDialog.Builder(context).title(idTitle).content(idMessage)
				.positiveText(android.R.string.ok).show();
	}

}
