/*
 * Covers the tour's Facebook join and Google log-in on a phone. The identity each sign-in screen
 * reports is supplied through signin.* system properties, which the @After method clears so that
 * nothing carries over between tests. In the Facebook test, the details form asks only for what
 * Facebook lacked, and the test then activates the account with the issued code. The Google test
 * first links a Google reference to a user on the backend and then removes that user. It registers
 * a device account whose token matches the reference, so the log-in meets the deleted account and
 * recovers it. Both flows go through signIn, which hands the sign-in result back to the tour.
 */
package com.ralnoria.activities.notloggedin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.Screens;
import com.ralnoria.activities.FbActivity;
import com.ralnoria.activities.GPlusActivity;
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.extras.RalnoRiaPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tour's Facebook and Google sign-ins on a phone, with the details form, activation by code and
 * the recovery of a deleted account.
 */
public class TourActivityTest extends AppTest {

    @After
    public void signOut() {
        // Clears every signin.* property either test may set, so a later test never sees an
        // earlier identity.
        for (String key : new String[]{"signin.id", "signin.name", "signin.email", "signin.birthday", "signin.gender"}) {
            System.clearProperty(key);
        }
    }

    /** Opens the sign-in screen the tour offers under button and waits until it hands back. */
    private static void signIn(TourActivity tour, int button, int option, Class<? extends Activity> screen) throws Exception {
        // signIn uses button to choose join or log in and option as the row of the dialog that
        // follows (0 for Facebook, 1 for Google here). It then waits for the expected screen to
        // finish and returns its result to the tour, which is what moves the tour on.
        tour.findViewById(button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        final Activity signIn = follow(screen);
        waitUntil("sign-in screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signIn.isFinishing();
            }
        });
        // Without this result the tour would never react, and neither the details form nor the
        // deleted-account dialog would appear.
        returnResult(tour, signIn);
    }

    @Test
    public void facebookJoinAsksForMissingDetailsThenTheCode() throws Exception {
        // The Facebook identity carries a name, email, birthday and gender, but no sexuality or
        // user name, so the next screen has to ask for those.
        System.setProperty("signin.id", "fb-1001");
        System.setProperty("signin.name", "Fred Book");
        System.setProperty("signin.email", "fred@example.com");
        System.setProperty("signin.birthday", "07/04/1990");
        System.setProperty("signin.gender", "male");
        giveLocation(51.5, -0.12);
        TourActivity tour = start(TourActivity.class);
        signIn(tour, R.id.join_now_button, 0, FbActivity.class);

        // The server wants a sexuality; the form asks for it and for the user name, not for what
        // Facebook gave.
        ThirdPartyFormActivity form = follow(ThirdPartyFormActivity.class);
        // Email and birthday came from Facebook, so their fields are hidden.
        assertEquals(View.GONE, form.findViewById(R.id.edit_email).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.edit_birthday).getVisibility());
        Screens.save(form, "third-party-form");
        // Continuing with the user name still empty must put the user-name error on that field.
        form.findViewById(R.id.btn_continue).performClick();
        EditText userName = (EditText) form.findViewById(R.id.edit_username);
        assertEquals(form.getString(R.string.error_user_name), userName.getError());

        userName.setText("freddy");
        form.findViewById(R.id.edit_sexuality_frame).performClick();
        Dialog sexualities = ShadowDialog.getLatestDialog();
        shadowOf((ListView) sexualities.findViewById(R.id.list_view)).performItemClick(0);
        // Without the terms tick, continue would not reach activation.
        form.findViewById(R.id.edit_legalities).performClick();
        form.findViewById(R.id.btn_continue).performClick();

        ActivateAccountActivity activate = follow(ActivateAccountActivity.class);
        ((EditText) activate.findViewById(R.id.pass_code)).setText(backend().lastCodeFor("fred@example.com"));
        // After activation the stored name and email are those from Facebook, not the user name
        // typed into the form.
        activate.findViewById(R.id.btn_continue).performClick();
        started(SetUpWizardActivity.class);
        returnResult(form, activate);
        returnResult(tour, form);
        assertTrue(tour.isFinishing());
        assertEquals("Fred Book", RalnoRiaPreferences.getNAme(tour));
        assertEquals("fred@example.com", RalnoRiaPreferences.getEmail(tour));
    }

    @Test
    public void googleLogInRecoversADeletedAccount() throws Exception {
        // Prepares the server side: a user linked to the Google reference that the device token
        // will carry, then removed, so the log-in finds a deleted account.
        String token = TestBackend.newUser("Gail", "gail@example.com", "secret1");
        JsonObject link = new JsonObject();
        link.addProperty("thirdParty", "google");
        link.addProperty("thirdPartyUserRef", "google-token-gail");
        TestBackend.query(token, "account:third_party_auth_add", link);
        TestBackend.query(token, "account:remove", new JsonObject());

        System.setProperty("signin.name", "Gail");
        System.setProperty("signin.email", "gail@example.com");
        giveLocation(51.5, -0.12);
        // The Google sign-in reads the device account from AccountManager; its "lh2" token equals
        // the thirdPartyUserRef linked above.
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("gail@example.com", "com.google");
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "lh2", "google-token-gail");

        TourActivity tour = start(TourActivity.class);
        signIn(tour, R.id.log_in_button, 1, GPlusActivity.class);
        // Confirming the deleted-account dialog recovers the account; idling the looper lets the
        // queued work open the setup wizard before it is checked.
        waitForDialog(tour.getString(R.string.account_deleted_message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started(SetUpWizardActivity.class);
        assertTrue(tour.isFinishing());
    }
}
