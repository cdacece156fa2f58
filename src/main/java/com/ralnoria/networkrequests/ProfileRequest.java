/*
 * Fetches one user's profile together with that user's friends and favorites associations in a
 * single batched request, then stores the reply. send builds three sub-requests in a fixed order,
 * so the reply's results list is read by index, with entry 0 holding the profile.
 * onRequestCompleted hands the raw JSON to an AsyncTask. Its background step decodes the reply and
 * collects association rows, and its onPostExecute writes those rows and the profile through the
 * helpers. The pos field decides whether the profile is inserted as new or updated at a known
 * position.
 */
package com.ralnoria.networkrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralnoria.datahelpers.AssociationHelper;
import com.ralnoria.datahelpers.ProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.SortedListHashMap;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileRequest implements AppRequest, NetworkConstants {


	private Context mContext;
	/**
	 * The -1 initializer is always replaced by the constructor argument; callers pass -1 to have
	 * onPostExecute insert rather than update.
	 */
	private int id, pos = -1;

	public ProfileRequest(Context context, int id, int pos) {
		mContext = context;
		this.id =  id;
		this.pos = pos;
	}

	public void send(){
		JSONObject profileObject = null, friendsObject, associatedObject;
		profileObject = JSONBodyBuilder.buildProfile(id, false);
		// Each association search asks for the first page, offset 0 with up to 30 entries, keyed
		// by the user id as a string.
		friendsObject = JSONBodyBuilder.buildSearch(id + "", "search:association", "friends", 0, 30);
		associatedObject = JSONBodyBuilder.buildSearch(id + "", "search:association", "favorites", 0, 30);

		// The put order fixes the result indexes that onPostExecute reads.
		JSONArray array = new JSONArray();
		array.put(profileObject);
		array.put(friendsObject);
		array.put(associatedObject);

		final String jsonbody = JSONBodyBuilder.createNew(array, mContext).toString();

		UserRequestApi.getInstance().sendRequest(jsonbody, "tag_request", this, mContext);

	}

	@Override
	public <T> void onRequestStarted(BaseTask<T> request) {

	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> request) {
		String response = request.getJsonResponse().toString();
		// Decoding and collecting run in doInBackground; only onPostExecute touches the helpers.
		ParseUserProfileResponse parse = new ParseUserProfileResponse(response);
		parse.execute();
	}

	@Override
	public <T> void onTokenExpired() {

	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> request) {

	}



	private class ParseUserProfileResponse extends AsyncTask<Void, Void, Void> {

		private String response;
		private JsonModels.UserProfileResponse data;
		/**
		 * Association rows keyed by user id, filled in doInBackground and written in bulk in
		 * onPostExecute.
		 */
		SortedListHashMap<Integer, AssociationHelper.AssociationData> lists;

		public ParseUserProfileResponse(String response) {
			this.response = response;
		}

		@Override
		protected Void doInBackground(Void... params) {
			data = new Gson().fromJson(response, JsonModels.UserProfileResponse.class);

			lists = new SortedListHashMap<Integer, AssociationHelper.AssociationData>(null);
			// entries 1 and 2 hold the friends and favourites searches
			for (int i = 1; i < 3; i++) {
				if (data != null && data.results != null
						&& data.results.size() > i
						&& data.results.get(i).output != null
						&& data.results.get(i).output.results != null
						&& data.results.get(i).output.results.size() > 0) {
					// Each hit becomes a row with friend set to 1 when its text is "yes" in any
					// case, and favorite set to 1 when its flag is true; for example, friend "YES"
					// with favorite false gives (id, 1, 0).
					for (int j = 0; j < data.results.get(i).output.results
							.size(); j++) {
						AssociationHelper.AssociationData item = new AssociationHelper.AssociationData(
								data.results.get(i).output.results.get(j).id,
								data.results.get(i).output.results.get(j).friend
										.equalsIgnoreCase("yes") ? 1 : 0,
								data.results.get(i).output.results.get(j).favorite ? 1
										: 0);
						lists.add(data.results.get(i).output.results.get(j).id,
								item);
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Associations are stored even when the profile entry reports failure, because they
			// come from separate results.
			if (mContext != null && data != null) {
				if (lists != null && lists.size() > 0) {
					AssociationHelper.getInstance().insertBulkAssociations(
							lists);
				}
				if (data.processed.equalsIgnoreCase("true") && data.results != null && data.results.size() > 0) {
					if (data.results.get(0).status.equalsIgnoreCase("true")) {

						// The profile's updated stamp is passed on as the last-updated time for
						// the stored copy.
						String lastupdatedts = data.results.get(0).output.profile.updated;
						// Entries 1 and 2 are passed only if present, so a reply that holds just
						// the profile passes null for both.
						if (pos == -1) ProfileHelper.getInstance(mContext).insertProfiles(data.results.get(0).output, response, lastupdatedts, id, (data.results.size() > 1) ? data.results.get(1) : null, (data.results.size() > 2) ? data.results.get(2) : null);
						else ProfileHelper.getInstance(mContext).updateProfile(data.results.get(0).output, response, lastupdatedts, id, pos, (data.results.size() > 1) ? data.results.get(1) : null, (data.results.size() > 2) ? data.results.get(2) : null);


					}
					else {
						// A failed profile entry is acted on only for these two error codes; any
						// other error is dropped without notice.
						if (data.results.get(0).error.equalsIgnoreCase("MEMBERSHIP_LIMIT") && data.results.get(0).data!= null) {
							ProfileHelper.getInstance(mContext).onLimitReached(data.results.get(0).data.message);
						}
						else if (data.results.get(0).error.equalsIgnoreCase("NOT_FOUND") && data.results.get(0).debug != null) {
							Toast.makeText(mContext, data.results.get(0).debug, Toast.LENGTH_SHORT).show();
							ProfileHelper.getInstance(mContext).notActivr();
						}

					}

				}

			}
		}

	}


}
