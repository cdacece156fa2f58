/*
 * Links two sign-in services from the connected-accounts page at settings position 8, then unlinks
 * one. Each sign-in screen is started for a result, and answer runs that activity and hands its
 * result back to the menu activity. The identity each screen reports comes from the signin.*
 * system properties, which signInAs sets before each click and the @After method clears. Button
 * labels switch between connect and disconnect strings, and waitForButton polls on them to detect
 * that each step has finished.
 */
package com.ralnoria.fragments.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.Screens;
import com.ralnoria.activities.FbActivity;
import com.ralnoria.activities.GPlusActivity;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.fragments.SettingsFragment;
import com.ralnoria.fragments.SettingsTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Third-party accounts: Facebook and Google+ connected through their sign-in screens, then one disconnected. */
public class FacebookConnectFragmentTest extends SettingsTestBase {

    /**
     * Clearing the properties keeps one test's sign-in identity from reaching later tests in the
     * same JVM.
     */
    @After
    public void signOut() {
        System.clearProperty("signin.id");
        System.clearProperty("signin.name");
        System.clearProperty("signin.email");
    }

    @Test
    public void connectFacebookAndGooglePlusThenDisconnectFacebook() throws Exception {
        MenuActivity menu = logIn("Linker", "linker@example.com", "secret1");
        deviceHasAFixAndAGoogleAccount(menu, "linker.google@example.com");
        SettingsFragment settings = openSettings(menu);
        final FacebookConnectFragment page = tap(settings, 8, FacebookConnectFragment.class);
        waitForButton(page, R.id.save_settings, menu.getString(R.string.connect_facebook));
        // Before anything is linked, the profile name view is hidden.
        assertEquals(View.GONE, page.getView().findViewById(R.id.facebook_profile).getVisibility());

        // The identity must be set before the click so the started sign-in screen reports it.
        signInAs("fb-5301", "Linker On Facebook", "linker.fb@example.com");
        page.getView().findViewById(R.id.save_settings).performClick();
        answer(menu, FbActivity.class);
        waitForButton(page, R.id.save_settings, menu.getString(R.string.disconnect_facebook));
        assertEquals("Linker On Facebook", text(page, R.id.facebook_profile));

        signInAs("g-5302", "Linker On Google", "linker.google@example.com");
        page.getView().findViewById(R.id.save_settings_gplus).performClick();
        answer(menu, GPlusActivity.class);
        waitForButton(page, R.id.save_settings_gplus, menu.getString(R.string.disconnect_gplus));
        assertEquals("Linker On Google", text(page, R.id.gplus_profile));
        Screens.save(menu, "connected_accounts");

        // Clicking the same button while it reads disconnect removes the link, and the label
        // returns to connect.
        page.getView().findViewById(R.id.save_settings).performClick();
        waitForButton(page, R.id.save_settings, menu.getString(R.string.connect_facebook));

        menu.onBackPressed();
        // In the reopened page only the first service is back to connect, while the second is
        // still linked with its name.
        FacebookConnectFragment reloaded = tap(settings, 8, FacebookConnectFragment.class);
        waitForButton(reloaded, R.id.save_settings_gplus, menu.getString(R.string.disconnect_gplus));
        assertEquals(menu.getString(R.string.connect_facebook), text(reloaded, R.id.save_settings));
        assertEquals("Linker On Google", text(reloaded, R.id.gplus_profile));
    }

    /** The device has a location fix (the sign-in screens need one) and a Google account with a token. */
    private static void deviceHasAFixAndAGoogleAccount(Context context, String email) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setTime(System.currentTimeMillis());
        // The LocationManager shadow hands this fix to the app as the GPS provider's location.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Account account = new Account(email, "com.google");
        AccountManager accounts = AccountManager.get(context);
        shadowOf(accounts).addAccount(account);
        // Stores a token of type lh2 for the account, built from the email so that each account's
        // token differs.
        accounts.setAuthToken(account, "lh2", "google-token-" + email);
    }

    private static void signInAs(String id, String name, String email) {
        System.setProperty("signin.id", id);
        System.setProperty("signin.name", name);
        System.setProperty("signin.email", email);
    }

    /** Runs the sign-in screen the settings page started for a result and hands its answer back. */
    private static void answer(MenuActivity menu, Class<? extends Activity> type) throws Exception {
        // Finds the intent the menu started for this activity type, runs that activity, and
        // delivers its result to the menu.
        ShadowActivity.IntentForResult request = startedForResult(menu, type);
        returnResult(menu, request, start(type, request.intent));
    }

    private static void waitForButton(final FacebookConnectFragment page, final int id, final String label) throws Exception {
        waitUntil(label, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return label.equals(text(page, id));
            }
        });
    }

    private static String text(FacebookConnectFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }
}
