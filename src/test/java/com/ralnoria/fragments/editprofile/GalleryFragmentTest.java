/*
 * Drives the photo gallery of the profile editor. A complete user logs in and opens the photos
 * section. For each of the three album pages (public, unlockable, messaging) it adds a
 * solid-colour picture through the add action, waiting first for the quota dialog and then for the
 * grid to grow by one. The new public photo is opened in the viewer and set as main, and the
 * viewer's OK result is handed back to the menu. The other public photo is then long-pressed and
 * deleted. Finally a second account queries the profile to check the main photo, the single public
 * photo and a locked unlockable album.
 */
package com.ralnoria.fragments.editprofile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.activities.GalleryPhotoViewActivity;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.EditProfileFragment;
import com.ralnoria.fragments.EditProfileFragmentTest;
import com.ralnoria.fragments.gallery.MessagingPhotoFragment;
import com.ralnoria.fragments.gallery.PublicPhotoFragment;
import com.ralnoria.fragments.gallery.UnblockablePhotoFragment;

import org.junit.Assert;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The public, unlockable and messaging albums: add, set as main, delete.
 */
public class GalleryFragmentTest extends AppTest {

    @Test
    public void photosAreAddedToEachAlbumSetAsMainAndDeleted() throws Exception {
        newCompleteUser("Gail", "gallery@example.com", "secret1");
        logIn("gallery@example.com", "secret1");
        final MenuActivity menu = follow(MenuActivity.class);
        EditProfileFragment edit = EditProfileFragmentTest.openEditProfile(menu);
        View gallery = EditProfileFragmentTest.openSection(edit, R.id.photos_tab, GalleryFragment.class);
        // The gallery fragment is found in the edit fragment's pane container, and its child
        // fragments are the album pages that grid searches.
        Fragment galleryFragment = edit.getChildFragmentManager().findFragmentById(R.id.pane_fragment_container);
        Toolbar toolbar = (Toolbar) gallery.findViewById(R.id.toolbar);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        final GridView publicGrid = grid(galleryFragment, PublicPhotoFragment.class);

        // Each page gets its own colour, so each upload is a different image.
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        GridView[] grids = {publicGrid, grid(galleryFragment, UnblockablePhotoFragment.class),
                grid(galleryFragment, MessagingPhotoFragment.class)};
        // Colours and grids are indexed by page, so the pager's page order must match the grids
        // array: public, unlockable, messaging.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            // The pause lets the pager settle before the toolbar action is sent to the current
            // page.
            idle(200);
            final GridView grid = grids[page];
            // The count before the upload is taken per page, and the wait below expects exactly
            // one more.
            final int before = grid.getCount();
            toolbar.getMenu().performIdentifierAction(R.id.action_add_photo, 0);
            // The add action first shows an alert dialog, and the test waits for it to be showing
            // before handing over the picked image.
            waitUntil("the quota", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                            && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing();
                }
            });
            pickFromGallery(menu, png(40, 40, colours[page]));
            waitUntil("the uploaded photo", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return grid.getCount() == before + 1;
                }
            });
        }

        // The new public photo, set as main in the viewer.
        pager.setCurrentItem(0);
        idle(200);
        // The newest public photo is expected at index 0 of the cached public album, which matches
        // the first grid cell clicked next.
        int added = MyProfileHelper.getInstance().getMyProfilePhotos().public1.photos.get(0).id;
        publicGrid.performItemClick(publicGrid.getChildAt(0), 0, 0);
        GalleryPhotoViewActivity viewer = follow(GalleryPhotoViewActivity.class);
        Assert.assertEquals(View.VISIBLE, viewer.findViewById(R.id.set_as_main).getVisibility());
        viewer.findViewById(R.id.set_as_main).performClick();
        waitUntil("the new main photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Completion is detected only by this toast text, so changing the message breaks
                // the wait.
                return "updated successfully".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The cached profile's main photo must now be the one just added.
        Assert.assertEquals(added, MyProfileHelper.getInstance().getMyProfile().photo.id);
        Assert.assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        viewer.finish();
        // The menu started the viewer for a result; delivering RESULT_OK by hand lets the menu
        // react as it would after the viewer closes.
        Intent request = shadowOf(menu).getNextStartedActivityForResult().intent;
        shadowOf(menu).receiveResult(request, Activity.RESULT_OK, null);

        // The old main photo, selected with a long press and deleted.
        int old = MyProfileHelper.getInstance().getMyProfilePhotos().public1.photos.get(1).id;
        // The long-click listener is called directly for position 1. The overlay must then show on
        // that cell only, and the delete action must appear in the toolbar.
        publicGrid.getOnItemLongClickListener().onItemLongClick(publicGrid, publicGrid.getChildAt(1), 1, 0);
        idle(100);
        Assert.assertEquals(View.VISIBLE, publicGrid.getChildAt(1).findViewById(R.id.overLay).getVisibility());
        Assert.assertEquals(View.GONE, publicGrid.getChildAt(0).findViewById(R.id.overLay).getVisibility());
        Assert.assertTrue(toolbar.getMenu().findItem(R.id.action_delete_photo).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_delete_photo, 0);
        waitUntil("the deletion", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Deletion is complete when one public photo is left.
                return publicGrid.getCount() == 1;
            }
        });
        // The delete action is hidden again once the selection is gone.
        Assert.assertFalse(toolbar.getMenu().findItem(R.id.action_delete_photo).isVisible());

        // Another user sees the new main photo, the one public photo and the unlockable one locked.
        String other = TestBackend.newUser("Guest", "gallery.guest@example.com", "secret1");
        JsonObject input = new JsonObject();
        input.addProperty("profileId", Integer.parseInt(RalnoRiaPreferences.getUserId(menu)));
        JsonObject seen = TestBackend.query(other, "profile:profile", input).getAsJsonObject("output");
        Assert.assertEquals(added, seen.getAsJsonObject("profile").getAsJsonObject("photo").get("id").getAsInt());
        JsonArray shown = seen.getAsJsonObject("albums").getAsJsonObject("public").getAsJsonArray("photos");
        Assert.assertEquals(1, shown.size());
        Assert.assertEquals(added, shown.get(0).getAsJsonObject().get("id").getAsInt());
        Assert.assertNotEquals(old, added);
        JsonObject locked = seen.getAsJsonObject("albums").getAsJsonObject("unlockable");
        // Another user sees the unlockable album's total of one but receives no photos from it.
        Assert.assertEquals(1, locked.get("total").getAsInt());
        Assert.assertEquals(0, locked.getAsJsonArray("photos").size());
    }

    /**
     * Returns the grid_view of the first child fragment of the gallery that is an instance of
     * page, or null if none is attached. Call it only after the pager has created its pages.
     */
    private static GridView grid(Fragment gallery, Class<? extends Fragment> page) {
        for (Fragment f : gallery.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return (GridView) f.getView().findViewById(R.id.grid_view);
            }
        }
        return null;
    }
}
