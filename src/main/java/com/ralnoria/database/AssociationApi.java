package com.ralnoria.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Access layer for the association table, routed through the content provider rather than the
 * database directly.
 */
public class AssociationApi {

	private static AssociationApi associationInstance = null;
	public static String[] PROJECTION=new String[] { AssociationTable.COLUMN_USER_ID,
			   AssociationTable.COLUMN_FAVOURITE_STATUS, AssociationTable.COLUMN_FRIEND_STATUS};
	private Context mContext;

	/**
	 * Lazily creates one shared instance; later calls ignore their context argument, so the first
	 * caller's context is kept.
	 */
	public static AssociationApi getInstance(Context context) {
		if (associationInstance == null) {
			associationInstance = new AssociationApi(context);
		}
		return associationInstance;
	}

	public AssociationApi(Context context) {
		mContext = context;
	}

	// Inserts a single new association into the DB
	public int insertAssociation(ContentValues notification) {
		Uri uri = mContext.getContentResolver().insert(RalnoRiaContentProvider.CONTENT_URI_ASSOCIATION_PROFILE, notification);
		// The provider's returned URI must end in a numeric segment, or parsing throws.
		return Integer.parseInt(uri.getLastPathSegment());
	}
	
	// Inserts multiple associations into the DB
	public int insertBulkAssociations(ContentValues[] associations) {
		// Returns how many rows the provider reports as inserted, which may be fewer than the
		// array length.
		int noOfRecordInserted = mContext.getContentResolver().bulkInsert(RalnoRiaContentProvider.CONTENT_URI_ASSOCIATION_PROFILE, associations);
		return noOfRecordInserted;
	}

	public Cursor getAllAssociation() {
		return mContext.getContentResolver().query(RalnoRiaContentProvider.CONTENT_URI_ASSOCIATION_PROFILE, PROJECTION, null, null,null);
	}

	// Deletes all association records from the database
	public void clear() {
		mContext.getContentResolver().delete(RalnoRiaContentProvider.CONTENT_URI_ASSOCIATION_PROFILE, null, null);
	}

	// returns number of rows of associations
	public int count() {

		Cursor countCursor = mContext.getContentResolver().query(
				RalnoRiaContentProvider.CONTENT_URI_ASSOCIATION_PROFILE,
				new String[]{ AssociationTable.COLUMN_USER_ID },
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
