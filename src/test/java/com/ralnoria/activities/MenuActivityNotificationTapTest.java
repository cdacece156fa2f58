/*
 * Drives notification taps end to end. A push from another test account produces a notification,
 * and tap() fires its PendingIntent and catches the intent it starts. One test hands that intent
 * to the live MenuActivity through onNewIntent and waits for the chat with the writer inside the
 * messages screen. The other test backs out of the menu, records a visit on the backend and starts
 * a fresh MenuActivity with the caught intent; it expects the visitors tab and a stored visitor
 * count of 0. Each test saves a screenshot of its end state.
 */
package com.ralnoria.activities;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.Screens;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.datahelpers.ConversationsHelper;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.ChatFragment;
import com.ralnoria.fragments.MessagesFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tapping a notification opens what it is about, in the running MenuActivity (onNewIntent) or in
 * a new one (onCreate).
 */
public class MenuActivityNotificationTapTest extends AppTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Robolectric shadows this manager, so the tests can read back, by id, the notifications the
     * app posted.
     */
    private final NotificationManager mManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void tappingAMessageNotificationOpensThatChat() throws Exception {
        String reader = TestBackend.newUser("Reader", "tap-reader@example.com", "secret1");
        String writer = TestBackend.newUser("Writer", "tap-writer@example.com", "secret1");
        final int writerId = profileId(writer);
        final MenuActivity menu = logIn(reader);
        push(messagePush(writer, reader, "Open me"));
        // Waits until the push has been handled, seen when the writer's conversation appears
        // locally, before the notification is read and tapped.
        waitUntil("the conversation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConversationsHelper.getInstance(mApp).isConversationExists(writerId);
            }
        });

        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(menu, tap(101));

        waitUntil("the chat", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The chat counts as open only when the content frame holds a MessagesFragment
                // whose first child fragment is a ChatFragment.
                Fragment messages = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                return messages instanceof MessagesFragment && messages.getChildFragmentManager().getFragments().size() > 0
                        && messages.getChildFragmentManager().getFragments().get(0) instanceof ChatFragment;
            }
        });
        assertEquals(writerId, ChatMessagesHelper.getInstance().getChatProfile().getId());
        Screens.save(menu, "tap_message");
    }

    @Test
    public void tappingAVisitNotificationAfterLeavingOpensTheVisitors() throws Exception {
        String host = TestBackend.newUser("Host", "tap-host@example.com", "secret1");
        String visitor = TestBackend.newUser("Visitor", "tap-visitor@example.com", "secret1");
        // Backing out of the first menu means the tap below has to start a new MenuActivity. That
        // covers the onCreate path rather than onNewIntent.
        logIn(host).onBackPressed();
        JsonArray ids = new JsonArray();
        ids.add(profileId(host));
        JsonObject visit = new JsonObject();
        visit.add("profileIds", ids);
        TestBackend.query(visitor, "profile:visited", visit);
        push(summaryPush("visited", host, profileId(visitor)));

        final MenuActivity menu = start(MenuActivity.class, tap(102));

        waitUntil("the visitors tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = (ViewPager) menu.findViewById(R.id.search_pager);
                // The visitors tab is the pager's second page, index 1. The null check covers
                // polls made before the pager is in the layout.
                return pager != null && pager.getCurrentItem() == 1;
            }
        });
        assertEquals(0, RalnoRiaPreferences.getOnlineVisitedYouCount(mApp));
        Screens.save(menu, "tap_visit");
    }

    /** Taps the notification: its intent is sent as the host sends it, and returned as the app receives it. */
    private Intent tap(int id) throws Exception {
        Notification notification = shadowOf(mManager).getNotification(id);
        notification.contentIntent.send();
        // Under Robolectric, sending the PendingIntent only records the activity start. The intent
        // is taken from the application's queue, so each test decides how MenuActivity receives
        // it.
        return shadowOf(mApp).getNextStartedActivity();
    }
}
