/*
 * Loads the profile options and cover stock options in one batched call and stores both, plus the
 * raw reply text, in MyProfileHelper. The constructor sends at once, so creating the object starts
 * the request and the listener must be passed in then. Without connectivity nothing is sent and
 * the listener hears failure straight away. The reply is parsed with Gson on a background
 * AsyncTask and applied in its onPostExecute.
 */
package com.ralnoria.networkrequests;

import android.content.Context;
import android.os.AsyncTask;

import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.ProfileOptionsJsonModels;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileOptionsRequest implements AppRequest, NetworkConstants {
    private OptionDataLoadListener mLoadListener;
    private Context mContext;

    /**
     * When offline, send calls the listener with false before this constructor returns.
     */
    public ProfileOptionsRequest(Context c, OptionDataLoadListener loadListener) {
        this.mContext = c;
        this.mLoadListener = loadListener;
        this.send();
    }

    private void send() {
        if(NetworkUtil.getConnectivity(this.mContext)) {
            JSONObject requestObject = JSONBodyBuilder.buildProfileOptions();
            JSONObject coverStockRequest = JSONBodyBuilder.buildCoverStockOptions();
            JSONArray array = new JSONArray();
            // The order here fixes result positions: the profile options reply is read at index 0
            // and the cover stock reply at index 1.
            array.put(requestObject);
            array.put(coverStockRequest);
            String body = JSONBodyBuilder.createNew(array, this.mContext).toString();
            UserRequestApi.getInstance().sendRequest(body, "tag_request", this, this.mContext);
        } else if(this.mLoadListener != null) {
            this.mLoadListener.onOptionDataLoaded(false);
        }

    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task) {
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task) {
        String output = task.getJsonResponse().toString();
        ProfileOptionsRequest.ParseProfileOptions parseProfileOptions = new ProfileOptionsRequest.ParseProfileOptions(output);
        parseProfileOptions.execute(new Void[0]);
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task) {
        // Transport failure reports false, as the offline case does.
        if(this.mLoadListener != null) {
            this.mLoadListener.onOptionDataLoaded(false);
        }
    }

    /**
     * Token expiry does nothing here, so the listener is not called for it.
     */
    @Override
    public <T> void onTokenExpired() {
    }

    public interface OptionDataLoadListener {
        void onOptionDataLoaded(boolean success);
    }

    /**
     * Non-static so it can read the outer context and listener, and it keeps the raw output text
     * for storing.
     */
    private class ParseProfileOptions extends AsyncTask<Void, Void, Void> {
        ProfileOptionsJsonModels.ProfileOptionsResponse response;
        String output;

        public ParseProfileOptions(String output) {
            this.output = output;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; only the parsed object is kept for onPostExecute.
            this.response = new Gson().fromJson(this.output, ProfileOptionsJsonModels.ProfileOptionsResponse.class);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only the first result's status is checked; the second result must be present and
            // hold output before it is read.
            if(ProfileOptionsRequest.this.mContext != null && this.response != null && this.response.processed.equalsIgnoreCase("true") && this.response.results != null && this.response.results.size() > 1 && this.response.results.get(0).status.equalsIgnoreCase("true") && this.response.results.get(1).output != null) {
                // The second result answers the cover stock options request
                MyProfileHelper.getInstance(ProfileOptionsRequest.this.mContext).setMyProfileOptions(this.response.results.get(0).output, this.response.results.get(1).output.categories, this.output);
                // Success is reported only after both results have been stored.
                if(ProfileOptionsRequest.this.mLoadListener != null) {
                    ProfileOptionsRequest.this.mLoadListener.onOptionDataLoaded(true);
                }
            } else if(ProfileOptionsRequest.this.mLoadListener != null) {
                ProfileOptionsRequest.this.mLoadListener.onOptionDataLoaded(false);
            }

        }
    }
}
