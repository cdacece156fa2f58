package com.ralnoria.activities;

import android.support.v4.app.Fragment;

import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.Screens;
import com.ralnoria.activities.notloggedin.TourActivity;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.fragments.notloggedin.GetStartedFragment;

import org.junit.Test;

import java.util.concurrent.Callable;

public class SplashActivityTest extends AppTest {

    @Test
    public void loggedOutStartShowsThePublicWallThenTheTour() throws Exception {
        TestBackend.newUser("Wall", "wall@example.com", "secret1");
        final SplashActivity splash = start(SplashActivity.class);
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
        splash.findViewById(R.id.get_started_button).performClick();
        TourActivity tour = follow(TourActivity.class);
        Screens.save(tour, "tour");
    }
}
