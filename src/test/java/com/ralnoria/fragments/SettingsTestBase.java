package com.ralnoria.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.fragments.settings.SettingsListFragment;

import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings jobs start from the dashboard's side menu: these helpers open Settings as a user does and
 * tap its rows.
 */
public abstract class SettingsTestBase extends AppTest {

    /** Opens the side menu (phone) and taps "Settings"; returns the settings screen once it shows. */
    protected static SettingsFragment openSettings(final MenuActivity menu) throws Exception {
        final DrawerLayout drawer = (DrawerLayout) menu.findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.openDrawer(GravityCompat.START);
            waitUntil("side menu", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    drawFrame(drawer);
                    return drawer.isDrawerOpen(GravityCompat.START);
                }
            });
        }
        menu.findViewById(R.id.settings).performClick();
        waitUntil("settings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                drawFrame(drawer);
                Fragment f = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                return f instanceof SettingsFragment && f.isResumed()
                        && (drawer == null || !drawer.isDrawerVisible(GravityCompat.START));
            }
        });
        idle(300);
        return (SettingsFragment) menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Draws the side menu once, as the screen would: its slide moves on only while it is drawn. */
    private static void drawFrame(DrawerLayout drawer) {
        if (drawer != null && drawer.getWidth() > 0) {
            View screen = drawer.getRootView();
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Taps the settings row at position. */
    protected static void tapRow(final SettingsFragment settings, int position) throws Exception {
        waitUntil("settings list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = settings.getChildFragmentManager().findFragmentByTag(SettingsListFragment.class.getName());
                return f != null && f.isResumed();
            }
        });
        ListView list = (ListView) settings.getChildFragmentManager()
                .findFragmentByTag(SettingsListFragment.class.getName()).getView().findViewById(R.id.list_view);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(100);
    }

    /** Taps the settings row at position and waits for its page. */
    protected static <T extends Fragment> T tap(SettingsFragment settings, int position, Class<T> page) throws Exception {
        tapRow(settings, position);
        return page(settings, page);
    }

    /** Waits for the page of the given type in the settings' detail pane. */
    protected static <T extends Fragment> T page(final SettingsFragment settings, final Class<T> page) throws Exception {
        waitUntil(page.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = settings.getChildFragmentManager().findFragmentById(R.id.pane_fragment_container);
                return page.isInstance(f) && f.isResumed();
            }
        });
        return page.cast(settings.getChildFragmentManager().findFragmentById(R.id.pane_fragment_container));
    }

    /** Starts the app again on the stored session, as after it was closed. */
    protected static MenuActivity relaunch() throws Exception {
        start(SplashActivity.class);
        return follow(MenuActivity.class);
    }

    /** The activity of the given type that from has started for a result (the next one it started). */
    protected static ShadowActivity.IntentForResult startedForResult(Activity from, Class<? extends Activity> type) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    /** Waits for the started activity to finish and hands its result back to from. */
    protected static void returnResult(Activity from, ShadowActivity.IntentForResult request, final Activity started) throws Exception {
        waitUntil(started.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return started.isFinishing();
            }
        });
        shadowOf(from).receiveResult(request.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }
}
