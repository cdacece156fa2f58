/*
 * Walks a new user through the wizard's public photo step. It first agrees to add a photo from the
 * no-photo confirmation and sends a text file from the gallery, which must be refused while the
 * empty view stays up. It then takes a camera photo from the toolbar's add-photo action: the test
 * writes a small PNG where the app reads the capture, delivers RESULT_OK, and waits for the grid
 * to show one uploaded photo.
 */
package com.ralnoria.fragments.setupwizard;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;

import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.backend.TestBackend;

import org.junit.Assert;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static com.ralnoria.activities.SetUpWizardActivityTest.step;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wizard's public photos step.
 */
public class PublicPhotoWizardFragmentTest extends AppTest {

    @Test
    public void aFileThatIsNoImageIsRefusedAndACameraPhotoIsUploaded() throws Exception {
        TestBackend.newUser("Pic", "wizard.photo@example.com", "secret1");
        logIn("wizard.photo@example.com", "secret1");
        final SetUpWizardActivity wizard = follow(SetUpWizardActivity.class);
        View photos = step(wizard, PublicPhotoWizardFragment.class);

        // Continue with no photo asks first; "add photo" opens the picker, and a file that is no
        // image is refused with the server's message.
        photos.findViewById(R.id.btn_continue).performClick();
        Assert.assertEquals(wizard.getString(R.string.continue_photo_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickFromGallery(wizard, "not a picture".getBytes("UTF-8"));
        waitUntil("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "The file is not a valid image".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The empty view still being visible shows that the refused file never reached the grid.
        Assert.assertEquals(View.VISIBLE, photos.findViewById(R.id.photo_empty_view).getVisibility());

        // The camera writes its photo to the file the app named.
        ((Toolbar) photos.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add_photo, 0);
        // Item 0 of the source chooser is expected to be the camera; the check on the started
        // intent's action confirms it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(wizard).getNextStartedActivityForResult().intent;
        Assert.assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // temp_photo.jpg in the cache directory must be the path the app reads the capture from,
        // since the result delivered below carries no data.
        FileOutputStream out = new FileOutputStream(new File(wizard.getCacheDir(), "temp_photo.jpg"));
        // A 60 by 80 solid blue PNG is a real image, unlike the text bytes sent earlier.
        out.write(png(60, 80, Color.BLUE));
        out.close();
        // With a null data intent, the app has only the file written above to upload.
        shadowOf(wizard).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        final GridView grid = (GridView) photos.findViewById(R.id.grid_view);
        waitUntil("the uploaded photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 1;
            }
        });
        // This is read after the grid has exactly one child, so getChildAt(0) is the camera photo.
        Assert.assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.overLay).getVisibility());
    }
}
