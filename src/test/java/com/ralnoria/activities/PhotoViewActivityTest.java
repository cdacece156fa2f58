/*
 * Checks three viewers for another user's photos, all reached from one conversation. The other
 * user first uploads an unlockable photo and a messaging photo, then sends a message with the
 * messaging photo attached. The test opens the attachment, then changes and deletes that user's
 * profile picture behind the app's back before opening their profile. It then opens the old
 * picture and the locked album photo. Backend state is read through fresh session calls at each
 * point, so every read shows the data as it stands at that moment.
 */
package com.ralnoria.activities;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.fragments.ChatFragment;
import com.ralnoria.fragments.MessagesFragment;
import com.ralnoria.fragments.ProfileFragment;

import org.junit.Assert;
import org.junit.Test;

import java.util.concurrent.Callable;

import it.sephiroth.android.library.widget.HListView;

/**
 * The photo viewers of another user's photos: a chat attachment, their album with a locked
 * photo to request, and a profile picture no longer in their album.
 */
public class PhotoViewActivityTest extends AppTest {

    /**
     * Starts a session with an empty input and returns its "output" object. Later calls see
     * uploads and deletions made after earlier calls.
     */
    private static JsonObject session(String token) throws Exception {
        return TestBackend.query(token, "auth:session_start", new JsonObject()).getAsJsonObject("output");
    }

    /**
     * The chat sits two levels deep: the content frame holds a MessagesFragment, and that
     * fragment's child manager holds the chat in its pane container. Returns null when either
     * level has another type, so polls can call it before the chat exists.
     */
    private static Fragment chatOf(MenuActivity menu) {
        Fragment messages = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Fragment f = messages instanceof MessagesFragment
                ? messages.getChildFragmentManager().findFragmentById(R.id.pane_fragment_container) : null;
        return f instanceof ChatFragment ? f : null;
    }

    @Test
    public void chatAttachmentAlbumWithALockedPhotoAndAnOldProfilePictureOpenInTheirViewers() throws Exception {
        String other = newCompleteUser("Olly", "viewer.other@example.com", "secret1");
        uploadAs(other, "unlockable", false);
        uploadAs(other, "messaging", false);
        String me = newCompleteUser("Mo", "viewer.me@example.com", "secret1");
        JsonObject otherSession = session(other);
        // Records the current profile picture id before a new picture is set and this one deleted,
        // for the single-viewer check further down.
        int oldPicture = otherSession.getAsJsonObject("profile").getAsJsonObject("photo").get("id").getAsInt();
        JsonObject send = new JsonObject();
        send.addProperty("profileId", session(me).getAsJsonObject("profile").get("id").getAsInt());
        send.addProperty("body", "Look at this");
        JsonArray ids = new JsonArray();
        // The first photo of the messaging album is attached by id; the send is asserted to
        // succeed before the UI is driven.
        ids.add(otherSession.getAsJsonObject("albums").getAsJsonObject("messaging").getAsJsonArray("photos")
                .get(0).getAsJsonObject().get("id"));
        send.add("photoIds", ids);
        Assert.assertTrue(TestBackend.query(other, "messaging:send_message", send).get("status").getAsBoolean());

        logIn("viewer.me@example.com", "secret1");
        final MenuActivity menu = follow(MenuActivity.class);
        tapSideMenu(menu, 2);
        // The list must have two entries, because the entry at position 1 is clicked next.
        waitUntil("the conversation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) menu.findViewById(R.id.list_messages);
                return list != null && list.getCount() == 2;
            }
        });
        ListView conversations = (ListView) menu.findViewById(R.id.list_messages);
        conversations.performItemClick(conversations.getChildAt(1), 1, 0);
        waitUntil("the chat", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = chatOf(menu);
                return f != null && f.getView() != null && ((ListView) f.getView().findViewById(R.id.chat_list)).getChildCount() > 0;
            }
        });
        idle(300);
        View chat = chatOf(menu).getView();

        // The attachment of the message, full screen.
        chat.findViewById(R.id.attachment1).performClick();
        ChatPhotoViewActivity chatViewer = follow(ChatPhotoViewActivity.class);
        // A single attached photo gives a pager with exactly one page.
        Assert.assertEquals(1, ((ViewPager) chatViewer.findViewById(R.id.view_pager)).getAdapter().getCount());
        chatViewer.finish();

        // Their profile, from the chat: meanwhile they set another picture and deleted the old one.
        uploadAs(other, "public", true);
        // After the new upload, the profile photo id differs from the recorded one; the recorded
        // one is then deleted.
        int other2 = session(other).getAsJsonObject("profile").getAsJsonObject("photo").get("id").getAsInt();
        JsonObject delete = new JsonObject();
        JsonArray gone = new JsonArray();
        gone.add(oldPicture);
        delete.add("photoIds", gone);
        Assert.assertTrue(TestBackend.query(other, "photo:delete", delete).get("status").getAsBoolean());
        Assert.assertNotEquals(oldPicture, other2);

        // The chat view captured earlier is still used here, after the attachment viewer has been
        // closed.
        chat.findViewById(R.id.name_chat_screen).performClick();
        waitUntil("their profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (!(f instanceof ProfileFragment) || f.getView() == null
                        || f.getView().findViewById(R.id.photos_list).getVisibility() != View.VISIBLE) {
                    return false;
                }
                // Child 0 of the strip is a ViewGroup holding the photo items. The wait needs two
                // of them, the public photo and the locked one.
                android.view.ViewGroup items = (android.view.ViewGroup) ((HListView) f.getView().findViewById(R.id.photos_list)).getChildAt(0);
                return items != null && items.getChildCount() == 2;
            }
        });
        View profile = menu.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        profile.findViewById(R.id.profile_pic).performClick();
        SinglePhotoViewActivity single = follow(SinglePhotoViewActivity.class);
        // Checks a prefix only, so for example an old id of 12 would also match a url beginning
        // "/img/p/123".
        Assert.assertTrue(single.getIntent().getStringExtra("url").startsWith("/img/p/" + oldPicture));
        single.finish();

        // Their album: the public photo, then the locked one, whose access is requested.
        HListView strip = (HListView) profile.findViewById(R.id.photos_list);
        Assert.assertEquals(2, ((android.view.ViewGroup) strip.getChildAt(0)).getChildCount());
        // Clicking position 1 opens the viewer on page 1, the locked photo, as the pager's current
        // item confirms.
        strip.performItemClick(null, 1, 0);
        final PhotoViewActivity viewer = follow(PhotoViewActivity.class);
        idle(500);
        Assert.assertEquals(1, ((ViewPager) viewer.findViewById(R.id.view_pager)).getCurrentItem());
        viewer.findViewById(R.id.unlock_request).performClick();
        waitUntil("the request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return viewer.findViewById(R.id.unlock_request) == null;
            }
        });
        JsonObject input = new JsonObject();
        input.addProperty("profileId", session(other).getAsJsonObject("profile").get("id").getAsInt());
        // From the requester's side the same request reads "requestSent" under "theirUnlockable".
        Assert.assertEquals("requestSent", TestBackend.query(me, "profile:profile", input).getAsJsonObject("output")
                .getAsJsonObject("association").get("theirUnlockable").getAsString());

        // Back slides the panel down, and its collapse closes the viewer.
        viewer.onBackPressed();
        // Back does not finish the viewer at once; it finishes only after the panel's collapse,
        // hence the poll below.
        Assert.assertFalse(viewer.isFinishing());
        waitUntil("the viewer to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return viewer.isFinishing();
            }
        });
    }
}
