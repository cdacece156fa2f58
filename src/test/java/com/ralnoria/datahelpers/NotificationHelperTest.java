/*
 * Tests the inbox notification and the table behind it. The test logs in as one user and pushes
 * one message each from two other users. Notification 101 must then sum up both messages, and the
 * notification table must hold two rows. Opening Messages must empty both the helper's in-memory
 * list and the table. A single new message is then shown on its own, with the sender as title and
 * the message as text.
 */
package com.ralnoria.datahelpers;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.database.RalnoRiaContentProvider;
import com.ralnoria.fragments.MessagesFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification list: the pushed messages are kept in a list (in memory and in its table) that the inbox notification
 * shows, until the user opens Messages.
 */
public class NotificationHelperTest extends AppTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final NotificationManager mManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void messagesOfTwoSendersAreListedUntilMessagesOpen() throws Exception {
        String reader = TestBackend.newUser("Reader", "list-reader@example.com", "secret1");
        String ann = TestBackend.newUser("Ann", "list-ann@example.com", "secret1");
        String bob = TestBackend.newUser("Bob", "list-bob@example.com", "secret1");
        final MenuActivity menu = logIn(reader);

        push(messagePush(ann, reader, "Hi from Ann"));
        push(messagePush(bob, reader, "Hi from Bob"));

        // 101 is the id under which the inbox notification is posted.
        Notification notification = shadowOf(mManager).getNotification(101);
        assertEquals("RalnoRia", shadowOf(notification).getContentTitle());
        // With two messages the title is the app name, the text is a count, and the lines list the
        // newest message first.
        assertEquals("2 messages", shadowOf(notification).getContentText());
        assertEquals(Arrays.asList("Bob: Hi from Bob", "Ann: Hi from Ann"), Arrays.asList(lines(notification)));
        // The table, read through the provider, keeps one row per pushed message.
        assertEquals(2, rows());

        menu.findViewById(R.id.chat_side_menu).performClick();
        // Clearing happens after Messages opens, so wait until the fragment is shown and both the
        // in-memory list and the table are empty.
        waitUntil("the list cleared by Messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MessagesFragment
                        && NotificationHelper.getInstance(mApp).getSize() == 0 && rows() == 0;
            }
        });

        // With the list cleared, this message is alone, so it is shown as the sender and the text
        // rather than as a count.
        push(messagePush(bob, reader, "Still there?"));

        notification = shadowOf(mManager).getNotification(101);
        assertEquals("Bob", shadowOf(notification).getContentTitle());
        assertEquals("Still there?", shadowOf(notification).getContentText());
    }

    /**
     * Turns the inbox-style text lines stored in the notification extras into Strings, so they can
     * be compared with a list.
     */
    private static String[] lines(Notification notification) {
        CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        String[] text = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            text[i] = lines[i].toString();
        }
        return text;
    }

    /**
     * Counts the notification table's rows through the provider and closes the cursor.
     */
    private int rows() {
        Cursor cursor = mApp.getContentResolver().query(RalnoRiaContentProvider.CONTENT_URI_NOTIFICATION_MESSAGE,
                null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
