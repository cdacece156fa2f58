/*
 * Fetches one page of a profile's friends or favourites from the user request API and passes the
 * parsed page to the profile and association helpers. A call to send builds a single association
 * search, marks the request as loading and posts it. The completion callback parses the JSON on a
 * background task, and that task's main-thread step stores each profile's friend and favourite
 * flags and then appends the page. The isLoading flag is shared between send and every completion
 * path, so callers can check whether a page request is already in flight.
 */
package com.ralnoria.networkrequests;

import android.content.Context;
import android.os.AsyncTask;

import com.ralnoria.datahelpers.AssociationHelper;
import com.ralnoria.datahelpers.ProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.SortedListHashMap;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsFavouritesRequest implements AppRequest, NetworkConstants {

    /**
     * Profile whose associations are searched; it is sent as a string in the search body.
     */
    private int id;
    private boolean isFriends;
    private Context mContext;
    /**
     * True from the moment a request is posted until parsing finishes, the request fails or the
     * token expires; it stays false when send is skipped for lack of connectivity.
     */
    private boolean isLoading = false;

    /**
     * API to get friends/favourites of a profile
     * @param context Calling context
     * @param id Profile id to search associations for
     * @param isFriends true for friends, false for favourites
     */
    public FriendsFavouritesRequest(Context context, int id, boolean isFriends) {
        this.mContext = context;
        this.isFriends = isFriends;
        this.id = id;
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Sends request to get friends/favourites of the profile.
     * @param offset Start index
     */
    public void send(int offset) {
        // With no connectivity nothing is sent and isLoading is left unchanged, so no callback
        // arrives for this call.
        if (NetworkUtil.getConnectivity(mContext)) {
            // The search type follows isFriends and the page size is fixed at 30, so offsets 0, 30
            // and 60 walk the list page by page.
            JSONObject json = JSONBodyBuilder.buildSearch(id + "", "search:association", isFriends ? "friends" : "favorites", offset, 30);
            JSONArray arrayProfile = new JSONArray();
            arrayProfile.put(json);
            // Set before posting, so a second send can see that a request is already pending.
            isLoading = true;
            String body = JSONBodyBuilder.createNew(arrayProfile, mContext).toString();
            UserRequestApi.getInstance().sendRequest(body, "tag_request", this, mContext);
        }
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {
        String output = listener.getJsonResponse().toString();
        new ParseUserProfileResponse(output).execute();
    }

    @Override
    public <T> void onTokenExpired() {
        // The flag is reset only when a context is held.
        if (mContext != null)
            isLoading = false;
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> listener) {
        if (mContext != null)
            isLoading = false;
    }

    private class ParseUserProfileResponse extends AsyncTask<Void, Void, Void> {

        private String response;
        private JsonModels.ProfileSearchResponse data;
        /**
         * Map from result id to its flags; it is built only when the response passes every check
         * in doInBackground and is otherwise left null.
         */
        SortedListHashMap<Integer, AssociationHelper.AssociationData> lists;

        public ParseUserProfileResponse(String response) {
            this.response = response;
        }

        @Override
        protected Void doInBackground(Void... params) {
            data = new Gson().fromJson(response, JsonModels.ProfileSearchResponse.class);
            // Each guard must hold in turn before output.results is touched; any failed check
            // leaves lists null.
            if (data != null && data.processed.equalsIgnoreCase("true") && data.results != null && data.results.size() > 0) {
                if (data.results.get(0).status.equalsIgnoreCase("true") && data.results.get(0).output != null && data.results.get(0).output.results != null && data.results.get(0).output.results.size() > 0) {
                    lists = new SortedListHashMap<>(null);
                    for (int i = 0; i < data.results.get(0).output.results.size(); i++) {
                        // Turns the API fields into 0/1 flags: a friend value of "yes" in any case
                        // gives 1 and a true favorite gives 1, so a result with friend "YES" and
                        // favorite false becomes (id, 1, 0).
                        AssociationHelper.AssociationData item = new AssociationHelper.AssociationData(data.results.get(0).output.results.get(i).id,
                                data.results.get(0).output.results.get(i).friend.equalsIgnoreCase("yes") ? 1 : 0,
                                data.results.get(0).output.results.get(i).favorite ? 1 : 0);
                        lists.add(Integer.valueOf(data.results.get(0).output.results.get(i).id), item);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cleared first, so isLoading already reads false while the helpers below run.
            isLoading = false;
            // Repeats the checks from doInBackground, so the else branch only runs when lists was
            // built. A null list is passed on for every failed or empty response and when no
            // context is held.
            if (mContext == null ||
                    data == null || !data.processed.equalsIgnoreCase("true") || data.results == null || data.results.size() == 0 || !data.results.get(0).status.equalsIgnoreCase("true") ||
                    data.results.get(0).output == null || data.results.get(0).output.results == null || data.results.get(0).output.results.size() == 0) {
                ProfileHelper.getInstance(mContext).addMoreFriendFavourites(null, isFriends);
            } else {
                // Association flags are inserted before the page reaches the profile helper.
                AssociationHelper.getInstance(mContext).insertBulkAssociations(lists);
                ProfileHelper.getInstance(mContext).addMoreFriendFavourites(data.results.get(0).output.results, isFriends);
            }
        }
    }
}
