/*
 * Holds the app's notifications in a sorted in-memory map keyed by notification id and mirrors
 * each one into a database table through NotificationApi. The shared instance fills the map from
 * the table when it is created, so stored notifications survive restarts. insertNotification
 * writes to both the map and the table and tells a registered listener, and clear empties both on
 * a background task under the same lock as inserts.
 */
package com.ralnoria.datahelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.ralnoria.database.NotificationApi;
import com.ralnoria.dataobjects.NotificationData;
import com.ralnoria.utils.SortedListHashMap;

public class NotificationHelper
{
	private static NotificationHelper                       mHelper;

	private NotificationArrivedListener                     mListener;

	private NotificationApi                                 notificationsApi;

	private SortedListHashMap<Integer, NotificationData>    mNotifications;

	/**
	 * Skips the cursor read when the table is empty, leaving the map empty.
	 */
	public NotificationHelper(Context context)
	{
		notificationsApi = NotificationApi.getInstance(context);
		mNotifications = new SortedListHashMap<Integer, NotificationData>(null);
		if (notificationsApi.count() > 0)
		{
			getAllNotificationsFromDatabase();
		}
	}

	/**
	 * Only the first call's Context is used to open the database; later calls return the same
	 * instance.
	 */
	public static NotificationHelper getInstance(Context context)
	{
		if (mHelper == null)
		{
			mHelper = new NotificationHelper(context);
		}
		return mHelper;
	}

	public void clear()
	{
		new DeleteRequestTask().execute();
	}

	public int getSize()
	{
		return mNotifications.size();
	}

	/**
	 * Returns the live map, so callers see later inserts and clears without calling again.
	 */
	public SortedListHashMap<Integer, NotificationData> getNotifications()
	{
		return mNotifications;
	}

	/**
	 * Returns true when no listener is set, meaning the caller still has to handle the
	 * notification itself, and false once a listener has been told.
	 */
	public synchronized boolean insertNotification(NotificationData notification)
	{
		boolean isHandled = true;

		mNotifications.add(notification.getId(), notification);

		ContentValues cv = new ContentValues();
		// These column names must match the ones read back in getAllNotificationsFromDatabase.
		cv.put("_id", notification.getId());
		cv.put("body", notification.getBody());
		cv.put("name", notification.getName());
		cv.put("photo", notification.getPhoto());
		cv.put("profile_id", notification.getProfileId());
		cv.put("type", notification.getType());
		notificationsApi.insertNotification(cv);

		if (mListener != null)
		{
			mListener.onNotificationArrived(notification.getProfileId());
			isHandled = false;
		}

		return isHandled;
	}

	public void setNotificationArrivedListener(NotificationArrivedListener mListener)
	{
		this.mListener = mListener;
	}

	public void updateBadges()
	{
		if (mListener != null)
		{
			mListener.onUpdateBadges();
		}
	}

	/**
	 * Walks the cursor from its first row until it is past the last, rebuilding each
	 * NotificationData from the same columns insertNotification writes, and closes the cursor
	 * afterwards.
	 */
	private void getAllNotificationsFromDatabase()
	{
		Cursor appCursor = notificationsApi.getAllNotifications();

		if (appCursor != null)
		{
			appCursor.moveToFirst();
			while (!appCursor.isAfterLast())
			{
				mNotifications.add(
							appCursor.getInt(appCursor.getColumnIndex("_id")),
							new NotificationData(appCursor.getInt(appCursor
										.getColumnIndex("_id")), appCursor
										.getInt(appCursor.getColumnIndex("profile_id")),
										appCursor.getString(appCursor.getColumnIndex("name")),
										appCursor.getString(appCursor.getColumnIndex("photo")), appCursor
													.getString(appCursor.getColumnIndex("body")),
										appCursor
													.getString(appCursor.getColumnIndex("type"))));

				appCursor.moveToNext();
			}
			appCursor.close();
		}
	}

	private class DeleteRequestTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			// Pushes insert on their own thread, so the list and table are cleared under the same
			// lock.
			synchronized (NotificationHelper.this)
			{
				mNotifications.clear();
				notificationsApi.clear();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
		}
	}

	public interface NotificationArrivedListener
	{
		/**
		 * fired when notification is inserted.
		 * 
		 * @param id of the user profile
		 */
		public void onNotificationArrived(int id);

		/**
		 * will be called when the badges should be refreshed
		 * 
		 */
		public void onUpdateBadges();
	}
}
