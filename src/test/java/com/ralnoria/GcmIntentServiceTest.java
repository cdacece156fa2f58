/*
 * Three tests hand GCM pushes to push(...) and check what results: the shadowed
 * NotificationManager, the in-memory NotificationHelper list, the message notification table, the
 * counters in RalnoRiaPreferences, the services started and the badges on a logged-in
 * MenuActivity. A message push is checked as notification 101 and a visit push as notification
 * 102. The last test shows that nothing is shown or stored while no account is logged in, nor for
 * a push whose message_type is send_error. The badges change asynchronously, so the tests poll
 * them with waitUntil instead of asserting them once.
 */
package com.ralnoria;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.database.RalnoRiaContentProvider;
import com.ralnoria.datahelpers.NotificationHelper;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.widget.WidgetProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A GCM message as the host delivers it reaches GcmBroadcastReceiver and GcmIntentService, which
 * stores it, shows the system notification with its sound and updates the counts, badges and widget.
 */
public class GcmIntentServiceTest extends AppTest {

    /**
     * Shared by all three tests; notifications are read back from this manager's shadow by the id
     * they were posted under.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final NotificationManager mManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void messagePushIsStoredShownWithItsSoundAndCounted() throws Exception {
        // newUser returns the token of the new account, which logIn, messagePush and setToken take
        // in place of a login.
        String reader = TestBackend.newUser("Reader", "gcm-reader@example.com", "secret1");
        String writer = TestBackend.newUser("Writer", "gcm-writer@example.com", "secret1");
        // The sender needs a main photo, because the stored notification must carry its thumbnail
        // path prefixed with the image base URL.
        String thumbnail = uploadPhoto(writer);
        // The reader logs in before the push; the last test shows that a push reaching a
        // logged-out app is dropped.
        final MenuActivity menu = logIn(reader);

        push(messagePush(writer, reader, "Hello there"));

        // Message pushes are posted under id 101, visit pushes under 102.
        Notification notification = shadowOf(mManager).getNotification(101);
        assertEquals("Writer", shadowOf(notification).getContentTitle());
        assertEquals("Hello there", shadowOf(notification).getContentText());
        // The sound is given as a resource URI of the raw sound, made from the package name and
        // the resource id.
        assertEquals("android.resource://" + mApp.getPackageName() + "/" + R.raw.user_message, notification.sound.toString());
        // getSavedIntent is the intent the notification starts when tapped; it must open the
        // sender's profile and mark that it came from a notification.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(profileId(writer), tap.getIntExtra("key_user_id", 0));
        assertTrue(tap.getBooleanExtra("key_from_notification", false));
        // Stored with the sender's thumbnail, in memory and in its table.
        assertEquals(1, NotificationHelper.getInstance(mApp).getSize());
        // The photo is stored as the image base URL followed by the relative thumbnail path that
        // the upload returned.
        assertEquals(RalnoRiaPreferences.getImageBaseUrl(mApp) + thumbnail,
                NotificationHelper.getInstance(mApp).getNotifications().get(0).getPhoto());
        // The provider's table is read directly, so the test proves the message was persisted and
        // not only kept in memory.
        Cursor rows = mApp.getContentResolver().query(RalnoRiaContentProvider.CONTENT_URI_NOTIFICATION_MESSAGE,
                new String[]{"body", "photo"}, null, null, null);
        assertTrue(rows.moveToFirst());
        assertEquals("Hello there", rows.getString(0));
        assertEquals(RalnoRiaPreferences.getImageBaseUrl(mApp) + thumbnail, rows.getString(1));
        rows.close();
        assertEquals(1, RalnoRiaPreferences.getUnReadMessagesCount(mApp));
        // The widget is refreshed by starting WidgetProvider.UpdateService, which the shadow
        // application records.
        assertTrue(startedWidgetUpdate());
        waitUntil("chat badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getText returns a CharSequence, so contentEquals compares its text without
                // needing a String.
                return "1".contentEquals(((TextView) menu.findViewById(R.id.count_chat)).getText());
            }
        });
    }

    @Test
    public void visitAndOnlinePushesCountAndBadge() throws Exception {
        String host = TestBackend.newUser("Host", "gcm-host@example.com", "secret1");
        String visitor = TestBackend.newUser("Visitor", "gcm-visitor@example.com", "secret1");
        JsonObject moved = new JsonObject();
        moved.addProperty("latitude", 51.6);
        moved.addProperty("longitude", -0.12);
        // The visitor's location update decides the distance that the notification text reports as
        // 11km.
        TestBackend.query(visitor, "geo:location_update", moved);
        final MenuActivity menu = logIn(host);

        Bundle visit = summaryPush("visited", host, profileId(visitor));
        push(visit);

        Notification notification = shadowOf(mManager).getNotification(102);
        assertEquals("Visitor visited your profile", shadowOf(notification).getContentTitle());
        // The age is read back from the bundle that summaryPush built, because the test does not
        // fix it.
        String age = JsonParser.parseString(visit.getString("DN_profileSummary")).getAsJsonObject().get("age").getAsString();
        assertEquals("Age " + age + ", Male, 11km from you", shadowOf(notification).getContentText());
        assertEquals("android.resource://" + mApp.getPackageName() + "/" + R.raw.profile_visited, notification.sound.toString());
        assertTrue(shadowOf(notification.contentIntent).getSavedIntent().getBooleanExtra("key_is_visited_notification", false));
        // The visit counts once towards the visitors counter, which the online push below adds to.
        assertEquals(1, RalnoRiaPreferences.getOnlineVisitedYouCount(mApp));

        // Favourites and friends online are set; visitors online are added to those counted.
        Bundle online = new Bundle();
        online.putString("DN_notificationType", "association_online");
        // Favourites (2) and friends (3) replace their counters, while inVisited (1) is added to
        // the single visit already counted, which gives 2.
        online.putString("DN_searchCounts", "{\"favorites\":{\"count\":2},\"friends\":{\"count\":3},\"inVisited\":{\"count\":1}}");
        push(online);

        assertEquals(2, RalnoRiaPreferences.getOnlineFavoritesCount(mApp));
        assertEquals(3, RalnoRiaPreferences.getOnlineFriendsCount(mApp));
        assertEquals(2, RalnoRiaPreferences.getOnlineVisitedYouCount(mApp));
        // An online push posts no message notification.
        assertNull(shadowOf(mManager).getNotification(101));
        waitUntil("badges", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // count_notifications shows the visitors counter, so its badge reads 2 like the
                // preference.
                return "2".contentEquals(((TextView) menu.findViewById(R.id.count_favourites)).getText())
                        && "3".contentEquals(((TextView) menu.findViewById(R.id.count_friends)).getText())
                        && "2".contentEquals(((TextView) menu.findViewById(R.id.count_notifications)).getText());
            }
        });
    }

    @Test
    public void pushesAreNotShownWhenLoggedOutNorForErrors() throws Exception {
        String sender = TestBackend.newUser("Sender", "gcm-sender@example.com", "secret1");
        String receiver = TestBackend.newUser("Receiver", "gcm-receiver@example.com", "secret1");
        Bundle message = messagePush(sender, receiver, "Anyone there?");

        // The receiver never logged in here, so neither a notification nor a stored entry may
        // appear.
        push(message);

        assertEquals(0, shadowOf(mManager).size());
        assertEquals(0, NotificationHelper.getInstance(mApp).getSize());

        // With a token set the receiver counts as logged in, so only the send_error message type
        // can keep this push from being shown.
        RalnoRiaPreferences.setToken(mApp, receiver);
        message.putString("message_type", "send_error");
        push(message);

        assertEquals(0, shadowOf(mManager).size());
    }

    /**
     * Returns true as soon as any started service's component is UpdateService; it returns false
     * when no service was started.
     */
    private boolean startedWidgetUpdate() {
        for (Intent intent : shadowOf(mApp).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(WidgetProvider.UpdateService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Uploads a main photo for the account; returns its thumbnail path. */
    private static String uploadPhoto(String token) throws Exception {
        // An 8x8 solid blue bitmap, compressed to PNG, is enough to make the backend create the
        // photo and its thumbnail.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        JsonObject upload = new JsonObject();
        upload.addProperty("album", "public");
        // NO_WRAP keeps the Base64 text on one line with no line breaks inside the JSON value.
        upload.addProperty("fileData", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        // The upload's answer lists the public album; the first photo is the one just uploaded,
        // and its thumbnail path is relative.
        return TestBackend.query(token, "photo:upload", upload).getAsJsonObject("output").getAsJsonObject("albums")
                .getAsJsonObject("public").getAsJsonArray("photos").get(0).getAsJsonObject()
                .getAsJsonObject("thumbnail").get("path").getAsString();
    }
}
