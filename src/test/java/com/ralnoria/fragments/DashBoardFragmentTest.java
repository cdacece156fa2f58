/*
 * Exercises what a logged-in user can do on another user's profile: viewing it, favouriting,
 * friend requests, icebreakers, reporting and blocking. Each test creates its users on the test
 * backend with distinct emails, opens the profile through the dashboard, taps through the screen
 * and its dialogs, and then checks the result from the other user's side with raw JSON backend
 * queries. Association lists are read through listOf, and the relation between two profiles
 * through association. Asynchronous results are awaited with waitUntil on visible state such as a
 * splash view, an icon or a toast.
 */
package com.ralnoria.fragments;

import android.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.Screens;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.backend.TestBackend;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The jobs done from another user's profile on the dashboard. */
public class DashBoardFragmentTest extends AppTest {

    /**
     * Passed as fileData in photo uploads as a bare base64 string, without the data URL prefix the
     * chat tests put in front.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";
    /**
     * Shared by all tests in the class and incremented before use, so the email suffixes run 1, 2,
     * 3 and no two users collide during a run.
     */
    private static int sCount;

    /**
     * The email is the lower-cased name plus "-dash" and the next counter value, so two calls with
     * the same name still give different emails.
     */
    private static String user(String name) throws Exception {
        return TestBackend.newUser(name, name.toLowerCase() + "-dash" + (++sCount) + "@example.com", "secret1");
    }

    /**
     * Sends the input as ready-made JSON text and parses the reply into a Gson object.
     */
    private static JsonObject query(String token, String type, String input) throws Exception {
        return JsonParser.parseString(TestBackend.queryText(token, type, input)).getAsJsonObject();
    }

    /**
     * Starts a session with returnProfile set, only to read the profile id; each call is a
     * separate backend round trip.
     */
    private static int idOf(String token) throws Exception {
        return query(token, "auth:session_start", "{\"returnProfile\":true}").getAsJsonObject("output")
                .getAsJsonObject("profile").get("id").getAsInt();
    }

    /** Ids of the profiles on one of the user's association lists. */
    private static String listOf(String token, String type) throws Exception {
        // Reads the first page of up to 30 results and joins their name fields with spaces; an
        // empty list yields "", which the removal tests compare against.
        JsonArray results = query(token, "search:association", "{\"profileId\":" + idOf(token) + ",\"type\":\"" + type
                + "\",\"offset\":0,\"limit\":30}").getAsJsonObject("output").getAsJsonArray("results");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < results.size(); i++) {
            ids.append(results.get(i).getAsJsonObject().get("name").getAsString()).append(' ');
        }
        return ids.toString().trim();
    }

    /**
     * Reads the text of a TextView found anywhere in the menu activity.
     */
    private static String text(MenuActivity menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    /**
     * The viewed user gets an introduction, one public and one unlockable photo and one favourite,
     * so the profile should show "1 locked" and "1 favorite".
     */
    @Test
    public void openingAProfileShowsItsDetailsAndCountsAsAVisit() throws Exception {
        String bob = user("Bob");
        String carl = user("Carl");
        query(bob, "profile:update", "{\"profile\":{\"general\":{\"introduction\":\"Likes hiking\"}},\"returnProfile\":true}");
        query(bob, "photo:upload", "{\"album\":\"public\",\"fileData\":\"" + PNG + "\"}");
        query(bob, "photo:upload", "{\"album\":\"unlockable\",\"fileData\":\"" + PNG + "\"}");
        query(bob, "profile:association_add", "{\"type\":\"favorite\",\"profileId\":" + idOf(carl) + "}");
        String al = user("Al");
        MenuActivity menu = openMenu(al);

        openProfile(menu, 0, "Bob");

        Screens.save(menu, "profile");
        assertEquals("Bob", text(menu, R.id.name_profile));
        // A width above zero shows the name view has been laid out, not just filled with text.
        assertTrue("name laid out", menu.findViewById(R.id.name_profile).getWidth() > 0);
        assertEquals("Likes hiking", text(menu, R.id.intro_about));
        assertEquals("1 locked", text(menu, R.id.unblock_text));
        assertEquals("1 favorite", text(menu, R.id.favourites_text));
        // Opening the profile must add the viewer to the viewed user's inVisited list.
        assertEquals("Al", listOf(bob, "inVisited"));
    }

    /**
     * The favourite button toggles: the first confirmed dialog adds the viewer to the viewed
     * user's inFavorites, and the second removes them again.
     */
    @Test
    public void favouriteIsAddedAfterTheDialogAndRemovedAgain() throws Exception {
        String bob = user("Bob");
        final MenuActivity menu = openMenu(user("Al"));
        openProfile(menu, 0, "Bob");

        menu.findViewById(R.id.ab_favorite).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("favourite", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.findViewById(R.id.favourite_splash).getVisibility() == android.view.View.VISIBLE;
            }
        });
        assertEquals("Al", listOf(bob, "inFavorites"));

        menu.findViewById(R.id.ab_favorite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("favourite removed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.findViewById(R.id.favourite_splash).getVisibility() != android.view.View.VISIBLE;
            }
        });
        assertEquals("", listOf(bob, "inFavorites"));
    }

    /**
     * Fetches the profile with returnAssociation so the reply holds the relation seen from the
     * token's user toward the profile with the given id.
     */
    private static JsonObject association(String token, int of) throws Exception {
        return query(token, "profile:profile", "{\"profileId\":" + of + ",\"returnAssociation\":true}")
                .getAsJsonObject("output").getAsJsonObject("association");
    }

    /**
     * Waits until the ImageView shows a drawable built from the given resource; a null drawable
     * counts as not yet there.
     */
    private static void waitForIcon(final MenuActivity menu, final int id, final int drawable) throws Exception {
        waitUntil("icon", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.graphics.drawable.Drawable d = ((android.widget.ImageView) menu.findViewById(id)).getDrawable();
                return d != null && org.robolectric.Shadows.shadowOf(d).getCreatedFromResId() == drawable;
            }
        });
    }

    /**
     * The preview is opened by clicking the user's card in the search grid, and the test waits
     * until the sliding panel reports itself expanded.
     */
    @Test
    public void tappingThePreviewRibbonFavouritesWithoutADialog() throws Exception {
        String bob = user("Bob");
        final MenuActivity menu = openMenu(user("Al"));
        android.widget.AbsListView grid = searchGrid(menu, 0, "Bob");
        grid.performItemClick(null, cardOf(grid, "Bob"), 0);
        final com.ralnoria.views.SlidingUpPanelLayout preview = (com.ralnoria.views.SlidingUpPanelLayout) menu.findViewById(R.id.main_sliding_layout);
        waitUntil("preview", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preview.isPanelExpanded();
            }
        });

        android.view.View ribbon = menu.findViewById(R.id.favorite_drag_view);
        // A down and an up event at the same point, 10 ms apart, form a plain tap on the ribbon;
        // that tap alone must make the favourite splash appear.
        ribbon.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        ribbon.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        waitUntil("favourite", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.findViewById(R.id.favourite_splash).getVisibility() == android.view.View.VISIBLE;
            }
        });
        assertEquals("Al", listOf(bob, "inFavorites"));
    }

    /**
     * After the confirmed request the icon switches to the sent state, and the other side sees the
     * relation as requestReceived.
     */
    @Test
    public void friendRequestIsSentAndTheOtherSideReceivesIt() throws Exception {
        String bob = user("Bob");
        String al = user("Al");
        MenuActivity menu = openMenu(al);
        openProfile(menu, 0, "Bob");

        menu.findViewById(R.id.ab_friend).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Send a friend request to Bob?", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForIcon(menu, R.id.ab_friend, R.drawable.ic_ab_friend_sent);
        assertEquals("requestReceived", association(bob, idOf(al)).get("friends").getAsString());
    }

    /**
     * The other user sends the request first, so the icon starts in the pending state; confirming
     * once accepts it, and confirming again removes the friendship.
     */
    @Test
    public void receivedFriendRequestIsAcceptedThenTheFriendRemoved() throws Exception {
        String bob = user("Bob");
        String al = user("Al");
        query(bob, "profile:association_add", "{\"type\":\"friend\",\"profileId\":" + idOf(al) + "}");
        MenuActivity menu = openMenu(al);
        openProfile(menu, 0, "Bob");
        waitForIcon(menu, R.id.ab_friend, R.drawable.ic_ab_friend_pending);

        menu.findViewById(R.id.ab_friend).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForIcon(menu, R.id.ab_friend, R.drawable.ic_ab_friend);
        assertEquals("Al", listOf(bob, "friends"));

        menu.findViewById(R.id.ab_friend).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForIcon(menu, R.id.ab_friend, R.drawable.ic_ab_not_friend);
        assertEquals("", listOf(bob, "friends"));
    }

    /**
     * The smile option should show its toast, add 1 to the chat badge, and appear as the last
     * message of the other user's newest inbox conversation.
     */
    @Test
    public void icebreakerReachesTheOtherSide() throws Exception {
        String bob = user("Bob");
        MenuActivity menu = openMenu(user("Al"));
        openProfile(menu, 0, "Bob");

        menu.findViewById(R.id.winks).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.options_smile).performClick();
        waitForToast("You smiled Bob");
        assertEquals("1", text(menu, R.id.badge_chat));
        // Only the first conversation of the inbox is read, since the smile is the newest message
        // the other user has.
        JsonObject last = query(bob, "messaging:conversations", "{\"folder\":\"inbox\",\"limit\":30,\"returnLastMessage\":true,\"returnProfileSummaries\":true}")
                .getAsJsonObject("output").getAsJsonArray("conversations").get(0).getAsJsonObject();
        assertEquals("notification:icebreaker:smile", last.getAsJsonObject("lastMessage").get("type").getAsString());

        menu.findViewById(R.id.winks).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.options_wink).performClick();
        waitForToast("You winked Bob");
    }

    /**
     * Pressing OK without a reason is refused with a toast; once a reason, a comment and the block
     * box are set, the report blocks the profile.
     */
    @Test
    public void reportAsksForAReasonThenReportsAndBlocks() throws Exception {
        String bob = user("Bob");
        String al = user("Al");
        MenuActivity menu = openMenu(al);
        openProfile(menu, 0, "Bob");
        Toolbar toolbar = (Toolbar) menu.findViewById(R.id.toolbar_profile);

        toolbar.getMenu().performIdentifierAction(R.id.action_report, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Report Bob", ((TextView) dialog.findViewById(R.id.report_title)).getText().toString());
        dialog.findViewById(R.id.report_ok).performClick();
        assertEquals("select reason", ShadowToast.getTextOfLatestToast());

        ((Spinner) dialog.findViewById(R.id.reason_for_reporting)).setSelection(4);
        ((EditText) dialog.findViewById(R.id.comment)).setText("Not him");
        ((CheckBox) dialog.findViewById(R.id.block)).setChecked(true);
        dialog.findViewById(R.id.report_ok).performClick();
        waitForToast("successfully blocked");
        // The block menu item's title flips to "Unblock profile" once the profile is blocked.
        assertEquals("Unblock profile", toolbar.getMenu().findItem(R.id.action_block).getTitle().toString());
        JsonObject block = query(al, "messaging:block_list", "{}").getAsJsonObject("output").getAsJsonArray("blocks").get(0).getAsJsonObject();
        assertEquals(idOf(bob), block.get("profileId").getAsInt());
        assertEquals("Fake profile", block.get("reason").getAsString());
    }

    /**
     * While blocked, the other user's send_message reply has status "false"; after unblocking it
     * is "true" again.
     */
    @Test
    public void blockStopsTheOtherSideUntilUnblocked() throws Exception {
        String bob = user("Bob");
        String al = user("Al");
        String hello = "{\"profileId\":" + idOf(al) + ",\"body\":\"hello\"}";
        MenuActivity menu = openMenu(al);
        openProfile(menu, 0, "Bob");
        Toolbar toolbar = (Toolbar) menu.findViewById(R.id.toolbar_profile);

        toolbar.getMenu().performIdentifierAction(R.id.action_block, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((LinearLayout) org.robolectric.Shadows.shadowOf(dialog).getView()).getChildAt(0)).setText("2");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("successfully blocked");
        assertEquals("false", query(bob, "messaging:send_message", hello).get("status").getAsString());

        // The second tap on the block item unblocks straight away, so no dialog button is pressed
        // before waiting for the toast.
        toolbar.getMenu().performIdentifierAction(R.id.action_block, 0);
        waitForToast("successfully unblocked");
        assertEquals("Block profile", toolbar.getMenu().findItem(R.id.action_block).getTitle().toString());
        assertEquals("true", query(bob, "messaging:send_message", hello).get("status").getAsString());
    }
}
