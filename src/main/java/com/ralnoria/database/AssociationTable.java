/*
 * Holds the association table's name, column names and creation SQL, and creates that table on a
 * given SQLiteDatabase; onUpgrade drops it and calls onCreate, so a version change discards every
 * stored association.
 */
package com.ralnoria.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AssociationTable {


	public static final String TABLE_ASSOCIATION = "association";
	public static final String COLUMN_USER_ID = "user_id";
	public static final String COLUMN_FAVOURITE_STATUS = "favourite_status";
	public static final String COLUMN_FRIEND_STATUS = "friend_status";

	/**
	 * UNIQUE on user_id with ON CONFLICT REPLACE means a second insert for the same user replaces
	 * the earlier row instead of failing.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_ASSOCIATION + " (" + COLUMN_USER_ID + " integer, "
			+ COLUMN_FAVOURITE_STATUS + " integer, "
			+ COLUMN_FRIEND_STATUS + " integer, "
			+ "UNIQUE (" + COLUMN_USER_ID
			+ ") ON CONFLICT REPLACE);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(AssociationTable.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_ASSOCIATION);
		onCreate(database);
	}
}
