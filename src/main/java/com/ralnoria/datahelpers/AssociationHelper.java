/*
 * Keeps friend and favourite status per user id both in an in-memory SortedListHashMap and in the
 * association store reached through AssociationApi. Writes go to memory first and then to the
 * database, single rows on the caller's thread and bulk lists on an AsyncTask. Reads come from
 * memory, which is filled from the database either on demand in getAssociations or in the
 * background by loadData, which reports completion to a DataLoadListener with the key
 * association_loaded. The static instance is created by getInstance(Context); the no-argument
 * getInstance returns null until that call has run.
 */
package com.ralnoria.datahelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.ralnoria.database.AssociationApi;
import com.ralnoria.extras.AppConstants;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.utils.SortedListHashMap;

public class AssociationHelper implements NetworkConstants, AppConstants {

    private Context mContext;
    private static AssociationHelper mHelper;

    /**
     * Set only in getDataTask.onPostExecute; once true, loadData answers the listener at once
     * without reading the database.
     */
    private boolean isLoaded = false;

    private SortedListHashMap<Integer, AssociationData> mAssociationData;

    private AssociationApi associationApi;

    public AssociationHelper(Context context) {
        this.mContext = context;
        this.associationApi = AssociationApi.getInstance(mContext);
        mAssociationData = new SortedListHashMap<Integer, AssociationData>(null);

    }


    public void loadData(DataLoadListener mListener) {

        // With an empty table or data already loaded, the listener is called synchronously on this
        // thread; otherwise it is called later from the background task's post-execute step.
        if(associationApi.count() == 0 || isLoaded) {
            mListener.onDataLoaded("association_loaded");
        } else {
            updateAssociationFromDatabase(mListener);
        }
    }

    public static AssociationHelper getInstance(Context context) {
        if(mHelper == null) {
            mHelper = new AssociationHelper(context);

        }

        return mHelper;
    }

    public static AssociationHelper getInstance() {
        // Returns null if getInstance(Context) has not been called yet.
        return mHelper;
    }

    public synchronized void insertAssociation(int userId, int friendStatus, int favouriteStatus) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("favourite_status", favouriteStatus);
        cv.put("friend_status", friendStatus);

        // The cache is updated before the database insert, so readers see the new entry even if
        // the insert fails.
        mAssociationData.add(userId, new AssociationData(userId, friendStatus, favouriteStatus));
        associationApi.insertAssociation(cv);
    }

    public synchronized SortedListHashMap<Integer, AssociationData> getAssociations() {
        // Reads the database on the calling thread only when the cache is empty and the table has
        // rows.
        if((mAssociationData == null || mAssociationData.size() == 0) && associationApi.count() != 0) {
            getDataFromDatabase();
        }

        return mAssociationData;
    }

    public synchronized void insertBulkAssociations(SortedListHashMap<Integer, AssociationData> mList) {
        if(mList != null && mList.size() > 0) {
            // The cache is filled at once and the database write runs in the background, so a
            // count taken right after may not include these rows yet.
            mAssociationData.addAll(mList);
            new InsertDataTask(mList).execute();
        }
    }

    public void updateAssociationFromDatabase(DataLoadListener mListener) {
        new getDataTask(mListener).execute();
    }

    private synchronized void getDataFromDatabase() {
        Cursor appCursor = associationApi.getAllAssociation();
        if(appCursor != null) {
            // moveToFirst on an empty cursor leaves it after the last row, so the loop body never
            // runs.
            appCursor.moveToFirst();
            while(!appCursor.isAfterLast()) {
                // Column indexes are looked up again for each row; the constructor order is user
                // id, friend status, favourite status.
                AssociationData data = new AssociationData(
                        appCursor.getInt(appCursor.getColumnIndex("user_id")),
                        appCursor.getInt(appCursor.getColumnIndex("friend_status")),
                        appCursor.getInt(appCursor.getColumnIndex("favourite_status"))
                );
                appCursor.moveToNext();
                // Rows are appended to whatever the cache already holds; the method does not clear
                // it first.
                mAssociationData.add(data.id, data);
            }
            appCursor.close();
        }

    }


    public static class AssociationData {

        public int isFavourite;
        public int isFriend;
        public int id;

        public AssociationData(int id, int isFriend, int isFavourite) {
            this.isFavourite = isFavourite;
            this.isFriend = isFriend;
            this.id = id;
        }
    }

    /**
     * Turns the given list into one ContentValues per entry, using the same column keys as
     * insertAssociation, and writes them in a single bulk insert off the main thread.
     */
    private class InsertDataTask extends AsyncTask<Void, Void, Void> {

        SortedListHashMap<Integer, AssociationData> list;

        public InsertDataTask(SortedListHashMap<Integer, AssociationData> list) {
            this.list = list;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ContentValues[] cv = new ContentValues[list.size()];
            for(int i=0; i<list.size(); i++) {
                AssociationData item = list.get(i);
                cv[i] = new ContentValues();
                cv[i].put("user_id", item.id);
                cv[i].put("friend_status", item.isFriend);
                cv[i].put("favourite_status", item.isFavourite);
            }

            associationApi.insertBulkAssociations(cv);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    private class getDataTask extends AsyncTask<Void, Void, Void> {

        private DataLoadListener loadLiatener;

        public getDataTask(DataLoadListener loadLiatener) {
            this.loadLiatener = loadLiatener;

        }

        @Override
        protected Void doInBackground(Void... params) {
            getDataFromDatabase();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after the read finishes; until then, another loadData call
            // still sees isLoaded as false and starts a second read.
            isLoaded = true;
            if(loadLiatener != null) {
                loadLiatener.onDataLoaded("association_loaded");
            }

        }


    }


    public synchronized void clearData() {
        // Clears both the cache and the table; isLoaded keeps its current value.
        mAssociationData.clear();
        associationApi.clear();
    }
}
