/*
 * Compile-time build settings: debug flag, package name, run mode and store market.
 */
package com.pelneren.android.config;

public class Config {
	public static final boolean isInDebugMode = true;
	
    public static final String packageName = "com.fourhourbodyapps.android";
    
	public static final RunMode runMode = RunMode.Development;
	
	public static final Market market = Market.Play;
}
