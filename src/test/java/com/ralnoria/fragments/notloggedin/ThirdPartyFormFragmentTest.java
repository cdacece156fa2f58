/*
 * Joins through Facebook on a tablet, with the sign-in details supplied as system properties that
 * the @After method clears again. When the Facebook activity finishes, its result is passed to the
 * splash. With no birthday given, the server asks for more details: the form hides email, shows
 * birthday, and takes a user name, a sexuality and the legal tick. The activation code from the
 * test backend then completes the join. The stored name must be the one from the sign-in, not the
 * typed user name.
 */
package com.ralnoria.fragments.notloggedin;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.activities.FbActivity;
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.backend.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a tablet: joining with Facebook from the splash, the details form the server
 * asks for, then activation by code.
 */
@Config(qualifiers = "sw600dp-w600dp-h960dp")
public class ThirdPartyFormFragmentTest extends AppTest {

    /**
     * System properties are shared by the whole JVM, so they are cleared after each test to keep
     * them out of later tests.
     */
    @After
    public void signOut() {
        System.clearProperty("signin.id");
        System.clearProperty("signin.name");
        System.clearProperty("signin.email");
    }

    @Test
    public void tabletFacebookJoinAsksForMissingDetailsThenTheCode() throws Exception {
        TestBackend.newUser("Tim", "tim@example.com", "secret1");
        // The id, name and email are set before the splash starts, so the Facebook step can read
        // them.
        System.setProperty("signin.id", "fb-2002");
        System.setProperty("signin.name", "Fay Tablet");
        System.setProperty("signin.email", "fay@example.com");
        giveLocation(51.5, -0.12);
        SplashActivity splash = start(SplashActivity.class);
        waitForFragment(splash, TourFragment.class);
        splash.findViewById(R.id.home_join_now_button).performClick();
        waitForFragment(splash, SignUpOptionsFragment.class);
        splash.findViewById(R.id.join_facebook).performClick();
        final FbActivity facebook = follow(FbActivity.class);
        // The Facebook activity finishes itself; the test waits for that and then passes its
        // result to the splash with returnResult.
        waitUntil("Facebook to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return facebook.isFinishing();
            }
        });
        returnResult(splash, facebook);

        // Facebook gave no birthday, so the server asks; the form shows the date, the user name and
        // the sexuality, and takes its own default birthday.
        waitForFragment(splash, ThirdPartyFormFragment.class);
        // The email already came from the sign-in, so the form hides the email field.
        assertEquals(View.GONE, splash.findViewById(R.id.edit_email).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.edit_birthday).getVisibility());
        ((EditText) splash.findViewById(R.id.edit_username)).setText("fay");
        splash.findViewById(R.id.edit_sexuality_frame).performClick();
        Dialog sexualities = ShadowDialog.getLatestDialog();
        shadowOf((ListView) sexualities.findViewById(R.id.list_view)).performItemClick(1);
        splash.findViewById(R.id.edit_legalities).performClick();
        splash.findViewById(R.id.btn_continue).performClick();

        waitForFragment(splash, ActivateAccountFragment.class);
        ((EditText) splash.findViewById(R.id.pass_code)).setText(backend().lastCodeFor("fay@example.com"));
        splash.findViewById(R.id.btn_continue).performClick();
        started(SetUpWizardActivity.class);
        // The stored name is "Fay Tablet" from the sign-in, not the typed user name "fay".
        assertEquals("Fay Tablet", com.ralnoria.extras.RalnoRiaPreferences.getNAme(splash));
    }
}
