/*
 * The run modes a build can be set to through Config.runMode.
 */
package com.pelneren.android.config;

public enum RunMode {
	Production,
	Development,
	Beta
}
