/*
 * Checks the app's response when the backend stops accepting the session token. The writer sends
 * the reader a message so that local data exists. The reader logs in, and the test waits for
 * conversations to be stored, then logs the token out on the backend without the app knowing.
 * Clicking the dashboard's premium button is the action that meets the refused token. After it,
 * the menu must be finishing, the stored token must read "0", the conversation and association
 * stores must be empty, and the splash must show its resumed GetStartedFragment.
 */
package com.ralnoria.activities;

import android.app.Application;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.database.AssociationApi;
import com.ralnoria.database.ConversationsApi;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.notloggedin.GetStartedFragment;
import com.ralnoria.fragments.premium.PremiumButtonFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * When the backend refuses the session token, the app wipes its local data and goes back to
 * the splash, logged out.
 */
public class MenuActivityTokenExpiryTest extends AppTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void aRefusedTokenSendsTheUserBackToTheSplashWithTheDataWiped() throws Exception {
        String reader = TestBackend.newUser("Reader", "expiry-reader@example.com", "secret1");
        String writer = TestBackend.newUser("Writer", "expiry-writer@example.com", "secret1");
        JsonObject send = new JsonObject();
        send.addProperty("profileId", profileId(reader));
        send.addProperty("body", "Hello");
        TestBackend.query(writer, "messaging:send_message", send);
        final MenuActivity menu = logIn(reader);
        // Waiting until the conversations are stored lets the final counts show a real wipe, from
        // above zero down to zero.
        waitUntil("the conversations stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConversationsApi.getInstance(mApp).count() > 0;
            }
        });
        // The session ends on the backend (e.g. logged out on another device).
        TestBackend.query(reader, "auth:log_out", (com.google.gson.JsonObject) null);

        // If no PremiumButtonFragment is among the dashboard's children, upgrade stays null and
        // the click below fails the test.
        PremiumButtonFragment upgrade = null;
        for (Fragment fragment : menu.getSupportFragmentManager().findFragmentById(R.id.dashboard_frame)
                .getChildFragmentManager().getFragments()) {
            if (fragment instanceof PremiumButtonFragment) {
                upgrade = (PremiumButtonFragment) fragment;
            }
        }
        upgrade.getView().performClick();
        final SplashActivity splash = follow(SplashActivity.class);

        assertTrue(menu.isFinishing());
        assertEquals("0", RalnoRiaPreferences.getToken(mApp));
        assertEquals(0, ConversationsApi.getInstance(mApp).count());
        assertEquals(0, AssociationApi.getInstance(mApp).count());
        waitUntil("the logged-out wall", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
                    // The fragment must be resumed, not only added, so the wait ends only once the
                    // logged-out wall is in front.
                    if (f instanceof GetStartedFragment && f.isResumed()) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
