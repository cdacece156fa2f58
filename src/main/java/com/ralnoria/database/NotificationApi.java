/*
 * Wraps the content resolver calls for the notification table behind one shared object, so callers
 * insert, list, delete and count rows through the provider's notification URI instead of opening
 * the database. Each call reads or writes that same table.
 */
package com.ralnoria.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class NotificationApi {

	private Context mContext;
	private static NotificationApi notificationInstance = null;
	public static String[] PROJECTION = new String[] {
		NotificationTable.COLUMN_ID, 
		NotificationTable.COLUMN_BODY,
		NotificationTable.COLUMN_PROFILE_ID, 
		NotificationTable.COLUMN_TYPE,
		NotificationTable.COLUMN_PHOTO, 
		NotificationTable.COLUMN_NAME};

	public NotificationApi(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Creates the instance on the first call only; later calls return it and ignore the context
	 * passed in.
	 */
	public static NotificationApi getInstance(Context mContext) {
		if (notificationInstance == null)
			notificationInstance = new NotificationApi(mContext);
		return notificationInstance;
	}

	/**
	 * Parses the row id from the last segment of the path the provider returns, e.g.
	 * notificationmessage/42 gives 42; a failed insert comes back as -1.
	 */
	public int insertNotification(ContentValues notificationValue) {
		Uri uri = mContext.getContentResolver().insert(
				RalnoRiaContentProvider.CONTENT_URI_NOTIFICATION_MESSAGE,
				notificationValue);
		System.out.println("Chat Message Added URI :: " + uri);
		return Integer.parseInt(uri.getLastPathSegment());
	}

	/**
	 * Matches on the profile id column, so every notification for that profile is removed at once;
	 * returns the number of rows deleted.
	 */
	public int deleteNotification(int id) {
		return mContext.getContentResolver().delete(
				RalnoRiaContentProvider.CONTENT_URI_NOTIFICATION_MESSAGE,
				NotificationTable.COLUMN_PROFILE_ID + "=" + id, null);
	}

	public Cursor getAllNotifications() {
		Cursor cursor = mContext.getContentResolver().query(
				RalnoRiaContentProvider.CONTENT_URI_NOTIFICATION_MESSAGE,
				PROJECTION, null, null, null);
		return cursor;
	}

	/**
	 * Passes no selection, so every notification row is deleted.
	 */
	public void clear() {
		mContext.getContentResolver().delete(
				RalnoRiaContentProvider.CONTENT_URI_NOTIFICATION_MESSAGE,
				null, null);
	}

	// TODO: find better way to get number of items
	public int count() {
		// Loads only the id column to count rows; the cursor is closed afterwards.
		Cursor cursor = mContext.getContentResolver().query(
				RalnoRiaContentProvider.CONTENT_URI_NOTIFICATION_MESSAGE,
				new String[] { NotificationTable.COLUMN_ID }, null, null, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
}
