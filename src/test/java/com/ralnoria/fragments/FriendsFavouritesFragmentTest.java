/*
 * Tests the grid of a profile's favourites, reached from that profile's favourites count. Users
 * and their favourites are set up directly on the test backend, and a third user logs in, opens
 * the profile and reads its favourites grid through favouritesOfBob. The tests cover opening a
 * listed profile, going back right after favouriting one, and paging: the grid loads 30 entries
 * and fetches the next page when scrolled to the end.
 */
package com.ralnoria.fragments;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.backend.TestBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Another profile's friends and favourites grid. */
public class FriendsFavouritesFragmentTest extends AppTest {

    /**
     * Shared by all tests in the class and incremented before use, so every created user gets a
     * different email suffix.
     */
    private static int sCount;

    private static String user(String name) throws Exception {
        return TestBackend.newUser(name, name.toLowerCase() + "-ff" + (++sCount) + "@example.com", "secret1");
    }

    /**
     * Reads the profile id of the second user through its own session, then makes the first user
     * add that profile as a favourite.
     */
    private static void favourite(String token, String of) throws Exception {
        int id = JsonParser.parseString(TestBackend.queryText(of, "auth:session_start", "{\"returnProfile\":true}")).getAsJsonObject()
                .getAsJsonObject("output").getAsJsonObject("profile").get("id").getAsInt();
        TestBackend.queryText(token, "profile:association_add", "{\"type\":\"favorite\",\"profileId\":" + id + "}");
    }

    /**
     * Waits until content_frame holds a fragment of the given type with an inflated view, then
     * returns it cast to that type.
     */
    private static <T extends Fragment> T content(final MenuActivity menu, final Class<T> type) throws Exception {
        waitUntil(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                return type.isInstance(f) && f.getView() != null;
            }
        });
        return type.cast(menu.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    /**
     * Opens the first user's profile named "Bob" from the dashboard, taps its favourites count,
     * and checks the toolbar title before returning the grid.
     */
    private static GridView favouritesOfBob(MenuActivity menu) throws Exception {
        openProfile(menu, 0, "Bob");
        menu.findViewById(R.id.favourites_text_background).performClick();
        FriendsFavouritesFragment list = content(menu, FriendsFavouritesFragment.class);
        assertEquals("Bob : Favorites", ((Toolbar) list.getView().findViewById(R.id.toolbar)).getTitle().toString());
        final GridView grid = (GridView) list.getView().findViewById(R.id.grid_view);
        // Returns only once the adapter has at least one entry, so callers can click position 0
        // straight away.
        waitUntil("favourites", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
            }
        });
        return grid;
    }

    @Test
    public void favouritesOfAProfileOpenOneOfThem() throws Exception {
        String carl = user("Carl");
        String bob = user("Bob");
        favourite(bob, carl);
        MenuActivity menu = openMenu(user("Al"));

        GridView grid = favouritesOfBob(menu);
        // Clicking position 0 opens that favourite's profile in the content frame, and the test
        // waits until its general section is visible.
        grid.performItemClick(null, 0, 0);
        final ProfileFragment profile = content(menu, ProfileFragment.class);
        waitUntil("profile of Carl", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profile.getView().findViewById(R.id.general_profile).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Carl", ((TextView) profile.getView().findViewById(R.id.name_profile)).getText().toString());

        // The wink toast shows the opened profile can still be acted on after being reached from
        // the grid.
        profile.getView().findViewById(R.id.winks).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.options_wink).performClick();
        waitForToast("You winked Carl");
    }

    /**
     * Back is pressed right after the favourite is confirmed; the favourite must still reach the
     * backend and the activity must not finish.
     */
    @Test
    public void backRightAfterFavouritingAProfileKeepsTheFavouriteWithoutACrash() throws Exception {
        final String carl = user("Carl");
        String bob = user("Bob");
        favourite(bob, carl);
        MenuActivity menu = openMenu(user("Al"));

        favouritesOfBob(menu).performItemClick(null, 0, 0);
        final ProfileFragment profile = content(menu, ProfileFragment.class);
        waitUntil("profile of Carl", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profile.getView().findViewById(R.id.general_profile).getVisibility() == View.VISIBLE;
            }
        });
        profile.getView().findViewById(R.id.ab_favorite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper for only 50 ms, so the back press comes right after the
        // confirmation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        menu.onBackPressed();

        final int carlId = profileId(carl);
        waitUntil("favourite of Carl stored", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A plain text search for the quoted name in the raw reply is enough here, since
                // the viewer is the only user who favourites this profile.
                return TestBackend.queryText(carl, "search:association", "{\"profileId\":" + carlId
                        + ",\"type\":\"inFavorites\"}").contains("\"Al\"");
            }
        });
        // One more second of idling lets delayed work from the left screen run before checking
        // that the activity is still alive.
        idle(1000);
        assertFalse(menu.isFinishing());
    }

    /**
     * Thirty-one favourites fill the first page of 30 exactly with one to spare, so the 31st entry
     * can only arrive with the second page.
     */
    @Test
    public void favouritesPageBy30AndThoseOverTheLimitAreUnavailable() throws Exception {
        String[] favs = new String[31];
        for (int i = 0; i < favs.length; i++) {
            favs[i] = user("Fav" + i);
        }
        String bob = user("Bob");
        for (String fav : favs) {
            favourite(bob, fav);
        }
        MenuActivity menu = openMenu(user("Al"));

        final GridView grid = favouritesOfBob(menu);
        assertEquals(30, grid.getAdapter().getCount());
        // Scrolling to the last loaded cell, index 29, is what pulls in the next page and raises
        // the count to 31.
        grid.smoothScrollToPosition(29);
        waitUntil("second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 31;
            }
        });
        // Position 30 is the entry from the second page; clicking it must show the "not available"
        // toast instead of opening the profile.
        grid.performItemClick(null, 30, 30);
        assertEquals("This profile is not available", ShadowToast.getTextOfLatestToast());
    }
}
