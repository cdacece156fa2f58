/*
 * Keeps the open conversation's chat messages in memory and mirrors them into a local table
 * through ChatApi. An outgoing message is written to the table first. It is then kept in unsent
 * maps keyed by its local row id, and sendMessagesRequest starts a SendMessageRequest when the
 * device is online. removeUnsent takes the send results, drops those keys and stores the server
 * copies, while insertMessages merges incoming server pages into the open list and the table. One
 * shared instance holds the open profile, its sorted list and the unsent maps, so setChatProfile
 * must run before a profile's messages are shown.
 */
package com.ralnoria.datahelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.ralnoria.database.ChatApi;
import com.ralnoria.dataobjects.ConversationsData;
import com.ralnoria.dataobjects.JsonModels;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.extras.AppConstants;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.networkrequests.SendMessageRequest;
import com.ralnoria.utils.GoogleAnalyticsTrackerUtils;
import com.ralnoria.utils.NetworkUtil;
import com.ralnoria.utils.SortedListHashMap;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessagesHelper implements NetworkConstants, AppConstants {
    private Context mContext;
    /**
     * Shared instance created lazily by getInstance(Context); it stays null until then, so
     * getInstance() alone can return null.
     */
    private static ChatMessagesHelper mHelper;
    private ChatApi chatApi;
    /**
     * Messages of the open profile, kept in ascending order of created time by re-sorting after
     * each bulk change.
     */
    private ArrayList<MessagesJsonModels.Message> chatMessages;
    private ConversationsData chatProfile;
    /**
     * Every message not yet confirmed by the server, across all profiles, keyed by its local row
     * id.
     */
    private SortedListHashMap<Integer, MessagesJsonModels.Message> unSentMessages;
    /**
     * Subset of unSentMessages whose chatProfileId matches the open profile, with the same keys.
     */
    private SortedListHashMap<Integer, MessagesJsonModels.Message> currentProfileUnSentMessages;
    private SendMessageRequest mRequest;
    private GetChatDataListener mListener;
    /**
     * Set once the unsent messages have been read from the table, so later loadData calls do not
     * read them again.
     */
    private boolean isLoaded = false;

    public ChatMessagesHelper(Context context) {
        this.mContext = context;
        this.chatApi = ChatApi.getInstance(context);
        this.chatMessages = new ArrayList<>();
        this.unSentMessages = new SortedListHashMap(new CompareChatMessage());
        this.mRequest = new SendMessageRequest(context);
        this.currentProfileUnSentMessages = new SortedListHashMap(new CompareChatMessage());
    }

    /**
     * When the table has rows and unsent messages were not read yet, the read happens in the
     * background and the listener is told afterwards; otherwise it is told at once with the same
     * tag.
     */
    public void loadData(DataLoadListener loadListener) {
        if (chatApi.count() != 0 && !isLoaded)
            new getUnSentMessagesTask(loadListener).execute();
        else {
            loadListener.onDataLoaded("chat_messages_loaded");
        }
    }

    /**
     * Returns null until getInstance(Context) has created the instance.
     */
    public static ChatMessagesHelper getInstance() {
        return mHelper;
    }

    /**
     * Creates the shared instance on the first call; later calls ignore the context and return the
     * same object.
     */
    public static ChatMessagesHelper getInstance(Context context) {
        if (mHelper == null) {
            mHelper = new ChatMessagesHelper(context);
        }
        return mHelper;
    }

    /**
     * Relies on chatMessages being sorted ascending, so the last entry is the newest: for created
     * times 100, 200, 300 it returns 300, and it returns 0 when the list is empty.
     */
    public int getSinceTime() {
        int size = chatMessages.size();
        return size > 0 ? chatMessages.get(size - 1).created : 0;
    }

    /**
     * Oldest created time, 100 in the same example, or 0 when the list is empty.
     */
    public int getBeforeTime() {
        int size = chatMessages.size();
        return size > 0 ? chatMessages.get(0).created : 0;
    }

    public void callNoData(){
        if (mListener!=null)
            mListener.noData();
    }

    /**
     * sec and pos index into the sectioned conversation list held by ConversationsHelper.
     */
    public void setChatProfile(int sec, int pos) {
        chatMessages.clear();
        currentProfileUnSentMessages.clear();
        chatProfile = ConversationsHelper.getInstance(mContext).getConversations().get(sec).getConversationlist().get(pos);
        // Removes this conversation's unread count from the stored total: a total of 7 with 3
        // unread here stores 4.
        RalnoRiaPreferences.setUnReadMessagesCount(mContext, RalnoRiaPreferences.getUnReadMessagesCount(mContext) - chatProfile.getUnread());
        chatProfile.setOpenProfile(true);
        // The table is only queried when it holds rows; otherwise the list stays empty after the
        // clears above.
        if (chatApi.count() != 0)
            getDataFromDatabase(chatProfile.getId(), -1);
    }

    /**
     * Drops the open profile and both per-profile collections; the all-profile unsent map is kept,
     * so pending sends stay tracked.
     */
    public void clearChatProfile() {
        chatProfile = null;
        if (chatMessages != null)
            chatMessages.clear();
        if (currentProfileUnSentMessages != null)
            currentProfileUnSentMessages.clear();
    }

    /**
     * Builds the open profile from the last entry of ProfileHelper's profile list, not from the
     * conversation list; with no profiles it falls back to clearChatProfile.
     */
    public void setChatProfile(MessagesJsonModels.Conversations mConversations) {
        if (ProfileHelper.getInstance(mContext).getProfiles().size() == 0) {
            clearChatProfile();
        } else {
            JsonModels.ProfileSummaries summary = ProfileHelper.getInstance(mContext).getProfiles().get(ProfileHelper.getInstance(mContext).getProfiles().size() - 1);
            chatMessages.clear();
            currentProfileUnSentMessages.clear();
            chatProfile = new ConversationsData();
            chatProfile.setId(summary.id);
            chatProfile.setUser_name(summary.username);
            // mConversations may be null, which leaves the first message time unset.
            if (mConversations != null)
                chatProfile.setFirstMessageTime(mConversations.first);
            chatProfile.setIsActive(1);
            // Photo and cover are optional in the summary; a missing one leaves its fields unset.
            if (summary.photo != null) {
                chatProfile.setPhotoImage(summary.photo.image.path);
                chatProfile.setPhotoThumb(summary.photo.thumbnail.path);
            }
            chatProfile.setProfileLastUpdated(summary.updated);
            chatProfile.setArchived("false");
            chatProfile.setChatSince(0);
            if (summary.cover != null)
                chatProfile.setCover(summary.cover.large.path);
            chatProfile.setDistance(summary.distance);
            chatProfile.setName(summary.name);
            chatProfile.setAge(summary.age);
            // Unlike the sectioned overload, this one marks the profile as not open.
            chatProfile.setOpenProfile(false);
            ConversationsHelper.getInstance(mContext).updateUnreadCount(summary.id, true);
            if (chatApi.count() != 0)
                getDataFromDatabase(chatProfile.getId(), -1);
        }
    }

    public ConversationsData getChatProfile() {
        return chatProfile;
    }

    /**
     * Returns the live list, not a copy, so callers see later inserts and sorts.
     */
    public ArrayList<MessagesJsonModels.Message> getChatMessages() {
        return chatMessages;
    }

    public SortedListHashMap<Integer, MessagesJsonModels.Message> getAllUnsentChatMessages() {
        return unSentMessages;
    }

    public SortedListHashMap<Integer, MessagesJsonModels.Message> getCurrentUnsentChatMessages() {
        return currentProfileUnSentMessages;
    }

    /**
     * Stamps each message with the conversation id and status 1 before handing the list to
     * bulkInsertDataTask; isSince chooses which listener callback fires afterwards.
     */
    public void insertMessages(ArrayList<MessagesJsonModels.Message> message, int id, boolean isSince) {
        for (int i = 0; i < message.size(); i++) {
            message.get(i).chatProfileId = id;
            message.get(i).status = 1;
        }
        new bulkInsertDataTask(message, id, isSince).execute();
    }

    /**
     * Adds one outgoing message: it is stored in the background, then queued as unsent and sent.
     */
    public void insertMessage(MessagesJsonModels.Message message) {
        new insertDataTask(message).execute();
    }

    /**
     * Positions at or past the end are ignored. The table row is deleted by server id first, and
     * then the list entry is removed by position.
     */
    public void deleteMessage(int position) {
        if (chatMessages.size() > position) {
            int id = chatMessages.get(position).id;
            chatApi.deleteChatMessage(id);
            chatMessages.remove(position);
        }
    }

    /**
     * read is stored as the text "true" or "false", which the readers compare back
     * case-insensitively. insertDataTask uses the returned value as the message's local row id.
     */
    public int insertMessageInDatabase(MessagesJsonModels.Message messages) {
        ContentValues cv = new ContentValues();
        cv.put("_id", messages.id);
        cv.put("chat_id", messages.chatProfileId);
        cv.put("body", messages.body);
        cv.put("profile_id", messages.profileId);
        cv.put("created", messages.created);
        cv.put("read", "" + messages.read);
        cv.put("type", messages.type);
        cv.put("processed", messages.status);
        cv.put("photo", convertPhotoArrayToJson(messages.attachments));
        return chatApi.insertChatMessage(cv);
    }

    /**
     * After loading stored messages, copies every unsent message of profile id into the
     * per-profile map under its row id, so pending messages can be shown beside stored ones.
     */
    private void getDataFromDatabase(int id, int rowId) {
        fetchData(id, rowId);
        for (int i = 0; i < unSentMessages.size(); i++)
            if (unSentMessages.get(i).chatProfileId == id)
                currentProfileUnSentMessages.add(unSentMessages.get(i).rowId, unSentMessages.get(i));
    }

    /**
     * Each cursor row becomes a Message and is put at the front of the list, and the list is then
     * re-sorted by created time, so the final order does not depend on cursor order. i counts the
     * rows read and is reported to onGetEarlierChatData as a local load.
     */
    public void fetchData(int id, int rowId) {
        int i = 0;
        Cursor appCursor = chatApi.getAllChatMessages(id, rowId);
        if (appCursor != null) {
            for (appCursor.moveToFirst(); !appCursor.isAfterLast(); appCursor.moveToNext()) {
                i++;
                MessagesJsonModels.Message item = new MessagesJsonModels.Message();
                item.rowId = appCursor.getInt(appCursor.getColumnIndex("row_id"));
                item.id = appCursor.getInt(appCursor.getColumnIndex("_id"));
                item.body = appCursor.getString(appCursor.getColumnIndex("body"));
                item.chatProfileId = appCursor.getInt(appCursor.getColumnIndex("chat_id"));
                item.created = appCursor.getInt(appCursor.getColumnIndex("created"));
                item.profileId = appCursor.getInt(appCursor.getColumnIndex("profile_id"));

                // Matches the text written by insertMessageInDatabase.
                item.read = appCursor.getString(appCursor.getColumnIndex("read")).equalsIgnoreCase("true");
                item.type = appCursor.getString(appCursor.getColumnIndex("type"));
                item.status = appCursor.getInt(appCursor.getColumnIndex("processed"));
                item.attachments = new ArrayList<>();
                // Any failure while reading the photo JSON, including a null parse result being
                // dereferenced, is caught and leaves the empty list.
                try {
                    MessagesJsonModels.Attachments attachments = new Gson().fromJson(appCursor.getString(appCursor.getColumnIndex("photo")), MessagesJsonModels.Attachments.class);
                    item.attachments = attachments.attachments;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                chatMessages.add(0, item);
            }
        }
        appCursor.close();
        Collections.sort(chatMessages, new CompareChatMessage());
        if (mListener != null)
            mListener.onGetEarlierChatData(true, i);
    }

    /**
     * Runs on the main thread, as it also appends to chatMessages when id matches the open
     * profile. Messages already present by id are skipped, so a repeated fetch adds no duplicates.
     * The returned count is what the caller reports to analytics.
     */
    private int insertBulkMessageInDatabase(ArrayList<MessagesJsonModels.Message> message, int id) {
        int unreadCount = 0;
        if (message == null || message.size() == 0)
            return unreadCount;
        ContentValues cv[] = new ContentValues[message.size()];
        for (int i = 0; i < message.size(); i++) {
            cv[i] = new ContentValues();
            cv[i].put("_id", message.get(i).id);
            cv[i].put("chat_id", message.get(i).chatProfileId);
            cv[i].put("body", message.get(i).body);
            cv[i].put("profile_id", message.get(i).profileId);
            cv[i].put("created", message.get(i).created);
            cv[i].put("read", "" + message.get(i).read);
            cv[i].put("type", message.get(i).type);
            cv[i].put("photo", convertPhotoArrayToJson(message.get(i).attachments));
            cv[i].put("processed", 1);
            // A message adds one to the count when its read flag is set or its type is one of the
            // five listed. For one read message, one unread message:personal and one unread
            // message of another type, the count is 2.
            if (message.get(i).read || message.get(i).type.equalsIgnoreCase("notification:icebreaker:nudge") ||
                    message.get(i).type.equalsIgnoreCase("notification:icebreaker:poke") ||
                    message.get(i).type.equalsIgnoreCase("notification:icebreaker:smile") ||
                    message.get(i).type.equalsIgnoreCase("notification:icebreaker:wink") ||
                    message.get(i).type.equalsIgnoreCase("message:personal"))
                unreadCount += 1;
            // Only a batch for the open profile touches the in-memory list, and each message is
            // matched by server id with a linear scan.
            if (chatMessages != null && chatProfile != null && id == chatProfile.getId()) {
                boolean isFound = false;
                for (int l = 0; l < chatMessages.size(); l++) {
                    if (chatMessages.get(l).id == message.get(i).id) {
                        isFound = true;
                        break;
                    }
                }
                if (!isFound)
                    chatMessages.add(message.get(i));
            }
        }
        // Every row goes to the table in one bulk call, including rows skipped from the list as
        // duplicates.
        chatApi.insertBulkChatMessages(cv);
        // Appended messages can be older than existing ones, so the list is re-sorted to keep
        // getSinceTime and getBeforeTime correct.
        Collections.sort(chatMessages, new CompareChatMessage());
        return unreadCount;
    }

    /**
     * Runs in getUnSentMessagesTask's background step and fills unSentMessages keyed by local row
     * id. The attachments list stays empty unless the stored JSON has at least one entry.
     */
    private void getUnsentMessagesFromDatabase() {
        Cursor appCursor = chatApi.getAllUnsentMessages();
        if (appCursor != null) {
            for (appCursor.moveToFirst(); !appCursor.isAfterLast(); appCursor.moveToNext()) {
                MessagesJsonModels.Message item = new MessagesJsonModels.Message();
                item.rowId = appCursor.getInt(appCursor.getColumnIndex("row_id"));
                item.id = appCursor.getInt(appCursor.getColumnIndex("_id"));
                item.body = appCursor.getString(appCursor.getColumnIndex("body"));
                item.chatProfileId = appCursor.getInt(appCursor.getColumnIndex("chat_id"));
                item.created = appCursor.getInt(appCursor.getColumnIndex("created"));
                item.profileId = appCursor.getInt(appCursor.getColumnIndex("profile_id"));
                item.read = appCursor.getString(appCursor.getColumnIndex("read")).equalsIgnoreCase("true");
                item.type = appCursor.getString(appCursor.getColumnIndex("type"));
                item.status = appCursor.getInt(appCursor.getColumnIndex("processed"));
                item.attachments = new ArrayList<>();
                try {
                    MessagesJsonModels.Attachments attachments = new Gson().fromJson(appCursor.getString(appCursor.getColumnIndex("photo")), MessagesJsonModels.Attachments.class);
                    if (attachments != null && attachments.attachments.size() > 0)
                        item.attachments = attachments.attachments;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                unSentMessages.add(item.rowId, item);
            }
            appCursor.close();
        }
    }

    /**
     * Does nothing when offline or while a request is already running, so a call made during a
     * send is dropped rather than queued.
     */
    public void sendMessagesRequest() {
        if (NetworkUtil.getConnectivity(mContext) && !mRequest.isLoading()) {
            mRequest.send();
        }
    }

    /**
     * return1 holds the local row id the send request echoed back. It is cleared from both unsent
     * maps whether or not the send succeeded. Only successes with a returned message get a
     * ContentValues entry, so cv can hold null slots. On the first MEMBERSHIP_LIMIT error with
     * data and a listener, the method writes the successes so far and returns true: later results
     * are left in the maps.
     */
    public boolean removeUnsent(ArrayList<MessagesJsonModels.MessageSendResultObject> results) {
        // One slot per result; slots for failures stay null.
        ContentValues cv[] = new ContentValues[results.size()];
        for (int i = 0; i < results.size(); i++) {
            // Keys are removed before the status is checked, so a failed send is no longer tracked
            // as unsent in memory.
            unSentMessages.removeKey(results.get(i).return1);
            currentProfileUnSentMessages.removeKey(results.get(i).return1);
            if (results.get(i).status.equalsIgnoreCase("true")){
                if (results.get(i).output.messages != null && results.get(i).output.messages.size() > 0) {
                    cv[i] = new ContentValues();
                    cv[i].put("chat_id", results.get(i).output.profileId);
                    cv[i].put("profile_id", results.get(i).output.messages.get(0).profileId);
                    cv[i].put("body", results.get(i).output.messages.get(0).body);
                    cv[i].put("_id", results.get(i).output.messages.get(0).id);
                    cv[i].put("created", results.get(i).output.messages.get(0).created);
                    cv[i].put("read", "" + results.get(i).output.messages.get(0).read);
                    cv[i].put("type", results.get(i).output.messages.get(0).type);
                    cv[i].put("processed", 1);
                    // Stores the echoed local row id together with the server id.
                    cv[i].put("row_id", results.get(i).return1);
                    cv[i].put("photo", convertPhotoArrayToJson(results.get(i).output.messages.get(0).attachments));
                    results.get(i).output.messages.get(0).status = 1;
                    // Only the open profile's list gains the confirmed message, and it is appended
                    // without re-sorting.
                    if (chatProfile != null && chatProfile.getId() == results.get(i).output.profileId)
                        chatMessages.add(results.get(i).output.messages.get(0));
                    // Counts one successful send in the analytics metric with index 2.
                    GoogleAnalyticsTrackerUtils.buildCustomMetricsHit(2, 1.0F);
                }
            }else if (results.get(i).error.equalsIgnoreCase("MEMBERSHIP_LIMIT"))
                    if (results.get(i).data !=null)
                        if (mListener!=null) {
                            mListener.onLimitReached(results.get(i).data.message);
                            // Writes the slots filled so far, null slots included, before
                            // returning early.
                            chatApi.insertBulkChatMessages(cv);
                            return true;
                        }
        }
        if (cv != null && cv.length > 0)
            chatApi.insertBulkChatMessages(cv);
        // Reports a count of 1 as a local update, however many results were processed.
        if (mListener != null)
            mListener.onGetLatestChatData(1, true);
        return false;
    }

    /**
     * Empties the chat table and every in-memory collection. The listener and isLoaded are left as
     * they are, so a later loadData will not reread unsent messages.
     */
    public void clearData() {
        chatApi.clear();
        chatProfile = null;
        chatMessages.clear();
        currentProfileUnSentMessages.clear();
        unSentMessages.clear();
    }

    public void setGetChatDataListener(GetChatDataListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The argument order differs between callbacks: onGetLatestChatData takes count first, while
     * onGetEarlierChatData takes isLocal first.
     */
    public interface GetChatDataListener {
        void onGetLatestChatData(int count, boolean isLocal);

        void onGetEarlierChatData(boolean isLocal, int count);

        void noData();

        void onLimitReached(String message);
    }

    /**
     * Serializes attachments as an object holding an attachments array of id, thumbnail and image
     * entries, the shape read back from the photo column. A null or empty list gives an empty
     * string, and a photo whose fields cannot be written is left out.
     */
    private String convertPhotoArrayToJson(ArrayList<JsonModels.Photo> photos) {
        if (photos != null && photos.size() > 0) {
            JSONObject obj = new JSONObject();
            JSONArray photosArray = new JSONArray();
            for (int i = 0; i < photos.size(); i++) {
                try {
                    JSONObject photo = new JSONObject();
                    photo.put("id", photos.get(i).id);
                    JSONObject thumb = new JSONObject();
                    JSONObject image = new JSONObject();
                    thumb.put("path", photos.get(i).thumbnail.path);
                    image.put("path", photos.get(i).thumbnail.path);
                    photo.put("thumbnail", thumb);
                    photo.put("image", image);
                    photosArray.put(photo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                obj.put("attachments", photosArray);
                return obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Reads unsent messages off the main thread. Then, on the main thread, it marks them loaded,
     * tells the listener and starts a send so pending messages go out after startup.
     */
    private class getUnSentMessagesTask extends AsyncTask<Void, Void, Void> {
        private DataLoadListener loadLiatener;

        public getUnSentMessagesTask(DataLoadListener loadLiatener){
            this.loadLiatener = loadLiatener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            getUnsentMessagesFromDatabase();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            isLoaded = true;
            if (loadLiatener != null)
                loadLiatener.onDataLoaded("chat_messages_loaded");
            sendMessagesRequest();
        }
    }

    /**
     * Inserts in the background and only afterwards adds the message to the unsent maps, because
     * the map key is the row id the insert returns.
     */
    private class insertDataTask extends AsyncTask<Void, Void, Void> {
        int rowId;
        MessagesJsonModels.Message message;

        public insertDataTask(MessagesJsonModels.Message message) {
            this.message = message;
        }

        @Override
        protected Void doInBackground(Void... params) {
            rowId = insertMessageInDatabase(message);
            message.rowId = rowId;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            unSentMessages.add(rowId, message);
            currentProfileUnSentMessages.add(rowId, message);
            sendMessagesRequest();
            // The listener gets a count of 1 as a local update, so the new message can be shown.
            if (mListener != null)
                mListener.onGetLatestChatData(1, true);
        }
    }

    /**
     * doInBackground is empty, so all work happens in onPostExecute.
     */
    private class bulkInsertDataTask extends AsyncTask<Void, Void, Void> {
        ArrayList<MessagesJsonModels.Message> message;
        int id;
        boolean isSince;
        int unreadCount = 0;

        public bulkInsertDataTask(ArrayList<MessagesJsonModels.Message> messages, int id, boolean isSince) {
            this.message = messages;
            this.id = id;
            this.isSince = isSince;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            unreadCount = insertBulkMessageInDatabase(message, id);
            // The analytics metric with index 3 gets the count from insertBulkMessageInDatabase,
            // and only when that count is above zero.
            if (unreadCount>0)
                GoogleAnalyticsTrackerUtils.buildCustomMetricsHit(3, unreadCount);
            if (mListener != null) {
                // The reported count is the batch size, including messages that were already in
                // the list.
                if (isSince)
                    mListener.onGetLatestChatData(message.size(), false);
                else
                    mListener.onGetEarlierChatData(false, message.size());
            }
        }
    }

    /**
     * Orders by created time ascending and compares instead of subtracting, so large values cannot
     * overflow. 5 against 9 gives -1, placing 5 first, and equal times give 0.
     */
    private class CompareChatMessage implements Comparator<MessagesJsonModels.Message> {
        @Override
        public int compare(MessagesJsonModels.Message object1, MessagesJsonModels.Message object2) {

            int time1 = object1.created;
            int time2 = object2.created;

            if (time2 < time1) {
                return 1;
            } else if (time2 > time1) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
