/*
 * Keeps six in-memory lists of profile summaries, one per category type string ("local",
 * "inFavorites", "new", "inVisited", "friends", "favorites"), along with each category's total. It
 * also mirrors raw JSON responses into a database through ProfileSummariesApi, using AsyncTask
 * background work. loadData restores the lists once per instance: getDataTask reads and parses the
 * stored rows off the main thread, then in onPostExecute passes each response to
 * insertProfileSummaryObject and sets isLoaded before it notifies the listener. The preview type
 * chooses which list getPreviewUsers returns and which search type getSearchType reports.
 * clearData resets the lists, totals and preview in memory only, and it leaves isLoaded as it is.
 */
package com.ralnoria.datahelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.ralnoria.database.ProfileSummariesApi;
import com.ralnoria.dataobjects.JsonModels.ProfileSearchResponse;
import com.ralnoria.dataobjects.JsonModels.ProfileSummaries;
import com.ralnoria.extras.AppConstants;
import com.ralnoria.extras.NetworkConstants;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Db Helper for Profile Summaries
 */
public class ProfileSummariesHelper implements NetworkConstants, AppConstants{

	private ProfileSummariesApi profileSummariesApi;
	/**
	 * Shared instance created lazily by getInstance; the public constructor can still create
	 * separate instances that share none of this state.
	 */
	private static ProfileSummariesHelper mHelper;
	/**
	 * An empty string matches no category, so getPreviewUsers returns null and getSearchType
	 * returns "search:association" until setPreview is called.
	 */
	private String previewType = "";
	private int previewPosition = -1;
	/**
	 * Set to true once stored rows have been merged into the lists. It stops a second merge, which
	 * would append duplicates because insertProfileSummaryObject adds items rather than replacing
	 * them.
	 */
	private boolean isLoaded = false;
	
	
	/**
	 * Each total is the value last passed to insertProfileSummaryObject for its type, kept apart
	 * from the matching list's size.
	 */
	private int nearUsersTotal;
	private int likedYouUsersTotal;
	private int visitedUsersTotal;
	private int joinedUsersTotal;
	private int friendUsersTotal;
	private int favouriteUsersTotal;
	
	private ArrayList<ProfileSummaries> nearUsers;
	private ArrayList<ProfileSummaries> likedUsers;
	private ArrayList<ProfileSummaries> visitedUsers;
	private ArrayList<ProfileSummaries> joinedUsers;
	private ArrayList<ProfileSummaries> friendUsers;
	private ArrayList<ProfileSummaries> favouriteUsers;
	
	public ProfileSummariesHelper(Context context){
		
		profileSummariesApi = ProfileSummariesApi.getInstance(context);
		
		initLists();
	}
	
	/**
	 * If the database has rows and nothing has been loaded yet, loading is asynchronous and the
	 * listener fires later on the main thread. Otherwise the listener is called before this method
	 * returns, with the same tag. count() itself runs on the calling thread.
	 */
	public void loadData(DataLoadListener mListener){
		if(profileSummariesApi.count()!=0 && !isLoaded){
			updateProfilesFromDatabase(mListener);
		}else{
			mListener.onDataLoaded("profile_summaries_loaded");
		}
	}
	
	/**
	 * Get friends total count
	 * @return
	 */
	public int getFriendUsersTotal() {
		return friendUsersTotal;
	}
	
	/**
	 * Get favorites total count
	 * @return
	 */
	public int getFavouriteUsersTotal() {
		return favouriteUsersTotal;
	}
	
	/**
	 * Get joined total count
	 * @return
	 */
	public int getJoinedUsersTotal() {
		return joinedUsersTotal;
	}
	
	/**
	 * Get visited you total count
	 * @return
	 */
	public int getVisitedUsersTotal() {
		return visitedUsersTotal;
	}
	
	/**
	 * Get liked you total count
	 * @return
	 */
	public int getLikedYouUsersTotal() {
		return likedYouUsersTotal;
	}
	
	/**
	 * Get nearby total count
	 * @return
	 */
	public int getNearUsersTotal() {
		return nearUsersTotal;
	}
	
	/**
	 * Clear nearby data
	 */
	public void clearNearYouSearchLists() {
		// The list is cleared at once, but the rows are deleted later on a background thread. The
		// total for this category is left unchanged. The type string must match the one used by
		// insertProfileSummaryObject and stored in the "type" column.
		nearUsers.clear();
		deleteProfileSummaries("local");
	}
	
	/**
	 * Clear just joined data
	 */
	public void clearJustJoinedSearchLists() {
		joinedUsers.clear();
		deleteProfileSummaries("new");
	}
	
	/**
	 * Clear liked you data
	 */
	public void clearLikedSearchLists() {
		likedUsers.clear();
		deleteProfileSummaries("inFavorites");
	}
	
	/**
	 * Clear visited you data
	 */
	public void clearVisitedYouSearchLists() {
		visitedUsers.clear();
		deleteProfileSummaries("inVisited");
	}
	
	/**
	 * Clear friends data
	 */
	public void clearFriendsSearchLists() {
		friendUsers.clear();
		deleteProfileSummaries("friends");
	}
	
	/**
	 * Clear favorites data
	 */
	public void clearFavouritesSearchLists() {
		favouriteUsers.clear();
		deleteProfileSummaries("favorites");
	}
	
	
	/**
	 * Init Profile summaries Arraylist
	 */
	private void initLists() {
		nearUsers = new ArrayList<ProfileSummaries>();
		likedUsers = new ArrayList<ProfileSummaries>();
		visitedUsers = new ArrayList<ProfileSummaries>();
		joinedUsers = new ArrayList<ProfileSummaries>();
		friendUsers = new ArrayList<ProfileSummaries>();
		favouriteUsers = new ArrayList<ProfileSummaries>();
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static ProfileSummariesHelper getInstance(Context context) {
		if(mHelper==null){
			mHelper = new ProfileSummariesHelper(context);
		}
		return mHelper;
	}
	
	public void setPreview(int pos, String type){
		this.previewPosition = pos;
		this.previewType = type;
	}
	
	public int getPreviewPosition() {
		return previewPosition;
	}

	/**
	 * Set preview top position
	 * @param previewPosition
	 */
	public void setPreviewPosition(int previewPosition) {
		this.previewPosition = previewPosition;
	}

	/**
	 * Get Preview Queyr Type
	 * @return
	 */
	public String getPreviewType() {
		return previewType;
	}
	
	/**
	 * Get search type by query 
	 * @return
	 */
	public String getSearchType() {
		// Matching ignores case. For example, "local" or "NEW" gives "search:geographic", while
		// "friends", an unknown type or "" gives "search:association".
		return !previewType.equalsIgnoreCase("local") && !previewType.equalsIgnoreCase("new")?"search:association":"search:geographic";
	}
	
	/**
	 * Get Preview users
	 * @return
	 */
	public ArrayList<ProfileSummaries> getPreviewUsers() {
		// Returns the live list, so changes made by the caller are seen by every other user of
		// this helper; any type not in the six gives null.
		return previewType.equalsIgnoreCase("local") ? nearUsers
				: previewType.equalsIgnoreCase("inFavorites") ? likedUsers
				: previewType.equalsIgnoreCase("new") ? joinedUsers
				: previewType.equalsIgnoreCase("inVisited") ? visitedUsers
				: previewType.equalsIgnoreCase("friends") ? friendUsers
				: previewType.equalsIgnoreCase("favorites") ? favouriteUsers
				: null;
	}
	
	/**
	 * Get near users
	 * @return
	 */
	public ArrayList<ProfileSummaries> getNearUsers() {
		return nearUsers;
	}
	
	/**
	 * Get liked users
	 * @return
	 */
	public ArrayList<ProfileSummaries> getLikedUsers() {
		return likedUsers;
	}
	
	/**
	 * Get visited users
	 * @return
	 */
	public ArrayList<ProfileSummaries> getVisitedUsers() {
		return visitedUsers;
	}
	
	/**
	 * Get just joined users
	 * @return
	 */
	public ArrayList<ProfileSummaries> getJoinedUsers() {
		return joinedUsers;
	}
	
	/**
	 * Get frinds users
	 * @return
	 */
	public ArrayList<ProfileSummaries> getFriendUsers() {
		return friendUsers;
	}
	
	/**
	 * Get favorite users
	 * @return
	 */
	public ArrayList<ProfileSummaries> getFavouriteUsers() {
		return favouriteUsers;
	}
	
	/**
	 * Writes only the raw JSON and its type to the database. The in-memory lists change only
	 * through insertProfileSummaryObject.
	 */
	public void insertProfileSummaries(String profileSummaries, String type){
		new insertDataTask(profileSummaries, type).execute();
	}
	
	/**
	 * Delete profile summaries based on query type
	 * @param type
	 */
	public void deleteProfileSummaries(String type){
		new deleteDataTask(type).execute();
	}
	
	/**
	 * Callers can reach this directly, skipping the count check in loadData; the isLoaded check in
	 * onPostExecute still prevents a double merge.
	 */
	public void updateProfilesFromDatabase(DataLoadListener mListener){
		new getDataTask(mListener).execute();
	}
	
	private void insertProfilesInDatabase(String profileSummaries, String type){

		ContentValues cv = new ContentValues();
		// This key has to match the column read back in readResponsesFromDatabase; renaming only one
		// side breaks reloading.
		cv.put("profile_summarries", profileSummaries);
		cv.put("type", type);
		
        profileSummariesApi.insertProfileSummaries(cv);
	}
	
	private void deleteProfilesInDatabase(String type){
		profileSummariesApi.deleteProfileSummaries(type);
	}
	
	/**
	 * Read stored responses from database without touching the lists
	 */
	private ArrayList<ProfileSearchResponse> readResponsesFromDatabase(){
		// Runs on the background thread and only parses rows. The lists are mutated later, on the
		// main thread. A null cursor or a cursor with no rows gives an empty list, because
		// isAfterLast is true straight after moveToFirst.
		ArrayList<ProfileSearchResponse> responses = new ArrayList<ProfileSearchResponse>();
        Cursor appCursor = profileSummariesApi.getAllProfileSummaries();
        
        if(appCursor != null){
	        appCursor.moveToFirst();
	        	while(!appCursor.isAfterLast()){
		            String profileSummaries = appCursor.getString(appCursor.getColumnIndex("profile_summarries"));
                    appCursor.getString(appCursor.getColumnIndex("type"));
                    
                    // Each row's JSON is parsed separately with Gson into a ProfileSearchResponse.
                    ProfileSearchResponse profileSearchResponse = new Gson().fromJson(profileSummaries, ProfileSearchResponse.class);
                    
                    responses.add(profileSearchResponse);
	                appCursor.moveToNext();
	            }
	        appCursor.close();
        }
		return responses;
	}
	
	/**
	 * Insert profile summaries data based on type 
	 * @param total
	 * @param type
	 * @param profileSummaries
	 */
	public void insertProfileSummaryObject(int total, String type, ArrayList<ProfileSummaries> profileSummaries) {
		// Each type is compared ignoring case; the total is overwritten and the items are
		// appended, and an unrecognised type changes nothing. Example: two "local" calls with
		// totals 50 then 60 and 20 items each leave nearUsersTotal at 60 and nearUsers with 40
		// items.
		if (type.equalsIgnoreCase("local")) {
			nearUsersTotal = total;
			nearUsers.addAll(profileSummaries);
		}
		if (type.equalsIgnoreCase("inFavorites")) {
			likedYouUsersTotal = total;
			likedUsers.addAll(profileSummaries);
		}
		if (type.equalsIgnoreCase("new")) {
			joinedUsersTotal = total;
			joinedUsers.addAll(profileSummaries);
		}
		if (type.equalsIgnoreCase("inVisited")) {
			visitedUsersTotal = total;
			visitedUsers.addAll(profileSummaries);
		}
		if (type.equalsIgnoreCase("friends")) {
			friendUsersTotal = total;
			friendUsers.addAll(profileSummaries);
		}
		if (type.equalsIgnoreCase("favorites")) {
			favouriteUsersTotal = total;
			favouriteUsers.addAll(profileSummaries);
		}
	}
	
	/**
	 * Resets memory only. Stored rows remain, and because isLoaded is not reset, a later loadData
	 * does not reload them.
	 */
	public void clearData(){
		this.previewType = "";
		this.previewPosition = -1;
		
		nearUsers.clear();
		likedUsers.clear();
		visitedUsers.clear();
		joinedUsers.clear();
		friendUsers.clear();
		favouriteUsers.clear();
		
		nearUsersTotal=0;
		likedYouUsersTotal=0;
		visitedUsersTotal=0;
		joinedUsersTotal=0;
		friendUsersTotal=0;
		favouriteUsersTotal=0;
	}
	
	/**
	 * Holder for profile summaries and their type
	 */
	public static class ProfileSummariesData{
		String profileSummaries;
		String type;
		
		public ProfileSummariesData(String profileSummaries, String type){
			this.profileSummaries = profileSummaries; 
			this.type = type;
		}
		
		public String getProfileSummaries() {
			return profileSummaries;
		}
		
		public String getType() {
			return type;
		}
	}
	
	/**
	 * Async delete task from database
	 *
	 */
	private class deleteDataTask extends AsyncTask<Void, Void, Void>{

		String type;
		
		public deleteDataTask(String type){
			this.type = type;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Called on a background thread, so the database delete does not block the UI.
			deleteProfilesInDatabase(type);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
		
	}
	
	/**
	 * Async insert API for DB Operations
	 *
	 */
	private class insertDataTask extends AsyncTask<Void, Void, Void>{
		
		private String summaries, type;
		
		public insertDataTask(String summaries, String type){
			this.summaries = summaries;
			this.type = type;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			insertProfilesInDatabase(summaries, type);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
		
	}
	
	/**
	 * Async get task API
	 *
	 */
	private class getDataTask extends AsyncTask<Void, Void, Void>{
		/**
		 * The listener may be null, in which case loading still happens but nobody is notified.
		 */
		private DataLoadListener loadLiatener;
		private ArrayList<ProfileSearchResponse> responses;
		
		public getDataTask(DataLoadListener loadLiatener){
			this.loadLiatener = loadLiatener;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			responses = readResponsesFromDatabase();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Checked again here because two tasks can both pass the check in loadData before
			// either has finished; only the first to finish merges its rows.
			if(!isLoaded){
				for(ProfileSearchResponse response : responses){
					// Only the first entry of each response's results is used; its output supplies
					// the total, type and profile list passed on.
					insertProfileSummaryObject(response.results.get(0).output.total, response.results.get(0).output.type, response.results.get(0).output.results);
				}
			}
			// Set even when no responses were read, so an empty database still counts as loaded.
			isLoaded = true;
			
			if(loadLiatener!=null){
				loadLiatener.onDataLoaded("profile_summaries_loaded");
			}
			
			super.onPostExecute(result);
		}
	}
}
