/*
 * Drives the email sign-up from the tour's join dialog to an activated account. It starts with a
 * form that fails on all five fields and then fills in each field, using the sexuality list and
 * the birthday date picker. A submit without ticking the terms is refused, and the test checks
 * that the terms page loads. Activation is then tried with no code, a wrong code and the code the
 * backend issued. Steps that finish later, such as toasts, page loads and server replies, are
 * waited for before asserting. Each result is handed back to the screen that opened it, so the
 * tour finishing shows the whole chain completed.
 */
package com.ralnoria.activities.notloggedin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.activities.SetUpWizardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a phone: the tour's email sign-up, its terms, and activation by code.
 */
public class SignUpActivityTest extends AppTest {

    /**
     * Returns the field's error as a String, or null when none is set, so it compares directly
     * with a string resource.
     */
    private static String error(SignUpActivity signUp, int id) {
        CharSequence error = ((EditText) signUp.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void tourSignUpThenActivationByCode() throws Exception {
        giveLocation(51.5, -0.12);
        TourActivity tour = start(TourActivity.class);
        tour.findViewById(R.id.join_now_button).performClick();
        // Item 2 of the join dialog leads to email sign-up; the Facebook and Google sign-ins use
        // items 0 and 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        SignUpActivity signUp = follow(SignUpActivity.class);

        ((EditText) signUp.findViewById(R.id.edit_email)).setText("sid@example");
        ((EditText) signUp.findViewById(R.id.edit_password)).setText("pw");
        // Name, sexuality and birthday are empty, the email has no domain suffix and the password
        // has two characters, so one submit must flag all five fields at once.
        signUp.findViewById(R.id.btn_continue).performClick();
        assertEquals(signUp.getString(R.string.error_user_name), error(signUp, R.id.edit_username));
        assertEquals(signUp.getString(R.string.error_sexuality), error(signUp, R.id.edit_sexuality));
        assertEquals(signUp.getString(R.string.error_dob), error(signUp, R.id.edit_birthday));
        assertEquals(signUp.getString(R.string.error_valid_email_address), error(signUp, R.id.edit_email));
        assertEquals(signUp.getString(R.string.error_password_length), error(signUp, R.id.edit_password));

        ((EditText) signUp.findViewById(R.id.edit_username)).setText("Sid");
        signUp.findViewById(R.id.edit_sexuality_frame).performClick();
        Dialog sexualities = ShadowDialog.getLatestDialog();
        // Any entry would do here; the form only needs some sexuality chosen.
        shadowOf((ListView) sexualities.findViewById(R.id.list_view)).performItemClick(2);
        signUp.findViewById(R.id.edit_birthday_frame).performClick();
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 4 means May: 6 May 1985.
        birthday.updateDate(1985, 4, 6);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work so the picked date reaches the birthday field before
        // the next submit.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) signUp.findViewById(R.id.edit_email)).setText("sid@example.com");
        ((EditText) signUp.findViewById(R.id.edit_password)).setText("secret1");
        // Every field now validates, but the terms box is still unticked, so the submit stops at
        // the accept-terms toast.
        signUp.findViewById(R.id.btn_continue).performClick();
        waitForToast(signUp.getString(R.string.accept_terms_conditions));

        signUp.findViewById(R.id.terms_of_service).performClick();
        LegalitiesActivity legal = follow(LegalitiesActivity.class);
        final WebView terms = (WebView) legal.findViewById(R.id.web_view);
        // The terms text arrives asynchronously, so poll until the WebView has been given data
        // before checking it.
        waitUntil("terms", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(terms).getLastLoadData() != null;
            }
        });
        assertTrue(shadowOf(terms).getLastLoadData().data.contains("Terms of Service"));

        // Ticks the terms box on the sign-up screen itself; only now can continue get through.
        signUp.findViewById(R.id.edit_legalities).performClick();
        signUp.findViewById(R.id.btn_continue).performClick();
        ActivateAccountActivity activate = follow(ActivateAccountActivity.class);
        // An empty code must raise the enter-code error on the field.
        activate.findViewById(R.id.btn_continue).performClick();
        final EditText code = (EditText) activate.findViewById(R.id.pass_code);
        assertEquals(activate.getString(R.string.error_enter_code), code.getError().toString());
        activate.findViewById(R.id.resend_code).performClick();
        waitForToast(activate.getString(R.string.resend_success));
        // This is not the code the backend issued, and the check runs asynchronously, so wait for
        // the server's "Invalid code" error on the field.
        code.setText("000000");
        activate.findViewById(R.id.btn_continue).performClick();
        waitUntil("wrong code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.getError() != null && code.getError().toString().equals("Invalid code");
            }
        });

        // The code the backend last issued for this email activates the account and opens the
        // setup wizard.
        code.setText(backend().lastCodeFor("sid@example.com"));
        activate.findViewById(R.id.btn_continue).performClick();
        started(SetUpWizardActivity.class);
        // Results go back in reverse order of opening, from activation to sign-up and then from
        // sign-up to tour; only then does the tour finish.
        returnResult(signUp, activate);
        returnResult(tour, signUp);
        assertTrue(tour.isFinishing());
    }
}
