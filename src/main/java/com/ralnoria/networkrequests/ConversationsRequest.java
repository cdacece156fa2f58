/*
 * Pages the inbox and archive conversation lists from the server into ConversationsHelper, with
 * both commands carried in one request. timeInbox and timeArchive hold each list's time cursor,
 * and -1 marks a list as finished so its command is left out. Each reply is parsed and stored in a
 * background task. onPostExecute then notifies the listener and keeps requesting until both
 * cursors are -1, at which point it marks conversations as loaded in preferences. Once that flag
 * is set, follow-up requests use since-times (getRecentConversations) instead of before-times
 * (send).
 */
package com.ralnoria.networkrequests;

import android.content.Context;
import android.os.AsyncTask;

import com.ralnoria.datahelpers.ConversationsHelper;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.UtilityFunctions;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationsRequest implements AppRequest, NetworkConstants {

    /**
     * Shared instance built from the first context passed to getInstance; the public constructor
     * still allows separate instances with their own cursors.
     */
    private static ConversationsRequest mHelper;
    private Context mContext;
    private ConversationLoadListener mListener;
    private int timeArchive;
    private int timeInbox;
    /**
     * Starts true, so the first listener registered gets onInitialConversationLoaded at once
     * unless setInitialLoaded(false) is called first.
     */
    private boolean isInitialLoaded = true;
    private boolean isLoading = false;
    private String mRequestBody;

    public ConversationsRequest(Context c) {
        mContext = c;
    }

    public static ConversationsRequest getInstance(Context c) {
        if (mHelper == null) {
            mHelper = new ConversationsRequest(c);
        }
        return mHelper;
    }

    /**
     * Setting both cursors to 0 reopens both lists; the next send replaces the 0 with the helper's
     * stored times.
     */
    public void resetTimes() {
        timeArchive = 0;
        timeInbox = 0;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setInitialLoaded(boolean b) {
        isInitialLoaded = b;
    }

    public void send() {
        JSONArray jsonArray = new JSONArray();
        JSONObject object;
        // The inbox command is put first, which parsing relies on: while the inbox is still paging,
        // result 0 is inbox and the archive result follows it; otherwise result 0 is archive.
        if (timeInbox != -1) {
            // Any value other than -1 is overwritten here, so the cursor only records whether the
            // inbox list is still open.
            timeInbox = ConversationsHelper.getInstance(mContext).getBeforeTimeInbox();
            object = JSONBodyBuilder.buildConversations(timeInbox, "inbox", false);
            jsonArray.put(object);
        }
        if (timeArchive != -1) {
            timeArchive = ConversationsHelper.getInstance(mContext).getBeforeTimeArchive();
            JSONObject object2 = JSONBodyBuilder.buildConversations(timeArchive, "archive", false);
            jsonArray.put(object2);
        }
        mRequestBody = "";
        mRequestBody = JSONBodyBuilder.createNew(jsonArray, mContext).toString();
        sendRequest();
    }

    public void sendLatest() {
        // Resetting both cursors makes sure the inbox and archive commands are both included, even
        // if a list had finished.
        timeArchive = 0;
        timeInbox = 0;
        getRecentConversations();
    }

    private void getRecentConversations() {
        JSONArray jsonArray = new JSONArray();
        JSONObject object;
        if (timeInbox != -1) {
            timeInbox = ConversationsHelper.getInstance(mContext).getSinceTimeInbox();
            object = JSONBodyBuilder.buildConversations(timeInbox, "inbox", true);
            jsonArray.put(object);
        }
        if (timeArchive != -1) {
            timeArchive = ConversationsHelper.getInstance(mContext).getSinceTimeArchive();
            JSONObject object2 = JSONBodyBuilder.buildConversations(timeArchive, "archive", true);
            jsonArray.put(object2);
        }

        // When both cursors are -1 the command array is empty.
        mRequestBody = "";
        mRequestBody = JSONBodyBuilder.createNew(jsonArray, mContext).toString();
        sendRequest();
    }

    public void setConversationListener(ConversationLoadListener l) {
        mListener = l;
        // If the initial load has already happened, the new listener is told at once rather than
        // waiting for the next reply.
        if (isInitialLoaded) {
            mListener.onInitialConversationLoaded();
        }
    }

    private void sendRequest() {
        // Offline, or with an empty body, nothing is sent and isLoading keeps its current value.
        if (NetworkUtil.getConnectivity(mContext) && !UtilityFunctions.isEmpty(mRequestBody)) {
            isLoading = true;
            UserRequestApi.getInstance().sendRequest(mRequestBody, "tag_request", this, mContext);
        }
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> request) {

    }

    @Override
    public <T> void onTokenExpired() {
        // Only the flag is cleared; nothing is resent after token expiry.
        isLoading = false;
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> request) {
        String jsonOutput = request.getJsonResponse().toString();
        new ParseConversationTask(jsonOutput).execute();
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> request) {
        if (mContext != null) {
            // Without a context isLoading stays true after a failure.
            isLoading = false;
        }
    }

    public void callOnConversationLoaded() {
        // Lets other code trigger the listener's refresh; it does nothing until a listener is set.
        if (mListener != null) {
            mListener.onConversationLoaded();
        }
    }

    public interface ConversationLoadListener {
        public void onInitialConversationLoaded();

        public void onConversationLoaded();
    }

    private class ParseConversationTask extends AsyncTask<Void, Void, Void> {
        private String output;
        private MessagesJsonModels.ConversationsResponse response;

        public ParseConversationTask(String output) {
            this.output = output;
        }

        @Override
        protected Void doInBackground(Void... params) {
            response = new Gson().fromJson(output, MessagesJsonModels.ConversationsResponse.class);
            // The cursors are changed here on the background thread; onPostExecute reads them only
            // after this method returns.
            if (mContext != null) {
                if (response != null && response.processed.equalsIgnoreCase("true") && response.results != null && response.results.size() > 0) {
                    // Inbox is sent first only while its list is unfinished; otherwise result 0 is archive.
                    int archiveIndex = timeInbox != -1 ? 1 : 0;
                    // A failed inbox status, or archive being result 0, ends the inbox list.
                    if (archiveIndex == 1 && response.results.get(0).status.equalsIgnoreCase("true")) {
                        if (response.results.get(0).output.conversations != null && response.results.get(0).output.conversations.size() > 0) {
                            ConversationsHelper.getInstance(mContext).insertBulkConversations(response.results.get(0).output.conversations, true);
                            // Only a full page of 30 keeps the inbox open. For example, 30 rows
                            // keep the cursor for another request, while 12 rows set it to -1.
                            if (response.results.get(0).output.conversations.size() != 30) {
                                timeInbox = -1;
                            }
                        } else {
                            timeInbox = -1;
                        }
                    } else {
                        timeInbox = -1;
                    }
                    // A reply without an archive result means archive was not requested or not
                    // answered, so archive is marked finished too.
                    if (response.results.size() > archiveIndex) {
                        if (response.results.get(archiveIndex).status.equalsIgnoreCase("true")) {
                            if (response.results.get(archiveIndex).output.conversations != null && response.results.get(archiveIndex).output.conversations.size() > 0) {
                                ConversationsHelper.getInstance(mContext).insertBulkConversations(response.results.get(archiveIndex).output.conversations, false);
                                // The archive list uses the same 30-row page rule as the inbox.
                                if (response.results.get(archiveIndex).output.conversations.size() != 30) {
                                    timeArchive = -1;
                                }
                            } else {
                                timeArchive = -1;
                            }
                        } else {
                            timeArchive = -1;
                        }
                    } else {
                        timeArchive = -1;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cleared before the follow-up request below, so that request's sendRequest can set it
            // again.
            isLoading = false;
            if (mContext != null) {
                if (response != null && response.processed.equalsIgnoreCase("true") && response.results != null && response.results.size() > 0) {
                    if (mListener != null) {
                        // An inbox of at most 30 stored conversations counts as the initial load;
                        // a larger one counts as a later page.
                        if (ConversationsHelper.getInstance(mContext).getInboxConversations().size() <= 30) {
                            mListener.onInitialConversationLoaded();
                            isInitialLoaded = true;
                        } else {
                            mListener.onConversationLoaded();
                        }
                    }
                    isLoading = false;
                    // Example: a reply with 30 inbox rows and 5 archive rows ends the archive list
                    // only. The next send carries just the inbox command, and a reply with 10 rows
                    // then ends the inbox and sets the loaded flag.
                    if (timeInbox == -1 && timeArchive == -1) {
                        RalnoRiaPreferences.setConversationLoaded(mContext, true);
                    } else {
                        // Once the loaded flag is set, follow-ups fetch newer conversations;
                        // before that they keep paging back through older ones.
                        if (RalnoRiaPreferences.isConversationLoaded(mContext)) {
                            getRecentConversations();
                        } else {
                            send();
                        }
                    }
                }
            }
        }
    }
}
