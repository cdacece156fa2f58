package com.ralnoria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.backend.BackendServer;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.extras.RalnoRiaPreferences;

import org.junit.Assert;
import org.junit.Before;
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

    /** The app's classes that keep process-wide state in static fields (singletons and caches). */
    private static final Class<?>[] PROCESS_STATE = {
            com.ralnoria.datahelpers.MyProfileHelper.class, com.ralnoria.datahelpers.ProfileSummariesHelper.class,
            com.ralnoria.datahelpers.AssociationHelper.class, com.ralnoria.datahelpers.ConversationsHelper.class,
            com.ralnoria.datahelpers.ChatMessagesHelper.class, com.ralnoria.datahelpers.NotificationHelper.class,
            com.ralnoria.datahelpers.ProfileHelper.class, com.ralnoria.datahelpers.EditProfileHelper.class,
            com.ralnoria.database.NotificationApi.class, com.ralnoria.database.AssociationApi.class,
            com.ralnoria.database.ProfileSummariesApi.class, com.ralnoria.database.ChatApi.class,
            com.ralnoria.database.ProfilesApi.class, com.ralnoria.database.ConversationsApi.class,
            com.ralnoria.networkrequests.ConversationsRequest.class, com.ralnoria.networkrequests.UserRequestApi.class,
            com.ralnoria.utils.LocationHelper.class, MenuActivity.class,
    };

    /**
     * Each test gets a new Application, but Robolectric keeps the app's static fields from the tests
     * before it in the same JVM (e.g. MyProfileHelper, which writes the config.json URLs to the new
     * preferences only when first created). Drops them and creates the application again, as a new
     * process would.
     */
    @Before
    public void startAsANewProcess() throws Exception {
        for (Class<?> type : PROCESS_STATE) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        RuntimeEnvironment.getApplication().onCreate();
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
     * Registers a user and logs them in as the app does: the token, email and password stored as on
     * log-in, then the app started (SplashActivity, auth:session_start); returns the MenuActivity it opens.
     */
    protected static MenuActivity logIn(String name, String email, String password) throws Exception {
        String token = TestBackend.newUser(name, email, password);
        Context app = RuntimeEnvironment.getApplication();
        RalnoRiaPreferences.setToken(app, token);
        RalnoRiaPreferences.setEmail(app, email);
        RalnoRiaPreferences.setPassword(app, password);
        start(SplashActivity.class);
        return follow(MenuActivity.class);
    }
}
