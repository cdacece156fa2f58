/*
 * Fetches the messages of one conversation, either newer or older than a given message id, and
 * stores them through ChatMessagesHelper. isLoading keeps requests from overlapping: send sets it
 * at dispatch, and it is cleared after parsing, on failure or on token expiry. Results reach the
 * app only through the helper's insertMessages or callNoData; no listener is called.
 */
package com.ralnoria.networkrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralnoria.R;
import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessagesRequest implements AppRequest, NetworkConstants {

    private Context mContext;
    private int profileId;
    private boolean isSince;
    private boolean isLoading = false;

    public ChatMessagesRequest(Context c, int id) {
        mContext = c;
        profileId = id;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void send(int messageId, boolean isSince) {
        // A call made while a load is running shows the same network-error toast as being offline.
        if (!isLoading && NetworkUtil.getConnectivity(mContext)) {
            // Kept so the parser can pass the same direction to insertMessages after the reply
            // arrives.
            this.isSince = isSince;
            JSONArray jsonArray = new JSONArray();
            JSONObject object;
            object = JSONBodyBuilder.buildMessage(profileId, messageId, isSince);
            jsonArray.put(object);
            // Set before dispatch, so a second send during the request is refused.
            isLoading = true;
            String body = JSONBodyBuilder.createNew(jsonArray, mContext).toString();
            UserRequestApi.getInstance().sendRequest(body, "tag_request", this, mContext);
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> request) {

    }

    @Override
    public <T> void onTokenExpired() {
        // Only the flag is cleared; nothing is resent, so the caller has to call send again.
        isLoading = false;
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> request) {
        String jsonOutput = request.getJsonResponse().toString();
        // isLoading stays true until this task's onPostExecute finishes.
        new ParseChatMessagesTask(jsonOutput).execute();
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> request) {
        isLoading = false;
    }

    private class ParseChatMessagesTask extends AsyncTask<Void, Void, Void> {
        private String output;
        private MessagesJsonModels.ConversationsResponse response;

        public ParseChatMessagesTask(String output) {
            this.output = output;
        }

        @Override
        protected Void doInBackground(Void... params) {
            response = new Gson().fromJson(output, MessagesJsonModels.ConversationsResponse.class);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (response != null && response.processed.equalsIgnoreCase("true") && response.results != null && response.results.size() > 0) {
                if (response.results.get(0).status.equalsIgnoreCase("true")) {
                    if (response.results.get(0).output.messages != null && response.results.get(0).output.messages.size() > 0) {
                        // isSince tells the helper whether these are newer or older messages than
                        // the ones already stored.
                        ChatMessagesHelper.getInstance(mContext).insertMessages(response.results.get(0).output.messages, profileId, isSince);
                        // The unread count comes from the same result and replaces the stored
                        // value.
                        RalnoRiaPreferences.setUnReadMessagesCount(mContext, response.results.get(0).output.inboxCounts.messagesUnread);
                    } else {
                        // An empty page, a failed status and an unprocessed reply all end in
                        // callNoData.
                        ChatMessagesHelper.getInstance(mContext).callNoData();
                    }
                } else {
                    ChatMessagesHelper.getInstance(mContext).callNoData();
                }
            } else {
                ChatMessagesHelper.getInstance(mContext).callNoData();
            }
            // Cleared only after the messages are stored or callNoData has run.
            isLoading = false;
        }
    }
}
