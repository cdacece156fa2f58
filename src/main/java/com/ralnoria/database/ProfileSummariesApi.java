/*
 * Wraps a content resolver so callers can insert, bulk insert, list, count and delete profile
 * summary rows through RalnoRiaContentProvider's profile summaries URI. Each method builds the
 * URI, projection and selection itself and returns what the resolver gives back, so the class
 * keeps no data beyond the context. One shared instance comes from getInstance, though the public
 * constructor also allows separate ones.
 */
package com.ralnoria.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ProfileSummariesApi {

    private Context mContext;
    /**
     * Created by the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static ProfileSummariesApi profileSummariesInstance = null;

    /**
     * Columns returned by getAllProfileSummaries: the summary text and its type.
     */
    public static String[] PROJECTION = new String[]{
            ProfileSummaryTable.COLUMN_PROFILE_SUMMARIES,
            ProfileSummaryTable.COLUMN_TYPE
    };

    public static ProfileSummariesApi getInstance(Context mContext) {
        if (null == profileSummariesInstance) {
            profileSummariesInstance = new ProfileSummariesApi(mContext);
        }
        return profileSummariesInstance;
    }

    public ProfileSummariesApi(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Returns the last path segment of the inserted row's URI parsed as an int; a segment that is
     * not numeric makes parseInt throw NumberFormatException.
     */
    public int insertProfileSummaries(ContentValues cv) {
        Uri uri = mContext
                .getContentResolver()
                .insert(
                        RalnoRiaContentProvider.CONTENT_URI_PROFILE_SUMMARIES,
                        cv);

        System.out.println("PROFILE SUMMARIES Added URI :: " + uri);
        return Integer.parseInt(uri.getLastPathSegment());
    }

    public Cursor getAllProfileSummaries() {
        return mContext.getContentResolver().query(RalnoRiaContentProvider.CONTENT_URI_PROFILE_SUMMARIES, PROJECTION, null, null, null);
    }

    /**
     * Removes every row whose type equals the argument; a null type is bound as the string "null".
     */
    public void deleteProfileSummaries(String type) {
        mContext.getContentResolver().delete(RalnoRiaContentProvider.CONTENT_URI_PROFILE_SUMMARIES,
                ProfileSummaryTable.COLUMN_TYPE + " = ?",
                new String[] {
                        "" + type
                });
    }
    public void clear() {
        // Null selection and arguments delete all rows behind the URI.
        mContext.getContentResolver().delete(RalnoRiaContentProvider.CONTENT_URI_PROFILE_SUMMARIES, null, null);

    }

    /**
     * Counts by running a full query and reading the cursor size; the cursor is closed afterwards.
     */
    public int count() {
        // Only the type column is requested, since just the row count is read.
        Cursor cursor = mContext.getContentResolver().query(RalnoRiaContentProvider.CONTENT_URI_PROFILE_SUMMARIES,
                new String[] {
                        ProfileSummaryTable.COLUMN_TYPE
                }, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public int insertBulkProfileSummaries(ContentValues[] cv) {
        // Returns the count reported by the resolver's bulkInsert, which may be less than the
        // array length if the provider skips rows.
        int noOfRecordInserted = mContext
                .getContentResolver()
                .bulkInsert(
                        RalnoRiaContentProvider.CONTENT_URI_PROFILE_SUMMARIES,
                        cv);

        System.out.println("Inserted Record Count :: " + noOfRecordInserted);

        return noOfRecordInserted;
    }
}
