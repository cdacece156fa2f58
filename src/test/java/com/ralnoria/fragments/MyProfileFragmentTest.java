/*
 * Checks the preview of one's own profile. A complete user with two extra uploads opens Edit
 * Profile and taps the preview tab. The test then checks the name and photo counts and opens
 * MyProfilePhotoViewActivity, first from the profile picture and then from a photo in the strip.
 */
package com.ralnoria.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.Screens;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.MyProfilePhotoViewActivity;
import com.ralnoria.datahelpers.MyProfileHelper;
import com.ralnoria.dataobjects.JsonModels;

import org.junit.Assert;
import org.junit.Test;

import java.util.concurrent.Callable;

import it.sephiroth.android.library.widget.HListView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The preview of one's own profile and the viewer of one's own photos.
 */
public class MyProfileFragmentTest extends AppTest {

    @Test
    public void previewShowsMyPhotosAndTheProfilePictureOpensOnItself() throws Exception {
        String token = newCompleteUser("Mia", "my.profile@example.com", "secret1");
        uploadAs(token, "public", false);
        uploadAs(token, "unlockable", false);
        logIn("my.profile@example.com", "secret1");
        // follow returns the MenuActivity that the login started.
        final MenuActivity menu = follow(MenuActivity.class);
        EditProfileFragment edit = EditProfileFragmentTest.openEditProfile(menu);
        edit.getView().findViewById(R.id.preview_tab).performClick();
        waitUntil("my profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                // Waits for the preview to replace Edit Profile in content_frame and be resumed.
                return f instanceof MyProfileFragment && f.isResumed();
            }
        });
        idle(500);
        Screens.save(menu, "my_profile");
        View profile = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        Assert.assertEquals("Mia", ((TextView) profile.findViewById(R.id.name_profile)).getText().toString());
        Assert.assertEquals("3 photos", ((TextView) profile.findViewById(R.id.photos_text)).getText().toString());
        Assert.assertEquals("1 unlocked", ((TextView) profile.findViewById(R.id.unblock_text)).getText().toString());

        // The profile picture is the first public photo uploaded, now second in the album.
        JsonModels.Photos albums = MyProfileHelper.getInstance().getMyProfilePhotos();
        Assert.assertEquals(albums.public1.photos.get(1).id, MyProfileHelper.getInstance().getMyProfile().photo.id);
        profile.findViewById(R.id.profile_pic).performClick();
        MyProfilePhotoViewActivity viewer = follow(MyProfilePhotoViewActivity.class);
        // The viewer gets every photo path in the "photos" extra. It opens at index 1, the profile
        // picture's place in the album, and that entry ends with the picture's image path.
        Assert.assertEquals(3, viewer.getIntent().getStringArrayExtra("photos").length);
        Assert.assertEquals(1, ((ViewPager) viewer.findViewById(R.id.view_pager)).getCurrentItem());
        Assert.assertTrue(viewer.getIntent().getStringArrayExtra("photos")[1].endsWith(albums.public1.photos.get(1).image.path));
        // The viewer is finished so the next clicks act on the menu activity again.
        viewer.finish();

        // A photo of the strip opens the viewer on that photo.
        HListView strip = (HListView) profile.findViewById(R.id.photos_list);
        strip.performItemClick(strip.getChildAt(2), 2, 0);
        // The started intent is only read and is not followed. It must name the viewer and carry
        // the tapped strip position 2 as "pos".
        Intent next = shadowOf(menu).getNextStartedActivity();
        Assert.assertEquals(MyProfilePhotoViewActivity.class.getName(), next.getComponent().getClassName());
        Assert.assertEquals(2, next.getIntExtra("pos", -1));
    }
}
