/*
 * Robolectric tests for MessagesFragment and the ChatFragment it hosts. The conversations are set
 * up by calling the test backend directly as other users, and then the test logs in through the
 * UI. The static helpers idOf, sendAs and conversations only talk to the backend. openMessages and
 * openChat click through the screens and poll with waitUntil until the expected count shows.
 * openChat looks for the chat in the child fragment manager of the MessagesFragment that
 * openMessages returns, so openMessages has to run first.
 */
package com.ralnoria.fragments;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.extras.RalnoRiaPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * The conversation list (inbox and archive) and archiving / unarchiving, with the steps the chat
 * tests share: open Messages from MenuActivity, open a conversation.
 */
public class MessagesFragmentTest extends AppTest {

    /** The profile id of the user of a token, as auth:session_start gives it. */
    public static int idOf(String token) throws Exception {
        // Starts a session with no input and reads output.profile.id from the reply.
        return TestBackend.query(token, "auth:session_start", (com.google.gson.JsonObject) null).getAsJsonObject("output")
                .getAsJsonObject("profile").get("id").getAsInt();
    }

    /** Sends a text message as the user of the token, through the backend. */
    public static void sendAs(String token, int to, String body) throws Exception {
        // The input is {profileId: to, body: body}, and the reply is not read.
        JsonObject in = new JsonObject();
        in.addProperty("profileId", to);
        in.addProperty("body", body);
        TestBackend.query(token, "messaging:send_message", in);
    }

    /** A folder of conversations as the user of the token sees it on the backend. */
    public static JsonObject conversations(String token, String folder) throws Exception {
        JsonObject in = new JsonObject();
        in.addProperty("folder", folder);
        // Returns only the output object; the callers read its "conversations" array from it.
        return TestBackend.query(token, "messaging:conversations", in).getAsJsonObject("output");
    }

    /** Opens Messages from the bottom bar and waits until the list shows the given number of rows. */
    public static MessagesFragment openMessages(final MenuActivity menu, final int rows) throws Exception {
        // chat_side_menu is the bottom-bar entry that loads MessagesFragment into content_frame.
        menu.findViewById(R.id.chat_side_menu).performClick();
        waitUntil("conversation list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fragment is looked up again on every poll. The wait therefore lasts until
                // MessagesFragment has a view and its adapter holds exactly rows entries, and any
                // other count keeps it waiting. In these tests one conversation gives 2 entries,
                // and that conversation is child 1.
                Fragment f = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                return f instanceof MessagesFragment && f.getView() != null
                        && list((MessagesFragment) f).getAdapter().getCount() == rows;
            }
        });
        // Idles 300 after the condition holds, so the caller sees the list after the last updates.
        idle(300);
        return (MessagesFragment) menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static ListView list(MessagesFragment messages) {
        // This needs the fragment to have a view; before onCreateView, getView() is null.
        return (ListView) messages.getView().findViewById(R.id.list_messages);
    }

    /** Taps a row of the list and waits for the chat to show its first page, of the given size. */
    public static ChatFragment openChat(final MessagesFragment messages, int position, final int count) throws Exception {
        ListView list = list(messages);
        // getChildAt indexes visible children, so position matches the adapter position only while
        // the list is not scrolled.
        list.performItemClick(list.getChildAt(position), position, 0);
        waitUntil("chat", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The chat sits in the messages fragment's own child manager. It counts as ready
                // once its progress bar is GONE and the shared ChatMessagesHelper singleton holds
                // exactly count messages.
                Fragment f = messages.getChildFragmentManager().findFragmentById(R.id.pane_fragment_container);
                return f instanceof ChatFragment && f.getView() != null
                        && f.getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE
                        && ChatMessagesHelper.getInstance().getChatMessages().size() == count;
            }
        });
        idle(300);
        return (ChatFragment) messages.getChildFragmentManager().findFragmentById(R.id.pane_fragment_container);
    }

    private static String text(View root, int id) {
        // The id must name a TextView inside root, or the cast fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void inboxAndArchiveListConversationsWithUnreadCounts() throws Exception {
        // Each test makes its users with its own e-mail addresses, so the accounts from different
        // tests stay apart on the backend.
        String anna = TestBackend.newUser("Anna", "list-anna@example.com", "secret1");
        String bert = TestBackend.newUser("Bert", "list-bert@example.com", "secret1");
        String carl = TestBackend.newUser("Carl", "list-carl@example.com", "secret1");
        int annaId = idOf(anna);
        // Bert sends two messages and Carl sends one. Anna then archives Carl, which leaves only
        // Bert in her inbox.
        sendAs(bert, annaId, "Hello Anna");
        sendAs(bert, annaId, "Are you there?");
        sendAs(carl, annaId, "Old news");
        JsonObject archive = new JsonObject();
        // archive_add takes an array of profile ids under "profileIds".
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        ids.add(idOf(carl));
        archive.add("profileIds", ids);
        TestBackend.query(anna, "messaging:archive_add", archive);

        MenuActivity menu = logIn(anna);
        // 2 rows is the single inbox conversation with Bert.
        MessagesFragment messages = openMessages(menu, 2);
        View row = list(messages).getChildAt(1);
        assertEquals("Bert", text(row, R.id.name));
        assertEquals("Are you there?", text(row, R.id.message));
        // Bert's two unread messages show as 2 on his row and as 2 in the total count_chat.
        assertEquals("2", text(row, R.id.unread_messages));
        assertEquals("2", text(messages.getView(), R.id.count_chat));

        Toolbar toolbar = (Toolbar) messages.getView().findViewById(R.id.toolbar);
        // Switching to the archive folder changes the toolbar title, and the archive list then
        // shows Carl at child 1.
        toolbar.getMenu().performIdentifierAction(R.id.action_archive, 0);
        idle(300);
        assertEquals(menu.getString(R.string.archive), toolbar.getTitle().toString());
        assertEquals("Carl", text(list(messages).getChildAt(1), R.id.name));
        // The test goes back to the inbox so that child 1 is Bert's conversation again.
        toolbar.getMenu().performIdentifierAction(R.id.action_inbox, 0);
        idle(300);

        ChatFragment chat = openChat(messages, 1, 2);
        assertEquals("Bert", text(chat.getView(), R.id.name_chat_screen));
        // Opening the chat clears the stored unread count. The backend also marks the message
        // read, which Bert sees as read "true" on the last message of his inbox conversation.
        assertEquals(0, RalnoRiaPreferences.getUnReadMessagesCount(menu));
        assertEquals("true", conversations(bert, "inbox").getAsJsonArray("conversations").get(0).getAsJsonObject()
                .getAsJsonObject("lastMessage").get("read").getAsString());
    }

    @Test
    public void archiveFromTheChatAndBackToTheInboxFromTheList() throws Exception {
        String anna = TestBackend.newUser("Anna", "archive-anna@example.com", "secret1");
        String bert = TestBackend.newUser("Bert", "archive-bert@example.com", "secret1");
        // A single message, so the chat opened below holds 1 message.
        sendAs(bert, idOf(anna), "Hello Anna");
        MenuActivity menu = logIn(anna);
        MessagesFragment messages = openMessages(menu, 2);
        ChatFragment chat = openChat(messages, 1, 1);

        Toolbar toolbar = (Toolbar) chat.getView().findViewById(R.id.toolbar);
        // In the chat, action_move_to archives the conversation. The toast text is the only signal
        // the wait watches for.
        toolbar.getMenu().performIdentifierAction(R.id.action_move_to, 0);
        waitUntil("archived", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(R.string.move_to_archive_alert)
                        .equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(1, conversations(anna, "archive").getAsJsonArray("conversations").size());
        // After archiving, the same menu item offers the way back, so its title becomes
        // move_to_inbox.
        assertEquals(menu.getString(R.string.move_to_inbox),
                toolbar.getMenu().findItem(R.id.action_move_to).getTitle().toString());

        // Back returns to the list, and switching the list to the archive shows the conversation
        // as 2 entries.
        menu.onBackPressed();
        idle(300);
        Toolbar listToolbar = (Toolbar) messages.getView().findViewById(R.id.toolbar);
        listToolbar.getMenu().performIdentifierAction(R.id.action_archive, 0);
        idle(300);
        ListView list = list(messages);
        assertEquals(2, list.getAdapter().getCount());
        // The long-press listener is called directly, which opens the options dialog. While the
        // archive is shown, that dialog's archive option reads move_to_inbox.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.move_to_inbox), text(dialog.getWindow().getDecorView(), R.id.options_move_to_archive));
        dialog.findViewById(R.id.options_move_to_archive).performClick();
        waitUntil("back in the inbox", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(R.string.move_to_inbox_alert)
                        .equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, conversations(anna, "archive").getAsJsonArray("conversations").size());
        assertEquals(1, conversations(anna, "inbox").getAsJsonArray("conversations").size());
        // After unarchiving, the backend has 0 archived and 1 in the inbox, and the archive list
        // on screen is empty.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void blockAndUnblockFromTheListReachTheServer() throws Exception {
        String anna = TestBackend.newUser("Anna", "block-anna@example.com", "secret1");
        String bert = TestBackend.newUser("Bert", "block-bert@example.com", "secret1");
        sendAs(bert, idOf(anna), "Hello Anna");
        MenuActivity menu = logIn(anna);
        ListView list = list(openMessages(menu, 2));

        // The long press on Bert's row opens the options dialog, and the block option sends the
        // block.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.options_block).performClick();
        waitForToast("successfully blocked");
        JsonArray blocks = TestBackend.query(anna, "messaging:block_list", new JsonObject())
                .getAsJsonObject("output").getAsJsonArray("blocks");
        assertEquals(1, blocks.size());
        // The block list holds one entry, and it is Bert's profile id.
        assertEquals(idOf(bert), blocks.get(0).getAsJsonObject().get("profileId").getAsInt());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Once blocked, the same dialog option reads unblock_profile, and tapping it clears the
        // block list.
        assertEquals(menu.getString(R.string.unblock_profile), text(dialog.getWindow().getDecorView(), R.id.options_block));
        dialog.findViewById(R.id.options_block).performClick();
        waitForToast("successfully unblocked");
        assertEquals(0, TestBackend.query(anna, "messaging:block_list", new JsonObject())
                .getAsJsonObject("output").getAsJsonArray("blocks").size());
    }

    @Test
    public void aMessageArrivingAfterBackFromTheChatCountsAsUnread() throws Exception {
        String anna = TestBackend.newUser("Anna", "back-anna@example.com", "secret1");
        String bert = TestBackend.newUser("Bert", "back-bert@example.com", "secret1");
        int annaId = idOf(anna);
        sendAs(bert, annaId, "Hello Anna");
        MenuActivity menu = logIn(anna);
        final MessagesFragment messages = openMessages(menu, 2);
        // Reading the chat marks Bert's first message read before going back to the list.
        openChat(messages, 1, 1);
        menu.onBackPressed();
        idle(300);

        sendAs(bert, annaId, "Still there?");
        // onRefresh is called directly to reload the list, in place of a pull-to-refresh gesture.
        messages.onRefresh();
        waitUntil("new message listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Still there?".equals(text(list(messages).getChildAt(1), R.id.message));
            }
        });
        View unread = list(messages).getChildAt(1).findViewById(R.id.unread_messages);
        assertEquals(View.VISIBLE, unread.getVisibility());
        // Only the message that arrived after leaving the chat counts, so the row shows 1 unread.
        assertEquals("1", ((TextView) unread).getText().toString());
    }
}
