/*
 * Checks that the lifestyle tab keeps its spinner choices and interest chips across a save and a
 * reopen. A fresh complete user opens the tab, where "lives" starts at "Alone". Three spinners and
 * two chips are changed and their labels captured. After the save, a second reopen must show the
 * same labels and both chips still selected. A sports chip that was never touched must stay
 * unselected, and "lives" must be unchanged.
 */
package com.ralnoria.fragments.editprofile;

import android.view.View;
import android.view.ViewGroup;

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
 * Editing the lifestyle section and interests.
 */
public class EditLifeStyleFragmentTest extends AppTest {

    @Test
    public void savedLifestyleIsShownAfterAReload() throws Exception {
        newCompleteUser("Lee", "edit.lifestyle@example.com", "secret1");
        View lifestyle = reopen("edit.lifestyle@example.com", "secret1", R.id.lifestyle_tab, EditLifeStyleFragment.class);
        // This is the starting value for the fresh user. It is checked again after the save to
        // show that editing other fields leaves it alone.
        Assert.assertEquals("Alone", selected(lifestyle, R.id.spinner_lives));
        select(lifestyle, R.id.spinner_faith, 3);
        select(lifestyle, R.id.spinner_education, 2);
        select(lifestyle, R.id.spinner_drinks, 1);
        chip(lifestyle, R.id.characteristics_leisure, 4);
        chip(lifestyle, R.id.characteristics_music, 0);
        // The labels are captured after the selections, so the reload assertions do not depend on
        // the lists' contents beyond the chosen indexes.
        String faith = selected(lifestyle, R.id.spinner_faith);
        String education = selected(lifestyle, R.id.spinner_education);
        String drinks = selected(lifestyle, R.id.spinner_drinks);
        save(lifestyle);

        View again = reopen("edit.lifestyle@example.com", "secret1", R.id.lifestyle_tab, EditLifeStyleFragment.class);
        Assert.assertEquals("Alone", selected(again, R.id.spinner_lives));
        Assert.assertEquals(faith, selected(again, R.id.spinner_faith));
        Assert.assertEquals(education, selected(again, R.id.spinner_education));
        Assert.assertEquals(drinks, selected(again, R.id.spinner_drinks));
        Assert.assertTrue(((ViewGroup) again.findViewById(R.id.characteristics_leisure)).getChildAt(4).isSelected());
        Assert.assertTrue(((ViewGroup) again.findViewById(R.id.characteristics_music)).getChildAt(0).isSelected());
        // Sports chip 0 was never tapped, so saving must not select chips the user left alone.
        Assert.assertFalse(((ViewGroup) again.findViewById(R.id.characteristics_sports)).getChildAt(0).isSelected());
    }
}
