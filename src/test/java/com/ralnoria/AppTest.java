package com.ralnoria;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.backend.BackendServer;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.network.RequestManager;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Assert;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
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

    /**
     * The app's process-wide singletons: each class keeps its instance in a static field of its own
     * type. Robolectric keeps static fields from one test to the next, as no process would.
     */
    private static final String[] SINGLETONS = {
            "database.AssociationApi", "database.ChatApi", "database.ConversationsApi", "database.NotificationApi",
            "database.ProfileSummariesApi", "database.ProfilesApi", "datahelpers.AssociationHelper",
            "datahelpers.ChatMessagesHelper", "datahelpers.ConversationsHelper", "datahelpers.EditProfileHelper",
            "datahelpers.MyProfileHelper", "datahelpers.NotificationHelper", "datahelpers.ProfileHelper",
            "datahelpers.ProfileSummariesHelper", "networkrequests.ConversationsRequest",
            "networkrequests.UserRequestApi", "utils.LocationHelper"};

    /** Ends the test as the end of the process would: the next test starts the app afresh. */
    @After
    public void endProcess() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName("com.ralnoria." + name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field queue = RequestManager.class.getDeclaredField("sRequestQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            ((RequestQueue) queue.get(null)).stop();
            queue.set(null, null);
        }
    }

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

    /**
     * Stores the session token as LoginRequest does, starts the app and follows the splash
     * (auth:session_start) into MenuActivity.
     */
    protected static MenuActivity logIn(String token) throws Exception {
        RalnoRiaPreferences.setToken(RuntimeEnvironment.getApplication(), token);
        start(SplashActivity.class);
        return follow(MenuActivity.class);
    }
}
