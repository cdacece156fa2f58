/*
 * Gives callers typed operations on the profile table through RalnoRiaContentProvider's profile
 * URI: insert, read one profile, update, delete, clear and count. Lookups, deletes and most
 * updates select rows by the profile_id column, but updateProfile selects by the local _id key, so
 * callers must pass the matching kind of id. The class keeps only the context; one shared instance
 * comes from getInstance.
 */
package com.ralnoria.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ProfilesApi {

    private Context mContext;
    /**
     * Set by the first getInstance call; the context passed on later calls is ignored.
     */
    private static ProfilesApi profileInstance = null;

    /**
     * Every column of the profile table, so getProfile returns full rows.
     */
    public static String[] PROJECTION = new String[]{
            ProfileTable.COLUMN_ID,
            ProfileTable.COLUMN_PROFILE_ID,
            ProfileTable.COLUMN_PROFILE,
            ProfileTable.COLUMN_CONNECTION,
            ProfileTable.COLUMN_CONVERSATION,
            ProfileTable.COLUMN_LAST_UPDATED,
            ProfileTable.COLUMN_IS_BLOCKED,
            ProfileTable.COLUMN_FRIENDS,
            ProfileTable.COLUMN_FAVOURITES,
            ProfileTable.COLUMN_FRIENDS_TOTAL,
            ProfileTable.COLUMN_FAVOURITES_TOTAL
    };


    public static ProfilesApi getInstance(Context mContext) {
        if (null == profileInstance) {
            profileInstance = new ProfilesApi(mContext);
        }
        return profileInstance;
    }

    public ProfilesApi(Context mContext) {
        this.mContext = mContext;
    }

    public int insertProfile(ContentValues cv) {
        Uri uri = mContext
                .getContentResolver()
                .insert(
                        RalnoRiaContentProvider.CONTENT_URI_PROFILE,
                        cv);

        System.out.println("PROFILE Added URI :: " + uri);
        // The row id is read from the URI's last segment; parseInt throws if that segment is not
        // numeric.
        return Integer.parseInt(uri.getLastPathSegment());
    }

    public void deleteProfile(int id) {
        // Deletes all rows with the given profile_id, not the row with that _id.
        mContext.getContentResolver().delete(RalnoRiaContentProvider.CONTENT_URI_PROFILE,
                ProfileTable.COLUMN_PROFILE_ID + " = ?",
                new String[] {
                        "" + id
                });

    }

    public Cursor getProfile(int id) {
        // The int is joined straight into the selection, so the query matches profile_id = id with
        // no bound arguments; the caller owns and closes the returned cursor.
        return mContext.getContentResolver().query(RalnoRiaContentProvider.CONTENT_URI_PROFILE, PROJECTION, ProfileTable.COLUMN_PROFILE_ID + "=" + id, null, null);
    }

    public void updateProfile(ContentValues contentValues, int id) {
        // The variable holds the number of rows changed, not a URI; rows are matched by _id.
        int uri = mContext.getContentResolver().update(RalnoRiaContentProvider.CONTENT_URI_PROFILE, contentValues,
                ProfileTable.COLUMN_ID + "=?", new String[]{"" + id});
        System.out.println("Profile Updated URI ::" + uri);
    }


    public void updateProfileBlock(ContentValues contentValues, int profileId) {
        // Matches by profile_id, so every row cached for that profile gets the new values.
        int uri = mContext.getContentResolver().update(RalnoRiaContentProvider.CONTENT_URI_PROFILE, contentValues,
                ProfileTable.COLUMN_PROFILE_ID + "=?", new String[]{"" + profileId});
        System.out.println("Profile Updated URI ::" + uri);

    }

    public void updateProfileConnection(ContentValues contentValues, int profileId) {
        // Same profile_id selection as updateProfileBlock; the two differ only in the values
        // callers put in contentValues.
        int uri = mContext.getContentResolver().update(RalnoRiaContentProvider.CONTENT_URI_PROFILE, contentValues,
                ProfileTable.COLUMN_PROFILE_ID + "=?", new String[]{"" + profileId});
        System.out.println("Profile Updated URI ::" + uri);


    }

    public void clear() {
        mContext.getContentResolver().delete(RalnoRiaContentProvider.CONTENT_URI_PROFILE, null, null);

    }

    /**
     * Counts by querying every row; the cursor is closed before returning.
     */
    public int count() {
        // Projecting just _id keeps the query small, since only getCount is read.
        Cursor cursor = mContext.getContentResolver().query(RalnoRiaContentProvider.CONTENT_URI_PROFILE,
                new String[] {
                        ProfileTable.COLUMN_ID
                }, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
