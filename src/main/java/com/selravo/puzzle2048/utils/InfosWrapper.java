/*
 * Fixes the store targets for this build: rating opens the Play page for a fixed package id, other
 * apps opens a publisher search, and both flags are constants.
 */
package com.selravo.puzzle2048.utils;

import android.content.Context;

/**
 * Same as {@link UtilInfos}, for the store used by this build
 * 
 * 
 */
public class InfosWrapper {
	public static void rate(Context context) {
		UtilInfos.launchMarketLink(context, "com.selravo.puzzle2048");
	}

	public static void otherApps(Context context) {
		UtilInfos.searchMarketLink(context);
	}

	public static boolean isGoogle() {
		return true;
	}


	public static boolean isGooglePro() {
		return false;
	}

}
