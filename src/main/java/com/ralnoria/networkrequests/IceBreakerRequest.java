/*
 * Sends an ice-breaker message to a recipient and reports success, a membership limit or a failure
 * to an IceBreakerListener. send records an app-review count and posts a one-element request
 * array. The response is parsed with Gson on a background task, and the listener is called on the
 * main thread. Token expiry produces no callback.
 */
package com.ralnoria.networkrequests;

import android.content.Context;
import android.os.AsyncTask;

import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.JSONBodyBuilder;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class IceBreakerRequest implements AppRequest, NetworkConstants {

    private Context mContext;
    private IceBreakerListener mIceBreakerListener;

    /**
     * API to send ice breaker to recepient
     *
     * @param context Calling context
     */
    public IceBreakerRequest(Context context, IceBreakerListener listener) {
        this.mContext = context;
        mIceBreakerListener=listener;
    }

    public void send(int recipientId, String message) {
        // Recorded before the request is built, so it counts whether or not the send later
        // succeeds.
        MyProfileHelper.getInstance().setAppReviewCounts(1, 0, 0);
        JSONObject jsonObject = JSONBodyBuilder.buildIceBreaker(message, recipientId);
        JSONArray arrayIceBreaker = new JSONArray();
        arrayIceBreaker.put(jsonObject);
        UserRequestApi.getInstance().sendRequest(JSONBodyBuilder.createNew(arrayIceBreaker, mContext).toString(), "send_ice_breaker_request", this, mContext);
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> listener) {

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> listener) {
        String output = listener.getJsonResponse().toString();
        new ParseDataTask(output).execute();
    }

    @Override
    public <T> void onTokenExpired() {

    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> listener) {
        // A network failure is reported the same way as a rejected send: false, with no
        // conversation or type.
        if (mIceBreakerListener != null)
            mIceBreakerListener.onSentIceBreaker(false, null, null);
    }

    private class ParseDataTask extends AsyncTask<Void, Void, Integer> {

        JsonModels.UserProfileResponse data;
        String output;

        public ParseDataTask(String output) {
            this.output = output;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Only parsing happens off the main thread; the returned value is always null and all
            // decisions are made in onPostExecute.
            data = new Gson().fromJson(output, JsonModels.UserProfileResponse.class);
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The listener is checked here, so when there is no listener no callback runs on
            // either branch.
            if (data != null && data.processed.equalsIgnoreCase("true") && data.results != null && data.results.size() > 0 && mIceBreakerListener != null) {
                if (data.results.get(0).status.equalsIgnoreCase("true")) {
                    // The custom metric hit is recorded only for a successful send, before the
                    // listener is told.
                    GoogleAnalyticsTrackerUtils.buildCustomMetricsHit(2,1);
                    mIceBreakerListener.onSentIceBreaker(true, data.results.get(0).output.conversation, data.results.get(0).output.type);
                }else if(data.results.get(0).error.equalsIgnoreCase("MEMBERSHIP_LIMIT") && data.results.get(0).data!=null){
                    mIceBreakerListener.onLimitReached(data.results.get(0).data.message);
                }
                else
                    mIceBreakerListener.onSentIceBreaker(false, null, null);
            } else if (mIceBreakerListener != null) {
                mIceBreakerListener.onSentIceBreaker(false, null, null);
            }
            super.onPostExecute(result);
        }
    }

    public interface IceBreakerListener {
        void onSentIceBreaker(boolean success, MessagesJsonModels.Conversations conversations, String type);

        void onLimitReached(String message);
    }


}
