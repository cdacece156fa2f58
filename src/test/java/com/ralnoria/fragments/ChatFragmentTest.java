/*
 * Drives the chat screen against the test backend, with one user sending and the other reading,
 * and compares what the screen holds with what the backend reports. Each test creates two users,
 * lets one send through sendAs, then logs in as the other and opens the chat with the
 * MessagesFragmentTest helpers. The screen side is read from the ChatMessagesHelper singleton and
 * the chat content provider. The backend side is read through thread, which puts the conversation
 * in oldest-first order so its indexes match the on-screen list. Asynchronous work is awaited with
 * waitUntil conditions rather than fixed delays, except for short idle calls before screenshots
 * and clicks.
 */
package com.ralnoria.fragments;

import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.Screens;
import com.ralnoria.activities.ChatPhotoViewActivity;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.MessagingActivity;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.database.RalnoRiaContentProvider;
import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.dataobjects.MessagesJsonModels;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.ralnoria.fragments.MessagesFragmentTest.idOf;
import static com.ralnoria.fragments.MessagesFragmentTest.openChat;
import static com.ralnoria.fragments.MessagesFragmentTest.openMessages;
import static com.ralnoria.fragments.MessagesFragmentTest.sendAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat, text messages, photo messages and deleting messages, between two users. */
public class ChatFragmentTest extends AppTest {

    /** A 1x1 PNG. */
    private static final String PNG = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** The messages of a conversation as the user of the token sees them on the backend, oldest first. */
    private static List<JsonObject> thread(String token, int partner) throws Exception {
        // The query asks for up to 100 messages with the given partner, so a longer conversation
        // would come back cut short; no test here sends more than 35.
        JsonObject in = new JsonObject();
        in.addProperty("profileId", partner);
        in.addProperty("limit", 100);
        JsonArray messages = TestBackend.query(token, "messaging:messages", in).getAsJsonObject("output")
                .getAsJsonArray("messages");
        List<JsonObject> out = new ArrayList<JsonObject>();
        // Walks the array from its end to undo the backend's newest-first order, so for 35
        // messages the element at index 34 becomes the first entry.
        for (int i = messages.size() - 1; i >= 0; i--) {
            out.add(messages.get(i).getAsJsonObject());
        }
        return out;
    }

    /**
     * Counts messages whose read flag is true; a message without a read field makes Gson's get
     * return null and the call fail.
     */
    private static int countRead(List<JsonObject> messages) {
        int read = 0;
        for (JsonObject m : messages) {
            read += m.get("read").getAsBoolean() ? 1 : 0;
        }
        return read;
    }

    /**
     * Bodies in the order the helper's list holds them; the tests expect index 0 to be the oldest
     * loaded message.
     */
    private static List<String> shownBodies() {
        List<String> out = new ArrayList<String>();
        for (MessagesJsonModels.Message m : ChatMessagesHelper.getInstance().getChatMessages()) {
            out.add(m.body);
        }
        return out;
    }

    /**
     * Compares the latest toast with the string resource for the given id, so the test waits for
     * that exact text and not for any toast.
     */
    private static void waitForToast(final int text) throws Exception {
        waitUntil("toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Uploads into the messaging album and returns the id of the first photo listed for that album
     * in the response; each user uploads only once in these tests, so that is the photo just sent.
     */
    private static int uploadMessagingPhoto(String token) throws Exception {
        JsonObject in = new JsonObject();
        in.addProperty("album", "messaging");
        in.addProperty("fileData", PNG);
        return TestBackend.query(token, "photo:upload", in).getAsJsonObject("output").getAsJsonObject("albums")
                .getAsJsonObject("messaging").getAsJsonArray("photos").get(0).getAsJsonObject().get("id").getAsInt();
    }

    /**
     * With 35 incoming messages the chat first loads the newest 30, so "Message 5" is at the top
     * (35 - 30 = 5 older ones are held back) and the sender sees 30 as read.
     */
    @Test
    public void openingAChatMarksItReadAndPullingPagesInOlderHistory() throws Exception {
        String anna = TestBackend.newUser("Anna", "history-anna@example.com", "secret1");
        String bert = TestBackend.newUser("Bert", "history-bert@example.com", "secret1");
        int annaId = idOf(anna);
        for (int i = 0; i < 35; i++) {
            sendAs(bert, annaId, "Message " + i);
        }
        final ChatFragment chat = openChat(openMessages(logIn(anna), 2), 1, 30);
        assertEquals("Message 5", shownBodies().get(0));
        // Read flags are taken from the sender's copy of the thread, so the count shows what
        // opening the chat reported back to the backend.
        assertEquals(30, countRead(thread(bert, annaId)));

        // Calls the refresh callback directly instead of swiping; it should pull in the five older
        // messages and mark them read too.
        chat.onRefresh();
        waitUntil("older messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChatMessagesHelper.getInstance().getChatMessages().size() == 35
                        && "Message 0".equals(shownBodies().get(0));
            }
        });
        assertEquals("Message 34", shownBodies().get(34));
        assertEquals(35, countRead(thread(bert, annaId)));
    }

    /**
     * Checks that a blank message is refused locally, then that a real one is sent and stored
     * locally as processed.
     */
    @Test
    public void sendsATextMessageAndRefusesAnEmptyOne() throws Exception {
        String anna = TestBackend.newUser("Anna", "text-anna@example.com", "secret1");
        String bert = TestBackend.newUser("Bert", "text-bert@example.com", "secret1");
        int annaId = idOf(anna);
        sendAs(bert, annaId, "Hello Anna");
        MenuActivity menu = logIn(anna);
        ChatFragment chat = openChat(openMessages(menu, 2), 1, 1);

        // The text field is still empty here, so the click must only show the enter_message toast
        // and queue nothing.
        chat.getView().findViewById(R.id.send).performClick();
        idle(300);
        assertEquals(menu.getString(R.string.enter_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ChatMessagesHelper.getInstance().getAllUnsentChatMessages().size());

        ((EditText) chat.getView().findViewById(R.id.chat_edittext)).setText("Hi Bert");
        chat.getView().findViewById(R.id.send).performClick();
        // Sent means the unsent queue is empty and the list holds two entries, the received
        // greeting and the new message.
        waitUntil("sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChatMessagesHelper.getInstance().getAllUnsentChatMessages().size() == 0
                        && ChatMessagesHelper.getInstance().getChatMessages().size() == 2;
            }
        });
        Screens.save(menu, "chat-sent");
        // Read from the other side, oldest first, the reply is entry 1; the assertion after it
        // checks that the local copy carries the id the backend assigned.
        List<JsonObject> seenByBert = thread(bert, annaId);
        assertEquals("Hi Bert", seenByBert.get(1).get("body").getAsString());
        assertEquals(seenByBert.get(1).get("id").getAsInt(), ChatMessagesHelper.getInstance().getChatMessages().get(1).id);
        // Rows are sorted by the created column, so the last row is the reply, and a processed
        // value of 1 is what the test expects once sending is done.
        Cursor rows = menu.getContentResolver().query(RalnoRiaContentProvider.CONTENT_URI_CHAT_MESSAGE,
                new String[]{"body", "processed"}, null, null, "created");
        try {
            assertEquals(2, rows.getCount());
            rows.moveToLast();
            assertEquals("Hi Bert", rows.getString(0));
            assertEquals(1, rows.getInt(1));
        } finally {
            rows.close();
        }
    }

    /**
     * Both users upload one photo to their messaging album; the sender's photo arrives as an
     * attachment with an empty body, and the recipient's photo is later sent back from the picker.
     */
    @Test
    public void photoMessagesAreSentFromTheMessagingAlbumAndOpenInTheViewer() throws Exception {
        String anna = TestBackend.newUser("Anna", "photo-anna@example.com", "secret1");
        String bert = TestBackend.newUser("Bert", "photo-bert@example.com", "secret1");
        int annaId = idOf(anna);
        int annaPhoto = uploadMessagingPhoto(anna);
        JsonObject in = new JsonObject();
        in.addProperty("profileId", annaId);
        in.addProperty("body", "");
        JsonArray ids = new JsonArray();
        ids.add(uploadMessagingPhoto(bert));
        in.add("photoIds", ids);
        TestBackend.query(bert, "messaging:send_message", in);

        MenuActivity menu = logIn(anna);
        ChatFragment chat = openChat(openMessages(menu, 2), 1, 1);
        ListView list = (ListView) chat.getView().findViewById(R.id.chat_list);
        // Tapping the first attachment of the first row opens the photo viewer, whose pager should
        // hold one page for the one attachment.
        list.getChildAt(0).findViewById(R.id.attachment1).performClick();
        ChatPhotoViewActivity viewer = follow(ChatPhotoViewActivity.class);
        assertEquals(1, ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.view_pager)).getAdapter().getCount());
        viewer.finish();

        // The attach button shows a popup menu; its item click listener is called directly with
        // the messaging-album entry, which starts the picker for a result.
        chat.getView().findViewById(R.id.chat_attach).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_send_messaging));
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(1005, pick.requestCode);
        // Robolectric records started activities without running them, so the picker is started by
        // hand with the recorded intent, and its result is later delivered back to the menu with
        // receiveResult.
        MessagingActivity messaging = start(MessagingActivity.class, pick.intent);
        android.widget.GridView grid = (android.widget.GridView) messaging.findViewById(R.id.messaging_grid);
        // The grid's first cell is taken to be the one photo uploaded at the start; selecting it
        // and tapping send must finish the picker.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        messaging.findViewById(R.id.messaging_send).performClick();
        assertTrue(messaging.isFinishing());
        shadowOf(menu).receiveResult(pick.intent, shadowOf(messaging).getResultCode(), shadowOf(messaging).getResultIntent());
        waitUntil("photo sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChatMessagesHelper.getInstance().getAllUnsentChatMessages().size() == 0
                        && ChatMessagesHelper.getInstance().getChatMessages().size() == 2;
            }
        });
        idle(500);
        Screens.save(menu, "chat-photos");
        // The reply is entry 1 of the sender's oldest-first thread; it must be a photos
        // notification whose first attachment is the photo the recipient uploaded.
        JsonObject sent = thread(bert, annaId).get(1);
        assertEquals("notification:photos", sent.get("type").getAsString());
        assertEquals(annaPhoto, sent.getAsJsonArray("attachments").get(0).getAsJsonObject().get("id").getAsInt());
    }

    /**
     * Deletion is one-sided: the recipient's copy loses the selected messages while the sender
     * still has all four.
     */
    @Test
    public void deletingSelectedMessagesRemovesThoseRowsOnly() throws Exception {
        String anna = TestBackend.newUser("Anna", "delete-anna@example.com", "secret1");
        String bert = TestBackend.newUser("Bert", "delete-bert@example.com", "secret1");
        int annaId = idOf(anna), bertId = idOf(bert);
        for (int i = 0; i < 4; i++) {
            sendAs(bert, annaId, "Message " + i);
        }
        MenuActivity menu = logIn(anna);
        ChatFragment chat = openChat(openMessages(menu, 2), 1, 4);
        ListView list = (ListView) chat.getView().findViewById(R.id.chat_list);
        // A long click on row 0 starts selection, and the normal click on row 2 adds it, so
        // "Message 0" and "Message 2" are deleted and "Message 1" and "Message 3" remain.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 0);
        Toolbar toolbar = (Toolbar) chat.getView().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_delete).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // Deletion waits for the confirmation dialog; the positive button is pressed to go ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.message_deleted_alert);

        assertEquals(Arrays.asList("Message 1", "Message 3"), shownBodies());
        List<JsonObject> seenByAnna = thread(anna, bertId);
        assertEquals(2, seenByAnna.size());
        assertEquals("Message 1", seenByAnna.get(0).get("body").getAsString());
        assertEquals("Message 3", seenByAnna.get(1).get("body").getAsString());
        assertEquals(4, thread(bert, annaId).size());
    }
}
