/*
 * Follows the account's push endpoint through a session. A leftover registration id is planted in
 * preferences, and logging in must replace it with a fresh one. The backend session must then
 * report that id as its notification endpoint, with the platform named GCM. The test logs out
 * through the toolbar's confirm dialog, then logs in again directly on the backend to check that
 * the endpoint is gone.
 */
package com.ralnoria.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;

import com.google.gson.JsonObject;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.extras.RalnoRiaPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * MenuActivity registers the device for push and adds it as the account's endpoint; logging out
 * removes it.
 */
public class MenuActivityPushEndpointTest extends AppTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void endpointIsAddedOnStartReplacingAStaleOneAndRemovedOnLogOut() throws Exception {
        String token = TestBackend.newUser("Pusher", "endpoint@example.com", "secret1");
        // An id left from an earlier install that the account no longer has: the session drops it.
        RalnoRiaPreferences.setDeviceRegistrationId(mApp, "stale-id");
        final MenuActivity menu = logIn(token);
        // The wait ends only when the stored id is non-empty and differs from the planted one. A
        // registration that never ran, or kept the old id, keeps it waiting.
        waitUntil("the endpoint", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String id = RalnoRiaPreferences.getDeviceRegistrationId(mApp);
                return !id.isEmpty() && !id.equals("stale-id");
            }
        });
        JsonObject endpoint = session(token).getAsJsonObject("notificationEndpoint");
        assertEquals(RalnoRiaPreferences.getDeviceRegistrationId(mApp), endpoint.get("token").getAsString());
        assertEquals("GCM", endpoint.get("platform").getAsString());

        ((Toolbar) menu.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_logout, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(SplashActivity.class);

        JsonObject logIn = new JsonObject();
        logIn.addProperty("email", "endpoint@example.com");
        logIn.addProperty("password", "secret1");
        // A fresh password login on the backend gives a new token, so the session can be read
        // without the app.
        String again = TestBackend.query(null, "auth:log_in_password", logIn).getAsJsonObject("output").get("token").getAsString();
        assertFalse(session(again).has("notificationEndpoint"));
    }

    /**
     * Starts a session with no input and returns its output object. That object carries
     * notificationEndpoint when the account has one.
     */
    private static JsonObject session(String token) throws Exception {
        return TestBackend.query(token, "auth:session_start", (com.google.gson.JsonObject) null).getAsJsonObject("output");
    }
}
