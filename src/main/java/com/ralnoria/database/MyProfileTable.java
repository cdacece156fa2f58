/*
 * Holds the schema for a single-table store of profile JSON text keyed by an integer id, with the
 * SQL to create the table and to drop and rebuild it.
 */
package com.ralnoria.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MyProfileTable {

	// Database table
	public static final String TABLE_MY_PROFILE = "myprofile";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_JSON = "json";

	private static final String DATABASE_CREATE = "create table "
			+ TABLE_MY_PROFILE + "(" + COLUMN_ID + " integer primary key, " + COLUMN_JSON
			+ " text" + ");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Any version change drops the table before recreating it, so every stored JSON row is lost.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(MyProfileTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_PROFILE);
		onCreate(database);
	}
}
