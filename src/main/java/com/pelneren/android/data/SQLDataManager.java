/*
 * A single shared access point to the meal table in SQLite. The first call to getInstance opens a
 * writable database through SQLDataManagerHelper, using the context held by ContextHolder.
 * getMeals reads meals by category filter and optional day, and groups them into DayCollectionItem
 * objects. saveMeal, getMealById and deleteMeal each work on one row, keyed by the id column.
 */
package com.pelneren.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import com.pelneren.android.ContextHolder;
import com.pelneren.android.types.DayCollectionItem;
import com.pelneren.android.types.MealItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SQLDataManager {
	private Context context;
	public static SQLDataManager instance;
	
	private SQLDataManagerHelper sqlHelper;
	private SQLiteDatabase database;
	
	/**
	 * The database is opened here, once, and the same handle is used for the life of the
	 * singleton.
	 */
	private SQLDataManager() {
		this.context = ContextHolder.getInstance().getContext();
		sqlHelper = new SQLDataManagerHelper(context, SQLConstants.DATABASE_NAME, null, SQLConstants.DATABASE_VERSION);
		database = sqlHelper.getWritableDatabase();
	}
	
	/**
	 * The instance is created on the first call and returned on every later call.
	 */
	public static SQLDataManager getInstance() {
		if(instance == null) {
			instance = new SQLDataManager();
		}
		return instance;
	}

	// meals grouped by day; dayId > 0 restricts to that day, filters select categories
	public ArrayList<DayCollectionItem> getMeals(int dayId, boolean[] filters) {
		ArrayList<DayCollectionItem> result = new ArrayList<DayCollectionItem>();
		
		Cursor cursor = null;
		
		String conditions = " ";
		
        boolean bFirst = true; 
        // Builds an OR chain with one clause for each true flag. Index i of filters matches index
        // i of ContextHolder's filter names. Flags {true, false, true} give "category='<name 0>'
        // OR category='<name 2>'".
        for(int i=0; i<filters.length; i++) {
			if(filters[i]) {
				if(bFirst) {
					bFirst = false;
				} else {
					conditions += " OR ";
				}
				conditions += SQLConstants.FIELD_CATEGORY + "=" + "'" + ContextHolder.getInstance().getFilters()[i] + "'";
			}
		}
		
		try {
			if(dayId > 0) {
				// After trimming, an empty condition means no category was selected, so that
				// branch filters by day only.
				if(conditions.trim().compareTo("") != 0) {
					cursor = database.rawQuery("select * from " + SQLConstants.TABLE_MEAL + " Where " + SQLConstants.FIELD_DAY_ID + " = " + dayId + " AND " + "(" + conditions + ") " + "ORDER BY " +   SQLConstants.FIELD_ID + " ASC ", null);
				} else {
					cursor = database.rawQuery("select * from " + SQLConstants.TABLE_MEAL + " Where " + SQLConstants.FIELD_DAY_ID + " = " + dayId + " ORDER BY " +   SQLConstants.FIELD_ID + " ASC ", null);
				}
			} else {
				// With dayId zero or below, the query covers every day and filters by category
				// only.
				cursor = database.rawQuery("select * from " + SQLConstants.TABLE_MEAL + " Where " + conditions + " ORDER BY " +   SQLConstants.FIELD_ID + " ASC ", null);
			}
			
			if(cursor != null && cursor.getCount() > 0) {
				int cur_DayId = -1;
				DayCollectionItem dayCol = null;
				String dayName = "";
				
				int len = cursor.getCount();
				
				// A new group starts each time the day changes between consecutive rows. A day's
				// meals therefore form one group only when they are adjacent in id order. Any
				// exception leaves result holding the groups built so far.
				for(int i = 0; i < len; i++) {
					cursor.moveToPosition(i);
				
					int dayId_temp = cursor.getInt(cursor.getColumnIndex(SQLConstants.FIELD_DAY_ID));
					
					if(dayId_temp != cur_DayId) {
						// The first row always differs from the initial -1, so dayCol is set
						// before the first meal is added.
						cur_DayId = dayId_temp;
						
						dayName = cursor.getString(cursor.getColumnIndex(SQLConstants.FIELD_DAYNAME));
						
						dayCol = new DayCollectionItem();
						dayCol.setDayId(dayId_temp);
						dayCol.setDayName(dayName);
						result.add(dayCol);
					}
					
					MealItem meal = new MealItem();
				
					meal.setId(cursor.getLong(cursor.getColumnIndex(SQLConstants.FIELD_ID)));
					meal.setDesc(cursor.getString(cursor.getColumnIndex(SQLConstants.FIELD_DESC)));
					meal.setCategory(cursor.getString(cursor.getColumnIndex(SQLConstants.FIELD_CATEGORY)));
					meal.setDay(dayId_temp);
					meal.setDayName(dayName);
					
					dayCol.getMeals().add(meal);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return result;
	}
	
	public void saveMeal(long id, String desc, String category) {
		// id is epoch milliseconds; day counts whole local days since the epoch, e.g. id
		// 3 * 86400000 + 5 gives day 3 in UTC.
		int day = (int)((id + TimeZone.getDefault().getOffset(id)) / DateUtils.DAY_IN_MILLIS);
		
		// Formats the id's instant in US English, with the abbreviated weekday, month, day of
		// month and year.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.US);
		String dayName = sdf.format(new Date(id));
		
		ContentValues content = new ContentValues();
		
		content.put(SQLConstants.FIELD_ID, id);
		content.put(SQLConstants.FIELD_CATEGORY, category);
		content.put(SQLConstants.FIELD_DESC, desc);
		content.put(SQLConstants.FIELD_DAY_ID, day);
		content.put(SQLConstants.FIELD_DAYNAME, dayName);
		
		// id is the primary key. SQLiteDatabase.insert reports a conflict by returning -1 rather
		// than throwing, so a duplicate id is not stored.
		database.insert(SQLConstants.TABLE_MEAL, null, content);
	}
	
	/**
	 * When no row matches, this returns a MealItem with nothing set, not null. The same happens
	 * when the query fails.
	 */
	public MealItem getMealById(long id) {
		MealItem result = new MealItem();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select * from " + SQLConstants.TABLE_MEAL + " Where " + SQLConstants.FIELD_ID + " = " + id, null);
						
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToPosition(0);
				
				result.setId(cursor.getLong(cursor.getColumnIndex(SQLConstants.FIELD_ID)));
				result.setDesc(cursor.getString(cursor.getColumnIndex(SQLConstants.FIELD_DESC)));
				result.setCategory(cursor.getString(cursor.getColumnIndex(SQLConstants.FIELD_CATEGORY)));
				result.setDay(cursor.getInt(cursor.getColumnIndex(SQLConstants.FIELD_DAY_ID)));
				result.setDayName(cursor.getString(cursor.getColumnIndex(SQLConstants.FIELD_DAYNAME)));
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Deleting an id that is not present changes nothing.
	 */
	public void deleteMeal(long id) {
		database.execSQL("delete from " + SQLConstants.TABLE_MEAL + " where " + SQLConstants.FIELD_ID + "=" + id);
	}
}
