/*
 * Keeps an in-memory copy of the user's conversations, grouped into date sections and split into
 * an inbox list and an archive list, and mirrors every change into the local database through
 * ConversationsApi. A single shared instance from getInstance loads the stored rows once on a
 * background task. After that, server batches are merged through insertBulkConversations and
 * single entries are moved or deleted through the archive and delete methods. Each section orders
 * its entries by descending updated time, and sortList orders the sections by the updated time of
 * their first entry, so any change that adds a section must be followed by sortList.
 * conversationType chooses which of the two lists the section, count and position accessors read.
 */
package com.ralnoria.datahelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.ralnoria.database.ConversationsApi;
import com.ralnoria.dataobjects.ConversationsData;
import com.ralnoria.dataobjects.MessagesJsonModels;
import com.ralnoria.extras.AppConstants;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.extras.NetworkConstants;
import com.ralnoria.networkrequests.ConversationsRequest;
import com.ralnoria.utils.SortedListHashMap;
import com.ralnoria.utils.UtilityFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class ConversationsHelper implements NetworkConstants, AppConstants {

	/**
	 * One date heading and the conversations filed under it, keyed by profile id; the date string
	 * is what insert methods match on, case-insensitively.
	 */
	public class ConversationSectionData {

		private SortedListHashMap<Integer, ConversationsData> conversationlist;

		private String date;

		public ConversationSectionData() {
			// CompareConversation puts larger updated values first, so the entries of a section
			// are ordered newest first.
			conversationlist = new SortedListHashMap<Integer, ConversationsData>(new CompareConversation());
		}

		/**
		 * @param date
		 *            the date to set
		 */
		public void setDate(String date) {
			this.date = date;
		}

		/**
		 * @return the date
		 */
		public String getDate() {
			return date;
		}

		public SortedListHashMap<Integer, ConversationsData> getConversationlist() {
			return conversationlist;
		}
	}

	private Context mContext;
	/**
	 * Shared instance created by the first getInstance call; it keeps the Context from that first
	 * call.
	 */
	private static ConversationsHelper mHelper;
	/**
	 * Exactly "inbox", ignoring case, selects the inbox list; any other value makes the accessors
	 * read the archive list.
	 */
	private String conversationType = "inbox";
	/**
	 * Set only when getDataTask finishes; once true, loadData reports at once and does not read
	 * the database again.
	 */
	private boolean isLoaded = false;
	private ArrayList<ConversationSectionData> conversationsDataInbox;
	private ArrayList<ConversationSectionData> conversationsDataArchive;

	private ConversationsApi conversationsApi;

	public ConversationsHelper(Context context) {
		mContext = context;
		conversationsApi = ConversationsApi.getInstance(context);
		conversationsDataInbox = new ArrayList<ConversationSectionData>();
		conversationsDataArchive = new ArrayList<>();
		conversationType = "inbox";
	}

	/**
	 * Reports "conversations_loaded" right away when the table is empty or data is already in
	 * memory; otherwise the listener gets the same message after the background load. An empty
	 * table does not set isLoaded, so a later call checks the count again.
	 */
	public void loadData(DataLoadListener listener) {
		if (conversationsApi.count() == 0 || isLoaded) {
			listener.onDataLoaded("conversations_loaded");
		} else {
			new getDataTask(listener).execute();
		}
	}

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static ConversationsHelper getInstance(Context context) {
		if (mHelper == null) {
			mHelper = new ConversationsHelper(context);
		}
		return mHelper;
	}

	/**
	 * Checks the inbox sections first and searches the archive only when the id was not found
	 * there.
	 */
	public boolean isConversationExists(int id) {
		boolean isExist = false;
		for (int i = 0; i < conversationsDataInbox.size(); i++) {
			if (conversationsDataInbox.get(i).getConversationlist().containsKey(id)) {
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			for (int i = 0; i < conversationsDataArchive.size(); i++) {
				if (conversationsDataArchive.get(i).getConversationlist().containsKey(id)) {
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}

	public void setConversationType(String type) {
		conversationType = type;
	}

	public String getConversationType() {
		return conversationType;
	}

	/**
	 * Returns the updated value of the last entry in the last inbox section, which is the oldest
	 * entry once the lists are sorted; 0 when there are no sections. Example: sections with 3 and
	 * 2 entries give the second section's entry at index 1.
	 */
	public int getBeforeTimeInbox() {
		return conversationsDataInbox.size() != 0 ? conversationsDataInbox.get(conversationsDataInbox.size() - 1).conversationlist.get(conversationsDataInbox.get(conversationsDataInbox.size() - 1).conversationlist.size() - 1).getUpdated() : 0;
	}

	public int getBeforeTimeArchive() {
		return conversationsDataArchive.size() != 0 ? conversationsDataArchive.get(conversationsDataArchive.size() - 1).conversationlist.get(conversationsDataArchive.get(conversationsDataArchive.size() - 1).conversationlist.size() - 1).getUpdated() : 0;
	}

	/**
	 * Walks sections and entries in display order and returns the updated time of the first entry
	 * whose createdManually is 0, so manually created conversations are skipped; 0 when none
	 * qualify.
	 */
	public int getSinceTimeInbox() {
		for (int i = 0; i < conversationsDataInbox.size(); i++) {
			for (int j = 0; j < conversationsDataInbox.get(i).getConversationlist().size(); j++) {
				if (conversationsDataInbox.get(i).getConversationlist().get(j).getCreatedManually() == 0) {
					return conversationsDataInbox.get(i).getConversationlist().get(j).getUpdated();
				}
			}
		}
		return 0;
	}
	
	/**
	 * Writes the flag to the database first, then sets it on every in-memory copy of that profile
	 * in both lists, without stopping at the first match.
	 */
	public void updateBlock(int profileId, boolean isBlocked) {

		ContentValues cv = new ContentValues();
		cv.put("is_blocked", isBlocked? 1 : 0);
		cv.put("_id", profileId);
		conversationsApi.updateProfileBlock(cv, profileId);
		for (int i = 0; i < conversationsDataInbox.size(); i++) {
			if (conversationsDataInbox.get(i).conversationlist.getByKey(profileId) != null) {
				conversationsDataInbox.get(i).conversationlist.getByKey(profileId).setIsBlocked(isBlocked? 1 : 0);
			}
		}
		for (int i = 0; i < conversationsDataArchive.size(); i++) {
			if (conversationsDataArchive.get(i).conversationlist.getByKey(profileId) != null) {
				conversationsDataArchive.get(i).conversationlist.getByKey(profileId).setIsBlocked(isBlocked? 1 : 0);
			}
		}
	}
	
	/**
	 * The database row is always reset to zero unread. The in-memory entry is changed only when
	 * fromProfile is true, and only the first match is changed, with the inbox searched before the
	 * archive.
	 */
	public void updateUnreadCount(int id, boolean fromProfile) {

		ContentValues cv = new ContentValues();
		cv.put("unread", "0");
		cv.put("_id", id);
		conversationsApi.updateProfileBlock(cv, id);
		if(fromProfile ) {
			for (int i = 0; i < conversationsDataInbox.size(); i++) {
				if (conversationsDataInbox.get(i).getConversationlist().containsKey(id)) {
					conversationsDataInbox.get(i).getConversationlist().getByKey(id).setUnread(0);
					return;
				}
			}
			for (int i = 0; i < conversationsDataArchive.size(); i++) {
				if (conversationsDataArchive.get(i).getConversationlist().containsKey(id)) {
					conversationsDataArchive.get(i).getConversationlist().getByKey(id).setUnread(0);
					return;
				}
			}
		}
	}

	/**
	 * Same rule as getSinceTimeInbox, applied to the archive sections.
	 */
	public int getSinceTimeArchive() {
		for (int i = 0; i < conversationsDataArchive.size(); i++) {
			for (int j = 0; j < conversationsDataArchive.get(i).getConversationlist().size(); j++) {
				if (conversationsDataArchive.get(i).getConversationlist().get(j).getCreatedManually() == 0) {
					return conversationsDataArchive.get(i).getConversationlist().get(j).getUpdated();
				}
			}
		}
		return 0;
	}

	public int getSectionCount() {
		return conversationType.equalsIgnoreCase("inbox") ? conversationsDataInbox.size() : conversationsDataArchive.size();
	}

	/**
	 * section must be a valid index into the list chosen by conversationType; there is no bounds
	 * check here.
	 */
	public int getCountForSection(int section) {
		return conversationType.equalsIgnoreCase("inbox") ? conversationsDataInbox.get(section).getConversationlist().size() : conversationsDataArchive.get(section).getConversationlist().size();
	}

	/**
	 * Takes the entry out of whichever inbox section holds it, drops that section if it becomes
	 * empty, and reinserts the entry into the archive. That reinsertion also writes the row and
	 * re-sorts the sections.
	 */
	public void archiveAdd(int id) {
		for (int j = 0; j < conversationsDataInbox.size(); j++) {
			ConversationsData conData = conversationsDataInbox.get(j).getConversationlist().removeKey(id);
			if (conData != null) {
				if (conversationsDataInbox.get(j).getConversationlist().size() == 0) {
					conversationsDataInbox.remove(j);
				}

				conData.setArchived("true");
				insertConversation(conData, false);
			}
		}
	}

	/**
	 * isInbox picks the list, and the loop bound reads the size again on each pass. The database
	 * row is deleted only when an in-memory entry with that id was found.
	 */
	public void deleteConversation(int id, boolean isInbox) {

		for (int j = 0; j < (isInbox ? conversationsDataInbox.size() : conversationsDataArchive.size()); j++) {
			ConversationsData conData = (isInbox ? conversationsDataInbox : conversationsDataArchive).get(j).getConversationlist().removeKey(id);
			if (conData != null) {
				if ((isInbox ? conversationsDataInbox : conversationsDataArchive).get(j).getConversationlist().size() == 0) {
					(isInbox ? conversationsDataInbox : conversationsDataArchive).remove(j);
				}
				conversationsApi.deleteConversation(conData.getId());
			}
		}
	}

	/**
	 * Mirror of archiveAdd: moves the entry from the archive back into the inbox and marks it
	 * "false".
	 */
	public void archiveRemove(int id) {
		for (int j = 0; j < conversationsDataArchive.size(); j++) {
			ConversationsData conData = conversationsDataArchive.get(j).getConversationlist().removeKey(id);
			if (conData != null) {
				if (conversationsDataArchive.get(j).getConversationlist().size() == 0) {
					conversationsDataArchive.remove(j);
				}
				conData.setArchived("false");
				insertConversation(conData, true);
			}
		}
	}

	/**
	 * Builds the full database row from conData and files the object into the chosen list. The
	 * list is updated in memory, listeners are notified, and the row is written to the database
	 * last.
	 */
	public void insertConversation(ConversationsData conData, boolean isInbox) {

		ContentValues cv = new ContentValues();
		cv.put("_id", conData.getId());
		cv.put("updated", conData.getUpdated());
		cv.put("first_time", conData.getFirstMessageTime());
		cv.put("last_time", conData.getLastMessageTime());
		cv.put("archived", conData.getArchived());
		cv.put("attachments", conData.getAttachments());
		cv.put("unread", conData.getUnread());
		cv.put("last_message", conData.getLast_message());
		cv.put("name", conData.getName());
		cv.put("user_name", conData.getUser_name());
		cv.put("online", conData.getOnline());
		cv.put("profile_last_updated", conData.getProfileLastUpdated());
		cv.put("age", conData.getAge());
		cv.put("sex", conData.getSex());
		cv.put("sexuality", conData.getSexuality());
		cv.put("distance", conData.getDistance());
		cv.put("date", conData.getDate());
		cv.put("created_manually", conData.getCreatedManually());
		cv.put("photo_thumb", conData.getPhotoThumb());
		cv.put("photo_image", conData.getPhotoImage());
		cv.put("cover", conData.getCover());
		cv.put("chat_since", conData.getChatSince());
		cv.put("photo_id", conData.getPhotoId());
		cv.put("is_blocked", conData.getIsBlocked());
		cv.put("is_hidden", conData.getIsHidden());
		cv.put("active", conData.getIsActive());
		
		// Stays -1 when no existing section has this date, which triggers creating a new section
		// below.
		int sectionIndex = -1;
		
		if(isInbox) {
			for (int j = 0; j < conversationsDataInbox.size(); j++) {
				
				// If several sections share a date, the conversation is added to each of them and
				// sectionIndex keeps the last index.
				if (conversationsDataInbox.get(j).getDate().equalsIgnoreCase(conData.getDate())) {
					conversationsDataInbox.get(j).getConversationlist().add(conData.getId(), conData);
					sectionIndex = j;
				}
			}
		} else {
			for (int j = 0; j < conversationsDataArchive.size(); j++) {
				
				if (conversationsDataArchive.get(j).getDate().equalsIgnoreCase(conData.getDate())) {
					conversationsDataArchive.get(j).getConversationlist().add(conData.getId(), conData);
					sectionIndex = j;
				}
			}
		}
		
		// A new section is appended at the end; the sortList call that follows moves it into its
		// ordered place.
		if(sectionIndex == -1) {
			ConversationSectionData sectionItem = new ConversationSectionData();
			sectionItem.setDate(conData.getDate());
			sectionItem.getConversationlist().add(conData.getId(), conData);
			if(isInbox) {
				conversationsDataInbox.add(sectionItem);
			} else {
				conversationsDataArchive.add(sectionItem);
			}
		} 
		
		sortList();
		
		// Listeners are told before the database write, so they see the updated in-memory lists.
		ConversationsRequest.getInstance(mContext).callOnConversationLoaded();
		conversationsApi.insertConversation(cv);
	}

	/**
	 * Returns the list field itself, not a copy, so callers read and change the helper's own
	 * state.
	 */
	public ArrayList<ConversationSectionData> getConversations() {
		return conversationType.equalsIgnoreCase("inbox") ? conversationsDataInbox : conversationsDataArchive;
	}

	public ArrayList<ConversationSectionData> getInboxConversations() {
		return conversationsDataInbox;
	}

	public ArrayList<ConversationSectionData> getArchiveConversations() {
		return conversationsDataArchive;
	}

	/**
	 * Returns null when section or position is past the end of the list chosen by
	 * conversationType.
	 */
	public ConversationsData getConversationData(int section, int position) {
		if (conversationType.equalsIgnoreCase("inbox")) {
			if (section < conversationsDataInbox.size() && position < conversationsDataInbox.get(section).getConversationlist().size()) {
				return conversationsDataInbox.get(section).getConversationlist().get(position);
			}
		} else {
			if (section < conversationsDataArchive.size() && position < conversationsDataArchive.get(section).getConversationlist().size()) {
				return conversationsDataArchive.get(section).getConversationlist().get(position);
			}
		}
		return null;
	}

	/**
	 * Turns each server conversation into a database row and a ConversationsData object at the
	 * same time. Any older in-memory copy of the same profile is replaced, and all rows are
	 * written in one bulk call followed by one sort.
	 */
	public void insertBulkConversations(ArrayList<MessagesJsonModels.Conversations> conversations, boolean isInbox) {
		// chatProfileId is 0 when no chat helper or chat profile exists; otherwise unread is
		// cleared for the profile whose chat is open.
		int chatProfileId = ChatMessagesHelper.getInstance(mContext) == null || ChatMessagesHelper.getInstance(mContext).getChatProfile() == null ? 0 : ChatMessagesHelper.getInstance().getChatProfile().getId();
		ContentValues cv[] = new ContentValues[conversations.size()];
		for (int i = 0; i < conversations.size(); i++) {
			MessagesJsonModels.Conversations conversation = conversations.get(i);
			ConversationsData conData = new ConversationsData();
			if (conversation.profileId == chatProfileId) {
				conversation.unread = 0;
			}
			cv[i] = new ContentValues();
			cv[i].put("_id", conversation.profileId);
			conData.setId(conversation.profileId);
			cv[i].put("updated", conversation.updated);
			conData.setUpdated(conversation.updated);
			cv[i].put("first_time", conversation.first);
			conData.setFirstMessageTime(conversation.first);
			cv[i].put("last_time", conversation.last);
			conData.setLastMessageTime(conversation.last);
			cv[i].put("archived", conversation.archived);
			conData.setArchived(conversation.archived);
			cv[i].put("attachments", conversation.attachments);
			conData.setAttachments(conversation.attachments);
			cv[i].put("unread", conversation.unread);
			conData.setUnread(conversation.unread);
			cv[i].put("last_message", conversation.lastMessage.body);
			// When the sender id, as a string, equals the stored user id, the in-memory text gets
			// a "You: " prefix. The database row above keeps the plain body.
			conData.setLast_message(("" + conversation.lastMessage.profileId).equalsIgnoreCase(RalnoRiaPreferences.getUserId(mContext)) ? "You: " + conversation.lastMessage.body : conversation.lastMessage.body);
			cv[i].put("name", conversation.profileSummary.name);
			conData.setName(conversation.profileSummary.name);
			cv[i].put("user_name", conversation.profileSummary.username);
			conData.setUser_name(conversation.profileSummary.username);
			cv[i].put("online", conversation.profileSummary.online);
			conData.setOnline(conversation.profileSummary.online);
			cv[i].put("profile_last_updated", conversation.profileSummary.updated);
			conData.setProfileLastUpdated(conversation.profileSummary.updated);
			cv[i].put("age", conversation.profileSummary.age);
			conData.setAge(conversation.profileSummary.age);
			cv[i].put("sex", conversation.profileSummary.gender);
			conData.setSex(conversation.profileSummary.gender);
			cv[i].put("sexuality", conversation.profileSummary.sexuality);
			conData.setSexuality(conversation.profileSummary.sexuality);
			cv[i].put("distance", conversation.profileSummary.distance);
			conData.setDistance(conversation.profileSummary.distance);
			cv[i].put("created_manually", conversation.createdManually);
			conData.setCreatedManually(conversation.createdManually);
			cv[i].put("is_blocked", conversation.block != null ? 1 : 0);
			conData.setIsBlocked(conversation.block != null ? 1 : 0);
			cv[i].put("is_hidden", conversation.hidden ? 1 : 0);
			conData.setIsHidden(conversation.hidden ? 1 : 0);
			cv[i].put("active", conversation.profileSummary.active ? 1 : 0);
			conData.setIsActive(conversation.profileSummary.active ? 1 : 0);
			// Server conversations are dated from their updated time. Manually created ones get
			// the current day in the "dd MM yyyy" pattern, so they fall under today's section.
			if (conversation.createdManually == 0) {
				cv[i].put("date", UtilityFunctions.getConversationDate("" + conversation.updated));
				conData.setDate(UtilityFunctions.getConversationDate("" + conversation.updated));
			} else {
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("dd MM yyyy");
				String formattedDate = df.format(c.getTime());
				cv[i].put("date", formattedDate);
				conData.setDate(formattedDate);
			}
			// Without a photo, the paths are stored as empty strings and the photo id as -1.
			if (conversation.profileSummary.photo != null) {
				cv[i].put("photo_thumb", conversation.profileSummary.photo.thumbnail.path);
				conData.setPhotoThumb(conversation.profileSummary.photo.thumbnail.path);
				cv[i].put("photo_image", conversation.profileSummary.photo.image.path);
				conData.setPhotoImage(conversation.profileSummary.photo.image.path);
				cv[i].put("photo_id", conversation.profileSummary.photo.id);
				conData.setPhotoId(conversation.profileSummary.photo.id);
			} else {
				cv[i].put("photo_thumb", "");
				conData.setPhotoThumb("");
				cv[i].put("photo_image", "");
				conData.setPhotoImage("");
				cv[i].put("photo_id", -1);
				conData.setPhotoId(-1);
			}
			if (conversation.profileSummary.cover != null) {
				cv[i].put("cover", conversation.profileSummary.cover.large.path);
				conData.setCover(conversation.profileSummary.cover.large.path);
			} else {
				cv[i].put("cover", "");
				conData.setCover("");
			}
			
			// removeKey runs on every section, so an older copy of this profile is dropped
			// wherever it sits, even under another date.
			int sectionIndex = -1;
			
			if(isInbox) {
				for (int j = 0; j < conversationsDataInbox.size(); j++) {
					
					ConversationsData delData = conversationsDataInbox.get(j).getConversationlist().removeKey(conData.getId());
					// chat_since becomes the updated time of the copy that was removed. Because
					// updated starts from the current chatSince, a value found in an earlier
					// section survives later sections where nothing is removed. Example: an old
					// copy with updated 100 and a server update with 150 give chatSince 100 and
					// updated 150.
					int updated = conData.getChatSince();
					if (delData != null) {
			
						updated = delData.getUpdated();
					}
					conData.setChatSince(updated);
					cv[i].put("chat_since", updated);
					// Removal happens before the add in the same pass, so a section with the
					// matching date ends up holding the new object.
					if (conversationsDataInbox.get(j).getDate().equalsIgnoreCase(conData.getDate())) {
						conversationsDataInbox.get(j).getConversationlist().add(conData.getId(), conData);
						sectionIndex = j;
					}
					// After removing index j the loop steps back so the section that moves into
					// slot j is still checked; only the inbox branch drops emptied sections here.
					if (conversationsDataInbox.get(j).getConversationlist().size() == 0) {
						conversationsDataInbox.remove(j--);
					}
				}
			} else {
				// Same steps for the archive, except that sections emptied by the removal are not
				// dropped here.
				for (int j = 0; j < conversationsDataArchive.size(); j++) {

					ConversationsData delData = conversationsDataArchive.get(j).getConversationlist().removeKey(conData.getId());
					int updated = conData.getChatSince();
					if (delData != null) {
			
						updated = delData.getUpdated();
					}
					conData.setChatSince(updated);
					cv[i].put("chat_since", updated);
					if (conversationsDataArchive.get(j).getDate().equalsIgnoreCase(conData.getDate())) {
						conversationsDataArchive.get(j).getConversationlist().add(conData.getId(), conData);
						sectionIndex = j;
					}
				}
			}
		
			// Entries with no matching date section get a new section at the end; the single
			// sortList after the loop orders all of them.
			if(sectionIndex == -1) {
				ConversationSectionData sectionItem = new ConversationSectionData();
				sectionItem.setDate(conData.getDate());
				sectionItem.getConversationlist().add(conData.getId(), conData);
				if(isInbox) {
					conversationsDataInbox.add(sectionItem);
				} else {
					conversationsDataArchive.add(sectionItem);
				}
			} 
		}

		conversationsApi.insertBulkConversations(cv);
		sortList();
	}

	/**
	 * Runs on getDataTask's background thread. It reads every row from the first to the last,
	 * looks up columns by name, files each row into the archive or the inbox by its archived
	 * value, and closes the cursor. A null cursor leaves the lists untouched.
	 */
	private void getDataFromDatabase() {

		Cursor appCursor = conversationsApi.getAllConversations();
		if (appCursor != null) {
			appCursor.moveToFirst();
			conversationsDataInbox.clear();
			while (!appCursor.isAfterLast()) {

				ConversationsData conData = new ConversationsData();
				conData.setAge(appCursor.getString(appCursor.getColumnIndex("age")));
				conData.setSex(appCursor.getString(appCursor.getColumnIndex("sex")));
				conData.setSexuality(appCursor.getString(appCursor.getColumnIndex("sexuality")));
				conData.setArchived(appCursor.getString(appCursor.getColumnIndex("archived")));
				conData.setAttachments(appCursor.getInt(appCursor.getColumnIndex("attachments")));
				conData.setCover(appCursor.getString(appCursor.getColumnIndex("cover")));
				conData.setDistance(appCursor.getFloat(appCursor.getColumnIndex("distance")));
				conData.setId(appCursor.getInt(appCursor.getColumnIndex("_id")));
				conData.setLast_message(appCursor.getString(appCursor.getColumnIndex("last_message")));
				conData.setName(appCursor.getString(appCursor.getColumnIndex("name")));
				conData.setOnline(appCursor.getInt(appCursor.getColumnIndex("online")));
				conData.setPhotoImage(appCursor.getString(appCursor.getColumnIndex("photo_image")));
				conData.setPhotoThumb(appCursor.getString(appCursor.getColumnIndex("photo_thumb")));
				conData.setUser_name(appCursor.getString(appCursor.getColumnIndex("user_name")));
				conData.setUpdated(appCursor.getInt(appCursor.getColumnIndex("updated")));
				conData.setFirstMessageTime(appCursor.getInt(appCursor.getColumnIndex("first_time")));
				conData.setLastMessageTime(appCursor.getInt(appCursor.getColumnIndex("last_time")));
				conData.setUnread(appCursor.getInt(appCursor.getColumnIndex("unread")));
				conData.setProfileLastUpdated(appCursor.getString(appCursor.getColumnIndex("profile_last_updated")));
				conData.setDate(appCursor.getString(appCursor.getColumnIndex("date")));
				conData.setChatSince(appCursor.getInt(appCursor.getColumnIndex("chat_since")));
				conData.setCreatedManually(appCursor.getInt(appCursor.getColumnIndex("created_manually")));
				conData.setPhotoId(appCursor.getInt(appCursor.getColumnIndex("photo_id")));
				conData.setIsHidden(appCursor.getInt(appCursor.getColumnIndex("is_hidden")));
				conData.setIsBlocked(appCursor.getInt(appCursor.getColumnIndex("is_blocked")));
				conData.setIsActive(appCursor.getInt(appCursor.getColumnIndex("active")));

				int sectionIndex = -1;
				
				// "TRUE" in any case, as written by archiveAdd with "true", sends the row to the
				// archive; any other value, "false" included, sends it to the inbox.
				if (conData.getArchived().equalsIgnoreCase("TRUE")) {
					for (int j = 0; j < conversationsDataArchive.size(); j++) {

						if (conversationsDataArchive.get(j).getDate().equalsIgnoreCase(conData.getDate())) {
							conversationsDataArchive.get(j).getConversationlist().add(conData.getId(), conData);
							sectionIndex = j;
						}
					}
				} else {
					for (int j = 0; j < conversationsDataInbox.size(); j++) {

						if (conversationsDataInbox.get(j).getDate().equalsIgnoreCase(conData.getDate())) {
							conversationsDataInbox.get(j).getConversationlist().add(conData.getId(), conData);
							sectionIndex = j;
						}
					}
				}
				
				if(sectionIndex == -1) {
					ConversationSectionData sectionItem = new ConversationSectionData();
					sectionItem.setDate(conData.getDate());
					sectionItem.getConversationlist().add(conData.getId(), conData);
					if(conData.getArchived().equalsIgnoreCase("TRUE")) {
						conversationsDataArchive.add(sectionItem);
					} else {
						conversationsDataInbox.add(sectionItem);
					}
				} 
				
				appCursor.moveToNext();
			}
			appCursor.close();
		}
	}

	/**
	 * Orders by updated time, newest first: o1 200 and o2 100 give -1, so o1 comes first, and
	 * equal times give 0. It compares values instead of subtracting them, so there is no int
	 * overflow.
	 */
	private class CompareConversation implements Comparator<ConversationsData> {
		@Override
		public int compare(ConversationsData o1, ConversationsData o2) {

			int o1Id = o1.getUpdated();
			int o2Id = o2.getUpdated();
			int result = 0;

			if (o2Id < o1Id) {
				result = -1;
			} else if (o2Id > o1Id) {
				result = 1;
			}
			return result;
		}
	}

	/**
	 * Orders sections by the updated time of the entry at index 0 of each list, newest first. If
	 * either section is empty, the two count as equal.
	 */
	private class CompareSectionData implements Comparator<ConversationSectionData> {
		@Override
		public int compare(ConversationSectionData nearChatSectionData1, ConversationSectionData nearChatSectionData2) {
			int result = 0;

			if (nearChatSectionData1.getConversationlist().size() > 0 && nearChatSectionData2.getConversationlist().size() > 0) {

				int o1Id = nearChatSectionData1.getConversationlist().get(0).getUpdated();
				int o2Id = nearChatSectionData2.getConversationlist().get(0).getUpdated();

				if (o2Id < o1Id) {
					result = -1;
				} else if (o2Id > o1Id) {
					result = 1;
				}
			}
			return result;
		}
	}

	/**
	 * Empties the database table and both lists; isLoaded and conversationType keep their values.
	 */
	public void clearData() {
		conversationsApi.clear();
		conversationsDataInbox.clear();
		conversationsDataArchive.clear();
	}

	/**
	 * Orders only the sections themselves; entry order inside each section comes from its
	 * comparator.
	 */
	public void sortList() {
		if (conversationsDataInbox.size() > 1) {
			Collections.sort(conversationsDataInbox, new CompareSectionData());
		}
		if (conversationsDataArchive.size() > 1) {
			Collections.sort(conversationsDataArchive, new CompareSectionData());
		}
	}

	/**
	 * Loads and sorts off the main thread, then, back on the main thread, marks the data loaded,
	 * flags the initial load on ConversationsRequest and notifies the listener if one was given.
	 */
	private class getDataTask extends AsyncTask<Void, Void, Void> {

		private DataLoadListener listener;

		public getDataTask(DataLoadListener listener) {
			this.listener = listener;
		}

		@Override
		protected Void doInBackground(Void... params) {
			getDataFromDatabase();
			sortList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isLoaded = true;
			ConversationsRequest.getInstance(mContext).setInitialLoaded(true);
			if (listener != null) {
				listener.onDataLoaded("conversations_loaded");
			}
		}
	}
}
