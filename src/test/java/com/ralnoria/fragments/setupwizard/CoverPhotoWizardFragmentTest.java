/*
 * Drives the setup wizard's cover step. The user is prepared through the backend with a public
 * photo, three profile sections and three covers, then logs in and lands in the wizard. The
 * personal covers tab, pager page 0, lists the three covers. Two gallery picks raise the count to
 * four and then five, and a third pick opens the limit screen with the quota photosLimit_cover.
 * personalGrid finds that tab's grid among the pane's child fragments by their pos argument.
 */
package com.ralnoria.fragments.setupwizard;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;

import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.activities.LimitErrorActivity;
import com.ralnoria.activities.SetUpWizardActivity;
import com.ralnoria.backend.TestBackend;

import org.junit.Assert;
import org.junit.Test;

import java.util.concurrent.Callable;

import static com.ralnoria.activities.SetUpWizardActivityTest.step;

/**
 * The wizard's cover step: the user's own covers, uploaded up to the free limit.
 */
public class CoverPhotoWizardFragmentTest extends AppTest {

    @Test
    public void uploadedCoversAreListedUpToTheLimit() throws Exception {
        String token = TestBackend.newUser("Cover", "wizard.cover@example.com", "secret1");
        uploadAs(token, "public", false);
        updateAs(token, "{\"general\":{\"introduction\":\"Hi\"},\"lifestyle\":{\"lives\":\"alone\"},"
                + "\"lookingFor\":{\"introduction\":\"Anyone\"}}");
        for (int i = 0; i < 3; i++) {
            uploadAs(token, "cover", false);
        }
        logIn("wizard.cover@example.com", "secret1");
        // Logging in lands on the wizard activity, which follow returns.
        final SetUpWizardActivity wizard = follow(SetUpWizardActivity.class);
        View cover = step(wizard, CoverPhotoWizardFragment.class);
        ((ViewPager) cover.findViewById(R.id.pager)).setCurrentItem(0);
        idle(300);
        final GridView personal = personalGrid(wizard);
        // The three covers uploaded before login are listed.
        Assert.assertEquals(3, personal.getCount());

        Toolbar toolbar = (Toolbar) cover.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_add_photo, 0);
        // Each pick feeds a generated 320 by 120 image as the gallery result and must raise the
        // count by exactly one.
        pickFromGallery(wizard, png(320, 120, Color.YELLOW));
        waitUntil("the uploaded cover", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return personal.getCount() == 4;
            }
        });
        toolbar.getMenu().performIdentifierAction(R.id.action_add_photo, 0);
        pickFromGallery(wizard, png(320, 120, Color.CYAN));
        waitUntil("the uploaded cover", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return personal.getCount() == 5;
            }
        });
        // A sixth cover is over the free limit: the limit screen tells why.
        toolbar.getMenu().performIdentifierAction(R.id.action_add_photo, 0);
        pickFromGallery(wizard, png(320, 120, Color.MAGENTA));
        LimitErrorActivity limit = follow(LimitErrorActivity.class);
        // The limit screen's intent names the quota that was reached.
        Assert.assertEquals("photosLimit_cover", limit.getIntent().getStringExtra("quotaLimit"));
    }

    private static GridView personalGrid(SetUpWizardActivity wizard) {
        for (Fragment page : wizard.getSupportFragmentManager().findFragmentById(R.id.pane_fragment_container)
                .getChildFragmentManager().getFragments()) {
            // Child pages carry their pager position in the pos argument, and null is returned if
            // none of them is page 0.
            if (page.getArguments().getInt("pos") == 0) {
                return (GridView) page.getView().findViewById(R.id.cover_grid);
            }
        }
        return null;
    }
}
