package com.ralnoria.fragments.setupwizard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.backend.TestBackend;

import org.junit.Assert;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.ralnoria.activities.SetUpWizardActivityTest.chip;
import static com.ralnoria.activities.SetUpWizardActivityTest.select;
import static com.ralnoria.activities.SetUpWizardActivityTest.step;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19: the wizard's lifestyle step.
 */
public class LifestyleWizardFragmentTest extends AppTest {

    @Test
    public void offlineNothingIsSentThenLifestyleAndInterestsAreSaved() throws Exception {
        String token = TestBackend.newUser("Life", "wizard.lifestyle@example.com", "secret1");
        uploadAs(token, "public", false);
        updateAs(token, "{\"general\":{\"introduction\":\"Hi\"}}");
        logIn("wizard.lifestyle@example.com", "secret1");
        final SetUpWizardActivity wizard = follow(SetUpWizardActivity.class);
        View lifestyle = step(wizard, LifestyleWizardFragment.class);
        waitUntil("lifestyle options", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Spinner) wizard.findViewById(R.id.spinner_smokes)).getCount() > 1;
            }
        });

        ConnectivityManager connectivity = (ConnectivityManager) wizard.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        lifestyle.findViewById(R.id.btn_continue).performClick();
        Assert.assertEquals(wizard.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        idle(500);
        Assert.assertTrue(lifestyle.isAttachedToWindow());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        select(lifestyle, R.id.spinner_smokes, 2);
        String smokes = ((Spinner) lifestyle.findViewById(R.id.spinner_smokes)).getSelectedItem().toString();
        chip(lifestyle, R.id.characteristics_sports, 1);
        chip(lifestyle, R.id.characteristics_music, 2);
        lifestyle.findViewById(R.id.btn_continue).performClick();
        step(wizard, LookingForWizardFragment.class);

        JsonObject input = new JsonObject();
        input.addProperty("profileId", Integer.parseInt(com.ralnoria.extras.RalnoRiaPreferences.getUserId(wizard)));
        JsonObject saved = TestBackend.query(token, "profile:profile", input).getAsJsonObject("output").getAsJsonObject("profile");
        Assert.assertEquals(smokes, saved.getAsJsonObject("lifestyle").get("smokes").getAsString());
        Assert.assertEquals(1, saved.getAsJsonObject("interests").getAsJsonArray("sports").size());
        Assert.assertEquals(1, saved.getAsJsonObject("interests").getAsJsonArray("music").size());
    }
}
