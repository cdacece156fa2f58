/*
 * Flushes the local queue of unsent chat messages to the server in one batch and repeats while
 * more remain after a successful reply. send turns each queued item into a sub-request, records
 * the batch size with the profile helper, and queues the request only when there is at least one
 * item. The reply is decoded in an AsyncTask. onPostExecute then asks the chat helper to drop the
 * sent items. That call also reports whether a limit was hit, and a reached limit stops the next
 * round.
 */
package com.ralnoria.networkrequests;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.utils.JSONBodyBuilder;
import com.google.gson.Gson;

import org.json.JSONArray;

public class SendMessageRequest implements AppRequest, NetworkConstants {


    private Context mContext;
    private boolean isLoading = false;

    public SendMessageRequest(Context context) {
        mContext = context;
    }


    public boolean isLoading() {
        return isLoading;
    }


    public void send() {

        JSONArray array = new JSONArray();

        // Items of the granted-unlockable type become an association-add call keyed by their chat
        // profile id; all others are sent as messages, in the order of the unsent list.
        for (int i = 0; i < ChatMessagesHelper.getInstance(mContext).getAllUnsentChatMessages().size(); i++) {
            if (ChatMessagesHelper.getInstance(mContext).getAllUnsentChatMessages().get(i).type.equalsIgnoreCase("notification:unlockable:granted")) {
                array.put(JSONBodyBuilder.buildConnection("profile:association_add", "unlockable", ChatMessagesHelper.getInstance(mContext).getAllUnsentChatMessages().get(i).chatProfileId));

            } else
                array.put(JSONBodyBuilder.buildSendMessage(ChatMessagesHelper.getInstance(mContext).getAllUnsentChatMessages().get(i)));

        }
        // An empty queue sends nothing and leaves isLoading false.
        if (array.length() > 0) {

            // The number of items in this batch is passed as the first of three counters; the
            // other two are zero.
            MyProfileHelper.getInstance().setAppReviewCounts(array.length(), 0, 0);
            final String jsonbody = JSONBodyBuilder.createNew(array, mContext).toString();
            isLoading = true;
            UserRequestApi.getInstance().sendRequest(jsonbody, "tag_request", this, mContext);
        }

    }


    @Override
    public <T> void onRequestStarted(BaseTask<T> request) {

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> request) {
        String response = request.getJsonResponse().toString();
        ParseSendMessageResponse parse = new ParseSendMessageResponse(response);
        parse.execute();
    }

    @Override
    public <T> void onTokenExpired() {
        // The messages stay queued, because only a processed reply removes them.
        isLoading = false;
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> request) {
        isLoading = false;
    }


    private class ParseSendMessageResponse extends AsyncTask<Void, Void, Void> {

        private String response;
        private MessagesJsonModels.MessageSendResponse data;

        public ParseSendMessageResponse(String response) {
            this.response = response;
        }

        @Override
        protected Void doInBackground(Void... params) {

            data = new Gson().fromJson(response, MessagesJsonModels.MessageSendResponse.class);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            boolean isLimitReached = false;

            // data is null when the response text decodes to nothing.
            if (mContext != null && data != null) {

                if (data.processed.equalsIgnoreCase("true")) {
                    if (data.results != null && data.results.size() > 0)
                        isLimitReached = ChatMessagesHelper.getInstance(mContext).removeUnsent(data.results);
                } else {
                    if (data.debug != null)
                        Toast.makeText(mContext, data.debug, Toast.LENGTH_SHORT).show();
                }
            }
            isLoading = false;
            // A reply that decoded to null still allows another round, while an unprocessed reply
            // or a reached limit stops it; for example, processed "true" with no limit and two
            // items left triggers one more send.
            if (!isLimitReached && (data == null || data.processed.equalsIgnoreCase("true"))) {
                if (ChatMessagesHelper.getInstance().getAllUnsentChatMessages().size() > 0) {
                    ChatMessagesHelper.getInstance().sendMessagesRequest();
                }
            }

        }

    }


}
