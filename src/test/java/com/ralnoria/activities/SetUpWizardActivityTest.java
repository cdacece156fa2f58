/*
 * Walks a new user through the set-up wizard and checks what each step saved. It also covers
 * starting on the first unfinished step, skipping out, and the tablet tab strip. The static
 * helpers poll the wizard's pane container for a resumed step and drive spinners, chips and text
 * fields by view id. The main test fills the public photo, general, lifestyle and looking-for
 * steps, then picks a stock cover. It then reads the saved values back from the user's own profile
 * preview. The positions chosen in each step are mapped to the displayed texts asserted at the
 * end, so changing a position means changing the expected text too.
 */
package com.ralnoria.activities;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.Screens;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.fragments.EditProfileFragment;
import com.ralnoria.fragments.MyProfileFragment;
import com.ralnoria.fragments.setupwizard.CoverPhotoWizardFragment;
import com.ralnoria.fragments.setupwizard.GeneralDetailsWizardFragment;
import com.ralnoria.fragments.setupwizard.LifestyleWizardFragment;
import com.ralnoria.fragments.setupwizard.LookingForWizardFragment;
import com.ralnoria.fragments.setupwizard.PublicPhotoWizardFragment;

import org.junit.Assert;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The set-up wizard a new user is sent to after signing in, step by step to the main screen.
 */
public class SetUpWizardActivityTest extends AppTest {

    /** Waits until the wizard shows a resumed step of the given type and returns its view. */
    public static View step(final SetUpWizardActivity wizard, final Class<? extends Fragment> type) throws Exception {
        // Polls until the pane container holds a step of the given type that is resumed and has a
        // view. It then idles and reads the view again from the manager rather than from inside
        // the poll.
        waitUntil(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = wizard.getSupportFragmentManager().findFragmentById(R.id.pane_fragment_container);
                return type.isInstance(f) && f.isResumed() && f.getView() != null;
            }
        });
        idle(300);
        return wizard.getSupportFragmentManager().findFragmentById(R.id.pane_fragment_container).getView();
    }

    /** Waits until the view shows the text (e.g. a spinner once its options are loaded). */
    public static void waitForText(final View root, final int id, final String text) throws Exception {
        waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the exact string. The id must name a TextView or a subclass, since the
                // view is cast before reading.
                return text.equals(((TextView) root.findViewById(id)).getText().toString());
            }
        });
    }

    /**
     * Sets the spinner position directly instead of tapping it; the index follows the adapter's
     * order, including any first entry.
     */
    public static void select(View root, int spinner, int position) {
        ((Spinner) root.findViewById(spinner)).setSelection(position);
    }

    /**
     * Clicks the child at the given index of the flow layout, which toggles that chip.
     */
    public static void chip(View root, int flow, int index) {
        ((ViewGroup) root.findViewById(flow)).getChildAt(index).performClick();
    }

    @Test
    public void newUserGoesThroughEveryStepToTheMenuAndSeesItOnTheirProfile() throws Exception {
        TestBackend.newUser("Wiz", "wizard.new@example.com", "secret1");
        logIn("wizard.new@example.com", "secret1");
        final SetUpWizardActivity wizard = follow(SetUpWizardActivity.class);

        View photos = step(wizard, PublicPhotoWizardFragment.class);
        // The first step greets the user with the photos toast.
        Assert.assertEquals(wizard.getString(R.string.toast_setup_photos), ShadowToast.getTextOfLatestToast());
        ((Toolbar) photos.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add_photo, 0);
        // Picks a generated 64×48 image from the gallery; the grid then must hold exactly one
        // uploaded photo before continuing.
        pickFromGallery(wizard, png(64, 48, Color.RED));
        waitUntil("the uploaded photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((GridView) wizard.findViewById(R.id.grid_view)).getCount() == 1;
            }
        });
        photos.findViewById(R.id.btn_continue).performClick();

        View general = step(wizard, GeneralDetailsWizardFragment.class);
        // Waits until the name field shows the registered name "Wiz", so the loaded value does not
        // overwrite the text typed next.
        waitForText(general, R.id.your_name_general, "Wiz");
        ((EditText) general.findViewById(R.id.your_name_general)).setText("Wizard Joe");
        ((EditText) general.findViewById(R.id.intro_general)).setText("Hello there");
        // Relationship position 1 and height position 51 appear on the profile as "Dating someone
        // special" and "170cm (5'6\")".
        select(general, R.id.spinner_relationship, 1);
        select(general, R.id.spinner_height, 51);
        // The first general chip appears later as "Artistic".
        chip(general, R.id.characteristics_general_details, 0);
        general.findViewById(R.id.btn_continue).performClick();

        View lifestyle = step(wizard, LifestyleWizardFragment.class);
        waitUntil("lifestyle options", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A count above one means the lifestyle options have loaded, not just a single
                // initial entry.
                return ((Spinner) wizard.findViewById(R.id.spinner_lives)).getCount() > 1;
            }
        });
        select(lifestyle, R.id.spinner_lives, 1);
        chip(lifestyle, R.id.characteristics_leisure, 0);
        lifestyle.findViewById(R.id.btn_continue).performClick();

        View lookingFor = step(wizard, LookingForWizardFragment.class);
        waitUntil("looking-for options", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) wizard.findViewById(R.id.interested_in_looking)).getChildCount() > 0;
            }
        });
        ((EditText) lookingFor.findViewById(R.id.intro_looking)).setText("Someone kind");
        // Positions 5 and 20 show up as the range "22 - 37", each age 17 above its position.
        select(lookingFor, R.id.spinner_age_minimum, 5);
        select(lookingFor, R.id.spinner_age_maximum, 20);
        chip(lookingFor, R.id.characteristics_looking_for, 0);
        ((CheckBox) ((ViewGroup) lookingFor.findViewById(R.id.interested_in_looking)).getChildAt(0)
                .findViewById(R.id.check_box)).setChecked(true);
        lookingFor.findViewById(R.id.btn_continue).performClick();

        // The last step: a stock cover, set in the cover viewer, which sends the wizard on.
        final View cover = step(wizard, CoverPhotoWizardFragment.class);
        Assert.assertEquals(wizard.getString(R.string.toast_setup_cover), ShadowToast.getTextOfLatestToast());
        // The cover step opens on pager page 1, the stock covers.
        Assert.assertEquals(1, ((ViewPager) cover.findViewById(R.id.pager)).getCurrentItem());
        GridView stock = null;
        // Finds the child page whose "pos" argument is 1. If none matches, stock stays null and
        // the click below throws.
        for (Fragment page : wizard.getSupportFragmentManager().findFragmentById(R.id.pane_fragment_container)
                .getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("pos") == 1) {
                stock = (GridView) page.getView().findViewById(R.id.cover_grid);
            }
        }
        // Clicks the second stock cover, which opens the cover viewer.
        stock.performItemClick(stock.getChildAt(1), 1, 0);
        final CoverPhotoViewActivity viewer = follow(CoverPhotoViewActivity.class);
        viewer.findViewById(R.id.set_as_main).performClick();
        waitUntil("the cover viewer to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return viewer.isFinishing();
            }
        });
        // Answers the wizard's next activity started for result with RESULT_CANCELED. Only then
        // does it move on to the menu and finish.
        shadowOf(wizard).receiveResult(shadowOf(wizard).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        final MenuActivity menu = follow(MenuActivity.class);
        Assert.assertTrue(wizard.isFinishing());

        // What the steps saved, on the user's profile: side menu header, edit profile, preview.
        tapSideMenu(menu, 0);
        waitUntil("edit profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                return f instanceof EditProfileFragment && f.getView() != null
                        && f.getView().findViewById(R.id.preview_tab) != null;
            }
        });
        menu.findViewById(R.id.preview_tab).performClick();
        waitUntil("my profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                return f instanceof MyProfileFragment && f.isResumed();
            }
        });
        idle(500);
        // Saves a screenshot of the profile under this name before the assertions.
        Screens.save(menu, "wizard_result_profile");
        View profile = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        Assert.assertEquals("Wizard Joe", text(profile, R.id.name_profile));
        Assert.assertEquals("Hello there", text(profile, R.id.intro_about));
        Assert.assertEquals("Dating someone special", text(profile, R.id.relationship));
        Assert.assertEquals("170cm (5'6\")", text(profile, R.id.height));
        Assert.assertEquals("Artistic", chipText(profile, R.id.general_characterstics));
        Assert.assertEquals("With family", text(profile, R.id.lives));
        Assert.assertEquals("Antiques", chipText(profile, R.id.general_interests));
        Assert.assertEquals("Someone kind", text(profile, R.id.intro_looking_for));
        Assert.assertEquals("22 - 37", text(profile, R.id.age_between));
        Assert.assertEquals("Men", text(profile, R.id.interested_in));
        Assert.assertEquals("Chat", chipText(profile, R.id.looking_for_activities));
        // With a photo uploaded in the first step, the header overlay is hidden and the photo
        // strip is shown.
        Assert.assertEquals(View.GONE, profile.findViewById(R.id.header_picture_overlay).getVisibility());
        Assert.assertEquals(View.VISIBLE, profile.findViewById(R.id.photos_list).getVisibility());
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String chipText(View root, int flow) {
        // Reads only the first chip of a flow layout, matching the single chip picked in each
        // step.
        return ((TextView) ((ViewGroup) root.findViewById(flow)).getChildAt(0)).getText().toString();
    }
    /**
     * A user who already has a public photo and an introduction starts on the lifestyle step. The
     * first skip is answered with the positive button, which keeps the wizard open. The second
     * skip is answered with the negative button, which leaves for the menu.
     */
    @Test
    public void wizardOpensOnTheFirstIncompleteStepAndSkipLeavesForTheMenu() throws Exception {
        String token = TestBackend.newUser("Skipper", "wizard.skip@example.com", "secret1");
        uploadAs(token, "public", false);
        updateAs(token, "{\"general\":{\"introduction\":\"Hi\"}}");
        logIn("wizard.skip@example.com", "secret1");
        SetUpWizardActivity wizard = follow(SetUpWizardActivity.class);

        View lifestyle = step(wizard, LifestyleWizardFragment.class);
        Assert.assertEquals(wizard.getString(R.string.toast_setup_lifestyle), ShadowToast.getTextOfLatestToast());
        Toolbar toolbar = (Toolbar) lifestyle.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_skip, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        Assert.assertFalse(wizard.isFinishing());
        toolbar.getMenu().performIdentifierAction(R.id.action_skip, 0);
        Assert.assertEquals(wizard.getString(R.string.skip_setup_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        follow(MenuActivity.class);
        Assert.assertTrue(wizard.isFinishing());
    }
    /**
     * With the sw600dp qualifier, the tab strip marks finished steps with an end drawable (index 2
     * of the compound drawables). The current lifestyle tab has none. The unfinished looking-for
     * tab is covered by an overlay and has no click listener.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletTheFinishedStepsAreTickedAndCanBeOpenedAgain() throws Exception {
        String token = TestBackend.newUser("Tab", "wizard.tablet@example.com", "secret1");
        uploadAs(token, "public", false);
        updateAs(token, "{\"general\":{\"introduction\":\"Hi\"}}");
        logIn("wizard.tablet@example.com", "secret1");
        SetUpWizardActivity wizard = follow(SetUpWizardActivity.class);
        step(wizard, LifestyleWizardFragment.class);
        Assert.assertNotNull(((TextView) wizard.findViewById(R.id.public_tab)).getCompoundDrawables()[2]);
        Assert.assertNotNull(((TextView) wizard.findViewById(R.id.general_tab)).getCompoundDrawables()[2]);
        Assert.assertNull(((TextView) wizard.findViewById(R.id.lifestyle_tab)).getCompoundDrawables()[2]);
        Assert.assertEquals(View.GONE, wizard.findViewById(R.id.lifestyle_tab_overlay).getVisibility());
        Assert.assertEquals(View.VISIBLE, wizard.findViewById(R.id.looking_for_tab_overlay).getVisibility());
        Assert.assertFalse(wizard.findViewById(R.id.looking_for_tab).hasOnClickListeners());

        // A finished tab opens its step again, loaded with the saved introduction "Hi".
        wizard.findViewById(R.id.general_tab).performClick();
        View general = step(wizard, GeneralDetailsWizardFragment.class);
        waitForText(general, R.id.intro_general, "Hi");
    }
}
