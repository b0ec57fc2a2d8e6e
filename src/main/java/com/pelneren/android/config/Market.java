package com.pelneren.android.config;

/**
 * Distribution channel; Config.market selects one for the build.
 */
public enum Market {
	/**
	 * The app on Google Play
	 */
	Play,
	
	/**
	 * The app on Amazon
	 */
	Amazon,
	
	Other
}
