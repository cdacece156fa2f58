/*
 * Tests RalnoRiaContentProvider through the per-table classes, each taken by getInstance on the
 * application, and through the raw content resolver. The first test takes each table through its
 * callers' inserts, updates, queries and deletes, checking the values and row counts. It also
 * checks that a profile insert notifies observers and that conversations, chat messages,
 * notifications and associations replace a row with the same key instead of adding one. The second
 * test expects IllegalArgumentException for an insert to a single-row address, for an insert to an
 * unknown path and for any notification update. It then checks that no profile was stored. Every
 * value is passed as text through values().
 */
package com.ralnoria.database;

import android.app.Application;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.ralnoria.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * RalnoRiaContentProvider, reached through the resolver as the app's table classes call it.
 */
public class RalnoRiaContentProviderTest extends AppTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void eachTableTakesTheInsertsQueriesUpdatesAndDeletesOfItsCallers() {
        // A one-slot array lets the observer callback report back to the test.
        final boolean[] changed = new boolean[1];
        // The observer has no handler, and the assertion right after the insert relies on the
        // change having been delivered by then.
        mApp.getContentResolver().registerContentObserver(RalnoRiaContentProvider.CONTENT_URI_PROFILE, false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = true;
                    }
                });
        ProfilesApi profiles = ProfilesApi.getInstance(mApp);
        // The returned row id keys updateProfile, while updateProfileBlock, getProfile and
        // deleteProfile go by profile_id 42.
        int row = profiles.insertProfile(values("profile_id", 42, "profile_json", "{}", "last_updated", "1"));
        assertTrue(changed[0]);
        profiles.updateProfileBlock(values("is_blocked", 1), 42);
        profiles.updateProfile(values("friends_total", 3), row);
        Cursor profile = profiles.getProfile(42);
        assertTrue(profile.moveToFirst());
        assertEquals(1, profile.getInt(profile.getColumnIndex("is_blocked")));
        assertEquals(3, profile.getInt(profile.getColumnIndex("friends_total")));
        profile.close();
        profiles.deleteProfile(42);
        assertEquals(0, profiles.count());

        ProfileSummariesApi summaries = ProfileSummariesApi.getInstance(mApp);
        // Two summaries of different types; deleting type local leaves only the inVisited row,
        // hence a count of 1.
        assertEquals(2, summaries.insertBulkProfileSummaries(new ContentValues[]{
                values("profile_summarries", "[]", "type", "local"), values("profile_summarries", "[]", "type", "inVisited")}));
        summaries.deleteProfileSummaries("local");
        assertEquals(1, summaries.count());

        // Conversations, messages, notifications and associations replace the row with the same key.
        ConversationsApi conversations = ConversationsApi.getInstance(mApp);
        conversations.insertConversation(values("_id", 7, "name", "Ann"));
        // Id 7 is replaced with the name Ann B and id 8 is added, so the list ends with two rows.
        conversations.insertBulkConversations(new ContentValues[]{values("_id", 7, "name", "Ann B"), values("_id", 8, "name", "Bob")});
        conversations.updateProfileBlock(values("is_blocked", 1), 8);
        Cursor list = conversations.getAllConversations();
        assertEquals(2, list.getCount());
        list.moveToFirst();
        assertEquals("Ann B", list.getString(list.getColumnIndex("name")));
        list.moveToNext();
        // The second row is conversation 8, the one just marked blocked.
        assertEquals(1, list.getInt(list.getColumnIndex("is_blocked")));
        list.close();
        conversations.deleteConversation(7);
        assertEquals(1, conversations.count());

        ChatApi chat = ChatApi.getInstance(mApp);
        chat.insertBulkChatMessages(new ContentValues[]{values("_id", 1, "chat_id", 8, "created", 10, "processed", 1),
                values("_id", 2, "chat_id", 8, "created", 20, "processed", 1)});
        // An unsent message (processed 0) joins the two stored ones in chat 8.
        chat.insertChatMessage(values("_id", -1, "chat_id", 8, "created", 30, "processed", 0));
        Cursor messages = chat.getAllChatMessages(8, -1);
        // Two of the three rows in chat 8 come back, with _id 2 (created 20) first, ahead of _id 1
        // (created 10).
        assertEquals(2, messages.getCount());
        messages.moveToFirst();
        assertEquals(2, messages.getInt(messages.getColumnIndex("_id")));
        messages.close();
        // Only the processed 0 row counts as unsent; deleting it and message 1 leaves message 2
        // alone.
        assertEquals(1, chat.getAllUnsentMessages().getCount());
        assertEquals(1, chat.deleteUnsentChatMessage());
        assertEquals(1, chat.deleteChatMessage(1));
        assertEquals(1, chat.count());

        NotificationApi notifications = NotificationApi.getInstance(mApp);
        notifications.insertNotification(values("_id", 5, "profile_id", 8, "body", "Hi"));
        // The repeat of _id 5 replaces the first row, so there are two notifications, and
        // deleteNotification(8) removes the one for profile 8.
        notifications.insertNotification(values("_id", 5, "profile_id", 8, "body", "Hi again"));
        notifications.insertNotification(values("_id", 6, "profile_id", 9, "body", "Hello"));
        assertEquals(2, notifications.count());
        assertEquals(1, notifications.deleteNotification(8));
        notifications.clear();
        assertEquals(0, notifications.count());

        AssociationApi associations = AssociationApi.getInstance(mApp);
        associations.insertAssociation(values("user_id", 8, "favourite_status", 1, "friend_status", 0));
        // The bulk insert replaces the row for user 8, leaving one row with friend_status 1.
        associations.insertBulkAssociations(new ContentValues[]{values("user_id", 8, "favourite_status", 0, "friend_status", 1)});
        Cursor association = associations.getAllAssociation();
        assertTrue(association.moveToFirst());
        assertEquals(1, association.getInt(association.getColumnIndex("friend_status")));
        assertEquals(1, association.getCount());
        association.close();
        associations.clear();
        assertEquals(0, associations.count());
    }

    @Test
    public void addressesTheProviderDoesNotServeAreRefused() {
        // A single profile row and a path the provider does not know; both inserts must be
        // refused.
        Uri[] rows = {Uri.withAppendedPath(RalnoRiaContentProvider.CONTENT_URI_PROFILE, "5"),
                Uri.parse("content://vnd.ralnoria.gayXchange.android.provider/unknown")};
        for (Uri uri : rows) {
            try {
                mApp.getContentResolver().insert(uri, values("profile_id", 5, "last_updated", "1"));
                fail("inserted into " + uri);
            } catch (IllegalArgumentException expected) {
                // Only whole tables take inserts.
            }
        }
        try {
            mApp.getContentResolver().update(RalnoRiaContentProvider.CONTENT_URI_NOTIFICATION_MESSAGE, values("body", "x"), null, null);
            fail("updated a notification");
        } catch (IllegalArgumentException expected) {
            // Notifications are replaced, never updated.
        }
        // Neither refused insert may have left a profile behind.
        assertEquals(0, ProfilesApi.getInstance(mApp).count());
    }

    /**
     * Takes alternating key and value arguments and stores every value as its String.valueOf text,
     * so 42 is stored as "42".
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }
}
