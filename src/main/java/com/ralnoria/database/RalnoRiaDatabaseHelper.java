/*
 * Ties the table classes together under one SQLiteOpenHelper, which the content provider uses for
 * every read and write.
 */
package com.ralnoria.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens ralnoria.db at schema version 1 and creates or rebuilds every table through its table
 * class.
 */
public class RalnoRiaDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ralnoria.db";
	/**
	 * Raising this number makes the helper run onUpgrade on an existing file. MyProfileTable and
	 * NotificationTable drop and recreate their tables on upgrade, so their rows are lost.
	 */
	private static final int DATABASE_VERSION = 1;

	public RalnoRiaDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Runs only when the database file does not yet exist; each table class issues its own
		// CREATE statement.
		ProfileTable.onCreate(db);
		ProfileSummaryTable.onCreate(db);
		MyProfileTable.onCreate(db);
		ConversationsTable.onCreate(db);
		ChatTable.onCreate(db);
		NotificationTable.onCreate(db);
		AssociationTable.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		ProfileTable.onUpgrade(db, oldVersion, newVersion);
		ProfileSummaryTable.onUpgrade(db, oldVersion, newVersion);
		MyProfileTable.onUpgrade(db, oldVersion, newVersion);
		ConversationsTable.onUpgrade(db, oldVersion, newVersion);
		ChatTable.onUpgrade(db, oldVersion, newVersion);
		NotificationTable.onUpgrade(db, oldVersion, newVersion);
		AssociationTable.onUpgrade(db, oldVersion, newVersion);
	}

}
