/*
 * Database file name, schema version, and table and column names, shared by the data manager and
 * its open helper.
 */
package com.pelneren.android.data;

public class SQLConstants {
	public static final String DATABASE_NAME = "mealline2.db";

	public static final int DATABASE_VERSION = 1;
	
	public static final String TABLE_MEAL = "mealTable";
	
	public static final String FIELD_ID = "id";
	public static final String FIELD_DESC = "desc";
	public static final String FIELD_DAY_ID = "day";
	public static final String FIELD_DAYNAME = "day_name";
	public static final String FIELD_CATEGORY = "category";
}
