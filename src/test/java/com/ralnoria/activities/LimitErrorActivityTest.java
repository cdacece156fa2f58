/*
 * Each test spends a free account's quota on the test backend and then drives the app until
 * LimitErrorActivity opens. The activity's result is handed back to MenuActivity by hand. "Upgrade
 * now" must lead to a premium membership and "later" must cancel without one. The openChat helper
 * reaches the chat the way a user does, through the notification of a message push. A further test
 * checks that, when one queued request crosses the quota, the message sent before the limit is
 * removed from the unsent table and the one over it stays.
 */
package com.ralnoria.activities;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.UpdateReceiver;
import com.ralnoria.Screens;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.database.ChatApi;
import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.datahelpers.ConversationsHelper;
import com.ralnoria.extras.RalnoRiaPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A reached quota opens LimitErrorActivity; "upgrade now" leads to the membership checkout.
 */
public class LimitErrorActivityTest extends AppTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void aReachedMessageQuotaShowsItsLimitAndUpgradeNowBuysPremium() throws Exception {
        String reader = TestBackend.newUser("Reader", "limit-reader@example.com", "secret1");
        String writer = TestBackend.newUser("Writer", "limit-writer@example.com", "secret1");
        // A free account may send 100 messages a day; they are spent.
        final MenuActivity menu = openChat(reader, writer, 100);

        ((EditText) menu.findViewById(R.id.chat_edittext)).setText("Yes, here");
        menu.findViewById(R.id.send).performClick();
        // follow returns the activity that the click started.
        final LimitErrorActivity limit = follow(LimitErrorActivity.class);

        assertEquals("Upgrade to premium to send more messages today.", ((TextView) limit.findViewById(R.id.enjoy_best)).getText().toString());
        Screens.save(limit, "limit_message");
        pay(mApp, true);
        try {
            limit.findViewById(R.id.upgrade_now).performClick();
            // The click finishes the activity, and its result carries the purchase back to the
            // menu.
            assertTrue(limit.isFinishing());
            // Robolectric does not return activity results by itself, so the limit activity's
            // result is delivered to the menu here.
            shadowOf(menu).receiveResult(limit.getIntent(), shadowOf(limit).getResultCode(), shadowOf(limit).getResultIntent());
            waitUntil("the premium membership", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return RalnoRiaPreferences.isPremium(mApp);
                }
            });
            // logged checks that a membership purchase with a limit reference was recorded.
            assertTrue(logged("limit:{membership_limit_reference"));
        } finally {
            IInAppBillingService.setPaid(null);
        }
    }

    /**
     * Spends that many of the reader's messages to the writer, logs the reader in and opens the chat with the writer
     * from a message push, as a tap on it does.
     */
    private MenuActivity openChat(String reader, String writer, int spent) throws Exception {
        // Each send_message call on the backend uses up one of the reader's daily messages, so
        // spent sets how close the quota is.
        final int writerId = profileId(writer);
        JsonObject send = new JsonObject();
        send.addProperty("profileId", writerId);
        send.addProperty("body", "Hi");
        for (int i = 0; i < spent; i++) {
            TestBackend.query(reader, "messaging:send_message", send);
        }
        final MenuActivity menu = logIn(reader);
        // The push both creates the conversation and posts notification 101, whose tap is replayed
        // below.
        push(messagePush(writer, reader, "Still there?"));
        waitUntil("the conversation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConversationsHelper.getInstance(mApp).isConversationExists(writerId);
            }
        });
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the notification's PendingIntent starts the activity it holds, and the shadow
        // application records that start.
        shadowOf(manager).getNotification(101).contentIntent.send();
        // The recorded intent is delivered to the running menu through onNewIntent, as a tap on
        // the notification would reach the existing activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(menu, shadowOf(mApp).getNextStartedActivity());
        waitUntil("the chat", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.findViewById(R.id.chat_edittext) != null;
            }
        });
        return menu;
    }

    @Test
    public void aQueueThatReachesTheMessageQuotaStoresTheMessagesSentBeforeIt() throws Exception {
        String reader = TestBackend.newUser("Reader", "queue-reader@example.com", "secret1");
        String writer = TestBackend.newUser("Writer", "queue-writer@example.com", "secret1");
        // With 99 messages spent, exactly one more fits in today's quota.
        final MenuActivity menu = openChat(reader, writer, 99);

        // Written offline, both go out in one request: the first is the 100th of the day, the
        // second is over the quota.
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (final String body : new String[]{"First", "Second"}) {
            ((EditText) menu.findViewById(R.id.chat_edittext)).setText(body);
            menu.findViewById(R.id.send).performClick();
            waitUntil(body + " queued", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The queue must hold 1 message after "First" and 2 after "Second" before the
                    // loop goes on.
                    return ChatMessagesHelper.getInstance().getAllUnsentChatMessages().size() == ("First".equals(body) ? 1 : 2);
                }
            });
        }
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The receiver is called directly once the network is back, so both queued messages go out
        // together.
        new UpdateReceiver().onReceive(mApp, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        follow(LimitErrorActivity.class);

        // Only the message over the quota is left waiting to be sent.
        Cursor unsent = ChatApi.getInstance(mApp).getAllUnsentMessages();
        // Only "Second" is left unsent; "First" was accepted as the 100th message and removed from
        // the table.
        assertEquals(1, unsent.getCount());
        unsent.moveToFirst();
        assertEquals("Second", unsent.getString(unsent.getColumnIndex("body")));
        unsent.close();
    }

    @Test
    public void aRestrictedVisitorAsksTheBackendForItsLimitAndLaterCancels() throws Exception {
        String host = TestBackend.newUser("Host", "limit-host@example.com", "secret1");
        JsonArray ids = new JsonArray();
        ids.add(profileId(host));
        JsonObject visit = new JsonObject();
        visit.add("profileIds", ids);
        // A free account sees five visitors; the sixth is restricted.
        for (int i = 0; i < 6; i++) {
            TestBackend.query(TestBackend.newUser("Visitor", "limit-visitor" + i + "@example.com", "secret1"), "profile:visited", visit);
        }
        final MenuActivity menu = logIn(host);
        menu.findViewById(R.id.notification_side_menu).performClick();
        final GridView[] grid = new GridView[1];
        waitUntil("six visitors", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment visitors = menu.getSupportFragmentManager().findFragmentById(R.id.dashboard_frame)
                        .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.search_pager + ":1");
                grid[0] = visitors == null || visitors.getView() == null ? null : (GridView) visitors.getView().findViewById(R.id.list);
                return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() == 6;
            }
        });

        // Index 5 is the sixth visitor, the restricted one; clicking it opens the limit screen.
        grid[0].performItemClick(grid[0].getAdapter().getView(5, null, grid[0]), 5, 5);
        final LimitErrorActivity limit = follow(LimitErrorActivity.class);
        // The text arrives from the backend after the activity opens, so the test polls for it.
        waitUntil("the limit from the backend", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Upgrade to premium to see everyone who visited you.".contentEquals(
                        ((TextView) limit.findViewById(R.id.enjoy_best)).getText());
            }
        });

        limit.findViewById(R.id.later).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(limit).getResultCode());
        shadowOf(menu).receiveResult(limit.getIntent(), shadowOf(limit).getResultCode(), shadowOf(limit).getResultIntent());
        // The menu gets time to handle the cancelled result; it must stay open and the account
        // must stay free.
        idle(500);
        assertFalse(menu.isFinishing());
        assertFalse(RalnoRiaPreferences.isPremium(mApp));
    }
}
