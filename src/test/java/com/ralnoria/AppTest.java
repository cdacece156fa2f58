package com.ralnoria;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralnoria.backend.BackendServer;
import com.ralnoria.backend.TestBackend;

import org.junit.Assert;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
}
