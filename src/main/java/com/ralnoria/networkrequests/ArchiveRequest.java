/*
 * Moves one conversation between inbox and archive on the server, then applies the same move to
 * the local store. send builds a single archive_add or archive_remove command and records the
 * profile id and the direction in fields. onRequestCompleted reads those fields back, updates
 * ConversationsHelper on success and reports to ConversationMoveListener. Each send overwrites the
 * fields, so one instance tracks only the latest move.
 */
package com.ralnoria.networkrequests;

import android.content.Context;

import com.ralnoria.datahelpers.ConversationsHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.utils.JSONBodyBuilder;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArchiveRequest implements AppRequest, NetworkConstants {

    private Context mContext;
    private int id;
    private boolean movedToInbox;
    private ConversationMoveListener mListener;

    public ArchiveRequest(Context c) {
        mContext = c;
    }

    public void send(int profileId, String isArchive, ConversationMoveListener listener) {
        id = profileId;
        mListener = listener;
        JSONArray jsonArray = new JSONArray();
        JSONObject object;
        JSONArray ids = new JSONArray();
        ids.put(profileId);
        // The string "false" (in any case) means the conversation is not archived yet, so it is
        // added to the archive. Any other value, including "true", removes it from the archive and
        // counts as moving to the inbox.
        if (isArchive.equalsIgnoreCase("false")) {
            object = JSONBodyBuilder.buildArchive(ids, "messaging:archive_add");
            movedToInbox = false;
        } else {
            object = JSONBodyBuilder.buildArchive(ids, "messaging:archive_remove");
            movedToInbox = true;
        }
        jsonArray.put(object);
        String mRequestBody = JSONBodyBuilder.createNew(jsonArray, mContext).toString();
        // This object is passed as the callback, so the reply comes back to onRequestCompleted or
        // onRequestFailed.
        UserRequestApi.getInstance().sendRequest(mRequestBody, "tag_request", this, mContext);
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> request) {

    }

    @Override
    public <T> void onTokenExpired() {

    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> request) {
        if (mContext != null) {
            String jsonOutput = request.getJsonResponse().toString();
            // Only the processed flag and the first result's status and type fields of this model
            // are read.
            JsonModels.LocationResponse response = new Gson().fromJson(jsonOutput, JsonModels.LocationResponse.class);
            boolean success = false;
            // Success needs processed "true", at least one result, and "true" as the first
            // result's status; anything else reports false without touching the store.
            if (response != null && response.processed.equalsIgnoreCase("true") &&
                    response.results != null && response.results.size() > 0 && response.results.get(0).status.equalsIgnoreCase("true")) {
                success = true;
                // The local update follows the command type echoed in the reply, not the
                // movedToInbox field.
                if (response.results.get(0).type.equalsIgnoreCase("messaging:archive_add")) {
                    ConversationsHelper.getInstance(mContext).archiveAdd(id);
                } else {
                    ConversationsHelper.getInstance(mContext).archiveRemove(id);
                }
            }
            // Without a context neither the store nor the listener is touched.
            if (mListener != null) {
                mListener.onConversationMoved(success, movedToInbox);
            }
        }
    }

    @Override
    public <T> void onRequestFailed(BaseTask<T> request) {
        if (mListener != null) {
            // On failure the listener still receives the direction that was attempted.
            mListener.onConversationMoved(false, movedToInbox);
        }
    }

    public interface ConversationMoveListener {
        public void onConversationMoved(boolean requestStatus, boolean isMovedToInbox);
    }
}
