/*
 * Sends one connection action for one profile and reports the outcome through AssociationListener.
 * send stores the body, then sendRequest checks connectivity, sets inProgress, updates the profile
 * helper's review counts and dispatches the request. The reply is parsed with Gson in a background
 * AsyncTask. onPostExecute then chooses between the success, membership-limit and failure
 * callbacks. Every path calls mListener directly, so setConnectionListener must be called before
 * send.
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
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssociationRequest implements AppRequest, NetworkConstants {

    private Context mContext;
    private String mRequestBody;
    private AssociationListener mListener;
    /**
     * Set at dispatch and cleared after parsing, on failure or when offline. A token-expiry resend
     * leaves it set.
     */
    private boolean inProgress = false;
    private int userId;
    private boolean onPreview = false;

    public AssociationRequest(Context c) {
        mContext = c;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void send(String displayType, String actionType, int profileId, boolean onPreview) {
        userId = profileId;
        this.onPreview = onPreview;
        JSONObject object = JSONBodyBuilder.buildConnection(displayType, actionType, profileId);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(object);
        mRequestBody = "";
        mRequestBody = JSONBodyBuilder.createNew(jsonArray, mContext).toString();
        sendRequest();
    }

    private void sendRequest() {
        if (NetworkUtil.getConnectivity(mContext)) {
            inProgress = true;
            // Runs on every dispatch, including resends after token expiry.
            MyProfileHelper.getInstance().setAppReviewCounts(1, 0, 0);
            UserRequestApi.getInstance().sendRequest(mRequestBody, "tag_request", this, mContext);
        } else {
            // With no connection inProgress is cleared and the listener is told of failure at
            // once.
            inProgress = false;
            // Offline, there is no request, so this is the only callback for this send.
            mListener.onFinishAssociationService(onPreview, userId, false, null, null, null);
        }
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> request) {

    }

    @Override
    public <T> void onTokenExpired() {
        if (mContext != null) {
            // The retry reuses the stored body, so it repeats the same action for the same
            // profile.
            sendRequest();
        }
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> request) {
        if (mContext != null) {
            String jsonOutput = request.getJsonResponse().toString();
            // The listener is called later, from onPostExecute on the main thread, once Gson has
            // parsed the reply off it.
            new parseDataTask(jsonOutput).execute();
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> request) {
        if (mContext != null) {
            inProgress = false;
            // Without a context a failure is not reported, and inProgress stays set.
            mListener.onFinishAssociationService(onPreview, userId, false, null, null, null);
        }
    }

    public void setConnectionListener(AssociationListener l) {
        mListener = l;
    }

    private class parseDataTask extends AsyncTask<Void, Void, Integer> {
        String output;
        JsonModels.AssociationResponse response;

        public parseDataTask(String output) {
            this.output = output;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            response = new Gson().fromJson(output, JsonModels.AssociationResponse.class);
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Cleared before any callback, so a listener may start another send from inside it.
            inProgress = false;
            if (mContext != null && response != null && response.processed.equalsIgnoreCase("true") &&
                    response.results != null && response.results.size() > 0) {
                if (response.results.get(0).status.equalsIgnoreCase("true")) {
                    MessagesJsonModels.Message message = null;
                    // Only the last message of the returned list is passed on; with no messages it
                    // stays null.
                    if (response.results.get(0).output.messages != null && response.results.get(0).output.messages.size() > 0) {
                        message = response.results.get(0).output.messages.get(response.results.get(0).output.messages.size() - 1);
                    }
                    mListener.onFinishAssociationService(onPreview, userId, true, response.results.get(0).output.association,
                            response.results.get(0).output.conversation, message);
                } else if (response.results.get(0).error.equalsIgnoreCase("MEMBERSHIP_LIMIT") && response.results.get(0).data != null) {
                    mListener.onAssociationLimitReached(response.results.get(0).data.message, userId);
                } else {
                    mListener.onFinishAssociationService(onPreview, userId, false, null, null, null);
                }
            } else {
                // Covers a null context, an unparsed or unprocessed reply, and an empty result
                // list.
                mListener.onFinishAssociationService(onPreview, userId, false, null, null, null);
            }
        }
    }

    /**
     * A call with isSuccess false always carries null association, conversation and message.
     */
    public interface AssociationListener {
        void onFinishAssociationService(boolean onPreview, int profileId, boolean isSuccess, JsonModels.Association association, MessagesJsonModels.Conversations conversations, MessagesJsonModels.Message message);

        void onAssociationLimitReached(String message, int userId);
    }
}
