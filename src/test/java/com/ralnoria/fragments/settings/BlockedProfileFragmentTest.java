/*
 * Tests the blocked-profiles page at settings position 6 against the test backend. Blocks are
 * added through backend queries rather than the UI. One test unblocks a row and checks that the
 * removal survives reopening the page. The other holds the request queue, swaps in a wrong signing
 * secret and checks that the rejected reply leaves an empty screen that stays open. Rows are read
 * by asking the adapter for fresh row views, not from the ListView's children.
 */
package com.ralnoria.fragments.settings;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ralnoria.R;
import com.ralnoria.Screens;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.SettingsFragment;
import com.ralnoria.fragments.SettingsTestBase;
import com.ralnoria.network.RequestManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Blocked profiles: the list with names and reasons, unblocking, and a failed profile:summaries. */
public class BlockedProfileFragmentTest extends SettingsTestBase {

    @Test
    public void blockedProfilesAreListedAndOneIsUnblocked() throws Exception {
        MenuActivity menu = logIn("Blocker", "blocker@example.com", "secret1");
        // The stored token is this user's session, and the blocks below are added on its behalf.
        String me = RalnoRiaPreferences.getToken(menu);
        block(me, "Pest", "blocker-pest@example.com", "spam");
        block(me, "Bore", "blocker-bore@example.com", "rude");
        SettingsFragment settings = openSettings(menu);
        final ListView list = tap(settings, 6, BlockedProfileFragment.class).getView().findViewById(R.id.list_view);
        waitForRows(list, 2);
        Screens.save(menu, "blocked_profiles");
        // Rows come newest first: Bore, blocked second, is row 0 and Pest is row 1.
        assertEquals("Bore", text(list, 0, R.id.name_block));
        assertEquals("rude", text(list, 0, R.id.reason_block));
        assertEquals("Pest", text(list, 1, R.id.name_block));
        // Clicks remove_block on a row view built for position 0, after which the list shrinks to
        // one row holding Pest.
        list.getAdapter().getView(0, null, list).findViewById(R.id.remove_block).performClick();
        waitForRows(list, 1);
        assertEquals("Pest", text(list, 0, R.id.name_block));
        menu.onBackPressed();
        // A new page instance opened after going back still shows only Pest with its reason, so
        // the unblock was stored by the backend.
        ListView reloaded = tap(settings, 6, BlockedProfileFragment.class).getView().findViewById(R.id.list_view);
        waitForRows(reloaded, 1);
        assertEquals("Pest", text(reloaded, 0, R.id.name_block));
        assertEquals("spam", text(reloaded, 0, R.id.reason_block));
    }

    @Test
    public void rejectedProfileSummariesLeaveTheScreenUsable() throws Exception {
        MenuActivity menu = logIn("Blocker", "blocker-fail@example.com", "secret1");
        block(RalnoRiaPreferences.getToken(menu), "Troll", "blocker-troll@example.com", "abuse");
        SettingsFragment settings = openSettings(menu);
        RequestQueue network = RequestManager.getInstance(menu);
        // Stopping the queue holds the page's first request until after the secret has been
        // swapped.
        network.stop();
        BlockedProfileFragment page = tap(settings, 6, BlockedProfileFragment.class);
        // messaging:block_list waits, signed; what the app signs from now on the server rejects
        RalnoRiaPreferences.setApiClientSecret(menu, "not-the-secret");
        network.start();
        waitUntil("profile:summaries answered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until a progress dialog exists and has closed, which marks that the
                // profile:summaries reply was handled.
                Dialog progress = ShadowDialog.getLatestDialog();
                return progress != null && !progress.isShowing();
            }
        });
        // The extra idle time lets any follow-up work run before the checks.
        idle(300);
        assertEquals(0, ((ListView) page.getView().findViewById(R.id.list_view)).getAdapter().getCount());
        assertFalse(menu.isFinishing());
    }

    /** Registers another user and blocks them from the given session, as blocking from their profile does. */
    private static void block(String token, String name, String email, String reason) throws Exception {
        // newUser returns the other user's token, and starting a session with it yields their
        // profile id, which messaging:block_add takes.
        String theirs = TestBackend.newUser(name, email, "secret1");
        int id = new JSONObject(TestBackend.queryText(theirs, "auth:session_start", null))
                .getJSONObject("output").getJSONObject("profile").getInt("id");
        JSONObject input = new JSONObject();
        input.put("profileId", id);
        input.put("reason", reason);
        JSONObject result = new JSONObject(TestBackend.queryText(token, "messaging:block_add", input.toString()));
        assertEquals(true, result.getBoolean("status"));
        // The short pause keeps consecutive blocks from being made in the same instant.
        Thread.sleep(5);
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitUntil(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == rows;
            }
        });
    }

    /**
     * Builds a new view for the given row from the adapter and reads one of its text views.
     */
    private static String text(ListView list, int row, int id) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

}
