/*
 * Tests the logged-in dashboard's navigation. Users are created on the test backend with unique
 * addresses, given visits or messages through raw backend queries, and opened in MenuActivity. The
 * helpers tap side menu rows, read the search pager's tab, the content frame's fragment and the
 * unread badges, and wait for panels or fragments to settle. The tests cover the phone drawer and
 * bottom bar with their badges, clearing the visitors badge by changing page, the toolbar's legal
 * links, the profile banner and logout, and the tablet layout whose side menu is an
 * ActionsContentView.
 */
package com.ralnoria.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.Screens;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.EditProfileFragment;
import com.ralnoria.fragments.MessagesFragment;
import com.ralnoria.fragments.SettingsFragment;
import com.ralnoria.views.SlidingUpPanelLayout;
import com.ralnoria.views.actioncontentview.ActionsContentView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard shell: side menu, bottom bar, badges, toolbar menu and banner. */
public class MenuActivityTest extends AppTest {

    /**
     * Counts the users user() has made in this run, so generated addresses never repeat; for
     * example, the third call, for Al, builds al-menu3 before the domain.
     */
    private static int sCount;

    private static String user(String name) throws Exception {
        return TestBackend.newUser(name, name.toLowerCase() + "-menu" + (++sCount) + "@example.com", "secret1");
    }

    private static int idOf(String token) throws Exception {
        // Starts a session that asks for the profile and reads its numeric id from the output. The
        // tests use that id to address visits and messages to another user.
        return JsonParser.parseString(TestBackend.queryText(token, "auth:session_start", "{\"returnProfile\":true}")).getAsJsonObject()
                .getAsJsonObject("output").getAsJsonObject("profile").get("id").getAsInt();
    }

    private static Fragment content(MenuActivity menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Tells which page of the search pager is showing; the side menu checks read it to see where a
     * row led.
     */
    private static int searchTab(MenuActivity menu) {
        return ((ViewPager) menu.findViewById(R.id.search_pager)).getCurrentItem();
    }

    /** Taps a row of the side menu, opened first as a swipe or the toolbar button does. */
    private static void tapSideMenu(MenuActivity menu, int row) throws Exception {
        // The drawer is opened and given 600 ms before the click, so the row click runs with the
        // drawer open and the drawer must then close.
        final DrawerLayout drawer = (DrawerLayout) menu.findViewById(R.id.drawer_layout);
        final View panel = menu.findViewById(R.id.drawer_view);
        drawer.openDrawer(panel);
        idle(600);
        ListView list = (ListView) menu.findViewById(R.id.left_drawer);
        // The row index serves as view, position and id alike. The row must already be laid out,
        // or getChildAt returns null.
        list.performItemClick(list.getChildAt(row), row, row);
        waitUntil("side menu closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !drawer.isDrawerOpen(panel);
            }
        });
        idle(300);
    }

    private static void waitForContent(final MenuActivity menu, final Class<?> type) throws Exception {
        waitUntil("content " + type, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = content(menu);
                // A null type waits for an empty content frame, which is how the tests tell that
                // the dashboard itself is showing.
                return type == null ? f == null : type.isInstance(f);
            }
        });
    }

    private static void waitForSearchPanel(MenuActivity menu, final boolean expanded) throws Exception {
        final SlidingUpPanelLayout panel = (SlidingUpPanelLayout) menu.findViewById(R.id.dashboard_sliding_layout);
        waitUntil("search panel " + expanded, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return panel.isPanelExpanded() == expanded;
            }
        });
    }

    private static String badge(MenuActivity menu, int row) {
        TextView count = (TextView) ((ListView) menu.findViewById(R.id.left_drawer)).getChildAt(row).findViewById(R.id.unread_count);
        // A hidden badge reads as an empty string, so the tests check the badge's visibility, not
        // only its text.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void sideMenuAndBottomBarLeadToEachScreenWithTheirBadges() throws Exception {
        String bob = user("Bob");
        String al = user("Al");
        // Bob visits Al and sends him one message before Al opens the menu, so the badges checked
        // below each show 1.
        TestBackend.queryText(bob, "profile:visited", "{\"profileIds\":[" + idOf(al) + "]}");
        TestBackend.queryText(bob, "messaging:send_message", "{\"profileId\":" + idOf(al) + ",\"body\":\"hi\"}");
        final MenuActivity menu = openMenu(al);

        assertEquals("Hey Al", ((Toolbar) menu.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Al", ((TextView) ((ListView) menu.findViewById(R.id.left_drawer)).getChildAt(0)
                .findViewById(R.id.user_name)).getText().toString());
        // Row 2 carries the messages badge and row 5 the visitors badge, matching where those rows
        // lead further down.
        assertEquals("1", badge(menu, 2));
        assertEquals("1", badge(menu, 5));
        assertEquals("1", ((TextView) menu.findViewById(R.id.count_chat)).getText().toString());
        Screens.save(menu, "dashboard");

        // As the assertions show, row 3 leads to search tab 4 and expands the sliding search
        // panel, while rows 4 and 5 lead to tabs 5 and 1. Opening tab 1 clears both the side
        // menu's visitors badge and the bottom bar's notification count.
        tapSideMenu(menu, 3);
        assertEquals(4, searchTab(menu));
        waitForSearchPanel(menu, true);
        tapSideMenu(menu, 4);
        assertEquals(5, searchTab(menu));
        tapSideMenu(menu, 5);
        assertEquals(1, searchTab(menu));
        assertEquals("", badge(menu, 5));
        assertEquals(View.GONE, menu.findViewById(R.id.count_notifications).getVisibility());
        tapSideMenu(menu, 2);
        waitForContent(menu, MessagesFragment.class);
        tapSideMenu(menu, 1);
        waitForContent(menu, null);
        assertEquals(0, searchTab(menu));
        tapSideMenu(menu, 0);
        waitForContent(menu, EditProfileFragment.class);

        menu.findViewById(R.id.friends_side_menu).performClick();
        waitForContent(menu, null);
        assertEquals(4, searchTab(menu));
        menu.findViewById(R.id.chat_side_menu).performClick();
        waitForContent(menu, MessagesFragment.class);
        menu.findViewById(R.id.drawer_view).findViewById(R.id.settings).performClick();
        waitForContent(menu, SettingsFragment.class);

        // The first back press leaves settings for the dashboard without finishing; only the
        // second finishes the activity.
        menu.onBackPressed();
        waitForContent(menu, null);
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void swipingToTheVisitorsTabClearsItsBadge() throws Exception {
        String bob = user("Bob");
        String al = user("Al");
        TestBackend.queryText(bob, "profile:visited", "{\"profileIds\":[" + idOf(al) + "]}");
        final MenuActivity menu = openMenu(al);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.count_notifications).getVisibility());

        ((ViewPager) menu.findViewById(R.id.search_pager)).setCurrentItem(1);
        waitUntil("visitors badge cleared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.findViewById(R.id.count_notifications).getVisibility() == View.GONE;
            }
        });
        assertEquals(0, RalnoRiaPreferences.getOnlineVisitedYouCount(menu));
    }

    @Test
    public void toolbarMenuAndProfileBannerLeadOn() throws Exception {
        // This is set before the activity starts, because the profile banner checked below is read
        // from the dashboard it builds.
        RalnoRiaPreferences.setLastTimeProfileUpdateAdvertShown(RuntimeEnvironment.getApplication(), false);
        final MenuActivity menu = openMenu(user("Al"));
        Toolbar toolbar = (Toolbar) menu.findViewById(R.id.toolbar);

        toolbar.getMenu().performIdentifierAction(R.id.privacy_policy, 0);
        // Robolectric only records these starts. One TermsAndPrivacyPolicyActivity takes both
        // items, and the isPrivacy extra tells them apart.
        Intent legal = shadowOf(menu).getNextStartedActivity();
        assertEquals(TermsAndPrivacyPolicyActivity.class.getName(), legal.getComponent().getClassName());
        assertTrue(legal.getBooleanExtra("isPrivacy", false));
        toolbar.getMenu().performIdentifierAction(R.id.terms, 0);
        // The default of true here means a missing extra fails the check, so the terms item must
        // send false explicitly.
        assertFalse(shadowOf(menu).getNextStartedActivity().getBooleanExtra("isPrivacy", true));

        waitUntil("profile options", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return com.ralnoria.datahelpers.MyProfileHelper.getInstance().getMyProfileOptions() != null;
            }
        });
        View banner = null;
        // The banner is the EditProfileButtonFragment among the dashboard frame's children. If
        // none is found, banner stays null and the cast below fails the test.
        for (Fragment f : menu.getSupportFragmentManager().findFragmentById(R.id.dashboard_frame).getChildFragmentManager().getFragments()) {
            if (f instanceof com.ralnoria.fragments.premium.EditProfileButtonFragment) {
                banner = f.getView();
            }
        }
        assertEquals("Complete your profile", ((TextView) ((android.view.ViewGroup) banner).getChildAt(0)).getText().toString());
        banner.performClick();
        waitForContent(menu, EditProfileFragment.class);

        toolbar.getMenu().performIdentifierAction(R.id.action_logout, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(SplashActivity.class);
        assertTrue(menu.isFinishing());
        // After logout the stored token reads "0".
        assertEquals("0", RalnoRiaPreferences.getToken(menu));
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void tabletSideMenuSlidesOutAndLeadsOn() throws Exception {
        // Bob is created first, so there is a profile to open at position 0 once the tab has
        // changed.
        user("Bob");
        final MenuActivity menu = openMenu(user("Al"));
        final ActionsContentView actions = (ActionsContentView) menu.findViewById(R.id.action_content_view);
        assertFalse(actions.isActionsShown());

        Toolbar toolbar = (Toolbar) menu.findViewById(R.id.toolbar);
        // The navigation button is found as the toolbar's ImageButton that shows the navigation
        // icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton
                    && ((android.widget.ImageButton) toolbar.getChildAt(i)).getDrawable() == toolbar.getNavigationIcon()) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle(600);
        assertTrue(actions.isActionsShown());
        // With the side menu out, the content child starts exactly drawer_width from the left
        // edge.
        assertEquals((int) menu.getResources().getDimension(R.dimen.drawer_width), actions.getChildAt(1).getLeft());
        Screens.save(menu, "tablet-side-menu");
        ListView list = (ListView) menu.findViewById(R.id.left_drawer);
        // Row 4 leads to search tab 5 on the tablet, as it does on the phone.
        list.performItemClick(list.getChildAt(4), 4, 4);
        waitUntil("side menu closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !actions.isActionsShown();
            }
        });
        assertEquals(5, searchTab(menu));

        openProfile(menu, 0, "Bob");
        // A zero width would mean the profile was not laid out again after the side menu slid
        // back.
        assertTrue("profile laid out after the side menu moved", menu.findViewById(R.id.name_profile).getWidth() > 0);
        menu.findViewById(R.id.settings).performClick();
        waitForContent(menu, SettingsFragment.class);
    }
}
