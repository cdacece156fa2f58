/*
 * Reads and writes chat message rows through the content resolver at the chat-message URI, using
 * ChatTable's column names, with one shared instance handed out by getInstance. Single inserts
 * return the id parsed from the URI the resolver gives back, deletes return the affected row
 * count, and getAllChatMessages pages through one chat's rows with status 1, newest first.
 */
package com.ralnoria.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ChatApi {

	private static ChatApi chatInstance = null;
	private Context mContext;
	
	public static String[] PROJECTION = new String[] { 
		ChatTable.COLUMN_ROW_ID,
		ChatTable.COLUMN_ID,
		ChatTable.COLUMN_CHAT_PROFILE_ID,
		ChatTable.COLUMN_BODY,
		ChatTable.COLUMN_PROFILE_ID,
		ChatTable.COLUMN_CREATED,
		ChatTable.COLUMN_READ,
		ChatTable.COLUMN_TYPE,
		ChatTable.COLUMN_STATUS,
		ChatTable.COLUMN_PHOTO
	};
	
	/**
	 * The first caller's context is kept for every later call; context arguments passed afterwards
	 * are ignored.
	 */
	public static ChatApi getInstance(Context context) {
		if (chatInstance == null) {
			chatInstance = new ChatApi(context);
		}
		return chatInstance;
	}

	public ChatApi(Context context) {
		mContext = context;
	}

	public int insertChatMessage(ContentValues message) {
		Uri uri = mContext.getContentResolver().insert(RalnoRiaContentProvider.CONTENT_URI_CHAT_MESSAGE, message);
		System.out.println("Chat Message Added URI :: " +uri);
		// The last path segment of the returned URI must be numeric, otherwise parseInt throws
		// NumberFormatException.
		return Integer.parseInt(uri.getLastPathSegment());
	}
	
	public int insertBulkChatMessages(ContentValues[] messages) {
		int noOfRecordInserted = mContext.getContentResolver().bulkInsert(RalnoRiaContentProvider.CONTENT_URI_CHAT_MESSAGE, messages);
		System.out.println("Inserted Record Count :: " +noOfRecordInserted);
		return noOfRecordInserted;
	}
	
	public int deleteChatMessage(final int id) {
		return mContext.getContentResolver().delete(RalnoRiaContentProvider.CONTENT_URI_CHAT_MESSAGE, ChatTable.COLUMN_ID+"="+id, null);
	}
	
	/**
	 * Removes the rows with status 0, which are the same rows getAllUnsentMessages returns.
	 */
	public int deleteUnsentChatMessage() {
		return mContext.getContentResolver().delete(RalnoRiaContentProvider.CONTENT_URI_CHAT_MESSAGE, ChatTable.COLUMN_STATUS+"=0", null);
	}
	
	/**
	 * rowId -1 selects the newest status-1 messages of the chat; any other value is compared with
	 * the created column, so passing the created value of the oldest message already shown, e.g.
	 * 1000, returns the status-1 messages created before 1000.
	 */
	public Cursor getAllChatMessages(int chatId, int rowId) {
		String selection;

		if(rowId==-1){
			selection=ChatTable.COLUMN_CHAT_PROFILE_ID + "=" + chatId + " AND " + ChatTable.COLUMN_STATUS + "=1";
		} else {
		    selection=ChatTable.COLUMN_CHAT_PROFILE_ID + "=" + chatId + " AND " + ChatTable.COLUMN_STATUS+ "=1 AND " + ChatTable.COLUMN_CREATED+ "<" + rowId;
		}

		// The sort argument also carries LIMIT 30, which caps each page at 30 rows.
		return mContext.getContentResolver().query(RalnoRiaContentProvider.CONTENT_URI_CHAT_MESSAGE, PROJECTION, selection, null, "created DESC LIMIT 30");
	}
	
	public Cursor getAllUnsentMessages() {
		return mContext.getContentResolver().query(RalnoRiaContentProvider.CONTENT_URI_CHAT_MESSAGE, PROJECTION, ChatTable.COLUMN_STATUS+"=0", null, null);
	}
	
	public void clear() {
		mContext.getContentResolver().delete(RalnoRiaContentProvider.CONTENT_URI_CHAT_MESSAGE, null, null);
	}
	
	// returns number of rows of messages
	public int count() {
		
		Cursor countCursor = mContext.getContentResolver().query(
			RalnoRiaContentProvider.CONTENT_URI_CHAT_MESSAGE,
			new String[] { ChatTable.COLUMN_ROW_ID },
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
