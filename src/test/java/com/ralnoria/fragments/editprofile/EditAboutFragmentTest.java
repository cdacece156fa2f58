/*
 * Tests that the about tab of the profile editor keeps its values through a save and a reload. A
 * fresh complete user is given a height directly through the backend, and the tab is reopened.
 * Several fields are then changed and saved, and a second reopen must show them. A later save with
 * the height left on "Ask me" is checked from another account's view of the profile, where the
 * height must come back empty. The static selected helper, which reads a spinner's current item as
 * text, is also used by the lifestyle and looking-for tests.
 */
package com.ralnoria.fragments.editprofile;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.extras.RalnoRiaPreferences;

import org.junit.Assert;
import org.junit.Test;

import java.util.concurrent.Callable;

import static com.ralnoria.activities.SetUpWizardActivityTest.chip;
import static com.ralnoria.activities.SetUpWizardActivityTest.select;
import static com.ralnoria.fragments.EditProfileFragmentTest.reopen;
import static com.ralnoria.fragments.EditProfileFragmentTest.save;

/**
 * Editing the about section (general details and appearance).
 */
public class EditAboutFragmentTest extends AppTest {

    @Test
    public void savedAboutIsShownAfterAReloadAndAHeightOnAskMeStaysUnset() throws Exception {
        String token = newCompleteUser("Abe", "edit.about@example.com", "secret1");
        // The height is set on the server before the tab opens, so the first assertion checks that
        // the stored "180" is shown as the label "180cm (5'10\")".
        updateAs(token, "{\"appearance\":{\"height\":\"180\"}}");
        final View about = reopen("edit.about@example.com", "secret1", R.id.general_tab, EditAboutFragment.class);
        Assert.assertEquals("180cm (5'10\")", selected(about, R.id.spinner_height));
        ((EditText) about.findViewById(R.id.intro_general)).setText("New intro");
        select(about, R.id.spinner_ethnicity, 2);
        select(about, R.id.spinner_eye_color, 3);
        select(about, R.id.spinner_height, 0);
        chip(about, R.id.characteristics_general_details, 3);
        // The labels are read after selecting by index, so the assertions compare whatever those
        // indexes resolve to rather than fixed strings.
        String ethnicity = selected(about, R.id.spinner_ethnicity);
        String eyes = selected(about, R.id.spinner_eye_color);
        save(about);

        View again = reopen("edit.about@example.com", "secret1", R.id.general_tab, EditAboutFragment.class);
        Assert.assertEquals("New intro", ((EditText) again.findViewById(R.id.intro_general)).getText().toString());
        Assert.assertEquals(ethnicity, selected(again, R.id.spinner_ethnicity));
        Assert.assertEquals(eyes, selected(again, R.id.spinner_eye_color));
        Assert.assertEquals("Ask me", selected(again, R.id.spinner_height));
        Assert.assertTrue(((android.view.ViewGroup) again.findViewById(R.id.characteristics_general_details)).getChildAt(3).isSelected());

        // Saved again with the height left on "Ask me", the height stays unset for everyone.
        ((EditText) again.findViewById(R.id.intro_general)).setText("Newer intro");
        save(again);
        String other = TestBackend.newUser("Viewer", "edit.about.viewer@example.com", "secret1");
        JsonObject input = new JsonObject();
        // The profile id is the editing user's own id, which preferences hold as a string.
        input.addProperty("profileId", Integer.parseInt(RalnoRiaPreferences.getUserId(again.getContext())));
        JsonObject seen = TestBackend.query(other, "profile:profile", input).getAsJsonObject("output").getAsJsonObject("profile");
        // "Ask me" is stored on the server as an empty height, not as a value.
        Assert.assertEquals("", seen.getAsJsonObject("appearance").get("height").getAsString());
        Assert.assertEquals("Newer intro", seen.getAsJsonObject("general").get("introduction").getAsString());
        Assert.assertEquals(ethnicity, seen.getAsJsonObject("general").get("ethnic").getAsString());
        Assert.assertEquals(eyes, seen.getAsJsonObject("appearance").get("eyeColor").getAsString());
    }

    /**
     * Returns the spinner's selected item as text. It fails with a NullPointerException if the
     * spinner has no selection.
     */
    static String selected(View root, int spinner) {
        return ((Spinner) root.findViewById(spinner)).getSelectedItem().toString();
    }
}
