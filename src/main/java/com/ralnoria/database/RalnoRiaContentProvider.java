/*
 * Exposes the app's SQLite tables as content URIs. Each table has a collection path and a path
 * with a trailing numeric segment, and one UriMatcher turns an incoming URI into a code. Every
 * operation switches on that code to pick the table and, for the numeric form, to add a WHERE
 * condition. All operations share one open helper created in onCreate. Writes call notifyChange on
 * the URI they were given, and query registers each cursor on its URI, so cursors loaded from a
 * path learn of changes made through it.
 */
package com.ralnoria.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class RalnoRiaContentProvider extends ContentProvider {

	// database
	private RalnoRiaDatabaseHelper database;

	// Used for the UriMatcher
	private static final int PROFILES = 10;
	private static final int PROFILE_ID = 20;
	private static final int PROFILE_SUMMARIES = 30;
	private static final int PROFILE_SUMMARIES_TYPE = 40;
	private static final int MY_PROFILE_JSON = 50;
	private static final int MY_PROFILE_ID = 60;
	private static final int CONVERSATIONS = 70;
	private static final int CONVERSATIONS_ID = 80;
	private static final int CHAT_MESSAGE = 90;
	private static final int CHAT_MESSAGE_ID = 100;
	private static final int NOTIFICATION_MESSAGE = 110;
	private static final int NOTIFICATION_MESSAGE_ID = 120;
	private static final int ASSOCIATION_PROFILE = 130;
	private static final int ASSOCIATION_PROFILE_ID = 140;


	/**
	 * Every URI and matcher entry below is built from this authority, so changing it changes all
	 * of them together.
	 */
	private static final String AUTHORITY = "vnd.ralnoria.gayXchange.android.provider";

	private static final String BASE_PATH_PROFILE = "profile";
	private static final String BASE_PATH_PROFILE_SUMMARIES = "profile_summaries";
	private static final String BASE_PATH_MY_PROFILE = "myprofile";
	private static final String BASE_PATH_CONVERSATIONS = "conversations";
	private static final String BASE_PATH_CHAT_MESSAGE = "chatmessage";
	private static final String BASE_PATH_NOTIFICATION_MESSAGE = "notificationmessage";
	private static final String BASE_PATH_ASSOCIATION_PROFILE = "associationprofile";

	/**
	 * Public collection URIs that callers pass to the resolver; appending /<number> gives the
	 * single-row form, e.g. CONTENT_URI_CHAT_MESSAGE plus /5 addresses the chat row with _id 5.
	 */
	public static final Uri CONTENT_URI_PROFILE = Uri.parse("content://" + AUTHORITY
			+ "/" + BASE_PATH_PROFILE);

	public static final Uri CONTENT_URI_PROFILE_SUMMARIES = Uri.parse("content://" + AUTHORITY
			+ "/" + BASE_PATH_PROFILE_SUMMARIES);

	public static final Uri CONTENT_URI_MY_PROFILE = Uri.parse("content://" + AUTHORITY
			+ "/" + BASE_PATH_MY_PROFILE);

	public static final Uri CONTENT_URI_CONVERSATIONS = Uri.parse("content://" + AUTHORITY
			+ "/" + BASE_PATH_CONVERSATIONS);

	public static final Uri CONTENT_URI_CHAT_MESSAGE = Uri.parse("content://" + AUTHORITY
			+ "/" + BASE_PATH_CHAT_MESSAGE);

	public static final Uri CONTENT_URI_NOTIFICATION_MESSAGE = Uri.parse("content://" + AUTHORITY
			+ "/" + BASE_PATH_NOTIFICATION_MESSAGE);

	public static final Uri CONTENT_URI_ASSOCIATION_PROFILE = Uri.parse("content://" + AUTHORITY
			+ "/" + BASE_PATH_ASSOCIATION_PROFILE);

	/**
	 * NO_MATCH makes unregistered URIs return -1 from match, which falls to the default branch of
	 * each switch.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		// The # wildcard matches only a numeric segment, so profile/7 gives PROFILE_ID while
		// profile/abc matches nothing. For profile summaries the number is a type value, and for
		// associations it is a user id rather than an _id.
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_PROFILE, PROFILES);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_PROFILE + "/#", PROFILE_ID);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_PROFILE_SUMMARIES, PROFILE_SUMMARIES);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_PROFILE_SUMMARIES + "/#", PROFILE_SUMMARIES_TYPE);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_MY_PROFILE, MY_PROFILE_JSON);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_MY_PROFILE + "/#", MY_PROFILE_ID);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_CONVERSATIONS, CONVERSATIONS);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_CONVERSATIONS + "/#", CONVERSATIONS_ID);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_CHAT_MESSAGE, CHAT_MESSAGE);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_CHAT_MESSAGE + "/#", CHAT_MESSAGE_ID);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_NOTIFICATION_MESSAGE, NOTIFICATION_MESSAGE);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_NOTIFICATION_MESSAGE + "/#", NOTIFICATION_MESSAGE_ID);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_ASSOCIATION_PROFILE, ASSOCIATION_PROFILE);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_ASSOCIATION_PROFILE + "/#", ASSOCIATION_PROFILE_ID);
	}

	@Override
	public boolean onCreate() {
		
		// Only builds the helper; SQLiteOpenHelper opens or creates the file on the first
		// getWritableDatabase call.
		database = new RalnoRiaDatabaseHelper(getContext());
		return false;
	}

	/**
	 * Collection URIs delete with the caller's selection as given. Numeric URIs put the id
	 * condition first and, when a selection is present, join it with and, e.g. chatmessage/5 with
	 * selection S becomes _id=5 and S, with selectionArgs passed through. Returns the row count
	 * SQLite reports.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsDeleted = 0;
		String id_profile, type, id_chat, id_notification,
				id_conversations, id_association, id_my_profile;
		switch (uriType) {
		case PROFILES:
			rowsDeleted = sqlDB.delete("profile", selection,
					selectionArgs);
			break;

		case PROFILE_ID:
			id_profile = uri.getLastPathSegment();
			// An empty or null selection drops the caller's selectionArgs too, since the id
			// condition alone has no placeholders.
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("profile",
						"_id=" + id_profile, null);
			} else {
				rowsDeleted = sqlDB.delete("profile",
						"_id=" + id_profile + " and "
								+ selection, selectionArgs);
			}
			break;
		case PROFILE_SUMMARIES:
			rowsDeleted = sqlDB.delete("profile_summary", selection,
					selectionArgs);
			break;
		case PROFILE_SUMMARIES_TYPE:
			// The numeric segment is matched against the type column here, so profile_summaries/3
			// removes every summary of type 3.
			type = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("profile_summary",
						"type=" + type, null);
			} else {
				rowsDeleted = sqlDB.delete("profile_summary",
						"type=" + type + " and "
								+ selection, selectionArgs);
			}
			break;
		case MY_PROFILE_JSON:
			rowsDeleted = sqlDB.delete(MyProfileTable.TABLE_MY_PROFILE,
					selection, selectionArgs);
			break;
		case MY_PROFILE_ID:
			id_my_profile = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(MyProfileTable.TABLE_MY_PROFILE,
						MyProfileTable.COLUMN_ID + "=" + id_my_profile, null);
			} else {
				rowsDeleted = sqlDB.delete(MyProfileTable.TABLE_MY_PROFILE,
						MyProfileTable.COLUMN_ID + "=" + id_my_profile
								+ " and " + selection, selectionArgs);
			}
			break;
		case CONVERSATIONS:
			rowsDeleted = sqlDB.delete("conversations", selection,
					selectionArgs);
			break;
		case CONVERSATIONS_ID:
			id_conversations = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("conversations",
						"_id=" + id_conversations, null);
			} else {
				rowsDeleted = sqlDB.delete("conversations",
						"_id=" + id_conversations + " and "
								+ selection, selectionArgs);
			}
			break;
		case CHAT_MESSAGE:
			rowsDeleted = sqlDB.delete("chatMessages", selection,
					selectionArgs);
			break;
		case CHAT_MESSAGE_ID:
			id_chat = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("chatMessages",
						"_id=" + id_chat, null);
			} else {
				rowsDeleted = sqlDB.delete("chatMessages",
						"_id=" + id_chat + " and "
								+ selection, selectionArgs);
			}
			break;
		case NOTIFICATION_MESSAGE:
			rowsDeleted = sqlDB.delete(NotificationTable.TABLE_NOTIFICATIONS,
					selection, selectionArgs);
			break;
		case NOTIFICATION_MESSAGE_ID:
			id_notification = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete(
						NotificationTable.TABLE_NOTIFICATIONS,
						NotificationTable.COLUMN_ID + "=" + id_notification,
						null);
			} else {
				rowsDeleted = sqlDB.delete(
						NotificationTable.TABLE_NOTIFICATIONS,
						NotificationTable.COLUMN_ID + "=" + id_notification
								+ " and " + selection, selectionArgs);
			}
			break;
		case ASSOCIATION_PROFILE:
			rowsDeleted = sqlDB.delete("association",
					selection, selectionArgs);
			break;
		case ASSOCIATION_PROFILE_ID:
			id_association = uri.getLastPathSegment();
			// Association rows are keyed by user_id here, so associationprofile/9 removes every
			// row whose user_id is 9.
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("association",
						"user_id=" + id_association, null);
			} else {
				rowsDeleted = sqlDB.delete("association",
						"user_id=" + id_association + " and "
								+ selection, selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Notifies even when no row was removed, so observers of this URI are told after every
		// delete call.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Only collection URIs are accepted; a numeric URI falls to default and throws. Profile,
	 * profile summary and own-profile rows use a plain insert. Conversations, chat messages,
	 * notifications and associations use CONFLICT_REPLACE, so a row that clashes on a unique or
	 * primary key replaces the stored one.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		long id = 0;
		Uri resultUri;
		switch (uriType) {
		case PROFILES:
			id = sqlDB.insert("profile", null, values);
			// The returned URI is relative, made of the path and the row id with no scheme or
			// authority, so callers read the id with getLastPathSegment; a failed insert yields -1
			// there.
			resultUri = Uri.parse(BASE_PATH_PROFILE + "/" + id);
			break;
		case PROFILE_SUMMARIES:
			id = sqlDB.insert("profile_summary", null,
					values);
			resultUri = Uri.parse(BASE_PATH_PROFILE_SUMMARIES + "/" + id);
			break;
		case MY_PROFILE_JSON:
			id = sqlDB.insert(MyProfileTable.TABLE_MY_PROFILE, null, values);
			resultUri = Uri.parse(BASE_PATH_MY_PROFILE + "/" + id);
			break;
		case CONVERSATIONS:
			id = sqlDB.insertWithOnConflict("conversations", null,
					values, SQLiteDatabase.CONFLICT_REPLACE);
			resultUri = Uri.parse(BASE_PATH_CONVERSATIONS + "/" + id);
			break;
		case CHAT_MESSAGE:
			id = sqlDB.insertWithOnConflict("chatMessages", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			resultUri = Uri.parse(BASE_PATH_CHAT_MESSAGE + "/" + id);
			break;
		case NOTIFICATION_MESSAGE:
			id = sqlDB.insertWithOnConflict(
					NotificationTable.TABLE_NOTIFICATIONS, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
			resultUri = Uri.parse(BASE_PATH_NOTIFICATION_MESSAGE + "/" + id);
			break;
		case ASSOCIATION_PROFILE:
			id = sqlDB.insertWithOnConflict("association", null,
					values, SQLiteDatabase.CONFLICT_REPLACE);
			resultUri = Uri.parse(BASE_PATH_ASSOCIATION_PROFILE + "/" + id);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Notifies the collection URI passed in, which is also the URI that cursors from query on
		// that collection watch.
		getContext().getContentResolver().notifyChange(uri, null);
		return resultUri;
	}

	/**
	 * Picks the table from the match code and, for numeric URIs, adds an id condition with
	 * appendWhere, which SQLiteQueryBuilder ANDs with the caller's selection. Projection,
	 * selectionArgs and sortOrder pass through unchanged, and no grouping is applied.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
		case PROFILES:
			queryBuilder.setTables("profile");
			break;
		case PROFILE_ID:
			queryBuilder.setTables("profile");
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		case PROFILE_SUMMARIES:
			queryBuilder.setTables("profile_summary");
			break;
		case PROFILE_SUMMARIES_TYPE:
			queryBuilder.setTables("profile_summary");
			// As in delete, the number is a type value here, so profile_summaries/2 returns all
			// summaries of type 2.
			queryBuilder.appendWhere("type="
					+ uri.getLastPathSegment());
			break;
		case MY_PROFILE_JSON:
			queryBuilder.setTables(MyProfileTable.TABLE_MY_PROFILE);
			break;
		case MY_PROFILE_ID:
			queryBuilder.setTables(MyProfileTable.TABLE_MY_PROFILE);
			queryBuilder.appendWhere(MyProfileTable.COLUMN_ID + "="
					+ uri.getLastPathSegment());
			break;
		case CONVERSATIONS:
			queryBuilder.setTables("conversations");
			break;
		case CONVERSATIONS_ID:
			queryBuilder.setTables("conversations");
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		case CHAT_MESSAGE:
			queryBuilder.setTables("chatMessages");
			break;
		case CHAT_MESSAGE_ID:
			queryBuilder.setTables("chatMessages");
			queryBuilder.appendWhere("_id="
					+ uri.getLastPathSegment());
			break;
		case NOTIFICATION_MESSAGE:
			queryBuilder.setTables(NotificationTable.TABLE_NOTIFICATIONS);
			break;
		case NOTIFICATION_MESSAGE_ID:
			queryBuilder.setTables(NotificationTable.TABLE_NOTIFICATIONS);
			queryBuilder.appendWhere(NotificationTable.COLUMN_ID + "="
					+ uri.getLastPathSegment());
			break;
		case ASSOCIATION_PROFILE:
			queryBuilder.setTables("association");
			break;
		case ASSOCIATION_PROFILE_ID:
			queryBuilder.setTables("association");
			// Returns the association rows for the user id in the path rather than one row by _id.
			queryBuilder.appendWhere("user_id="
					+ uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Reads use the writable handle as well, so the same open database that the helper caches
		// serves every operation of this provider.
		SQLiteDatabase db = database.getWritableDatabase();
		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrder);
		// Make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	/**
	 * Mirrors delete: numeric URIs put the id condition first and join a non-empty selection with
	 * and; without a selection, selectionArgs are ignored. Notification URIs have no case here, so
	 * updating a notification through this provider throws IllegalArgumentException.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsUpdated = 0;
		String id_profile, type, id_chat, id_notification,
				id_association, id_conversation, id_my_profile;

		switch (uriType) {
		case PROFILES:

			// Only the profile collection catches failures: the exception is printed, rowsUpdated
			// stays 0, and listeners are still notified.
			try {
				rowsUpdated = sqlDB.update("profile", values,
						selection, selectionArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case PROFILE_ID:
			id_profile = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("profile", values,
						"_id=" + id_profile, null);
			} else {
				rowsUpdated = sqlDB.update("profile", values,
						"_id=" + id_profile + " and "
								+ selection, selectionArgs);
			}
			break;
		case PROFILE_SUMMARIES:
			rowsUpdated = sqlDB.update("profile_summary",
					values, selection, selectionArgs);
			break;
		case PROFILE_SUMMARIES_TYPE:
			type = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("profile_summary",
						values, "type=" + type,
						null);
			} else {
				rowsUpdated = sqlDB.update("profile_summary",
						values, "type=" + type + " and "
								+ selection, selectionArgs);
			}
			break;
		case MY_PROFILE_JSON:
			rowsUpdated = sqlDB.update(MyProfileTable.TABLE_MY_PROFILE, values,
					selection, selectionArgs);
			break;
		case MY_PROFILE_ID:
			id_my_profile = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update(MyProfileTable.TABLE_MY_PROFILE,
						values, MyProfileTable.COLUMN_ID + "=" + id_my_profile,
						null);
			} else {
				rowsUpdated = sqlDB.update(MyProfileTable.TABLE_MY_PROFILE,
						values, MyProfileTable.COLUMN_ID + "=" + id_my_profile
								+ " and " + selection, selectionArgs);
			}
			break;
		case CONVERSATIONS:
			rowsUpdated = sqlDB.update("conversations", values,
					selection, selectionArgs);
			break;
		case CONVERSATIONS_ID:
			id_conversation = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("conversations",
						values, "_id=" + id_conversation,
						null);
			} else {
				rowsUpdated = sqlDB.update("conversations",
						values, "_id=" + id_conversation
								+ " and " + selection, selectionArgs);
			}
			break;
		case CHAT_MESSAGE:
			rowsUpdated = sqlDB.update("chatMessages", values, selection, selectionArgs);
			break;
		case CHAT_MESSAGE_ID:
			id_chat = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("chatMessages", values,
						"_id=" + id_chat, null);
			} else {
				rowsUpdated = sqlDB.update("chatMessages", values,
						"_id=" + id_chat + " and "
								+ selection, selectionArgs);
			}
			break;

		case ASSOCIATION_PROFILE:
			rowsUpdated = sqlDB.update("association", values,
					selection, selectionArgs);
			break;
		case ASSOCIATION_PROFILE_ID:
			id_association = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				// user_id, not _id, selects association rows here, as in delete and query.
				rowsUpdated = sqlDB.update("association", values,
						"user_id=" + id_association, null);
			} else {
				rowsUpdated = sqlDB.update("association", values,
						"user_id=" + id_association
								+ " and " + selection, selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Called for every handled URI, even when rowsUpdated is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}
	
	/**
	 * Writes the whole array in one transaction with CONFLICT_REPLACE for every table, including
	 * those that insert handles with a plain insert, so a clashing key overwrites the stored row.
	 * Returns how many non-null entries were written, e.g. [a, null, b] gives 2.
	 */
	@Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int numInserted = 0;
        String table = "";
        int uriType = sURIMatcher.match(uri);
		// Only collection codes set a table name here.
		switch (uriType) {
		case PROFILES:
			table = "profile";
			break;
		case PROFILE_SUMMARIES:
			table = "profile_summary";
			break;
		case MY_PROFILE_JSON:
			table = MyProfileTable.TABLE_MY_PROFILE;
			break;
		case CONVERSATIONS:
			table = "conversations";
			break;
		case CHAT_MESSAGE:
			table = "chatMessages";
			break;
		case NOTIFICATION_MESSAGE:
			table = NotificationTable.TABLE_NOTIFICATIONS;
			break;
		case ASSOCIATION_PROFILE:
			table = "association";
			break;
		default:
			break;
		}
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        // The transaction makes the batch all-or-nothing and avoids a separate commit for each
        // row.
        sqlDB.beginTransaction();
        try {
            for (ContentValues cv : values) {
                // Null entries are skipped and not counted.
                if (cv == null) {
                    continue;
                }
                long newID = sqlDB.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                // A negative id means the row was rejected. Throwing skips
                // setTransactionSuccessful, so endTransaction rolls back every row already written
                // in this batch, and the exception reaches the caller.
                if (newID < 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                numInserted++;
            }
            sqlDB.setTransactionSuccessful();
        } finally {
            sqlDB.endTransaction();
        }
        // Notifies after commit so observers that re-query at once see the new rows.
        getContext().getContentResolver().notifyChange(uri, null);
        return numInserted;
    }

}
