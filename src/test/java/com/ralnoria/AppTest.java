package com.ralnoria;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.backend.BackendServer;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.extras.RalnoRiaPreferences;

import org.junit.Assert;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app runs in Robolectric against the backend stand-in, started in-process on
 * the port config.json names. Replies arrive on Volley's threads and are handed to the main looper,
 * which the helpers here run while they wait.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected static BackendServer backend() {
        return TestBackend.get();
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        backend();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        Assert.fail("timed out waiting for " + what);
    }

    /** Runs the main looper for a while (a quiet period, e.g. to let animations end). */
    protected static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        backend();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type));
    }

    /** Waits for the app to start an activity of the given type and starts it as Android would. */
    protected static <T extends Activity> T follow(final Class<T> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        return start(type, found[0]);
    }

    /** Stores the token as LoginRequest does and starts the app: the splash starts the session and opens MenuActivity. */
    protected static MenuActivity logIn(String token) throws Exception {
        RalnoRiaPreferences.setToken(RuntimeEnvironment.getApplication(), token);
        start(SplashActivity.class);
        return follow(MenuActivity.class);
    }

    /** Delivers a GCM message as the host does: broadcast to the app's receiver, then the service it starts, run to its end. */
    protected static void push(Bundle extras) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final int started = shadowOf(app).getAllStartedServices().size();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtras(extras));
        final Intent[] service = new Intent[1];
        waitUntil("start of GcmIntentService", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent intent : shadowOf(app).getAllStartedServices().subList(started,
                        shadowOf(app).getAllStartedServices().size())) {
                    if (intent.getComponent().getClassName().equals(GcmIntentService.class.getName())) {
                        service[0] = intent;
                    }
                }
                return service[0] != null;
            }
        });
        final ServiceController<GcmIntentService> controller = Robolectric.buildService(GcmIntentService.class,
                service[0]).create().startCommand(0, 1);
        waitUntil("end of GcmIntentService", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(controller.get()).isStoppedBySelf();
            }
        });
        controller.destroy();
    }

    /** The profile id of the account a session token belongs to. */
    protected static int profileId(String token) throws Exception {
        return TestBackend.query(token, "auth:session_start", null).getAsJsonObject("output")
                .getAsJsonObject("profile").get("id").getAsInt();
    }

    /** Push extras of a type, with the summary of a profile as the receiver sees it. */
    protected static Bundle summaryPush(String type, String receiverToken, int id) throws Exception {
        JsonArray ids = new JsonArray();
        ids.add(id);
        JsonObject input = new JsonObject();
        input.add("profileIds", ids);
        Bundle extras = new Bundle();
        extras.putString("DN_notificationType", type);
        extras.putString("DN_profileSummary", TestBackend.query(receiverToken, "profile:summaries", input)
                .getAsJsonObject("output").getAsJsonArray("profileSummaries").get(0).toString());
        return extras;
    }

    /** Sends a message over the API and returns the extras of the push that tells its receiver. */
    protected static Bundle messagePush(String senderToken, String receiverToken, String body) throws Exception {
        JsonObject send = new JsonObject();
        send.addProperty("profileId", profileId(receiverToken));
        send.addProperty("body", body);
        Bundle extras = summaryPush("messages", receiverToken, profileId(senderToken));
        extras.putString("DN_messages", TestBackend.query(senderToken, "messaging:send_message", send)
                .getAsJsonObject("output").getAsJsonArray("messages").toString());
        extras.putString("DN_inboxCounts", TestBackend.query(receiverToken, "auth:session_start", null)
                .getAsJsonObject("output").getAsJsonObject("inboxCounts").toString());
        return extras;
    }
}
