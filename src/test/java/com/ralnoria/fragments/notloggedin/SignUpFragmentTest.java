/*
 * Signs up a new account by email on a tablet. The flow goes from the tour through the join
 * options to the sign-up form. The form is filled with a user name, a sexuality from a list
 * dialog, a birthday from a date picker, an email, a password and the legal tick. Continue must
 * lead to the activation screen, where a resent code read from the test backend activates the
 * account. The set-up wizard then starts with the new email saved.
 */
package com.ralnoria.fragments.notloggedin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.backend.TestBackend;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a tablet: email sign-up from the splash, then activation by code.
 */
@Config(qualifiers = "sw600dp-w600dp-h960dp")
public class SignUpFragmentTest extends AppTest {

    @Test
    public void tabletSignUpThenActivationByCode() throws Exception {
        TestBackend.newUser("Ted", "ted@example.com", "secret1");
        giveLocation(51.5, -0.12);
        SplashActivity splash = start(SplashActivity.class);
        waitForFragment(splash, TourFragment.class);
        splash.findViewById(R.id.home_join_now_button).performClick();
        waitForFragment(splash, SignUpOptionsFragment.class);
        splash.findViewById(R.id.join_email).performClick();
        waitForFragment(splash, SignUpFragment.class);

        ((EditText) splash.findViewById(R.id.edit_username)).setText("Tara");
        splash.findViewById(R.id.edit_sexuality_frame).performClick();
        Dialog sexualities = ShadowDialog.getLatestDialog();
        // The entry at index 1 of the sexuality dialog's list is picked through the list's shadow,
        // which runs the item click listener.
        shadowOf((ListView) sexualities.findViewById(R.id.list_view)).performItemClick(1);
        splash.findViewById(R.id.edit_birthday_frame).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 10 is November and the date is 20 November 1992.
        birthday.updateDate(1992, 10, 20);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets work posted by the date callback finish before the next
        // fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) splash.findViewById(R.id.edit_email)).setText("tara@example.com");
        ((EditText) splash.findViewById(R.id.edit_password)).setText("secret1");
        // The legal agreement is ticked by clicking its view, as the form requires before
        // continuing.
        splash.findViewById(R.id.edit_legalities).performClick();
        splash.findViewById(R.id.btn_continue).performClick();

        waitForFragment(splash, ActivateAccountFragment.class);
        splash.findViewById(R.id.resend_code).performClick();
        waitForToast(splash.getString(R.string.resend_success));
        ((EditText) splash.findViewById(R.id.pass_code)).setText(backend().lastCodeFor("tara@example.com"));
        splash.findViewById(R.id.btn_continue).performClick();
        started(SetUpWizardActivity.class);
        assertEquals("tara@example.com", com.ralnoria.extras.RalnoRiaPreferences.getEmail(splash));
    }
}
