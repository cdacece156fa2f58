/*
 * Exercises the six search tabs of the dashboard with two fresh users. In the first test, Bob
 * visits Al and each adds the other as a friend and a favourite. Al's menu must then show 1 on the
 * friends, favourites and notifications badges, and every tab must find Bob. In the second test,
 * the connectivity shadow reports no active network, so tab 3 shows its network-error view. A
 * retry while still offline keeps the error, and a retry after the network is restored loads Bob
 * and hides it. The helpers create users, read their ids and add associations directly through the
 * test backend.
 */
package com.ralnoria.fragments.search;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.activities.LimitErrorActivity;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.backend.TestBackend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The six search tabs of the dashboard. */
public class SearchPagerFragmentTest extends AppTest {

    /**
     * This counter is static and only grows within a run, so every user gets a distinct email.
     */
    private static int sCount;

    private static String user(String name) throws Exception {
        return TestBackend.newUser(name, name.toLowerCase() + "-search" + (++sCount) + "@example.com", "secret1");
    }

    private static int idOf(String token) throws Exception {
        // The id is read from output.profile.id of a session start that asks for the profile to be
        // returned.
        return JsonParser.parseString(TestBackend.queryText(token, "auth:session_start", "{\"returnProfile\":true}")).getAsJsonObject()
                .getAsJsonObject("output").getAsJsonObject("profile").get("id").getAsInt();
    }

    private static void associate(String token, String type, int with) throws Exception {
        // The JSON is built by concatenation, with type inserted between quotes as is.
        TestBackend.queryText(token, "profile:association_add", "{\"type\":\"" + type + "\",\"profileId\":" + with + "}");
    }

    @Test
    public void eachTabFindsTheOtherUserAndTheBadgesCountThem() throws Exception {
        String bob = user("Bob");
        String al = user("Al");
        int alId = idOf(al);
        int bobId = idOf(bob);
        TestBackend.queryText(bob, "profile:visited", "{\"profileIds\":[" + alId + "]}");
        associate(bob, "favorite", alId);
        associate(bob, "friend", alId);
        associate(al, "friend", bobId);
        associate(al, "favorite", bobId);
        MenuActivity menu = openMenu(al);

        assertEquals("1", ((TextView) menu.findViewById(R.id.count_friends)).getText().toString());
        assertEquals("1", ((TextView) menu.findViewById(R.id.count_favourites)).getText().toString());
        assertEquals("1", ((TextView) menu.findViewById(R.id.count_notifications)).getText().toString());
        // searchGrid runs for each tab index 0 to 5 and must find Bob on every tab.
        for (int tab = 0; tab < 6; tab++) {
            searchGrid(menu, tab, "Bob");
        }
    }

    @Test
    public void offlineTabShowsTheNetworkErrorAndRetryLoadsIt() throws Exception {
        user("Bob");
        final MenuActivity menu = openMenu(user("Al"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline check.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        ((android.support.v4.view.ViewPager) menu.findViewById(R.id.search_pager)).setCurrentItem(3);
        // The one-element array lets the anonymous Callable hand back the page it found.
        final View[] page = new View[1];
        waitUntil("network error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (android.support.v4.app.Fragment f : menu.getSupportFragmentManager().findFragmentById(R.id.dashboard_frame)
                        .getChildFragmentManager().getFragments()) {
                    // The tab-3 page is picked by its "num" argument and must already have a view.
                    // The search repeats on each poll until the error view is visible.
                    if (f instanceof SearchPagerFragment && f.getView() != null && f.getArguments().getInt("num") == 3) {
                        page[0] = f.getView();
                    }
                }
                return page[0] != null && page[0].findViewById(R.id.network_error_view).getVisibility() == View.VISIBLE;
            }
        });
        page[0].findViewById(R.id.network_error_retry).performClick();
        // Retrying while still offline must leave the error view showing.
        assertEquals(View.VISIBLE, page[0].findViewById(R.id.network_error_view).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        page[0].findViewById(R.id.network_error_retry).performClick();
        // searchGrid must find Bob on tab 3 before the error view is checked as gone.
        searchGrid(menu, 3, "Bob");
        assertEquals(View.GONE, page[0].findViewById(R.id.network_error_view).getVisibility());
    }
}
