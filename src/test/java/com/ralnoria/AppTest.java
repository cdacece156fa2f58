package com.ralnoria;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.backend.BackendServer;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.extras.RalnoRiaPreferences;

import org.junit.Assert;
import org.junit.After;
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
     * Each test starts the app as a new process would: after a test, the app's static fields (helper
     * singletons, the request queue...) are emptied and the image loader uninitialised, so the next
     * test's application does not find the previous one's.
     */
    @After
    public void endsTheProcess() throws Exception {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        clearStatics(new File("target/classes/com/ralnoria"), "com.ralnoria");
    }

    private static void clearStatics(File dir, String pkg) throws Exception {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (files[i].isDirectory() && !name.equals("backend")) {
                clearStatics(files[i], pkg + "." + name);
            } else if (name.endsWith(".class")) {
                Class<?> type = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false, AppTest.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.isSynthetic() && !field.getType().isPrimitive()) {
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
     * Stores the session token as the log-in does and starts the app, which resumes the session and
     * opens the menu screen (J03); returns it once its dashboard is up. Frames then wait for the
     * clock, so the screen's endlessly repeating hint animations cannot keep the looper busy.
     */
    protected static MenuActivity openMenu(String token) throws Exception {
        ShadowChoreographer.setPaused(true);
        RalnoRiaPreferences.setToken(RuntimeEnvironment.getApplication(), token);
        start(SplashActivity.class);
        final MenuActivity menu = follow(MenuActivity.class);
        waitUntil("dashboard", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.support.v4.app.Fragment f = menu.getSupportFragmentManager().findFragmentById(R.id.dashboard_frame);
                return f != null && f.isResumed();
            }
        });
        return menu;
    }

    /** Shows search tab {@code tab} of the dashboard, as a swipe does, and waits until its grid lists {@code name}. */
    protected static android.widget.AbsListView searchGrid(final MenuActivity menu, final int tab, final String name) throws Exception {
        ((android.support.v4.view.ViewPager) menu.findViewById(R.id.search_pager)).setCurrentItem(tab);
        final android.widget.AbsListView[] grid = new android.widget.AbsListView[1];
        waitUntil(name + " on search tab " + tab, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.support.v4.app.Fragment dash = menu.getSupportFragmentManager().findFragmentById(R.id.dashboard_frame);
                for (android.support.v4.app.Fragment f : dash.getChildFragmentManager().getFragments()) {
                    if (f instanceof com.ralnoria.fragments.search.SearchPagerFragment && f.getView() != null
                            && f.getArguments().getInt("num") == tab) {
                        grid[0] = (android.widget.AbsListView) f.getView().findViewById(R.id.list);
                        return cardOf(grid[0], name) >= 0;
                    }
                }
                return false;
            }
        });
        return grid[0];
    }

    /** Position of the card of {@code name} in a search grid, or -1. */
    protected static int cardOf(android.widget.AbsListView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((com.ralnoria.dataobjects.JsonModels.ProfileSummaries) grid.getAdapter().getItem(i)).name)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the card of {@code name} on search tab {@code tab}, then its photo in the preview, and waits for the full profile. */
    protected static void openProfile(final MenuActivity menu, int tab, String name) throws Exception {
        android.widget.AbsListView grid = searchGrid(menu, tab, name);
        final int position = cardOf(grid, name);
        grid.performItemClick(null, position, 0);
        final android.view.View[] photo = new android.view.View[1];
        waitUntil("preview of " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.support.v4.app.Fragment dash = menu.getSupportFragmentManager().findFragmentById(R.id.dashboard_frame);
                for (android.support.v4.app.Fragment f : dash.getChildFragmentManager().getFragments()) {
                    if (f instanceof com.ralnoria.fragments.PreviewFragment && f.isResumed()
                            && f.getArguments().getInt("num") == position) {
                        photo[0] = f.getView().findViewById(R.id.profile_picture);
                    }
                }
                return photo[0] != null && ((com.ralnoria.views.SlidingUpPanelLayout) menu.findViewById(R.id.main_sliding_layout)).isPanelExpanded();
            }
        });
        photo[0].performClick();
        waitUntil("profile of " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.findViewById(R.id.general_profile).getVisibility() == android.view.View.VISIBLE;
            }
        });
    }
}
