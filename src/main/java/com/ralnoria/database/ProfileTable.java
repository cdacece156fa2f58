/*
 * Holds the profile table's name, its column names and the SQL that creates it, for use by the
 * content provider and by ProfilesApi. Each profile row stores several JSON text blobs (profile,
 * connection, conversation, friends, favourites) next to integer fields such as a block flag and
 * friend and favourite totals. onUpgrade drops the table and recreates it, so all cached profiles
 * are discarded on a version change.
 */
package com.ralnoria.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ProfileTable {

	public static final String TABLE_PROFILE = "profile";

	public static final String COLUMN_PROFILE = "profile_json";
    /**
     * Local row key; ProfilesApi.updateProfile matches on it, while the other lookups use
     * COLUMN_PROFILE_ID.
     */
    public static final String COLUMN_ID = "_id";
    /**
     * Separate from _id and not declared unique, so several rows may share one profile id.
     */
    public static final String COLUMN_PROFILE_ID = "profile_id";
    public static final String COLUMN_CONNECTION = "connection_json";
    public static final String COLUMN_CONVERSATION = "conversation_json";
    /**
     * The only not-null column: an insert that leaves it out is rejected.
     */
    public static final String COLUMN_LAST_UPDATED = "last_updated";
    /**
     * Stored as an integer, as SQLite has no boolean type.
     */
    public static final String COLUMN_IS_BLOCKED = "is_blocked";
    public static final String COLUMN_FRIENDS = "friends";
    public static final String COLUMN_FAVOURITES = "favourites";
    public static final String COLUMN_FRIENDS_TOTAL= "friends_total";
    public static final String COLUMN_FAVOURITES_TOTAL = "favourites_total";

  // Database creation SQL statement
  private static final String DATABASE_CREATE =
	"create table " + TABLE_PROFILE
		+ "("
        + COLUMN_ID 			+ " integer primary key autoincrement, "
        + COLUMN_PROFILE_ID     + " integer, "
		+ COLUMN_PROFILE 		+ " text, "
        + COLUMN_CONNECTION 	+ " text, "
        + COLUMN_CONVERSATION + " text, "
        + COLUMN_LAST_UPDATED 	+ " text not null, "
        + COLUMN_IS_BLOCKED 	+ " integer, "
        + COLUMN_FRIENDS + " text, "
        + COLUMN_FAVOURITES + " text, "
        + COLUMN_FRIENDS_TOTAL + " integer, "
        + COLUMN_FAVOURITES_TOTAL + " integer, "
        + "UNIQUE (" + COLUMN_ID + ") ON CONFLICT REPLACE"
		+ ");";

  public static void onCreate(SQLiteDatabase database) {
    database.execSQL(DATABASE_CREATE);
  }

  public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	Log.w(ProfileTable.class.getName(), "Upgrading database from version "
          + oldVersion + " to " + newVersion
          + ", which will destroy all old data");
	database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
    onCreate(database);
  }
}
