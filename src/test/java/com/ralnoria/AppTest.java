package com.ralnoria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.backend.BackendServer;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.extras.RalnoRiaPreferences;

import org.junit.After;
import org.junit.Assert;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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

    /** The app's classes that keep a process-wide instance in a static field. */
    private static final String[] SINGLETON_HOLDERS = {"database.AssociationApi", "database.ChatApi",
            "database.ConversationsApi", "database.NotificationApi", "database.ProfileSummariesApi",
            "database.ProfilesApi", "datahelpers.MyProfileHelper", "datahelpers.ProfileSummariesHelper",
            "datahelpers.AssociationHelper", "datahelpers.ConversationsHelper", "datahelpers.ChatMessagesHelper",
            "datahelpers.NotificationHelper", "datahelpers.EditProfileHelper", "datahelpers.ProfileHelper",
            "networkrequests.UserRequestApi", "networkrequests.ConversationsRequest", "network.RequestManager",
            "utils.LocationHelper", "extras.RalnoRiaPreferences", "activities.MenuActivity"};

    /**
     * Each test gets a new Application while the app's classes, and so their statics, live on for the
     * whole run. A real start comes with a new process: forget the app's singletons after each test,
     * so that the next Application creates its own (MyProfileHelper then loads config.json into its
     * preferences again), and stop the request queue's threads.
     */
    @After
    public void forgetSingletons() throws Exception {
        for (String name : SINGLETON_HOLDERS) {
            for (Field field : Class.forName("com.ralnoria." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    if (field.get(null) instanceof com.android.volley.RequestQueue) {
                        ((com.android.volley.RequestQueue) field.get(null)).stop();
                    }
                    field.set(null, null);
                }
            }
        }
    }

    protected static BackendServer backend() {
        return TestBackend.get();
    }

    /** Runs the main looper until the condition holds; fails after 60 seconds. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        backend();
        long end = System.currentTimeMillis() + 60000;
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
        return start(type, started(type));
    }

    /** Waits for the app to start an activity of the given type and returns its intent. */
    protected static Intent started(final Class<?> type) throws Exception {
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
        return found[0];
    }

    /** Waits until a fragment of the given type is resumed in the activity and returns it. */
    protected static <T extends Fragment> T waitForFragment(final FragmentActivity activity, final Class<T> type)
            throws Exception {
        final List<T> found = new ArrayList<T>();
        waitUntil(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (type.isInstance(fragment) && fragment.isResumed()) {
                        found.add(type.cast(fragment));
                        return true;
                    }
                }
                return false;
            }
        });
        return found.get(0);
    }

    /** Hands the result that a finished activity set to the activity that started it for one. */
    protected static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The device's location services report a fix. */
    protected static void giveLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    /** Waits for a toast with the given text. */
    protected static void waitForToast(final String text) throws Exception {
        waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for an alert dialog with the given message and returns it. */
    protected static AlertDialog waitForDialog(final String message) throws Exception {
        waitUntil("dialog " + message, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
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

    /** Registers a user, stores the email and password as log-in does, and logs in as {@link #logIn(String)}. */
    protected static MenuActivity logIn(String name, String email, String password) throws Exception {
        String token = TestBackend.newUser(name, email, password);
        RalnoRiaPreferences.setEmail(RuntimeEnvironment.getApplication(), email);
        RalnoRiaPreferences.setPassword(RuntimeEnvironment.getApplication(), password);
        return logIn(token);
    }
}
