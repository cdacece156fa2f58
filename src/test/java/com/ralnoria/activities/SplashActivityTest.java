/*
 * Starts the splash screen under different backend, network and location states and checks where
 * it sends the user. Each test sets the state up before starting the activity, then follows or
 * checks the next screen. A backend that is empty or stopped leads to the tour on a phone. A
 * stored token leads to the menu. Disabled location providers lead to the location screen.
 */
package com.ralnoria.activities;

import android.content.Context;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.Screens;
import com.ralnoria.activities.notloggedin.TourActivity;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.notloggedin.GetStartedFragment;
import com.ralnoria.fragments.notloggedin.TourFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {

    @Test
    public void loggedOutStartShowsThePublicWallThenTheTour() throws Exception {
        TestBackend.newUser("Wall", "wall@example.com", "secret1");
        final SplashActivity splash = start(SplashActivity.class);
        // Scans every fragment in the splash manager for a resumed GetStartedFragment, since its
        // container is not looked up by id.
        waitUntil("get started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
                    if (f instanceof GetStartedFragment && f.isResumed()) {
                        return true;
                    }
                }
                return false;
            }
        });
        Screens.save(splash, "splash");
        // The get-started button leads on to the tour activity; both screens are saved as
        // screenshots.
        splash.findViewById(R.id.get_started_button).performClick();
        TourActivity tour = follow(TourActivity.class);
        Screens.save(tour, "tour");
    }

    @Test
    public void emptyBackendOpensTheTourOnAPhone() throws Exception {
        TestBackend.empty();
        SplashActivity splash = start(SplashActivity.class);
        follow(TourActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unreachableServerStillOpensTheTourOnAPhone() throws Exception {
        // The backend is restarted in finally so later tests find it running even when an
        // assertion fails.
        backend().stop();
        try {
            SplashActivity splash = start(SplashActivity.class);
            follow(TourActivity.class);
            assertTrue(splash.isFinishing());
        } finally {
            backend().start();
        }
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void emptyBackendOpensTheTourOnATablet() throws Exception {
        TestBackend.empty();
        SplashActivity splash = start(SplashActivity.class);
        waitForFragment(splash, TourFragment.class);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.home_screen_bottom).getVisibility());
    }

    @Test
    public void storedSessionIsResumedIntoTheMenu() throws Exception {
        String token = TestBackend.newUser("Sue", "sue@example.com", "secret1");
        // Stores a backend token before start so the splash resumes that session.
        RalnoRiaPreferences.setToken(RuntimeEnvironment.getApplication(), token);
        SplashActivity splash = start(SplashActivity.class);
        started(MenuActivity.class);
        assertTrue(splash.isFinishing());
        // The resumed session writes the name and id into preferences (the id as a string) and
        // fills the profile helper.
        assertEquals("Sue", RalnoRiaPreferences.getNAme(splash));
        assertEquals("Sue", MyProfileHelper.getInstance().getMyProfile().name);
        assertEquals(String.valueOf(MyProfileHelper.getInstance().getMyProfile().id), RalnoRiaPreferences.getUserId(splash));
        assertEquals("Welcome back, Sue", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationServicesOffOpenTheLocationScreen() throws Exception {
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // Both the GPS and network providers are disabled before start.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        SplashActivity splash = start(SplashActivity.class);
        follow(LocationPermissionActivity.class);
        assertTrue(splash.isFinishing());
    }
}
