/*
 * Seeds a user whose photo and introduction are already saved and opens the wizard at the
 * lifestyle step. It then cuts the network and checks that continuing only shows the network error
 * toast and leaves the step on screen.
 */
package com.ralnoria.fragments.setupwizard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Spinner;

import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.backend.TestBackend;

import org.junit.Assert;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.ralnoria.activities.SetUpWizardActivityTest.step;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wizard's lifestyle step.
 */
public class LifestyleWizardFragmentTest extends AppTest {

    @Test
    public void offlineNothingIsSent() throws Exception {
        String token = TestBackend.newUser("Life", "wizard.lifestyle@example.com", "secret1");
        uploadAs(token, "public", false);
        updateAs(token, "{\"general\":{\"introduction\":\"Hi\"}}");
        logIn("wizard.lifestyle@example.com", "secret1");
        final SetUpWizardActivity wizard = follow(SetUpWizardActivity.class);
        View lifestyle = step(wizard, LifestyleWizardFragment.class);
        // More than one smokes option means the options have loaded, so the click below tests the
        // offline check and not a form still filling in.
        waitUntil("lifestyle options", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Spinner) wizard.findViewById(R.id.spinner_smokes)).getCount() > 1;
            }
        });

        ConnectivityManager connectivity = (ConnectivityManager) wizard.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how Robolectric's ConnectivityManager shadow reports that there
        // is no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        lifestyle.findViewById(R.id.btn_continue).performClick();
        // The toast is read straight after the click with no waiting, so the offline refusal must
        // happen inside the click itself.
        Assert.assertEquals(wizard.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        // Half a second of idling lets any queued work run; the step still being attached
        // afterwards shows that nothing moved the wizard on.
        idle(500);
        Assert.assertTrue(lifestyle.isAttachedToWindow());
    }
}
