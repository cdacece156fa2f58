/*
 * Defines the notification table's column names and the SQL that creates it, and drops and
 * recreates it when the database version changes.
 */
package com.ralnoria.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class NotificationTable {
	
	public static final String TABLE_NOTIFICATIONS = "notificationMessages";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_BODY = "body";
	public static final String COLUMN_PROFILE_ID = "profile_id";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_PHOTO = "photo";
	public static final String COLUMN_NAME = "name";
	
	 /**
	  * _id is a plain integer with a replace-on-conflict unique constraint, so inserting a row
	  * whose _id already exists overwrites the old row instead of failing. SQLite treats NULL
	  * values as distinct, so rows inserted without an _id are all kept.
	  */
	 private static final String DATABASE_CREATE = "create table "
		      + TABLE_NOTIFICATIONS + " (" + 
	    		COLUMN_ID + " integer, " + 
	    		COLUMN_BODY + " text, " + 
	    		COLUMN_PROFILE_ID + " integer, " + 
	    		COLUMN_TYPE + " text, " + 
	    		COLUMN_PHOTO + " text, " + 
	    		COLUMN_NAME + " text, " + 
	    		"UNIQUE (" + COLUMN_ID + ") ON CONFLICT REPLACE);";
	
	  public static void onCreate(SQLiteDatabase db) {
	    db.execSQL(DATABASE_CREATE);
	  }
	  
	  public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		    Log.w(NotificationTable.class.getName(), "Upgrading database from version "
		        + oldVersion + " to " + newVersion + ", which will destroy all old data");
		    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
		    onCreate(db);
	  }
}
