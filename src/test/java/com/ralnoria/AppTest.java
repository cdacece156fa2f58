package com.ralnoria;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.backend.BackendServer;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.backend.TestBackend;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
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
     * Frames come as the clock runs (one each frame interval), not at once: the app restarts some view
     * animations from their own end (the preview's arrow), which would otherwise hold the looper at one
     * instant for ever.
     */
    @Before
    public void paceFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Android gives each start of the app a new process; the tests share one, and each test a new application
     * and new settings. So the app's singletons (helpers, request queue, settings holder, ...) are dropped
     * after each test, and the next test's application builds them again from its own context and settings.
     */
    @After
    public void dropSingletons() throws Exception {
        ImageLoader.getInstance().destroy();
        File app = new File(RalnoRiaApplication.class.getResource("RalnoRiaApplication.class").toURI()).getParentFile();
        dropSingletons(app, "com.ralnoria.");
    }

    private static void dropSingletons(File dir, String prefix) throws Exception {
        for (File file : dir.listFiles()) {
            String name = file.getName();
            if (file.isDirectory() && !name.equals("backend")) {
                dropSingletons(file, prefix + name + ".");
            } else if (name.endsWith(".class")) {
                for (Field field : Class.forName(prefix + name.substring(0, name.length() - 6), false,
                        AppTest.class.getClassLoader()).getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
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
     * Logs in the user of a backend token as the app does once a log-in has stored it: the splash starts
     * the session (auth:session_start) and opens the menu, which is returned.
     */
    protected static MenuActivity logIn(String token) throws Exception {
        RalnoRiaPreferences.setToken(RuntimeEnvironment.getApplication(), token);
        start(SplashActivity.class);
        return follow(MenuActivity.class);
    }
}
