/*
 * Sends either a block or a report for one profile and tells the listener which kind was sent and
 * whether it worked. Both send methods set isBlockRequest before sending, and every callback reads
 * it, so one instance tracks one request at a time. A second send before the first reply changes
 * the flag that reply will carry. The reply is parsed with Gson on a background AsyncTask; only
 * processed and the first result's status decide success.
 */
package com.ralnoria.networkrequests;

import android.content.Context;
import android.os.AsyncTask;

import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.utils.JSONBodyBuilder;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileReportBlockRequest implements AppRequest, NetworkConstants {
    private ProfileReportBlockRequest.ReportBlockListener mReportBlockListener;
    /**
     * True means the listener gets isBlock true; set by sendBlock or sendReport, false until then.
     */
    private boolean isBlockRequest = false;
    private Context mContext;

    public ProfileReportBlockRequest(Context c, ProfileReportBlockRequest.ReportBlockListener reportBlockListener) {
        this.mContext = c;
        this.mReportBlockListener = reportBlockListener;
    }

    public void sendBlock(int profileId, String reason) {
        this.isBlockRequest = true;
        JSONObject model = JSONBodyBuilder.buildBlock(profileId, reason);
        JSONArray array = new JSONArray();
        array.put(model);
        String requestBody = JSONBodyBuilder.createNew(array, this.mContext).toString();
        UserRequestApi.getInstance().sendRequest(requestBody, "send_ice_breaker_request", this, this.mContext);
    }

    public void sendReport(int profileId, String category, String message, boolean isReportBlock) {
        // A report that also blocks is reported to the listener as a block: sendReport(id,
        // category, message, true) ends in onReportBlock(true, ...).
        this.isBlockRequest = isReportBlock;
        JSONObject model = JSONBodyBuilder.buildReport(profileId, category, message, isReportBlock);
        JSONArray array = new JSONArray();
        array.put(model);
        String requestBody = JSONBodyBuilder.createNew(array, this.mContext).toString();
        UserRequestApi.getInstance().sendRequest(requestBody, "send_ice_breaker_request", this, this.mContext);
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task) {
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task) {
        String output = task.getJsonResponse().toString();
        ProfileReportBlockRequest.ParseDataTask parseDataTask = new ProfileReportBlockRequest.ParseDataTask(output);
        parseDataTask.execute(new Void[0]);
    }

    /**
     * Token expiry does nothing, so the listener is not called for it.
     */
    @Override
    public <T> void onTokenExpired() {
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> task) {
        if(this.mReportBlockListener != null) {
            // Transport failure reports false with the kind of the last request sent.
            this.mReportBlockListener.onReportBlock(this.isBlockRequest, false);
        }

    }

    public interface ReportBlockListener {
        void onReportBlock(boolean isBlock, boolean success);
    }

    private class ParseDataTask extends AsyncTask<Void, Void, Integer> {
        JsonModels.LocationResponse data;
        String output;

        public ParseDataTask(String output) {
            this.output = output;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The reply is read into the same LocationResponse model that the message delete
            // request uses.
            this.data = new Gson().fromJson(this.output, JsonModels.LocationResponse.class);
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The listener check is part of the success test, so with a null listener the else
            // branch runs and does nothing either.
            if(this.data != null && this.data.processed.equalsIgnoreCase("true") && this.data.results != null && this.data.results.size() > 0 && this.data.results.get(0).status.equalsIgnoreCase("true") && ProfileReportBlockRequest.this.mReportBlockListener != null) {
                ProfileReportBlockRequest.this.mReportBlockListener.onReportBlock(ProfileReportBlockRequest.this.isBlockRequest, true);
            } else if(ProfileReportBlockRequest.this.mReportBlockListener != null) {
                ProfileReportBlockRequest.this.mReportBlockListener.onReportBlock(ProfileReportBlockRequest.this.isBlockRequest, false);
            }

            super.onPostExecute(result);
        }
    }
}
