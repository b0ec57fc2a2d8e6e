package com.pelneren.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the meal table and fills it with six sample rows on first open. A version change drops
 * the table and rebuilds it with the same samples.
 */
public class SQLDataManagerHelper extends SQLiteOpenHelper {

	public SQLDataManagerHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * Column order is id, day, day_name, category, desc. The positional inserts in onCreate depend
	 * on this order.
	 */
	private String CREATE_MEAL_TABLE = "CREATE TABLE IF NOT EXISTS " + SQLConstants.TABLE_MEAL + "( " + SQLConstants.FIELD_ID + 
			" LONG PRIMARY KEY," + SQLConstants.FIELD_DAY_ID + " INTEGER,"+ 
			SQLConstants.FIELD_DAYNAME+ " VARCHAR," + SQLConstants.FIELD_CATEGORY + " VARCHAR," + SQLConstants.FIELD_DESC + " VARCHAR);";

	@Override
	public void onCreate(SQLiteDatabase dataBase) {
		// IF NOT EXISTS lets onCreate run again from onUpgrade after the drop.
		dataBase.execSQL(CREATE_MEAL_TABLE);
		
		// The sample rows cover two days, with four meals on day 203 and two on day 204. The first
		// day fills exactly one child row, and the second fills half of one.
		dataBase.execSQL("insert into " + SQLConstants.TABLE_MEAL + " values(1, 203, 'sep 1', 'food', 'nice1 one')");
		dataBase.execSQL("insert into " + SQLConstants.TABLE_MEAL + " values(2, 203, 'sep 1', 'food', 'nice2 very one')");
		dataBase.execSQL("insert into " + SQLConstants.TABLE_MEAL + " values(3, 203, 'sep 1', 'food', 'bad3 one')");
		dataBase.execSQL("insert into " + SQLConstants.TABLE_MEAL + " values(4, 203, 'sep 1', 'food', 'nicest4 one')");
		dataBase.execSQL("insert into " + SQLConstants.TABLE_MEAL + " values(5, 204, 'sep 2', 'food', 'very5 bad')");
		dataBase.execSQL("insert into " + SQLConstants.TABLE_MEAL + " values(6, 204, 'sep 2', 'food', 'foooo6')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade removes every saved meal and leaves only the sample rows.
        db.execSQL("DROP TABLE IF EXISTS " + SQLConstants.TABLE_MEAL);
        onCreate(db);
	}

}
