/*
 * Checks how often interstitial adverts appear for an account made on the test backend. Each test
 * logs in and records the ad library's shown count as a baseline. It then moves the main looper
 * forward by whole ad periods with period() and compares the count against that baseline, so any
 * ads shown before the baseline do not matter.
 */
package com.ralnoria.activities;

import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;
import com.ralnoria.AppTest;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.extras.AppConstants;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts that show adverts get an interstitial ad each AD_SHOW_TIME, on the screens that take
 * one.
 */
public class MenuActivityAdsTest extends AppTest {

    @Test
    public void aFreeAccountSeesAnAdEachPeriodOnScreensThatShowThem() throws Exception {
        MenuActivity menu = logIn(TestBackend.newUser("Free", "ads-free@example.com", "secret1"));
        int shown = InterstitialAd.getShownCount();

        period();
        assertEquals(shown + 1, InterstitialAd.getShownCount());
        period();
        assertEquals(shown + 2, InterstitialAd.getShownCount());

        // Settings take no ads; the dashboard under them does again once they are left.
        menu.selectItem(9, false, null);
        period();
        assertEquals(shown + 2, InterstitialAd.getShownCount());
        menu.onBackPressed();
        period();
        assertEquals(shown + 3, InterstitialAd.getShownCount());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void theTabletFaceShowsThemToo() throws Exception {
        logIn(TestBackend.newUser("Tablet", "ads-tablet@example.com", "secret1"));
        int shown = InterstitialAd.getShownCount();

        period();

        assertEquals(shown + 1, InterstitialAd.getShownCount());
    }

    /**
     * Moves the main looper's clock forward by one AD_SHOW_TIME, so tasks due within that span
     * run. It then idles 300 ms more, so work that follows the ad timer can finish before the
     * count is read.
     */
    private static void period() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.AD_SHOW_TIME));
        idle(300);
    }
}
