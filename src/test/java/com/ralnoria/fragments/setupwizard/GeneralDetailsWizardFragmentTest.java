/*
 * Drives the set-up wizard as a new user from the photo step to the general details step, and
 * checks that a name of only spaces is refused with a toast while the step stays on screen. A real
 * name is then saved, and the stored profile is read back from the test backend. The romantic
 * field is never touched, so it must come back as an empty string.
 */
package com.ralnoria.fragments.setupwizard;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.backend.TestBackend;

import org.junit.Assert;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.ralnoria.activities.SetUpWizardActivityTest.step;
import static com.ralnoria.activities.SetUpWizardActivityTest.waitForText;

/**
 * The wizard's general details step.
 */
public class GeneralDetailsWizardFragmentTest extends AppTest {

    @Test
    public void anEmptyNameIsRefusedAndAnUntouchedRomanticStaysUnset() throws Exception {
        String token = TestBackend.newUser("Gene", "wizard.general@example.com", "secret1");
        logIn("wizard.general@example.com", "secret1");
        SetUpWizardActivity wizard = follow(SetUpWizardActivity.class);
        View photos = step(wizard, PublicPhotoWizardFragment.class);
        photos.findViewById(R.id.btn_continue).performClick();
        // Continuing with no photo first raises a confirmation; its negative button moves on
        // without a photo, while the positive one opens the picker (see
        // PublicPhotoWizardFragmentTest).
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        final View general = step(wizard, GeneralDetailsWizardFragment.class);
        // The name field is filled from the name given to newUser, so waiting for "Gene" also
        // waits for the step's data to load before the field is overwritten.
        waitForText(general, R.id.your_name_general, "Gene");
        ((EditText) general.findViewById(R.id.your_name_general)).setText("  ");
        general.findViewById(R.id.btn_continue).performClick();
        // The toast is polled because the refusal is not checked to arrive before performClick
        // returns.
        waitUntil("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Please enter a display name".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Still being attached shows the wizard did not move on to the next step.
        Assert.assertTrue(general.isAttachedToWindow());

        ((EditText) general.findViewById(R.id.your_name_general)).setText("Gene");
        general.findViewById(R.id.btn_continue).performClick();
        // The profile is queried only once the lifestyle step is up, that is, after continue went
        // through.
        step(wizard, LifestyleWizardFragment.class);
        JsonObject input = new JsonObject();
        input.addProperty("profileId", Integer.parseInt(com.ralnoria.extras.RalnoRiaPreferences.getUserId(wizard)));
        JsonObject saved = TestBackend.query(token, "profile:profile", input).getAsJsonObject("output")
                .getAsJsonObject("profile").getAsJsonObject("general");
        Assert.assertEquals("", saved.get("romantic").getAsString());
    }
}
