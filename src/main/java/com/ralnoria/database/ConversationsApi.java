/*
 * Wraps the conversations content URI for insert, bulk insert, query, update and delete, and
 * shares one instance through getInstance, which keeps the first context passed in. Single inserts
 * return the id parsed from the URI the resolver gives back, while bulk inserts return the
 * resolver's inserted count. Deletes and updates match one row by _id, and clear removes all rows.
 */
package com.ralnoria.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ConversationsApi {

	private static ConversationsApi conversationsInstance = null;
	/**
	 * These 26 columns are listed in the same order as ConversationsTable creates them, so cursor
	 * column indexes follow this list; a column added to the table is not returned by
	 * getAllConversations until it is also added here.
	 */
	public static String[] PROJECTION = new String[] { 
		ConversationsTable.COLUMN_ID,
		ConversationsTable.COLUMN_UPDATED,
		ConversationsTable.COLUMN_FIRST,
		ConversationsTable.COLUMN_LAST,
		ConversationsTable.COLUMN_ARCHIVED,
		ConversationsTable.COLUMN_ATTACHMENTS,
		ConversationsTable.COLUMN_UNREAD,
		ConversationsTable.COLUMN_LAST_MESSAGE,
		ConversationsTable.COLUMN_NAME,
		ConversationsTable.COLUMN_USER_NAME,
		ConversationsTable.COLUMN_ONLINE,
		ConversationsTable.COLUMN_PROFILE_LAST_UPDATED,
		ConversationsTable.COLUMN_AGE,
		ConversationsTable.COLUMN_SEX,
		ConversationsTable.COLUMN_SEXUALITY,
		ConversationsTable.COLUMN_ACTIVE,
		ConversationsTable.COLUMN_DISTANCE,
		ConversationsTable.COLUMN_PHOTO_THUMB,
		ConversationsTable.COLUMN_PHOTO_IMAGE,
		ConversationsTable.COLUMN_COVER,
		ConversationsTable.COLUMN_DATE,
		ConversationsTable.COLUMN_CHAT_SINCE,
		ConversationsTable.COLUMN_CREATED_MANUALLY,
		ConversationsTable.COLUMN_PHOTO_ID,
		ConversationsTable.COLUMN_IS_BLOCKED,
		ConversationsTable.COLUMN_IS_HIDDEN
	};
	private Context mContext;

	public static ConversationsApi getInstance(Context context) {
		if (conversationsInstance == null) {
			conversationsInstance = new ConversationsApi(context);
		}
		return conversationsInstance;
	}

	public ConversationsApi(Context context) {
		mContext = context;
	}

	// Inserts a single new conversation into the DB
	public int insertConversation(ContentValues conversation) {
		Uri uri = mContext.getContentResolver().insert(RalnoRiaContentProvider.CONTENT_URI_CONVERSATIONS, conversation);
		System.out.println("Conversation Added URI :: " +uri);
		// Parsing the last path segment assumes the returned URI ends in a numeric id; a
		// non-numeric segment throws NumberFormatException.
		return Integer.parseInt(uri.getLastPathSegment());
	}
	
	// Inserts multiple conversations into the DB
	public int insertBulkConversations(ContentValues[] conversations) {
		int noOfRecordInserted = mContext.getContentResolver().bulkInsert(RalnoRiaContentProvider.CONTENT_URI_CONVERSATIONS, conversations);
		System.out.println("Inserted Record Count :: " +noOfRecordInserted);
		return noOfRecordInserted;
	}

	// Deletes a conversation record from the database
	public void deleteConversation(final int _id) {
		// The id is bound as the string form of the int, e.g. 42 becomes "42", rather than being
		// written into the selection text.
		mContext.getContentResolver().delete(RalnoRiaContentProvider.CONTENT_URI_CONVERSATIONS, ConversationsTable.COLUMN_ID+ " = ?", new String[] {""+_id});
	}

	public Cursor getAllConversations() {
		return mContext.getContentResolver().query(RalnoRiaContentProvider.CONTENT_URI_CONVERSATIONS, PROJECTION, null, null,null);
	}

	// Deletes all conversation records from the database
	public void clear() {
		mContext.getContentResolver().delete(RalnoRiaContentProvider.CONTENT_URI_CONVERSATIONS, null, null);
	}

	// Updates block status of a profile
	public void updateProfileBlock(ContentValues profile,final int _id) {
		// Applies the given values to the row whose _id equals the argument, bound as a string in
		// the same way as deleteConversation; the resolver's updated-row count is dropped.
		mContext.getContentResolver().update(RalnoRiaContentProvider.CONTENT_URI_CONVERSATIONS, profile, ConversationsTable.COLUMN_ID + "=?", new String[]{""+_id});
	}
	
	// returns number of rows of conversations
	public int count() {

		Cursor countCursor = mContext.getContentResolver().query(
				RalnoRiaContentProvider.CONTENT_URI_CONVERSATIONS,
			new String[]{ ConversationsTable.COLUMN_ID },
			null,
			null,
		    null);

		// Only the cursor's row count is read; the cursor is closed afterwards.
		try {
			return countCursor.getCount();
		} finally {
			countCursor.close();
		}
	}
}
