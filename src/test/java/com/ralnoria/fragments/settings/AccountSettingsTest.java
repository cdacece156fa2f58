/*
 * Drives the account settings pages through the app's own views under Robolectric, and checks each
 * change against the test backend by logging in or querying it directly. Each test logs in, opens
 * the settings list and taps an entry by its position to get the page fragment. It then edits
 * views, clicks save and waits for a toast, a stored preference or a reloaded page before
 * asserting. The private helpers reach views by id on the fragment's root view, so the page must
 * already have a view.
 */
package com.ralnoria.fragments.settings;

import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.Screens;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.SettingsFragment;
import com.ralnoria.fragments.SettingsTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Account settings: name, email, password, email preferences, privacy and removing the account. */
public class AccountSettingsTest extends SettingsTestBase {

    @Test
    public void changedNamesAreSavedAndShownAgainAfterARestart() throws Exception {
        MenuActivity menu = logIn("Oldname", "rename@example.com", "secret1");
        // Position 4 opens the name page, and its display name field starts out holding the name
        // given at login.
        ChangeNameFragment page = tap(openSettings(menu), 4, ChangeNameFragment.class);
        assertEquals("Oldname", text(page, R.id.choose_your_display_name));
        type(page, R.id.choose_your_display_name, "Newname");
        type(page, R.id.choose_your_user_name, "new_name_47");
        click(page, R.id.save_settings);
        // The save is answered asynchronously, so the test waits for the stored display name to
        // change before relaunching; relaunching earlier could capture the old values.
        waitFor(menu, "Newname");
        // The new activity and its freshly built page show that both names survive a restart, not
        // just that the old page's views still hold them.
        MenuActivity again = relaunch();
        page = tap(openSettings(again), 4, ChangeNameFragment.class);
        assertEquals("Newname", text(page, R.id.choose_your_display_name));
        assertEquals("new_name_47", text(page, R.id.choose_your_user_name));
    }

    @Test
    public void emptyThenNewEmailAddressLogsInUnderTheNewAddress() throws Exception {
        MenuActivity menu = logIn("Mover", "mover-old@example.com", "secret1");
        ChangeEmailFragment page = tap(openSettings(menu), 1, ChangeEmailFragment.class);
        assertEquals("mover-old@example.com", text(page, R.id.current_email_address));
        // Saving with no new address gives the error_email_address toast. The badly formed address
        // that follows gives error_valid_email_address instead. Only the third, well-formed
        // address gets the message_change_email toast.
        click(page, R.id.save_settings);
        assertEquals(menu.getString(R.string.error_email_address), ShadowToast.getTextOfLatestToast());
        type(page, R.id.enter_new_email_address, "mover-new@example");
        click(page, R.id.save_settings);
        assertEquals(menu.getString(R.string.error_valid_email_address), ShadowToast.getTextOfLatestToast());
        type(page, R.id.enter_new_email_address, "mover-new@example.com");
        click(page, R.id.save_settings);
        waitForToast(menu.getString(R.string.message_change_email));
        // Logs in against the backend without the UI. The new address logs in and is reported as
        // the account's emailAddress, and the old address is refused.
        JSONObject login = logInResult("mover-new@example.com", "secret1");
        assertTrue(login.getBoolean("status"));
        assertEquals("mover-new@example.com", login.getJSONObject("output").getJSONObject("account").getString("emailAddress"));
        assertFalse(logInResult("mover-old@example.com", "secret1").getBoolean("status"));
    }

    @Test
    public void passwordChangesOnlyWithTheOldOneAndTheNewOneLogsIn() throws Exception {
        MenuActivity menu = logIn("Keeper", "keeper@example.com", "secret1");
        // On the password page at position 3, the field with id choose_your_display_name takes the
        // old password and choose_your_user_name takes the new one.
        ChangePasswordFragment page = tap(openSettings(menu), 3, ChangePasswordFragment.class);
        type(page, R.id.choose_your_display_name, "wrong1");
        type(page, R.id.choose_your_user_name, "better2");
        click(page, R.id.save_settings);
        // A wrong old password gets this literal text rather than a string resource. The
        // new-password field keeps its value, so the retry only retypes the old one.
        assertEquals("Old Password is incorrect", ShadowToast.getTextOfLatestToast());
        type(page, R.id.choose_your_display_name, "secret1");
        click(page, R.id.save_settings);
        waitForToast(menu.getString(R.string.message_password_change));
        // Once the success toast has appeared, the progress dialog must already be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The new password must not appear among any of the values stored in the app's preferences
        // file.
        assertFalse(menu.getSharedPreferences("RalnoRiaPreferences.pref", 0).getAll().containsValue("better2"));
        assertTrue(logInResult("keeper@example.com", "better2").getBoolean("status"));
        assertFalse(logInResult("keeper@example.com", "secret1").getBoolean("status"));
    }

    /**
     * Unchecks two of the four email preference boxes, saves, leaves and reopens the page. It
     * expects exactly those two to come back unchecked.
     */
    @Test
    public void emailPreferencesReadBackAsSaved() throws Exception {
        MenuActivity menu = logIn("Reader", "reader@example.com", "secret1");
        SettingsFragment settings = openSettings(menu);
        final EmailPreferencesFragment page = tap(settings, 2, EmailPreferencesFragment.class);
        // The boxes are filled in asynchronously, and someone_added_you turning checked marks that
        // this has happened. The test changes boxes only after that point.
        waitUntil("preferences", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return box(page, R.id.someone_added_you).isChecked();
            }
        });
        box(page, R.id.personal_message_notification).setChecked(false);
        box(page, R.id.receive_newslettters).setChecked(false);
        click(page, R.id.save_settings);
        waitForToast(menu.getString(R.string.message_email_preferences_updated));
        // Back leaves the page, so the next tap at position 2 builds a new page instance whose
        // boxes are filled in afresh.
        menu.onBackPressed();
        final EmailPreferencesFragment reloaded = tap(settings, 2, EmailPreferencesFragment.class);
        // message_waiting is a box the test never touched, so its being checked signals that the
        // reloaded values are in.
        waitUntil("preferences", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return box(reloaded, R.id.message_waiting).isChecked();
            }
        });
        assertFalse(box(reloaded, R.id.personal_message_notification).isChecked());
        assertTrue(box(reloaded, R.id.someone_added_you).isChecked());
        assertFalse(box(reloaded, R.id.receive_newslettters).isChecked());
        assertTrue(box(reloaded, R.id.friend_request_notification).isChecked());
    }

    /**
     * Saves and leaves at once, so the reply arrives after the page's view is gone. The only
     * expectations are that the progress dialog closes and the activity stays open.
     */
    @Test
    public void emailPreferencesSaveAnsweredAfterLeavingOnlyHidesTheProgressDialog() throws Exception {
        MenuActivity menu = logIn("Leaver", "leaver@example.com", "secret1");
        SettingsFragment settings = openSettings(menu);
        final EmailPreferencesFragment page = tap(settings, 2, EmailPreferencesFragment.class);
        waitUntil("preferences", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return box(page, R.id.someone_added_you).isChecked();
            }
        });
        box(page, R.id.receive_newslettters).setChecked(false);
        click(page, R.id.save_settings);
        menu.onBackPressed();
        // Back is handled before the reply comes in, as it is when the network is slower than here.
        settings.getChildFragmentManager().executePendingTransactions();
        waitUntil("the progress dialog closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // No view is left on the old page, confirming that the reply was handled after the page
        // had gone.
        assertNull(page.getView());
        assertFalse(menu.isFinishing());
    }

    /**
     * Uses the same save-and-reload shape as the email preferences, at position 5. A checked
     * public_profile box is the signal that values have loaded, and only show_your_friends is
     * changed.
     */
    @Test
    public void privacySettingsAreConfirmedAndReadBack() throws Exception {
        MenuActivity menu = logIn("Private", "private@example.com", "secret1");
        SettingsFragment settings = openSettings(menu);
        final PrivacySettingsFragment page = tap(settings, 5, PrivacySettingsFragment.class);
        waitUntil("privacy", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return box(page, R.id.public_profile).isChecked();
            }
        });
        box(page, R.id.show_your_friends).setChecked(false);
        click(page, R.id.save_settings);
        waitForToast(menu.getString(R.string.message_privacy_updated));
        menu.onBackPressed();
        final PrivacySettingsFragment reloaded = tap(settings, 5, PrivacySettingsFragment.class);
        waitUntil("privacy", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return box(reloaded, R.id.public_profile).isChecked();
            }
        });
        assertFalse(box(reloaded, R.id.show_your_friends).isChecked());
        assertTrue(box(reloaded, R.id.show_your_favorites).isChecked());
    }

    @Test
    public void removedAccountReturnsToTheSplashAndNoLongerLogsIn() throws Exception {
        MenuActivity menu = logIn("Goner", "goner@example.com", "secret1");
        // Position 7 opens the removal page. The form is filled in with spinner choice 2, some
        // feedback text and the recommend box before the account is removed.
        RemoveAccountFragment page = tap(openSettings(menu), 7, RemoveAccountFragment.class);
        ((Spinner) page.getView().findViewById(R.id.reason_for_closing)).setSelection(2);
        type(page, R.id.your_feed_back, "Back in spring");
        box(page, R.id.would_you_recommend_this_site_to_Friends).setChecked(true);
        Screens.save(menu, "remove_account");
        click(page, R.id.remove_your_account);
        // Removing the account ends on the splash screen. The stored token then reads "0", and the
        // backend answers a login with the error DELETED.
        follow(SplashActivity.class);
        assertEquals("0", RalnoRiaPreferences.getToken(menu));
        JSONObject login = logInResult("goner@example.com", "secret1");
        assertEquals("DELETED", login.getString("error"));
    }

    /**
     * Sends the backend's auth:log_in_password query with no session token and returns the parsed
     * reply, so tests can read status, output.account or error directly.
     */
    private static JSONObject logInResult(String email, String password) throws Exception {
        JSONObject input = new JSONObject();
        input.put("email", email);
        input.put("password", password);
        return new JSONObject(TestBackend.queryText(null, "auth:log_in_password", input.toString()));
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static void type(Fragment page, int id, String text) {
        ((TextView) page.getView().findViewById(id)).setText(text);
    }

    private static CheckBox box(Fragment page, int id) {
        return (CheckBox) page.getView().findViewById(id);
    }

    /**
     * Resetting toasts first means the latest toast can only come from this click, so a stale
     * toast from an earlier step cannot satisfy a check.
     */
    private static void click(Fragment page, int id) {
        ShadowToast.reset();
        page.getView().findViewById(id).performClick();
    }

    /** Waits until the stored display name is the given one (the reply has been handled). */
    private static void waitFor(final MenuActivity menu, final String name) throws Exception {
        // Polls through the base class's waitUntil, labelled with the awaited name.
        waitUntil("name " + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.equals(RalnoRiaPreferences.getNAme(menu));
            }
        });
    }
}
