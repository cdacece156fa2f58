/*
 * Tests the looking-for tab, which starts with the intro "Anyone". The test sets a new intro, one
 * chip, the minimum and maximum age, and the second interested-in box, then saves and reopens.
 * Each value must read back as set, and the first interested-in box must be unchecked.
 */
package com.ralnoria.fragments.editprofile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralnoria.AppTest;
import com.ralnoria.R;

import org.junit.Assert;
import org.junit.Test;

import static com.ralnoria.activities.SetUpWizardActivityTest.chip;
import static com.ralnoria.activities.SetUpWizardActivityTest.select;
import static com.ralnoria.fragments.EditProfileFragmentTest.reopen;
import static com.ralnoria.fragments.EditProfileFragmentTest.save;
import static com.ralnoria.fragments.editprofile.EditAboutFragmentTest.selected;

/**
 * Editing what the user is looking for.
 */
public class EditLookingForFragmentTest extends AppTest {

    @Test
    public void savedLookingForIsShownAfterAReload() throws Exception {
        newCompleteUser("Lou", "edit.looking@example.com", "secret1");
        View lookingFor = reopen("edit.looking@example.com", "secret1", R.id.looking_for_tab, EditLookingForFragment.class);
        Assert.assertEquals("Anyone", ((EditText) lookingFor.findViewById(R.id.intro_looking)).getText().toString());
        ((EditText) lookingFor.findViewById(R.id.intro_looking)).setText("Hikers");
        chip(lookingFor, R.id.characteristics_looking_for, 2);
        select(lookingFor, R.id.spinner_age_minimum, 10);
        select(lookingFor, R.id.spinner_age_maximum, 30);
        // Only box 1 is checked here; after the reload, box 0 must be unchecked and box 1 checked.
        gender(lookingFor, 1).setChecked(true);
        save(lookingFor);

        View again = reopen("edit.looking@example.com", "secret1", R.id.looking_for_tab, EditLookingForFragment.class);
        Assert.assertEquals("Hikers", ((EditText) again.findViewById(R.id.intro_looking)).getText().toString());
        Assert.assertTrue(((ViewGroup) again.findViewById(R.id.characteristics_looking_for)).getChildAt(2).isSelected());
        // Minimum index 10 must read "27" and maximum index 30 must read "47", so changing where
        // the age lists start or how they step breaks these asserts.
        Assert.assertEquals("27", selected(again, R.id.spinner_age_minimum));
        Assert.assertEquals("47", selected(again, R.id.spinner_age_maximum));
        Assert.assertFalse(gender(again, 0).isChecked());
        Assert.assertTrue(gender(again, 1).isChecked());
    }

    /**
     * Takes the index-th row of the interested-in container and returns the view with id check_box
     * inside it, cast to CheckBox.
     */
    private static CheckBox gender(View root, int index) {
        return (CheckBox) ((ViewGroup) root.findViewById(R.id.interested_in_looking)).getChildAt(index).findViewById(R.id.check_box);
    }
}
