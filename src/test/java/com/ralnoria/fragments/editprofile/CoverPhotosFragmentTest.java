/*
 * Covers the user's own cover photos and the stock covers in Edit Profile. Three covers are
 * uploaded through the backend before login. The test adds one through the gallery picker until
 * the limit refuses more, deletes one with a long press, and sets one as main in
 * CoverPhotoViewActivity. It then sets a stock cover and confirms it as another user sees it on
 * the backend.
 */
package com.ralnoria.fragments.editprofile;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.activities.CoverPhotoViewActivity;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.EditProfileFragment;
import com.ralnoria.fragments.EditProfileFragmentTest;

import org.junit.Assert;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The user's own covers (add up to the limit, delete, set as main) and the stock covers.
 */
public class CoverPhotosFragmentTest extends AppTest {

    @Test
    public void personalCoversAreAddedToTheLimitDeletedAndSetAndAStockCoverIsSet() throws Exception {
        String token = newCompleteUser("Cora", "covers@example.com", "secret1");
        // Three uploads here make the personal grid show 4 entries.
        for (int i = 0; i < 3; i++) {
            uploadAs(token, "cover", false);
        }
        logIn("covers@example.com", "secret1");
        final MenuActivity menu = follow(MenuActivity.class);
        EditProfileFragment edit = EditProfileFragmentTest.openEditProfile(menu);
        View covers = EditProfileFragmentTest.openSection(edit, R.id.cover_photos_tab, CoverPhotosFragment.class);
        Fragment coversFragment = edit.getChildFragmentManager().findFragmentById(R.id.pane_fragment_container);
        Toolbar toolbar = (Toolbar) covers.findViewById(R.id.toolbar);
        // The personal covers are the grid of category 0; the stock covers are category 1.
        final GridView personal = grid(coversFragment, 0);
        Assert.assertEquals(4, personal.getCount());

        toolbar.getMenu().performIdentifierAction(R.id.action_add_photo, 0);
        waitUntil("the picker", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        // pickFromGallery answers the picker dialog with a 300x200 yellow PNG. The wait then
        // watches for the upload to bring the grid to 5.
        pickFromGallery(menu, png(300, 200, Color.YELLOW));
        waitUntil("the uploaded cover", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return personal.getCount() == 5;
            }
        });
        // Five covers is the free limit: adding one more is refused before the picker.
        toolbar.getMenu().performIdentifierAction(R.id.action_add_photo, 0);
        waitUntil("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.getString(R.string.photo_limit_reached).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // The newest cover, selected with a long press and deleted.
        personal.getOnItemLongClickListener().onItemLongClick(personal, personal.getChildAt(0), 0, 0);
        // A long press selects the cover, and selecting it makes the delete item visible.
        Assert.assertTrue(toolbar.getMenu().findItem(R.id.action_delete_photo).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_delete_photo, 0);
        waitUntil("the deletion", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait checks both the grid and the cached photo list, so the deletion has
                // reached the helper and not just the screen.
                return personal.getCount() == 4 && MyProfileHelper.getInstance().getMyProfilePhotos().cover.photos.size() == 4;
            }
        });

        // Another own cover, set as main in the cover viewer.
        int chosen = MyProfileHelper.getInstance().getMyCoverCategories().get(0).options.get(1).id;
        personal.performItemClick(personal.getChildAt(1), 1, 0);
        final CoverPhotoViewActivity viewer = follow(CoverPhotoViewActivity.class);
        viewer.findViewById(R.id.set_as_main).performClick();
        waitUntil("the new cover", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // set_as_main hides itself once the change has gone through.
                return viewer.findViewById(R.id.set_as_main).getVisibility() == View.GONE;
            }
        });
        Assert.assertEquals("updated successfully", ShadowToast.getTextOfLatestToast());
        Assert.assertEquals(chosen, MyProfileHelper.getInstance().getMyProfile().cover.id);
        viewer.finish();

        // A stock cover.
        ((ViewPager) covers.findViewById(R.id.pager)).setCurrentItem(1);
        idle(300);
        GridView stock = grid(coversFragment, 1);
        stock.performItemClick(stock.getChildAt(0), 0, 0);
        final CoverPhotoViewActivity stockViewer = follow(CoverPhotoViewActivity.class);
        stockViewer.findViewById(R.id.set_as_main).performClick();
        waitUntil("the stock cover", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stockViewer.findViewById(R.id.set_as_main).getVisibility() == View.GONE;
            }
        });
        // A separate visitor account loads this profile from the backend. This shows the stock
        // cover ref was saved on the server, and it must match the cached profile.
        String other = TestBackend.newUser("Visitor", "covers.visitor@example.com", "secret1");
        JsonObject input = new JsonObject();
        input.addProperty("profileId", Integer.parseInt(RalnoRiaPreferences.getUserId(menu)));
        JsonObject seen = TestBackend.query(other, "profile:profile", input).getAsJsonObject("output").getAsJsonObject("profile");
        Assert.assertEquals("nature-lake", seen.getAsJsonObject("cover").get("ref").getAsString());
        Assert.assertEquals("nature-lake", MyProfileHelper.getInstance().getMyProfile().cover.ref);
    }

    private static GridView grid(Fragment covers, int category) {
        // Each page of the pager is a child fragment with its category index in the "pos"
        // argument.
        for (Fragment f : covers.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("pos") == category) {
                return (GridView) f.getView().findViewById(R.id.cover_grid);
            }
        }
        // Returns null when no page has been created for that category yet.
        return null;
    }
}
