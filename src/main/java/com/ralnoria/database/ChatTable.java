/*
 * Holds the chat message table's name, column names and creation SQL, and builds the table on a
 * given SQLiteDatabase; onUpgrade drops the table before recreating it, discarding every stored
 * message.
 */
package com.ralnoria.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ChatTable {

	public static final String TABLE_CHAT_MESSAGES = "chatMessages";
	public static final String COLUMN_ROW_ID = "row_id";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_CHAT_PROFILE_ID = "chat_id";
	public static final String COLUMN_BODY = "body";
	public static final String COLUMN_PROFILE_ID = "profile_id";
	public static final String COLUMN_CREATED = "created";
	public static final String COLUMN_READ = "read";
	public static final String COLUMN_TYPE = "type";
	/**
	 * The status constant maps to the column named processed, so every status selection filters
	 * that column.
	 */
	public static final String COLUMN_STATUS = "processed";
	public static final String COLUMN_PHOTO = "photo";
	
	/**
	 * row_id is a local autoincrement key while _id is a separate integer kept unique, so
	 * inserting a message whose _id already exists replaces the old row instead of failing.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_CHAT_MESSAGES + "(" 
			+ COLUMN_ROW_ID	+ " integer primary key autoincrement, " 
			+ COLUMN_ID + " integer, " 
			+ COLUMN_CHAT_PROFILE_ID + " integer, "
			+ COLUMN_BODY + " text, " 
			+ COLUMN_PROFILE_ID + " integer, "
			+ COLUMN_CREATED + " integer, "
			+ COLUMN_READ + " text, "
			+ COLUMN_TYPE + " text, "
			+ COLUMN_STATUS + " integer, "
			+ COLUMN_PHOTO + " text, "
			+ "UNIQUE (" + COLUMN_ID + ") ON CONFLICT REPLACE);";
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}
	
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(ChatTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT_MESSAGES);
		onCreate(database);
	}
}
