/*
 * Defines the conversations table name, its 26 column names and the SQL that creates them, and
 * builds that table on a given SQLiteDatabase. onUpgrade logs a warning, drops the table and calls
 * onCreate, so any version change empties the stored conversations. ConversationsApi's projection
 * names the same columns in the same order.
 */
package com.ralnoria.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ConversationsTable {

	public static final String TABLE_CONVERSATIONS = "conversations";
	/**
	 * As an integer primary key, _id is SQLite's rowid, so an insert that leaves it out receives
	 * the next free id.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_UPDATED = "updated";
	public static final String COLUMN_FIRST = "first_time";
	public static final String COLUMN_LAST = "last_time";
	public static final String COLUMN_ARCHIVED = "archived";
	public static final String COLUMN_ATTACHMENTS = "attachments";
	public static final String COLUMN_UNREAD = "unread";
	public static final String COLUMN_LAST_MESSAGE = "last_message";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_USER_NAME = "user_name";
	public static final String COLUMN_ONLINE = "online";
	public static final String COLUMN_PROFILE_LAST_UPDATED = "profile_last_updated";
	public static final String COLUMN_AGE = "age";
	public static final String COLUMN_SEX = "sex";
	public static final String COLUMN_SEXUALITY = "sexuality";
	public static final String COLUMN_ACTIVE = "active";
	public static final String COLUMN_DISTANCE = "distance";
	public static final String COLUMN_PHOTO_THUMB = "photo_thumb";
	public static final String COLUMN_PHOTO_IMAGE = "photo_image";
	public static final String COLUMN_COVER = "cover";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_CHAT_SINCE = "chat_since";
	public static final String COLUMN_CREATED_MANUALLY = "created_manually";
	public static final String COLUMN_PHOTO_ID = "photo_id";
	public static final String COLUMN_IS_BLOCKED = "is_blocked";
	public static final String COLUMN_IS_HIDDEN = "is_hidden";
	
	/**
	 * _id is both the integer primary key and UNIQUE with ON CONFLICT REPLACE, so inserting a
	 * conversation whose _id already exists replaces the whole stored row, and any column missing
	 * from the new insert comes back null.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_CONVERSATIONS + "(" 
			+ COLUMN_ID	+ " integer primary key, " 
			+ COLUMN_UPDATED + " integer, " 
			+ COLUMN_FIRST + " integer, "
			+ COLUMN_LAST + " integer, " 
			+ COLUMN_ARCHIVED + " text, " 
			+ COLUMN_ATTACHMENTS + " integer, "
			+ COLUMN_UNREAD + " integer, "
			+ COLUMN_LAST_MESSAGE + " text, "
			+ COLUMN_NAME + " text, "
			+ COLUMN_USER_NAME + " text, "
			+ COLUMN_ONLINE + " integer, "
			+ COLUMN_PROFILE_LAST_UPDATED + " text, "
			+ COLUMN_AGE + " text, "
			+ COLUMN_SEX + " text, "
			+ COLUMN_SEXUALITY + " text, "
			+ COLUMN_ACTIVE + " integer, "
			+ COLUMN_DISTANCE + " float, "
			+ COLUMN_PHOTO_THUMB + " text, "
			+ COLUMN_PHOTO_IMAGE + " text, "
			+ COLUMN_COVER + " text, "
			+ COLUMN_DATE + " text, "
			+ COLUMN_CHAT_SINCE + " integer, "
			+ COLUMN_CREATED_MANUALLY + " integer, "
			+ COLUMN_PHOTO_ID + " integer, "
			+ COLUMN_IS_BLOCKED + " integer, "
			+ COLUMN_IS_HIDDEN + " integer, "
			+ "UNIQUE (" + COLUMN_ID + ") ON CONFLICT REPLACE);";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * The version numbers only feed the log message; the table is rebuilt whatever they are, so an
	 * upgrade from 3 to 4 and one from 1 to 4 behave alike.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(ConversationsTable.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_CONVERSATIONS);
		onCreate(database);
	}
}
