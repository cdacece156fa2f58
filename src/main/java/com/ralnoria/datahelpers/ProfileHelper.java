/*
 * Keeps one shared in-memory copy of the profile being viewed (its photo list, friends and
 * favourites pages and their totals) and mirrors each profile into a local profile store.
 * getProfile reads the stored row, parses its JSON columns on a background task and reports the
 * result to the registered listener. In the same call it requests a fresh copy from the network
 * when the stored time differs from the given one or no row exists. insertProfiles and
 * updateProfile take a fetched profile, rebuild the lists, notify the listener at once and then
 * write the row on a background task. The lists are cleared and refilled in place, so a caller
 * holding a returned list sees every rebuild.
 */
package com.ralnoria.datahelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralnoria.R;
import com.ralnoria.database.ProfilesApi;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.networkrequests.ProfileRequest;
import com.ralnoria.utils.NetworkUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ProfileHelper {

    /**
     * Holds the application context, not the caller's context, so the long-lived singleton does
     * not keep an Activity alive.
     */
    private Context mContext;

    private ProfilesApi profilesApi;

    /**
     * Rebuilt by addCurrentPhotos: public photos first, then one entry per unlockable photo.
     */
    private ArrayList<JsonModels.Photo> mCurrentPhotos;
    private ArrayList<JsonModels.ProfileSummaries> mProfiles;
    private ArrayList<JsonModels.ProfileSummaries> mFriends;
    private ArrayList<JsonModels.ProfileSummaries> mFavourites;

    /**
     * Lazily created by getInstance and shared by every caller after that.
     */
    private static ProfileHelper mHelper;

    /**
     * Only one listener is held; setNewProfileGetListener replaces any earlier one, and every
     * callback checks it for null first.
     */
    private NewProfileGetListener mNewProfileGetListener;

    /**
     * Server-reported totals, which can be larger than the number of entries loaded into mFriends
     * and mFavourites; reset to 0 whenever a new result has no usable page.
     */
    private int totalFriendsCount = 0;
    private int totalFavoritesCount = 0;

    public interface NewProfileGetListener {
        void onGetNewProfile(boolean success, JsonModels.ProfileOutput data, JsonModels.Association association, MessagesJsonModels.Conversations conversations, boolean isBlocked);
        void onProfileLimitReached(String message);
        /**
         * isEmpty is true when a further friends or favourites page brought no list.
         */
        void onGetFriendsFavourites(boolean isEmpty);
    }

    public ProfileHelper(Context mContext) {
        this.mContext = mContext.getApplicationContext();
        this.profilesApi = ProfilesApi.getInstance(this.mContext);
        mCurrentPhotos = new ArrayList<>();
        mFriends = new ArrayList<>();
        mFavourites = new ArrayList<>();
        mProfiles = new ArrayList<>();
    }

    /**
     * Creates the instance on first use; the context passed on later calls is ignored.
     */
    public static ProfileHelper getInstance(Context context) {
        if (mHelper == null) {
            mHelper = new ProfileHelper(context);
        }
        return mHelper;
    }

    public ArrayList<JsonModels.ProfileSummaries> getProfiles() {
        return this.mProfiles;
    }

    /**
     * The listener gets the new data before the row is written, so the screen does not wait on
     * storage. The block flag comes from whether conversation.block is non-null. The row is looked
     * up by id, and its _id column is set to profileId.
     */
    public void updateProfile(JsonModels.ProfileOutput newProfile, String profile, String time, int profileId, int id, JsonModels.UserProfileResultObject friendsObj, JsonModels.UserProfileResultObject favouritesObj) {

        addCurrentPhotos(newProfile.albums, newProfile.association.inUnlockable);
        addFriends(friendsObj);
        addFavourites(favouritesObj);

        if (mNewProfileGetListener != null) {
            mNewProfileGetListener.onGetNewProfile(true, newProfile, newProfile.association, newProfile.conversation, newProfile.conversation.block != null);
        }
        new updateDataTask(profile, newProfile.association, newProfile.conversation, time, profileId, id, newProfile.conversation.block != null, friendsObj, favouritesObj).execute();
    }

    /**
     * Reports a failed load to the listener with all data null and not blocked.
     */
    public void notActivr() {
        if (mNewProfileGetListener != null) {
            mNewProfileGetListener.onGetNewProfile(false, null, null, null, false);
        }
    }

    /**
     * Rewrites only the stored connection JSON of the row; other columns are left as they are.
     */
    public void updateProfile(JsonModels.Association association, int id) {
        new updateDataTaskConnection(association, id).execute();
    }

    /**
     * Rewrites only the stored conversation JSON of the row.
     */
    public void updateProfile(MessagesJsonModels.Conversations conversations, int id) {
        new updateDataTaskConnection(conversations, id).execute();
    }

    /**
     * Same in-memory rebuild and listener call as updateProfile, but the background task inserts a
     * new row keyed by profile_id instead of updating one.
     */
    public void insertProfiles(JsonModels.ProfileOutput newProfile, String profile, String time, int id, JsonModels.UserProfileResultObject friendsObj, JsonModels.UserProfileResultObject favouritesObj) {

        addCurrentPhotos(newProfile.albums, newProfile.association.inUnlockable);
        addFriends(friendsObj);
        addFavourites(favouritesObj);

        if (mNewProfileGetListener != null) {
            mNewProfileGetListener.onGetNewProfile(true, newProfile, newProfile.association, newProfile.conversation, newProfile.conversation.block != null);
        }
        new insertDataTask(id, profile, newProfile.association, newProfile.conversation, time, newProfile.conversation.block != null,  friendsObj, favouritesObj).execute();
    }

    public void onLimitReached(String message) {
        if (mNewProfileGetListener != null) {
            mNewProfileGetListener.onProfileLimitReached(message);
        }
    }

    public ArrayList<JsonModels.Photo> getCurrentPhotos() {
        return mCurrentPhotos;
    }

    public ArrayList<JsonModels.ProfileSummaries> getFriends(){
        return mFriends;
    }

    public ArrayList<JsonModels.ProfileSummaries> getFavourites(){
        return mFavourites;
    }

    /**
     * Appends a further page to the existing list rather than replacing it, and leaves the stored
     * totals unchanged. A null page adds nothing but still notifies the listener.
     */
    public void addMoreFriendFavourites(ArrayList<JsonModels.ProfileSummaries> mProfiles, boolean isFriends){
        if(mProfiles != null) {
            if(isFriends){
                mFriends.addAll(mProfiles);
            } else {
                mFavourites.addAll(mProfiles);
            }
        }
        // True tells the listener that no further page was delivered.
        if (mNewProfileGetListener != null) {
            mNewProfileGetListener.onGetFriendsFavourites(mProfiles == null);
        }
    }

    /**
     * Clears first, so a null object, a status other than "true" (compared ignoring case) or an
     * empty result leaves an empty list and a total of 0. Example: status "TRUE", 10 results,
     * total 37 gives 10 entries and a total of 37.
     */
    private void addFriends(JsonModels.UserProfileResultObject friendsObj){
        mFriends.clear();
        totalFriendsCount = 0;
        if(friendsObj != null){
            if (friendsObj.status.equalsIgnoreCase("true")) {
                if (friendsObj.output.results != null && friendsObj.output.results.size() > 0) {
                    totalFriendsCount = friendsObj.output.total;
                    mFriends.addAll(friendsObj.output.results);
                }
            }
        }
    }

    /**
     * Same rules as addFriends, applied to favourites and totalFavoritesCount.
     */
    private void addFavourites(JsonModels.UserProfileResultObject favouritesObj){
        mFavourites.clear();
        totalFavoritesCount = 0;
        if(favouritesObj != null){
            if(favouritesObj.status.equalsIgnoreCase("true")){
                if(favouritesObj.output.results != null && favouritesObj.output.results.size() > 0) {
                    totalFavoritesCount = favouritesObj.output.total;
                    mFavourites.addAll(favouritesObj.output.results);
                }
            }
        }
    }

    public int getTotalFriendsCount(){ return totalFriendsCount; }

    public int getTotalFavoritesCount(){ return totalFavoritesCount; }

    /**
     * The lists are emptied before anything is loaded, so no data from the previously shown
     * profile remains while this one loads.
     */
    public void getProfile(int id, String time) {
        //Check if saved in db
        //Check if new data needs to be fetched
        //send request for new data
        mFriends.clear();
        mFavourites.clear();
        mCurrentPhotos.clear();
        final Cursor appCursor = profilesApi.getProfile(id);
        // A stored row is parsed asynchronously and reported to the listener, so the listener may
        // be called twice: once from storage and once more after a refresh.
        if(appCursor != null && appCursor.moveToFirst()){
            String profile = appCursor.getString(appCursor.getColumnIndex("profile_json"));
            String lastTime = appCursor.getString(appCursor.getColumnIndex("last_updated"));
            String connection = appCursor.getString(appCursor.getColumnIndex("connection_json"));
            String conversation = appCursor.getString(appCursor.getColumnIndex("conversation_json"));
            int isBlocked = appCursor.getInt(appCursor.getColumnIndex("is_blocked"));
            String friends = appCursor.getString(appCursor.getColumnIndex("friends"));
            String favourites = appCursor.getString(appCursor.getColumnIndex("favourites"));
            new ParseProfileTask(profile, connection, conversation, isBlocked, friends, favourites).execute();
            // The stored time is compared as text with the given time, ignoring case; any
            // difference triggers a refresh.
            if (!lastTime.equalsIgnoreCase(time)) {
                // Passing the id as the second argument marks a profile that already has a row,
                // while -1 below marks one with no row.
                sendGetProfileRequest(id, id);
            }
            // The string and int values have already been copied out of the cursor, so closing it
            // here does not affect the parse task.
            appCursor.close();
        } else {
            if (appCursor != null) {
                appCursor.close();
            }
            sendGetProfileRequest(id, -1);
        }
    }

    public void deleteProfile(int id) {
        profilesApi.deleteProfile(id);
    }

    /**
     * Without connectivity no request is sent; the user sees a short network error message and the
     * listener gets a failure callback.
     */
    private void sendGetProfileRequest(int id, int pos) {
        if (NetworkUtil.getConnectivity(mContext)) {
            ProfileRequest request = new ProfileRequest(mContext, id, pos);
            request.send();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            if (mNewProfileGetListener != null) {
                mNewProfileGetListener.onGetNewProfile(false, null, null, null, false);
            }
        }
    }

    /**
     * A null albums object leaves the current list untouched, because it is only cleared inside
     * this check.
     */
    private void addCurrentPhotos(JsonModels.Photos photos, String status) {
        //Add all the public photos
        if (photos != null) {
            mCurrentPhotos.clear();

            if (photos.public1 != null) {
                if (photos.public1.photos != null) {
                    mCurrentPhotos.addAll(photos.public1.photos);
                }
            }

            //Add one entry per unlockable photo; they stay locked unless the album's photos are present
            if (photos.unlockable != null && photos.unlockable.total != 0) {
                // Compared ignoring case, so every built unlockable entry is marked as having a
                // pending unlock request when the association status is "requestSent".
                boolean sent = status.equalsIgnoreCase("requestSent");
                boolean visible = photos.unlockable.photos != null && photos.unlockable.photos.size() > 0;
                // Example: total 5 with 2 photos returned gives 2 unlocked entries with their
                // images; total 3 with no photos gives 3 locked placeholders with no id or image.
                int count = visible ? Math.min(photos.unlockable.total, photos.unlockable.photos.size()) : photos.unlockable.total;

                for (int i = 0; i < count; i++) {
                    JsonModels.Photo photo = new JsonModels.Photo();
                    photo.inUnlockedAlbum = true;
                    photo.sentUnlockRequest = sent;
                    photo.isLocked = !visible;
                    if (visible) {
                        photo.id = photos.unlockable.photos.get(i).id;
                        photo.image = photos.unlockable.photos.get(i).image;
                        photo.thumbnail = photos.unlockable.photos.get(i).thumbnail;
                    }
                    mCurrentPhotos.add(photo);
                }
            }
        }
    }

    /**
     * Converts the flag to the 1 or 0 stored in the is_blocked column before the background write.
     */
    public void updateBlock(int id, boolean isBlocked) {
        new UpdateBlockTask(isBlocked ? 1 : 0, id).execute();
    }

    /**
     * Clears the stored profiles and all four in-memory lists; the total counts and the listener
     * are kept.
     */
    public void clearData() {
        profilesApi.clear();
        mCurrentPhotos.clear();
        mFriends.clear();
        mFavourites.clear();
        mProfiles.clear();
    }

    public void setNewProfileGetListener(NewProfileGetListener listener) {
        this.mNewProfileGetListener = listener;
    }

    /**
     * Turns the JSON strings of a stored row back into objects off the main thread. Gson returns
     * null for an empty string, so a friends or favourites column saved as "" becomes null and
     * gives empty lists.
     */
    private class ParseProfileTask extends AsyncTask<Void, Void, Void> {

        private JsonModels.UserProfileResponse response;

        private JsonModels.Association association;

        private MessagesJsonModels.Conversations conversations;
        private String profile;
        private String connect;
        private String conversation;
        private String friends;
        private String favourites;
        private int isBlocked;
        private JsonModels.UserProfileResultObject friendsObj;
        private JsonModels.UserProfileResultObject favouritesObj;

        public ParseProfileTask(String profile, String connect, String conversation, int is_blocked, String friends, String favourites) {
            this.profile = profile;
            this.isBlocked = is_blocked;
            this.connect = connect;
            this.conversation = conversation;
            this.friends = friends;
            this.favourites = favourites;
        }

        @Override
        protected Void doInBackground(Void... params) {

            Gson gson = new Gson();

            response = gson.fromJson(profile, JsonModels.UserProfileResponse.class);
            association = gson.fromJson(connect, JsonModels.Association.class);
            conversations = gson.fromJson(conversation, MessagesJsonModels.Conversations.class);
            friendsObj = gson.fromJson(friends, JsonModels.UserProfileResultObject.class);
            favouritesObj = gson.fromJson(favourites, JsonModels.UserProfileResultObject.class);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The shared photo, friends and favourites lists are rewritten here on the main
            // thread; only the stored first result's albums are used, so a row whose
            // profile_json has an empty results list makes get(0) throw.
            addCurrentPhotos(response.results.get(0).output.albums, association.inUnlockable);
            addFriends(friendsObj);
            addFavourites(favouritesObj);

            if (mNewProfileGetListener != null) {
                // The stored is_blocked integer is read as blocked only when it equals 1.
                mNewProfileGetListener.onGetNewProfile(true, response.results.get(0).output, association, conversations, isBlocked == 1 ? true : false);
            }
        }
    }

    /**
     * Writes the block flag to the profile row and to the conversations data, both on a background
     * thread.
     */
    private class UpdateBlockTask extends AsyncTask<Void, Void, Void> {

        private int isBlocked;
        private int profileId;

        UpdateBlockTask(int value, int id) {
            this.isBlocked = value;
            this.profileId = id;
        }

        @Override
        protected Void doInBackground(Void... params) {

            ContentValues values = new ContentValues();
            values.put("is_blocked", isBlocked);
            values.put("profile_id", profileId);

            profilesApi.updateProfileBlock(values, profileId);
            ConversationsHelper.getInstance(mContext).updateBlock(profileId, isBlocked == 1);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Serialises the new profile state and updates the existing row off the main thread.
     */
    private class updateDataTask extends AsyncTask<Void, Void, Void> {

        String profile;
        JsonModels.Association association;
        MessagesJsonModels.Conversations conversations;
        JsonModels.UserProfileResultObject friends;
        JsonModels.UserProfileResultObject favourites;
        String lastUpdated;
        int id, profileId;
        boolean isBlock;

        public updateDataTask(String profile, JsonModels.Association association, MessagesJsonModels.Conversations conversations, String lastUpdated, int profileId, int id, boolean isBlock, JsonModels.UserProfileResultObject friends, JsonModels.UserProfileResultObject favourites) {
            this.profile = profile;
            this.profileId = profileId;
            this.conversations = conversations;
            this.association = association;
            this.id = id;
            this.lastUpdated = lastUpdated;
            this.isBlock = isBlock;
            this.friends = friends;
            this.favourites = favourites;
        }

        @Override
        protected Void doInBackground(Void... params) {

            String connection = new Gson().toJson(association);
            String conversation = new Gson().toJson(conversations);
            String friendsString = "";
            String favouritesString = "";
            int totalFriendsCount = 0;
            int totalFavoritesCount = 0;

            // Friends JSON and total are stored only for a "true" status with a non-empty page;
            // otherwise an empty string and 0 are written, so an older list in the row is
            // overwritten.
            if(friends != null) {
                if (friends.status.equalsIgnoreCase("true")) {
                    if (friends.output.results != null && friends.output.results.size() > 0) {
                        friendsString = new Gson().toJson(friends);
                        totalFriendsCount = friends.output.total;
                    }
                }
            }

            if(favourites != null){
                if(favourites.status.equalsIgnoreCase("true")){
                    if(favourites.output.results != null && favourites.output.results.size() > 0){
                        favouritesString = new Gson().toJson(favourites);
                        totalFavoritesCount = favourites.output.total;
                    }
                }
            }

            ContentValues values = new ContentValues();

            values.put("_id", profileId);
            values.put("profile_json", profile);
            values.put("connection_json", connection);
            values.put("conversation_json", conversation);
            values.put("last_updated", lastUpdated);
            values.put("is_blocked", isBlock ? 1 : 0);
            values.put("friends", friendsString);
            values.put("friends_total", totalFriendsCount);
            values.put("favourites", favouritesString);
            values.put("favourites_total", totalFavoritesCount);

            // The row is matched by id while its _id column is set to profileId, as passed in by
            // updateProfile.
            profilesApi.updateProfile(values, id);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Each constructor sets only one of association or conversations, so only that column is put
     * into the values and the other stays as stored.
     */
    private class updateDataTaskConnection extends AsyncTask<Void, Void, Void> {

        JsonModels.Association association;
        MessagesJsonModels.Conversations conversations;
        int profileId;

        public updateDataTaskConnection(JsonModels.Association association, int profileId) {
            this.profileId = profileId;
            this.association = association;
        }

        public updateDataTaskConnection(MessagesJsonModels.Conversations conversations, int profileId) {
            this.profileId = profileId;
            this.conversations = conversations;
        }

        @Override
        protected Void doInBackground(Void... params) {

            ContentValues values = new ContentValues();

            values.put("_id", profileId);
            if (association != null) {
                String connection = new Gson().toJson(association);
                values.put("connection_json", connection);
            }

            if (conversations != null) {
                String conversation = new Gson().toJson(conversations);
                values.put("conversation_json", conversation);
            }
            profilesApi.updateProfileConnection(values, profileId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Builds a complete new row from a fetched profile, with the same friends and favourites rules
     * as updateDataTask.
     */
    private class insertDataTask extends AsyncTask<Void, Void, Void> {

        int id;
        String profile;
        JsonModels.Association association;
        MessagesJsonModels.Conversations conversations;
        String lastUpdated;
        boolean isBlock;
        JsonModels.UserProfileResultObject friends;
        JsonModels.UserProfileResultObject favourites;

        public insertDataTask(int id, String profile, JsonModels.Association association, MessagesJsonModels.Conversations conversations, String lastUpdated, boolean isBlock, JsonModels.UserProfileResultObject friends, JsonModels.UserProfileResultObject favourites) {
            this.id = id;
            this.profile = profile;
            this.conversations = conversations;
            this.association = association;
            this.lastUpdated = lastUpdated;
            this.isBlock = isBlock;
            this.friends = friends;
            this.favourites = favourites;
        }

        @Override
        protected Void doInBackground(Void... params) {

            String connection = new Gson().toJson(association);
            String conversation = new Gson().toJson(conversations);

            String friendsString = "";
            String favouritesString = "";
            int totalFriendsCount = 0;
            int totalFavoritesCount = 0;

            if(friends != null) {
                if (friends.status.equalsIgnoreCase("true")) {
                    if (friends.output.results != null && friends.output.results.size() > 0) {
                        friendsString = new Gson().toJson(friends);
                        totalFriendsCount = friends.output.total;
                    }
                }
            }

            if(favourites != null){
                if(favourites.status.equalsIgnoreCase("true")){
                    if(favourites.output.results != null && favourites.output.results.size() > 0){
                        favouritesString = new Gson().toJson(favourites);
                        totalFavoritesCount = favourites.output.total;
                    }
                }
            }

            ContentValues values = new ContentValues();
            // Unlike updateDataTask, the row is keyed by the profile_id column and no _id value is
            // given.
            values.put("profile_id", id);
            values.put("profile_json", profile);
            values.put("connection_json", connection);
            values.put("last_updated", lastUpdated);
            values.put("conversation_json", conversation);
            values.put("is_blocked", isBlock ? 1 : 0);
            values.put("friends", friendsString);
            values.put("friends_total", totalFriendsCount);
            values.put("favourites", favouritesString);
            values.put("favourites_total", totalFavoritesCount);

            profilesApi.insertProfile(values);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
