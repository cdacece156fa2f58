/*
 * Provides public helpers that open the edit profile screen from the side menu, open one of its
 * sections, log in again and save a section, and tests that each section opens. The edit screen
 * lives in the menu's content_frame, and each section is a child fragment placed in its
 * pane_fragment_container, which the helpers wait on. Back presses close the open section and
 * return to the list before the next one is opened.
 */
package com.ralnoria.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.fragments.editprofile.CoverPhotosFragment;
import com.ralnoria.fragments.editprofile.EditAboutFragment;
import com.ralnoria.fragments.editprofile.EditLifeStyleFragment;
import com.ralnoria.fragments.editprofile.EditLookingForFragment;
import com.ralnoria.fragments.editprofile.GalleryFragment;

import org.junit.Assert;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.ralnoria.activities.SetUpWizardActivityTest.waitForText;

/**
 * The edit profile screen, opened from the side menu header, and its sections.
 */
public class EditProfileFragmentTest extends AppTest {

    /** Opens edit profile from the side menu header, once the profile options are there. */
    public static EditProfileFragment openEditProfile(final MenuActivity menu) throws Exception {
        // Side menu entry 0 is tapped only after MyProfileHelper holds profile options.
        waitUntil("profile options", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyProfileHelper.getInstance().getMyProfileOptions() != null;
            }
        });
        tapSideMenu(menu, 0);
        // The screen counts as open once content_frame holds an EditProfileFragment whose view is
        // inflated and contains the general row.
        waitUntil("edit profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                return f instanceof EditProfileFragment && f.getView() != null
                        && f.getView().findViewById(R.id.general_tab) != null;
            }
        });
        return (EditProfileFragment) menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps a row of the edit profile list and returns the view of the section it opens. */
    public static View openSection(final EditProfileFragment edit, int row, final Class<? extends Fragment> type)
            throws Exception {
        // Ready means the child pane holds a resumed fragment of the requested type with a view; a
        // further 300 ms idle runs pending main-thread work before the view is returned.
        edit.getView().findViewById(row).performClick();
        waitUntil(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = edit.getChildFragmentManager().findFragmentById(R.id.pane_fragment_container);
                return type.isInstance(f) && f.isResumed() && f.getView() != null;
            }
        });
        idle(300);
        return edit.getChildFragmentManager().findFragmentById(R.id.pane_fragment_container).getView();
    }

    /** Logs in again (the profile comes anew from the server) and opens a section of edit profile. */
    public static View reopen(String email, String password, int row, Class<? extends Fragment> type) throws Exception {
        // Logging in again and following to the new MenuActivity gives a fresh screen, so the
        // section shows the profile as the server now holds it.
        logIn(email, password);
        return openSection(openEditProfile(follow(MenuActivity.class)), row, type);
    }

    /** Taps save in a section and waits for the confirmation. */
    public static void save(View section) throws Exception {
        // Waits for the profile_update_success toast, so any other toast, such as a refusal, keeps
        // the wait going.
        section.findViewById(R.id.btn_continue).performClick();
        waitUntil("the update", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return com.ralnoria.RalnoRiaApplication.getApp().getString(R.string.profile_update_success)
                        .equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Clearing the display name and saving must show the refusal toast and leave the stored name
     * unchanged.
     */
    @Test
    public void everySectionOpensFromTheListAndAnEmptyNameIsRefused() throws Exception {
        newCompleteUser("Eddie", "edit.shell@example.com", "secret1");
        logIn("edit.shell@example.com", "secret1");
        final MenuActivity menu = follow(MenuActivity.class);
        EditProfileFragment edit = openEditProfile(menu);

        View about = openSection(edit, R.id.general_tab, EditAboutFragment.class);
        waitForText(about, R.id.your_name_general, "Eddie");
        ((EditText) about.findViewById(R.id.your_name_general)).setText("");
        about.findViewById(R.id.btn_continue).performClick();
        waitUntil("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Please enter a display name".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        Assert.assertEquals("Eddie", MyProfileHelper.getInstance().getMyProfile().name);

        // Sections and rows are paired by index, so both arrays must keep the same order and
        // length.
        Class<?>[] sections = {EditLookingForFragment.class, EditLifeStyleFragment.class, GalleryFragment.class,
                CoverPhotosFragment.class};
        int[] rows = {R.id.looking_for_tab, R.id.lifestyle_tab, R.id.photos_tab, R.id.cover_photos_tab};
        for (int i = 0; i < rows.length; i++) {
            // A back press closes the open section and shows the list again before the next row is
            // tapped.
            menu.onBackPressed();
            idle(300);
            // The array element type is Class<?>, so the cast to a Fragment subclass is unchecked;
            // every entry is a Fragment subclass.
            @SuppressWarnings("unchecked")
            Class<? extends Fragment> section = (Class<? extends Fragment>) sections[i];
            openSection(edit, rows[i], section);
        }
        menu.onBackPressed();
        idle(300);
        // The preview row leaves the edit screen and replaces the content frame with
        // MyProfileFragment.
        edit.getView().findViewById(R.id.preview_tab).performClick();
        waitUntil("my profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyProfileFragment;
            }
        });
    }
}
