/*
 * Checks the legal page activity started as switchToTermsPrivacy starts it. The isPrivacy flag
 * picks between the privacy policy and the terms, shown in the title. One test polls the web view
 * until content is loaded and checks it. The other removes the active network and expects an error
 * toast and an immediate finish.
 */
package com.ralnoria.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.ralnoria.AppTest;
import com.ralnoria.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The legal pages after log-in: the privacy policy or terms page that switchToTermsPrivacy opens.
 */
public class TermsAndPrivacyPolicyActivityTest extends AppTest {

    /**
     * true gives the privacy policy title and false gives the terms title.
     */
    private static Intent page(boolean isPrivacy) {
        // As BaseActivity.switchToTermsPrivacy starts it.
        return new Intent(RuntimeEnvironment.getApplication(), TermsAndPrivacyPolicyActivity.class)
                .putExtra("isPrivacy", isPrivacy);
    }

    @Test
    public void privacyPolicyIsLoaded() throws Exception {
        TermsAndPrivacyPolicyActivity activity = start(TermsAndPrivacyPolicyActivity.class, page(true));
        assertEquals(activity.getString(R.string.privacy_policy), activity.getSupportActionBar().getTitle());
        final WebView web = (WebView) activity.findViewById(R.id.web_view);
        waitUntil("privacy policy", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page is loaded as data rather than from a url, so the poll reads the
                // shadow's last loaded data.
                return shadowOf(web).getLastLoadData() != null;
            }
        });
        assertTrue(shadowOf(web).getLastLoadData().data.contains("Privacy Policy"));
    }

    @Test
    public void offlineTermsPageTellsAndCloses() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity toast the network error and finish, with the
        // title already set.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TermsAndPrivacyPolicyActivity activity = start(TermsAndPrivacyPolicyActivity.class, page(false));
        assertEquals(activity.getString(R.string.terms), activity.getSupportActionBar().getTitle());
        assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
