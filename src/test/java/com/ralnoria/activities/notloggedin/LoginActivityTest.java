/*
 * Drives the email log-in screen against the test backend, plus the screens it leads to. fill
 * types both fields and submits, so each call is one log-in attempt. A successful log-in stores
 * the token, a hashed password and the profile options, then opens the wizard. Result chains are
 * handed back with returnResult so each opener can finish in turn.
 */
package com.ralnoria.activities.notloggedin;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.extras.RalnoRiaPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a phone: the tour's email log-in and the screens it leads to (the wizard, activation, recovery
 * of a deleted account, password reset).
 */
public class LoginActivityTest extends AppTest {

    private static void fill(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.edit_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void tourLogInWithEmailOpensTheWizard() throws Exception {
        TestBackend.newUser("Lou", "lou@example.com", "secret1");
        TourActivity tour = start(TourActivity.class);
        tour.findViewById(R.id.log_in_button).performClick();
        // Picks the third entry of the log-in dialog's list, which opens LoginActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        LoginActivity login = follow(LoginActivity.class);

        // An empty email and a two-letter password give an error on each field, and no request is
        // checked for.
        fill(login, "", "pw");
        assertEquals(login.getString(R.string.error_email), ((EditText) login.findViewById(R.id.edit_email)).getError());
        assertEquals(login.getString(R.string.error_password_length), ((EditText) login.findViewById(R.id.edit_password)).getError());

        // A wrong password only shows a toast; the screen stays open.
        fill(login, "lou@example.com", "wrong");
        waitForToast("Incorrect email or password");
        assertFalse(login.isFinishing());

        fill(login, "lou@example.com", "secret1");
        started(SetUpWizardActivity.class);
        // After a successful log-in the token is no longer "0", and the password is stored hashed,
        // never as typed.
        assertNotEquals("0", RalnoRiaPreferences.getToken(login));
        assertEquals(RalnoRiaPreferences.hashPassword(login, "secret1"), RalnoRiaPreferences.getPassword(login));
        assertNotEquals("secret1", RalnoRiaPreferences.getPassword(login));
        assertTrue(RalnoRiaPreferences.getProfileOptions(login).contains("photo:cover_stock_options"));
        assertTrue(login.isFinishing());
        // Handing the log-in result back to the tour makes the tour finish too.
        returnResult(tour, login);
        assertTrue(tour.isFinishing());
    }

    @Test
    public void unverifiedAccountIsSentToActivation() throws Exception {
        JsonObject register = new JsonObject();
        register.addProperty("nameDisplay", "Una");
        register.addProperty("email", "una@example.com");
        register.addProperty("password", "secret1");
        register.addProperty("sexuality", "lesbian");
        register.addProperty("dob", "1991-03-04");
        register.addProperty("gender", "female");
        // Registering through the backend with no token leaves the account unverified, so log-in
        // goes to activation.
        String profileId = TestBackend.query(null, "auth:register", register).getAsJsonObject("output").get("profileId").getAsString();
        LoginActivity login = start(LoginActivity.class);
        fill(login, "una@example.com", "secret1");
        ActivateAccountActivity activate = follow(ActivateAccountActivity.class);
        // The activation screen receives the registered profileId in the "data" bundle, with
        // thirdParty false for an email log-in.
        assertEquals(profileId, activate.getIntent().getBundleExtra("data").getString("profileId"));
        assertFalse(activate.getIntent().getBundleExtra("data").getBoolean("thirdParty"));
    }

    @Test
    public void deletedAccountIsRecovered() throws Exception {
        TestBackend.query(TestBackend.newUser("Del", "del@example.com", "secret1"), "account:remove", new JsonObject());
        LoginActivity login = start(LoginActivity.class);
        fill(login, "del@example.com", "secret1");
        // After the account is removed, log-in asks about the deleted account; the positive button
        // recovers it.
        waitForDialog(login.getString(R.string.account_deleted_message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper by the recovery before checking that the wizard
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        started(SetUpWizardActivity.class);
        assertNotEquals("0", RalnoRiaPreferences.getToken(login));
    }

    @Test
    public void forgottenPasswordIsResetWithTheEmailedCode() throws Exception {
        TestBackend.newUser("Fen", "fen@example.com", "secret1");
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_email)).setText("fen@example");
        login.findViewById(R.id.forgot_password).performClick();
        ForgotPasswordActivity forgot = follow(ForgotPasswordActivity.class);
        EditText email = (EditText) forgot.findViewById(R.id.email);
        assertEquals("fen@example", email.getText().toString());
        forgot.findViewById(R.id.btn_continue).performClick();
        assertEquals(forgot.getString(R.string.error_valid_email_address), email.getError());

        email.setText("fen@example.com");
        forgot.findViewById(R.id.btn_continue).performClick();
        ResetPasswordActivity reset = follow(ResetPasswordActivity.class);
        // The first code is captured before a resend. After the resend it is refused as "Invalid
        // or expired code", and only the newest code is accepted.
        String firstCode = backend().lastCodeFor("fen@example.com");
        reset.findViewById(R.id.resend_code).performClick();
        waitForToast(reset.getString(R.string.resend_success));
        ((EditText) reset.findViewById(R.id.pass_code)).setText(firstCode);
        ((EditText) reset.findViewById(R.id.new_password)).setText("fresh1");
        reset.findViewById(R.id.btn_continue).performClick();
        waitForToast("Invalid or expired code");

        ((EditText) reset.findViewById(R.id.pass_code)).setText(backend().lastCodeFor("fen@example.com"));
        reset.findViewById(R.id.btn_continue).performClick();
        started(SetUpWizardActivity.class);
        // Results are passed back from reset to forgot to login. The login result code -1 is
        // Activity.RESULT_OK, and the email is saved to preferences.
        returnResult(forgot, reset);
        returnResult(login, forgot);
        assertTrue(login.isFinishing());
        assertEquals(-1, shadowOf(login).getResultCode());
        assertEquals("fen@example.com", RalnoRiaPreferences.getEmail(RuntimeEnvironment.getApplication()));
    }
}
