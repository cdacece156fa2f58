/*
 * Holds the profile summary table's name, its two column names and the SQL that creates it.
 * onCreate builds the table. onUpgrade drops it and builds it again, so every stored summary is
 * lost on any version change.
 */
package com.ralnoria.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ProfileSummaryTable {

	public static final String TABLE_PROFILE_SUMMARY = "profile_summary";
    /**
     * Table, projection and selection code must use this exact spelling, since the SQL is built
     * from it.
     */
    public static final String COLUMN_PROFILE_SUMMARIES = "profile_summarries";
    /**
     * Declared not null, so an insert without a type fails.
     */
    public static final String COLUMN_TYPE = "type";

  // Database creation SQL statement
  private static final String DATABASE_CREATE =
	"create table " + TABLE_PROFILE_SUMMARY
		+ "("
		+ COLUMN_PROFILE_SUMMARIES 	+ " text, "
		+ COLUMN_TYPE 			+ " text not null"
		+ ");";

  public static void onCreate(SQLiteDatabase database) {
    database.execSQL(DATABASE_CREATE);
  }

  public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	  Log.w(ProfileSummaryTable.class.getName(), "Upgrading database from version "
	          + oldVersion + " to " + newVersion
	          + ", which will destroy all old data");
	  // IF EXISTS keeps the drop from failing when the table was never created.
	  database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE_SUMMARY);
      onCreate(database);
  }
}
