/*
 * Asks the server to make a given item the main one for a named field, then refreshes the stored
 * own profile and the saved picture URL from the returned profile. makeRequest builds the body and
 * keeps it, so send can resend that same body; an expired token simply resends it. The reply is
 * decoded in an AsyncTask. The optional listener learns either success, with the cover id and ref,
 * or failure, with 0 and null.
 */
package com.ralnoria.networkrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.UtilityFunctions;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetAsMainRequest implements AppRequest, NetworkConstants {

	private Context mContext;
	private SetAsMainListener mListener;
	/**
	 * Holds the last built body so onTokenExpired can resend without rebuilding it.
	 */
	private String mRequestBody;

	public SetAsMainRequest(Context context) {
		mContext = context;
	}

	public void makeRequest(int id, String field) {
		JSONObject profileObject = null;
		profileObject = JSONBodyBuilder.buildSetAsMain(id, field);
		JSONArray array = new JSONArray();
		array.put(profileObject);
		mRequestBody = JSONBodyBuilder.createNew(array, mContext).toString();

		send();
	}

	private void send() {

		UserRequestApi.getInstance().sendRequest(mRequestBody, "tag_request", this, mContext);

	}

	@Override
	public <T> void onRequestStarted(BaseTask<T> request) {

	}

	@Override
	public <T> void onRequestCompleted(BaseTask<T> request) {
		String response = request.getJsonResponse().toString();
		parseDataTask task = new parseDataTask(response);
		task.execute();

	}

	private class parseDataTask extends AsyncTask<Void, Void, Integer> {

		String output;
		JsonModels.UserProfileResponse data;

		public parseDataTask(String json) {
			output = json;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Gson gson = new Gson();
			data = gson.fromJson(output, JsonModels.UserProfileResponse.class);

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (mContext != null && data != null) {
				if (data.processed.equalsIgnoreCase("true")) {
					// A processed reply with no results calls the listener neither way.
					if (data.results != null && data.results.size() > 0) {
						if (data.results.get(0).status.equalsIgnoreCase("true")) {
							if (data.results.get(0).output.profile != null) {
								MyProfileHelper.getInstance(mContext).setMyProfile(data.results.get(0).output.profile);
								// The saved picture is the small-size URL derived from the
								// profile's photo.
								RalnoRiaPreferences.setPic(mContext, UtilityFunctions.getSmallPhotoUrl(mContext, data.results.get(0).output.profile.photo));
							}
							if (mListener != null) {
								// A missing profile or cover gives 0 and an empty ref, unlike the
								// null ref passed on failure.
								mListener.onPicSet(true, (data.results.get(0).output.profile != null && data.results.get(0).output.profile.cover != null) ? data.results.get(0).output.profile.cover.id : 0, (data.results.get(0).output.profile != null && data.results.get(0).output.profile.cover != null) ? data.results.get(0).output.profile.cover.ref : "");
							}
						}
						else {
							if (data.results.get(0).debug != null) {
								Toast.makeText(mContext, data.results.get(0).debug, Toast.LENGTH_SHORT).show();
							}
							if (mListener != null) {
								mListener.onPicSet(false, 0, null);
							}
						}

					}
				}
				else {
					if (data.debug != null) {
						Toast.makeText(mContext, data.debug, Toast.LENGTH_SHORT).show();
					}
					if (mListener != null) {
						mListener.onPicSet(false, 0, null);
					}
				}

			}
			super.onPostExecute(result);
		}

	}

	@Override
	public <T> void onTokenExpired() {
		// Resends the same body unchanged; sendRequest reads the token again, so any token saved
		// since is used.
		send();

	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> request) {
		// Network failures report false with 0 and null, the same as an error reply.
		if (mListener != null) {
			mListener.onPicSet(false, 0, null);
		}
	}

	public void setOnPicSetListener(SetAsMainListener l) {
		mListener = l;
	}

	public interface SetAsMainListener {
		/**
		 * val is success; cId and cRef come from the profile's cover and carry data only when val
		 * is true.
		 */
		public void onPicSet(boolean val, int cId, String cRef);
	}

}
