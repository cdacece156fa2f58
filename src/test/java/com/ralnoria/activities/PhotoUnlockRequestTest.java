/*
 * Checks that a locked photo on another profile opens the photo viewer with an unlock-request
 * control, and that tapping the control records a request. One user uploads into the "unlockable"
 * album. A second user opens the menu and then that profile, and the test polls the viewer until
 * the control goes away. The request is then checked from two sides: the owner's association read
 * from the backend, and the sentUnlockRequest flag that the profile helper singleton keeps on the
 * current photos.
 */
package com.ralnoria.activities;

import com.google.gson.JsonParser;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.backend.TestBackend;

import org.junit.Test;

import java.util.concurrent.Callable;

import it.sephiroth.android.library.widget.HListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Asking for another profile's unlockable photos. */
public class PhotoUnlockRequestTest extends AppTest {

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    /**
     * Starts a session with the token and asks for the profile back, then reads output.profile.id.
     * The owner uses this id to look up the requester's profile.
     */
    private static int idOf(String token) throws Exception {
        return JsonParser.parseString(TestBackend.queryText(token, "auth:session_start", "{\"returnProfile\":true}")).getAsJsonObject()
                .getAsJsonObject("output").getAsJsonObject("profile").get("id").getAsInt();
    }

    @Test
    public void lockedPhotoAsksItsOwnerToUnlock() throws Exception {
        String bob = TestBackend.newUser("Bob", "bob-photo@example.com", "secret1");
        TestBackend.queryText(bob, "photo:upload", "{\"album\":\"unlockable\",\"fileData\":\"" + PNG + "\"}");
        String al = TestBackend.newUser("Al", "al-photo@example.com", "secret1");
        MenuActivity menu = openMenu(al);
        openProfile(menu, 0, "Bob");

        ((HListView) menu.findViewById(R.id.photos_list)).performItemClick(null, 0, 0);
        final PhotoViewActivity photos = follow(PhotoViewActivity.class);
        // Waits until the request control exists and the sliding panel is expanded, so the click
        // lands on a shown control.
        waitUntil("locked photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photos.findViewById(R.id.unlock_request) != null
                        && ((com.ralnoria.views.SlidingUpPanelLayout) photos.findViewById(R.id.sliding_layout)).isPanelExpanded();
            }
        });
        photos.findViewById(R.id.unlock_request).performClick();
        // The control is removed once the request is done, so its absence marks completion.
        waitUntil("request sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photos.findViewById(R.id.unlock_request) == null;
            }
        });
        // Read from the owner's token: the association with the requester carries
        // "requestReceived" under "unlockable".
        String bobSees = JsonParser.parseString(TestBackend.queryText(bob, "profile:profile", "{\"profileId\":" + idOf(al) + "}"))
                .getAsJsonObject().getAsJsonObject("output").getAsJsonObject("association").get("unlockable").getAsString();
        assertEquals("requestReceived", bobSees);
        assertTrue(com.ralnoria.datahelpers.ProfileHelper.getInstance(photos).getCurrentPhotos().get(0).sentUnlockRequest);
    }
}
