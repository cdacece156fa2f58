/*
 * Three tests on the SettingsTestBase helpers: the phone list navigation, the tablet layout with
 * two panes, and log out. The log-out test then checks through the backend that the session and
 * the push endpoint are gone.
 */
package com.ralnoria.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.ralnoria.R;
import com.ralnoria.Screens;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.settings.ChangeEmailFragment;
import com.ralnoria.fragments.settings.ManageMembershipFragment;
import com.ralnoria.fragments.settings.SettingsListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The settings shell (phone list, tablet panes) and log out. */
public class SettingsFragmentTest extends SettingsTestBase {

    @Test
    public void phoneListOpensAPageAndBackReturnsToTheList() throws Exception {
        MenuActivity menu = logIn("Shell", "settings-phone@example.com", "secret1");
        final SettingsFragment settings = openSettings(menu);
        Screens.save(menu, "settings_phone");
        // Row 1 opens ChangeEmailFragment in the detail pane.
        tap(settings, 1, ChangeEmailFragment.class);
        menu.onBackPressed();
        // Back only returns the pane to SettingsListFragment; content_frame still holds
        // SettingsFragment.
        page(settings, SettingsListFragment.class);
        assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void tabletShowsTheListBesideTheFirstPage() throws Exception {
        MenuActivity menu = logIn("Tablet", "settings-tablet@example.com", "secret1");
        SettingsFragment settings = openSettings(menu);
        page(settings, ManageMembershipFragment.class);
        Fragment list = settings.getChildFragmentManager().findFragmentById(R.id.pane_list_container);
        assertTrue(list instanceof SettingsListFragment && list.isVisible());
        Screens.save(menu, "settings_tablet");
    }

    @Test
    public void logOutEndsTheSessionWipesLocalDataAndReturnsToTheSplash() throws Exception {
        final MenuActivity menu = logIn("Leaver", "leaver@example.com", "secret1");
        final String token = RalnoRiaPreferences.getToken(menu);
        // Waits for a push registration id, so the last check has an endpoint whose removal it can
        // see.
        waitUntil("push endpoint", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !RalnoRiaPreferences.getDeviceRegistrationId(menu).isEmpty();
            }
        });
        SettingsFragment settings = openSettings(menu);
        // Row 10 is log out, and it asks for confirmation with an alert dialog.
        tapRow(settings, 10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(SplashActivity.class);
        assertTrue(menu.isFinishing());
        // Log out resets the stored token and password to "0".
        assertEquals("0", RalnoRiaPreferences.getToken(RuntimeEnvironment.getApplication()));
        assertEquals("0", RalnoRiaPreferences.getPassword(RuntimeEnvironment.getApplication()));
        // The old token must now fail: queryText throws IOException for the ended session.
        try {
            TestBackend.queryText(token, "auth:session_start", null);
            fail("the old session still works");
        } catch (IOException expected) {
            // 401: the session has ended
        }
        // The same credentials still log in. The new session's output has no notificationEndpoint,
        // so log out removed the registration from the server.
        String login = TestBackend.queryText(null, "auth:log_in_password",
                "{\"email\":\"leaver@example.com\",\"password\":\"secret1\"}");
        String again = new JSONObject(login).getJSONObject("output").getString("token");
        JSONObject session = new JSONObject(TestBackend.queryText(again, "auth:session_start", null)).getJSONObject("output");
        assertFalse("push endpoint still registered", session.has("notificationEndpoint"));
    }
}
