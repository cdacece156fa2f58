/*
 * Runs one paged search for the signed-in user and reports the outcome to an optional listener.
 * send records the list type and sets isLoading before queuing the request, and onRequestCompleted
 * decodes the reply in an AsyncTask. Every end path (a parsed reply, a failure or an expired
 * token) clears isLoading and notifies the listener. On a successful non-empty page the hits are
 * written three ways: the summary rows with total and type, the association flags in bulk, and the
 * raw response text. The listener gets the type from the reply on success, or the requested type
 * with both failure flags set otherwise.
 */
package com.ralnoria.networkrequests;

import android.content.Context;
import android.os.AsyncTask;

import com.ralnoria.datahelpers.AssociationHelper;
import com.ralnoria.datahelpers.ProfileSummariesHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.SortedListHashMap;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRequest implements AppRequest, NetworkConstants {

	private Context mContext;
	private NotifyListDataChangeListener mNotifyListDataChangeListener;
	/**
	 * Lets callers avoid starting another page while one is in flight; it is true from send until
	 * a callback or onPostExecute clears it.
	 */
	private boolean isLoading = false;
	/**
	 * Kept so failure paths, which have no reply to read a type from, can still tell the listener
	 * which list was asked for.
	 */
	private String type;

	public SearchRequest(Context context) {
		mContext = context;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void send(int offset, String searchType, final String type) {
		this.type = type;
		final String jsonbody;
		// Pages hold 30 entries starting at offset, so the third page would use offset 60.
		JSONObject childObject = JSONBodyBuilder.buildSearch(RalnoRiaPreferences.getUserId(mContext), searchType, type, offset, 30);
		JSONArray array = new JSONArray();
		array.put(childObject);
		jsonbody = JSONBodyBuilder.createNew(array, mContext).toString();
		isLoading = true;
		UserRequestApi.getInstance().sendRequest(jsonbody, "tag_request", this, mContext);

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
		JsonModels.ProfileSearchResponse response;
		SortedListHashMap<Integer, AssociationHelper.AssociationData> lists;

		public parseDataTask(String json) {
			output = json;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Gson gson = new Gson();
			response = gson.fromJson(output, JsonModels.ProfileSearchResponse.class);

			// The same chain of checks is repeated in onPostExecute; lists stays null whenever
			// this check fails.
			if (response != null && response.processed.equalsIgnoreCase("true") && response.results != null && response.results.size() > 0 && response.results.get(0).status.equalsIgnoreCase("true") && response.results.get(0).output != null && response.results.get(0).output.results != null && response.results.get(0).output.results.size() > 0) {

				lists = new SortedListHashMap<Integer, AssociationHelper.AssociationData>(null);
				for (int i = 0; i < response.results.get(0).output.results.size(); i++) {
					AssociationHelper.AssociationData item = new AssociationHelper.AssociationData(response.results.get(0).output.results.get(i).id, response.results.get(0).output.results.get(i).friend.equalsIgnoreCase("yes") ? 1 : 0, response.results.get(0).output.results.get(i).favorite ? 1 : 0);
					lists.add(response.results.get(0).output.results.get(i).id, item);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (response != null && response.processed.equalsIgnoreCase("true") && response.results != null && response.results.size() > 0 && response.results.get(0).status.equalsIgnoreCase("true") && response.results.get(0).output != null) {
				// A successful but empty page writes nothing but still notifies the listener as a
				// non-failure.
				if (response.results.get(0).output.results != null && response.results.get(0).output.results.size() > 0) {
					ProfileSummariesHelper.getInstance(mContext).insertProfileSummaryObject(response.results.get(0).output.total, response.results.get(0).output.type, response.results.get(0).output.results);
					// lists is non-null here, because this branch needs the same conditions that
					// built it in doInBackground.
					AssociationHelper.getInstance().insertBulkAssociations(lists);
					ProfileSummariesHelper.getInstance(mContext).insertProfileSummaries(output, response.results.get(0).output.type);
				}
				if (mNotifyListDataChangeListener != null) {
					mNotifyListDataChangeListener.notifyListDataChanged(response.results.get(0).output.type, false, false);
				}
			}
			else {
				if (mNotifyListDataChangeListener != null) {
					// Failure and refresh are both flagged true, and the type is the one passed to
					// send rather than one read from the reply.
					mNotifyListDataChangeListener.notifyListDataChanged(type, true, true);
				}
			}
			// Cleared after notifying, so a listener that checks isLoading during its callback
			// still sees true.
			isLoading = false;
			super.onPostExecute(result);
		}

	}

	@Override
	public <T> void onTokenExpired() {
		isLoading = false;
		if (mNotifyListDataChangeListener != null) {
			mNotifyListDataChangeListener.notifyListDataChanged(type, true, true);
		}
	}

	@Override
	public <T> void onRequestFailed(BaseTask<T> request) {
		isLoading = false;
		if (mNotifyListDataChangeListener != null) {
			mNotifyListDataChangeListener.notifyListDataChanged(type, true, true);
		}
	}

	public interface NotifyListDataChangeListener {
		/**
		 * On success isFailure and isRefresh are both false; on every failure path they are both
		 * true.
		 */
		void notifyListDataChanged(String type, boolean isFailure, boolean isRefresh);
	}

	public void setNotifyListDataChangeListener(NotifyListDataChangeListener l) {
		// The listener is read only when a result arrives, so it may be set or cleared while a
		// request is pending.
		mNotifyListDataChangeListener = l;
	}

}
