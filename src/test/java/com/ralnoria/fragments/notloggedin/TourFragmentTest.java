/*
 * Walks the tablet tour over the public wall. The bottom bar must be visible, and a screenshot is
 * saved. The privacy-policy link opens the legal pager on page 1, whose web view must load text
 * containing "Privacy Policy", and back returns to the tour. Email log-in is then tried for an
 * account removed at the start. Without a password, the password field shows an error; with the
 * password, the account-deleted dialog appears. Confirming it starts the set-up wizard and
 * finishes the splash.
 */
package com.ralnoria.fragments.notloggedin;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.Screens;
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.activities.SplashActivity;
import com.ralnoria.backend.TestBackend;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a tablet: the tour over the public wall, its legal pages, and
 * an email log-in that recovers a deleted account.
 */
@Config(qualifiers = "sw600dp-w600dp-h960dp")
public class TourFragmentTest extends AppTest {

    @Test
    public void tabletWallShowsTheTourLegalPagesAndEmailLogIn() throws Exception {
        // Tia is created and removed at once with account:remove, so her later log-in reaches the
        // deleted-account dialog.
        TestBackend.query(TestBackend.newUser("Tia", "tia@example.com", "secret1"), "account:remove", new JsonObject());
        TestBackend.newUser("Tom", "tom@example.com", "secret1");
        SplashActivity splash = start(SplashActivity.class);
        waitForFragment(splash, TourFragment.class);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.home_screen_bottom).getVisibility());
        Screens.save(splash, "tablet-tour");

        splash.findViewById(R.id.home_privacy_policy).performClick();
        LegalitiesFragment legal = waitForFragment(splash, LegalitiesFragment.class);
        ViewPager pages = (ViewPager) legal.getView().findViewById(R.id.pager);
        // The privacy link opens the legal pager on page 1, not on the first page.
        assertEquals(1, pages.getCurrentItem());
        WebView page = null;
        // Legal pages are told apart by their "type" argument. page keeps the web view of the last
        // match and stays null if no child matches.
        for (Fragment child : legal.getChildFragmentManager().getFragments()) {
            if ("privacyPolicy".equals(child.getArguments().getString("type"))) {
                page = (WebView) child.getView().findViewById(R.id.web_view);
            }
        }
        final WebView privacy = page;
        waitUntil("privacy policy", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The shadow records data passed to loadData, so a non-null value means the policy
                // content has been loaded.
                return shadowOf(privacy).getLastLoadData() != null;
            }
        });
        assertTrue(shadowOf(privacy).getLastLoadData().data.contains("Privacy Policy"));
        splash.onBackPressed();
        waitForFragment(splash, TourFragment.class);

        splash.findViewById(R.id.home_login).performClick();
        waitForFragment(splash, LoginOptionsFragment.class);
        splash.findViewById(R.id.login_email).performClick();
        waitForFragment(splash, LoginFragment.class);
        EditText email = (EditText) splash.findViewById(R.id.edit_email);
        EditText password = (EditText) splash.findViewById(R.id.edit_password);
        email.setText("tia@example.com");
        splash.findViewById(R.id.login).performClick();
        // With the password left empty, log-in is refused with this error on the password field.
        assertEquals(splash.getString(R.string.error_password), password.getError().toString());

        password.setText("secret1");
        splash.findViewById(R.id.login).performClick();
        // The positive button of the account-deleted dialog is pressed, and the main looper runs
        // what the click posted before the wizard is checked.
        waitForDialog(splash.getString(R.string.account_deleted_message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started(SetUpWizardActivity.class);
        // The splash must finish once the wizard takes over.
        assertTrue(splash.isFinishing());
    }
}
