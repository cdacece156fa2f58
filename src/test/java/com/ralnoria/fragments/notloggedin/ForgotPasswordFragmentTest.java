/*
 * Runs the forgotten-password flow on a tablet configuration. It goes from the splash tour through
 * the log-in options to the email form, where the typed email carries over into the
 * forgot-password screen. Continuing leads to the reset screen, which must refuse an empty code.
 * The code is then resent, read from the test backend and submitted with a new password, after
 * which the set-up wizard must start with the email kept in preferences.
 */
package com.ralnoria.fragments.notloggedin;

import android.widget.EditText;

import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.backend.TestBackend;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * On a tablet: a forgotten password reset with the emailed code, from the log-in form.
 */
@Config(qualifiers = "sw600dp-w600dp-h960dp")
public class ForgotPasswordFragmentTest extends AppTest {

    @Test
    public void tabletForgottenPasswordIsResetWithTheEmailedCode() throws Exception {
        TestBackend.newUser("Tess", "tess@example.com", "secret1");
        SplashActivity splash = start(SplashActivity.class);
        waitForFragment(splash, TourFragment.class);
        splash.findViewById(R.id.home_login).performClick();
        waitForFragment(splash, LoginOptionsFragment.class);
        splash.findViewById(R.id.login_email).performClick();
        waitForFragment(splash, LoginFragment.class);
        ((EditText) splash.findViewById(R.id.edit_email)).setText("tess@example.com");
        splash.findViewById(R.id.forgot_password).performClick();

        waitForFragment(splash, ForgotPasswordFragment.class);
        // The forgot-password screen is prefilled with the email typed on the log-in form.
        assertEquals("tess@example.com", ((EditText) splash.findViewById(R.id.email)).getText().toString());
        splash.findViewById(R.id.btn_continue).performClick();
        waitForFragment(splash, ResetPasswordFragment.class);
        EditText code = (EditText) splash.findViewById(R.id.pass_code);
        splash.findViewById(R.id.btn_continue).performClick();
        // Continuing with no code sets an error on the code field instead of moving on.
        assertEquals(splash.getString(R.string.error_enter_code), code.getError().toString());
        splash.findViewById(R.id.resend_code).performClick();
        waitForToast(splash.getString(R.string.resend_success));
        // The code is taken from what the test backend issued for this address.
        code.setText(backend().lastCodeFor("tess@example.com"));
        ((EditText) splash.findViewById(R.id.new_password)).setText("fresh1");
        splash.findViewById(R.id.btn_continue).performClick();
        // Success is judged by the set-up wizard being started.
        started(SetUpWizardActivity.class);
        assertEquals("tess@example.com", com.ralnoria.extras.RalnoRiaPreferences.getEmail(splash));
    }
}
