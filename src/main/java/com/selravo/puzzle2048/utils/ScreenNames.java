package com.selravo.puzzle2048.utils;

/**
 * Centralize screen names
 * 
 */
public class ScreenNames {
	/**
	 * Main screen
	 */
	public static final String MAIN = "Main3";
	/**
	 * Preferences screen
	 */
	public static final String PREFS = "Prefs3";

}
