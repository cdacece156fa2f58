package com.ralnoria.views;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.Screens;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.activities.PhotoViewActivity;
import com.ralnoria.adapters.MessagesAdapter;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.views.actioncontentview.ActionsContentView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import it.sephiroth.android.library.widget.HListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The project's own views, driven inside the screens that hold them: the sliding panels of the dashboard and
 * of the photo viewer, the profile's wrapping chips and horizontal photo list, the sectioned message list and
 * the tablet side menu.
 */
public class CustomViewsTest extends AppTest {

    /** Screen frames advance with the clock, so the dashboard's repeating hint animations cannot keep the looper busy. */
    @Before
    public void paceFrames() {
        ShadowChoreographer.setPaused(true);
    }

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGM4YGCAFTEMLQkARmxIAeJ265UAAAAASUVORK5CYII=";

    /** The first view with this id under root that is shown and, for a group, has children. */
    private static View shown(View root, int id) {
        if (root.getId() == id && root.isShown() && (!(root instanceof ViewGroup) || ((ViewGroup) root).getChildCount() > 0)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Callable<Boolean> isShown(final View root, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(root, id) != null;
            }
        };
    }

    @Test
    public void profilePanelShowsWrappedChipsAndPhotosThatOpenAViewerWhosePanelClosesIt() throws Exception {
        String bob = TestBackend.newUser("Bob", "bob.views@example.com", "secret1");
        for (int i = 0; i < 2; i++) {
            JsonObject photo = new JsonObject();
            photo.addProperty("album", "public");
            photo.addProperty("fileData", PNG);
            TestBackend.query(bob, "photo:upload", photo);
        }
        JsonArray traits = new JsonArray();
        for (String t : "artistic earthy flamboyant flexible flirtatious intellectual loving outgoing practical quiet romantic serious".split(" ")) {
            traits.add(t);
        }
        JsonObject update = new JsonObject();
        update.add("profile", new JsonObject());
        update.getAsJsonObject("profile").add("general", new JsonObject());
        update.getAsJsonObject("profile").getAsJsonObject("general").add("characteristics", traits);
        TestBackend.query(bob, "profile:update", update);
        final MenuActivity menu = logIn(TestBackend.newUser("Ann", "ann.views@example.com", "secret1"));
        final View decor = menu.getWindow().getDecorView();

        // Bob's card slides the preview panel up; the picture there slides the profile panel up, whose
        // listener loads the profile.
        waitUntil("Bob's card", isShown(decor, R.id.list));
        SearchGridView grid = (SearchGridView) shown(decor, R.id.list);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final SlidingUpPanelLayout preview = (SlidingUpPanelLayout) menu.findViewById(R.id.main_sliding_layout);
        waitUntil("the preview", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return preview.isPanelExpanded();
            }
        });
        shown(decor, R.id.profile_picture).performClick();
        waitUntil("Bob's photos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View list = shown(decor, R.id.photos_list);
                return list != null && ((ViewGroup) ((ViewGroup) list).getChildAt(0)).getChildCount() == 2;
            }
        });
        final SlidingUpPanelLayout profile = (SlidingUpPanelLayout) menu.findViewById(R.id.sliding_layout);
        assertTrue(profile.isPanelExpanded());
        idle(300);
        Screens.save(menu, "views-profile");

        // The twelve chips wrap into rows within the width of their layout.
        FlowLayout chips = (FlowLayout) menu.findViewById(R.id.general_characterstics);
        assertEquals(12, chips.getChildCount());
        assertTrue(chips.getChildAt(11).getTop() > chips.getChildAt(0).getTop());
        for (int i = 0; i < chips.getChildCount(); i++) {
            assertTrue(chips.getChildAt(i).getWidth() > 0 && chips.getChildAt(i).getRight() <= chips.getWidth());
        }

        // The horizontal list shows both photos and opens the one tapped.
        ((ViewGroup) ((HListView) shown(decor, R.id.photos_list)).getChildAt(0)).getChildAt(1).performClick();
        final PhotoViewActivity viewer = follow(PhotoViewActivity.class);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.view_pager)).getCurrentItem());

        // The viewer's panel slides in by itself; back slides it down, and its collapse closes the viewer.
        final SlidingUpPanelLayout panel = (SlidingUpPanelLayout) viewer.findViewById(R.id.sliding_layout);
        waitUntil("the viewer's panel", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return panel.isPanelExpanded();
            }
        });
        viewer.onBackPressed();
        assertTrue(!viewer.isFinishing());
        waitUntil("the viewer to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return viewer.isFinishing();
            }
        });
    }

    @Test
    public void messageRowOpensItsOwnConversation() throws Exception {
        String ann = TestBackend.newUser("Ann", "ann.messages@example.com", "secret1");
        JsonObject here = new JsonObject();
        here.addProperty("latitude", 51.5);
        here.addProperty("longitude", -0.12);
        String annId = TestBackend.query(ann, "auth:session_start", here).getAsJsonObject("output")
                .getAsJsonObject("profile").get("id").getAsString();
        for (String name : new String[]{"Carl", "Dave"}) {
            JsonObject message = new JsonObject();
            message.addProperty("profileId", annId);
            message.addProperty("body", "Hello from " + name);
            TestBackend.query(TestBackend.newUser(name, name + ".messages@example.com", "secret1"), "messaging:send_message", message);
        }
        final MenuActivity menu = logIn(ann);
        menu.findViewById(R.id.chat_side_menu).performClick();
        waitUntil("the messages", isShown(menu.getWindow().getDecorView(), R.id.list_messages));
        final PinnedHeaderListView list = (PinnedHeaderListView) menu.findViewById(R.id.list_messages);
        waitUntil("both conversations", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 3 && list.getChildCount() == 3;
            }
        });
        // One section of today: its header, then the two rows.
        MessagesAdapter adapter = (MessagesAdapter) list.getAdapter();
        assertTrue(adapter.isSectionHeader(0));
        assertEquals(0, adapter.getSectionForPosition(2));
        assertEquals(1, adapter.getPositionInSectionForPosition(2));
        String name = ((TextView) list.getChildAt(2).findViewById(R.id.name)).getText().toString();
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        waitUntil("the chat", isShown(menu.getWindow().getDecorView(), R.id.name_chat_screen));
        assertEquals(name, ((TextView) menu.findViewById(R.id.name_chat_screen)).getText().toString());
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void tabletMenuButtonSlidesTheSideMenuInAndItsItemSlidesItOut() throws Exception {
        final MenuActivity menu = logIn(TestBackend.newUser("Eve", "eve.tablet@example.com", "secret1"));
        final ActionsContentView actions = (ActionsContentView) menu.findViewById(R.id.action_content_view);
        final View content = actions.getChildAt(1);
        final int drawerWidth = (int) menu.getResources().getDimension(R.dimen.drawer_width);
        waitUntil("the tablet menu", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content.getWidth() > 0;
            }
        });
        assertEquals(menu.getActionBarHeight(), content.getLeft());
        Toolbar toolbar = (Toolbar) menu.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(actions.isActionsShown());
        waitUntil("the side menu", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content.getLeft() == drawerWidth;
            }
        });
        Screens.save(menu, "views-tablet-menu");
        // Messages, from the side menu, slides the content back over it.
        android.widget.ListView items = (android.widget.ListView) menu.findViewById(R.id.left_drawer);
        items.performItemClick(items.getChildAt(2), 2, items.getItemIdAtPosition(2));
        assertTrue(!actions.isActionsShown());
        waitUntil("the content back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return content.getLeft() == menu.getActionBarHeight();
            }
        });
        waitUntil("the messages laid out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View list = menu.findViewById(R.id.list_messages);
                return list != null && list.isShown() && list.getWidth() > 0;
            }
        });
        Screens.save(menu, "views-tablet-messages");
    }
}
