/*
 * Fetches profile summaries for the profiles behind a list of blocks and hands the list, or null,
 * to a listener. send takes the context and listener on each call, collects every block's
 * profileId into a one-item batch, and sends it with this object as callback. The reply is parsed
 * with Gson on a background AsyncTask. Null reaches the listener on a transport failure and on any
 * missing or empty part of the reply.
 */
package com.ralnoria.networkrequests;

import android.content.Context;
import android.os.AsyncTask;

import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.utils.JSONBodyBuilder;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileRefreshRequest implements AppRequest, NetworkConstants {
    private ProfileRefreshRequest.GetProfileSummaries listener;
    private Context mContext;

    /**
     * Each call overwrites the stored context and listener, so the callbacks report to the last
     * caller.
     */
    public void send(Context context, ArrayList<MessagesJsonModels.Block> blocks, ProfileRefreshRequest.GetProfileSummaries listener) {
        this.mContext = context;
        this.listener = listener;
        JSONArray array = new JSONArray();

        for(int i = 0; i < blocks.size(); ++i) {
            // Ids are sent in block order; duplicates are not removed, and an empty list still
            // sends an empty array.
            array.put(blocks.get(i).profileId);
        }

        JSONObject json = JSONBodyBuilder.buildProfileSummaries(array);
        JSONArray batch = new JSONArray();
        batch.put(json);
        String body = JSONBodyBuilder.createNew(batch, this.mContext).toString();
        UserRequestApi.getInstance().sendRequest(body, "tag_request", this, this.mContext);
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task) {
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task) {
        String output = task.getJsonResponse().toString();
        ProfileRefreshRequest.ParseProfileSummariesTask parseData = new ProfileRefreshRequest.ParseProfileSummariesTask(output);
        parseData.execute(new Void[0]);
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task) {
        if(this.listener != null) {
            this.listener.onGetProfiels(null);
        }
    }

    /**
     * Token expiry does nothing, so the listener is not called for it.
     */
    @Override
    public <T> void onTokenExpired() {
    }

    /**
     * Non-static so onPostExecute can reach the listener of the outer request.
     */
    private class ParseProfileSummariesTask extends AsyncTask<Void, Void, Void> {
        JsonModels.ProfileSummariesResponse response;
        String output;

        public ParseProfileSummariesTask(String output) {
            this.output = output;
        }

        @Override
        protected Void doInBackground(Void... params) {
            this.response = new Gson().fromJson(this.output, JsonModels.ProfileSummariesResponse.class);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A reply that is processed but holds zero summaries also ends in null, so callers
            // cannot tell an empty result from an error.
            if(this.response != null && this.response.processed.equalsIgnoreCase("true") && this.response.results != null && this.response.results.size() > 0 && this.response.results.get(0).output != null && this.response.results.get(0).output.profileSummaries != null && this.response.results.get(0).output.profileSummaries.size() > 0) {
                if(ProfileRefreshRequest.this.listener != null) {
                    ProfileRefreshRequest.this.listener.onGetProfiels(this.response.results.get(0).output.profileSummaries);
                }
            } else if(ProfileRefreshRequest.this.listener != null) {
                ProfileRefreshRequest.this.listener.onGetProfiels(null);
            }

        }
    }

    public interface GetProfileSummaries {
        void onGetProfiels(ArrayList<JsonModels.ProfileSummaries> profiles);
    }
}
