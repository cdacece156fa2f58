/*
 * Tests accepting a request from Bob's chat with Al. Each test sets up two backend users, with Al
 * making a request towards Bob. It then opens the app as Bob, goes to the inbox and the chat, and
 * taps accept. One test then reads Bob's profile as Al, waiting until the unlockable album is open
 * and holds its single uploaded photo. In the other, Al blocks Bob after the chat has opened, so
 * the accept fails and the accept and reject buttons must show again. openRequestChat does the
 * navigation and polls the fragments, because they load asynchronously.
 */
package com.ralnoria.adapters;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.Screens;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.fragments.ChatFragment;
import com.ralnoria.fragments.MessagesFragment;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Granting a request for one's unlockable photos from the chat. */
public class ChatListAdapterTest extends AppTest {

    /**
     * Image data uploaded as the one photo of Bob's unlockable album.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    /**
     * Starts a session with returnProfile set and reads the user's id from output.profile.id.
     */
    private static int idOf(String token) throws Exception {
        return JsonParser.parseString(TestBackend.queryText(token, "auth:session_start", "{\"returnProfile\":true}")).getAsJsonObject()
                .getAsJsonObject("output").getAsJsonObject("profile").get("id").getAsInt();
    }

    @Test
    public void unlockRequestIsGrantedFromTheChat() throws Exception {
        String bob = TestBackend.newUser("Bob", "bob-grant@example.com", "secret1");
        TestBackend.queryText(bob, "photo:upload", "{\"album\":\"unlockable\",\"fileData\":\"" + PNG + "\"}");
        final String al = TestBackend.newUser("Al", "al-grant@example.com", "secret1");
        // Al's theirUnlockable association with Bob is the request that Bob's chat offers to
        // accept or reject.
        TestBackend.queryText(al, "profile:association_add", "{\"type\":\"theirUnlockable\",\"profileId\":" + idOf(bob) + "}");
        MenuActivity menu = openMenu(bob);

        View accept = openRequestChat(menu).findViewById(R.id.request_accept_left);
        Screens.save(menu, "unlock-request-chat");
        accept.performClick();
        final int bobId = idOf(bob);
        // A one-slot array lets the polling callback keep the last response for the assertion that
        // follows.
        final String[] unlockable = new String[1];
        waitUntil("granted", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                unlockable[0] = TestBackend.queryText(al, "profile:profile", "{\"profileId\":" + bobId + ",\"returnAlbums\":[\"unlockable\"]}");
                // The grant happens asynchronously, so poll Al's view of Bob's profile until the
                // album reports inUnlockable yes.
                return unlockable[0].contains("\"inUnlockable\":\"yes\"");
            }
        });
        // The album Al now sees must hold exactly the one photo Bob uploaded.
        assertEquals(1, JsonParser.parseString(unlockable[0]).getAsJsonObject().getAsJsonObject("output").getAsJsonObject("albums")
                .getAsJsonObject("unlockable").getAsJsonArray("photos").size());
    }

    @Test
    public void friendRequestButtonsComeBackWhenTheServerRefusesTheAccept() throws Exception {
        String bob = TestBackend.newUser("Bob", "bob-refused@example.com", "secret1");
        String al = TestBackend.newUser("Al", "al-refused@example.com", "secret1");
        int bobId = idOf(bob);
        // This time Al sends a friend request, so the chat shows friend-request buttons.
        TestBackend.queryText(al, "profile:association_add", "{\"type\":\"friend\",\"profileId\":" + bobId + "}");
        final View chat = openRequestChat(openMenu(bob));
        // The block comes after the chat is already showing the request, so the app still offers
        // accept and the accept then fails.
        TestBackend.queryText(al, "messaging:block_add", "{\"profileId\":" + bobId + "}");
        chat.findViewById(R.id.request_accept_left).performClick();
        // Both buttons have to be visible again once the failed accept has been handled.
        waitUntil("accept and reject shown again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat.findViewById(R.id.request_accept_left).getVisibility() == View.VISIBLE
                        && chat.findViewById(R.id.request_reject_left).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Opens the inbox, then the chat in its second row, and returns the chat once it shows the request. */
    private static View openRequestChat(final MenuActivity menu) throws Exception {
        // The chat side menu puts a MessagesFragment into the content frame.
        menu.findViewById(R.id.chat_side_menu).performClick();
        final ListView[] list = new ListView[1];
        waitUntil("conversation with Al", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                // Stays null until the fragment and its view exist, so the poll simply tries
                // again.
                list[0] = f instanceof MessagesFragment && f.getView() != null ? (ListView) f.getView().findViewById(R.id.list_messages) : null;
                // At least two rows are needed because the conversation is opened at position 1,
                // the second row.
                return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 1;
            }
        });
        // Opens the conversation in the second row (position 1, id 1).
        list[0].performItemClick(null, 1, 1);
        final View[] chat = new View[1];
        waitUntil("request in the chat", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment messages = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                // The chat lives as a child fragment of the Messages fragment; if there are
                // several, the last ChatFragment with a view is kept.
                for (Fragment f : messages.getChildFragmentManager().getFragments()) {
                    if (f instanceof ChatFragment && f.getView() != null) {
                        chat[0] = f.getView();
                    }
                }
                // The accept button being present means the request part of the chat has been laid
                // out.
                return chat[0] != null && chat[0].findViewById(R.id.request_accept_left) != null;
            }
        });
        return chat[0];
    }
}
