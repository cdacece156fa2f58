/*
 * Seeds a user with a photo, general and lifestyle details and a looking-for gender of "men", then
 * opens the wizard at the looking-for step. It checks that the saved gender shows as ticked, that
 * continuing keeps it unchanged, and, by reading the profile back from the test backend, that
 * exactly one gender is stored.
 */
package com.ralnoria.fragments.setupwizard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.backend.TestBackend;

import org.junit.Assert;
import org.junit.Test;

import java.util.concurrent.Callable;

import static com.ralnoria.activities.SetUpWizardActivityTest.step;

/**
 * The wizard's looking-for step.
 */
public class LookingForWizardFragmentTest extends AppTest {

    @Test
    public void aGenderAlreadyChosenStaysChosen() throws Exception {
        String token = TestBackend.newUser("Look", "wizard.looking@example.com", "secret1");
        uploadAs(token, "public", false);
        // The seed holds lower-case "men" while the check at the end expects "Men", so the stored
        // value after continuing is written from the ticked option and not kept from the seed.
        updateAs(token, "{\"general\":{\"introduction\":\"Hi\"},\"lifestyle\":{\"lives\":\"alone\"},"
                + "\"lookingFor\":{\"gender\":[\"men\"]}}");
        logIn("wizard.looking@example.com", "secret1");
        final SetUpWizardActivity wizard = follow(SetUpWizardActivity.class);
        View lookingFor = step(wizard, LookingForWizardFragment.class);
        // Two children in the gender list means its options have loaded; the test expects the
        // first of them to be the seeded one.
        waitUntil("looking-for options", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) wizard.findViewById(R.id.interested_in_looking)).getChildCount() == 2;
            }
        });
        ViewGroup genders = (ViewGroup) lookingFor.findViewById(R.id.interested_in_looking);
        Assert.assertTrue(((CheckBox) genders.getChildAt(0).findViewById(R.id.check_box)).isChecked());
        lookingFor.findViewById(R.id.btn_continue).performClick();
        // Reaching the cover photo step shows that continue went through, so the profile can be
        // read.
        step(wizard, CoverPhotoWizardFragment.class);

        JsonObject input = new JsonObject();
        input.addProperty("profileId", Integer.parseInt(com.ralnoria.extras.RalnoRiaPreferences.getUserId(wizard)));
        JsonObject saved = TestBackend.query(token, "profile:profile", input).getAsJsonObject("output")
                .getAsJsonObject("profile").getAsJsonObject("lookingFor");
        JsonArray gender = saved.getAsJsonArray("gender");
        // A count of one catches the ticked gender being saved twice, once from the seed and once
        // from the form.
        Assert.assertEquals(1, gender.size());
        Assert.assertEquals("Men", gender.get(0).getAsString());
    }
}
