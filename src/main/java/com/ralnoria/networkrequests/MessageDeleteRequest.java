/*
 * Deletes selected chat messages on the server and, once the server confirms, removes the same
 * rows from the shared local chat list. send turns the selected row indexes into message ids by
 * reading ChatMessagesHelper's list. It wraps them with the constructor's id and the reason into a
 * one-item batch, and passes it to UserRequestApi with this object as callback. The positions map
 * is kept between send and the reply, because onRequestCompleted deletes local rows by those
 * indexes before calling the listener.
 */
package com.ralnoria.networkrequests;

import android.content.Context;
import android.widget.Toast;

import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;
import com.ralnoria.utils.JSONBodyBuilder;
import com.ralnoria.utils.SortedListHashMap;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

public class MessageDeleteRequest implements AppRequest, NetworkConstants {
    private Context mContext;
    private int id;
    private MessageDeleteRequest.OnDeleteListener mListener;
    /**
     * Set by send and read again in onRequestCompleted; only its keys, which are row indexes into
     * the chat list, are used, never its Boolean values.
     */
    private SortedListHashMap<Integer, Boolean> positions;

    public MessageDeleteRequest(Context mContext, int id) {
        this.id = id;
        this.mContext = mContext;
    }

    public void send(SortedListHashMap<Integer, Boolean> positions, String reason, MessageDeleteRequest.OnDeleteListener listener) {
        this.positions = positions;
        this.mListener = listener;
        JSONArray array = new JSONArray();

        for(int i = 0; i < positions.size(); ++i) {
            // An index at or past the current list size is skipped so get cannot throw; with 5
            // messages and keys 1 and 7, only the id of row 1 is sent.
            if(ChatMessagesHelper.getInstance(this.mContext).getChatMessages().size() > positions.getKeyAt(i).intValue()) {
                MessagesJsonModels.Message model = ChatMessagesHelper.getInstance(this.mContext).getChatMessages().get(positions.getKeyAt(i).intValue());
                array.put(model.id);
            }
        }

        JSONObject json = JSONBodyBuilder.buildMessagesDelete(array, this.id, reason);
        JSONArray batch = new JSONArray();
        batch.put(json);
        String requestBody = JSONBodyBuilder.createNew(batch, this.mContext).toString();
        UserRequestApi.getInstance().sendRequest(requestBody, "tag_request", this, this.mContext);
    }

    @Override
    public <T> void onRequestStarted(BaseTask<T> task) {
    }

    @Override
    public <T> void onRequestCompleted(BaseTask<T> task) {
        // With no context the reply is dropped and the listener is not called.
        if(this.mContext != null) {
            String output = task.getJsonResponse().toString();
            JsonModels.LocationResponse data = new Gson().fromJson(output, JsonModels.LocationResponse.class);
            if(data != null) {
                if(data.processed.equalsIgnoreCase("true")) {
                    // An empty results array ends here with neither a toast nor a listener call.
                    if(data.results != null && data.results.size() > 0) {
                        if(data.results.get(0).status.equalsIgnoreCase("true")) {
                            // Local rows are removed by the same indexes that were sent, not by
                            // message id, so the list must not change between send and reply or
                            // other rows may be deleted. They go from the highest index down, so
                            // that a removal does not shift the rows still to be removed.
                            ArrayList<Integer> rows = new ArrayList<Integer>(this.positions.getKeys());
                            // Keys 2, 5 and 3 become 5, 3, 2.
                            Collections.sort(rows, Collections.reverseOrder());
                            for(int i = 0; i < rows.size(); ++i) {
                                ChatMessagesHelper.getInstance(this.mContext).deleteMessage(rows.get(i).intValue());
                            }

                            // The listener hears only of success; server rejections show the debug
                            // text as a toast instead.
                            if(this.mListener != null) {
                                this.mListener.onDeleted();
                            }

                        } else if(data.results.get(0).debug != null) {
                            Toast.makeText(this.mContext, data.results.get(0).debug, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if(data.debug != null) {
                    Toast.makeText(this.mContext, data.debug, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Failure is not reported: the listener is not called and no local row is removed.
     */
    @Override
    public <T> void onRequestFailed(BaseTask<T> task) {
    }

    @Override
    public <T> void onTokenExpired() {
    }

    public interface OnDeleteListener {
        void onDeleted();
    }
}
