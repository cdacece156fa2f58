/*
 * Exercises the rating prompt from both sides of a conversation. One test pushes received messages
 * one by one and expects no dialog before the tenth; it then answers yes twice and checks that a
 * view intent for the app's store page was started. The other test opens the chat from the first
 * message's notification and sends replies until the fifth brings the prompt. It answers no, then
 * yes to feedback, checks the feedback intent, and sends five more replies to show that no new
 * dialog appears. answer() and send() carry the waiting both tests rely on.
 */
package com.ralnoria.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralnoria.AppTest;
import com.ralnoria.R;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.datahelpers.ConversationsHelper;
import com.ralnoria.dataobjects.MessagesJsonModels;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Once the messages received or sent reach their thresholds, the user is asked, once, to rate
 * the app on the store or to tell how it could improve.
 */
public class MenuActivityReviewPromptTest extends AppTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void tenReceivedMessagesAskForARatingOnTheStore() throws Exception {
        String reader = TestBackend.newUser("Reader", "review-reader@example.com", "secret1");
        String writer = TestBackend.newUser("Writer", "review-writer@example.com", "secret1");
        logIn(reader);
        for (int i = 1; i < 10; i++) {
            push(messagePush(writer, reader, "Message " + i));
        }
        // Gives the ninth push time to be handled, so a prompt shown one message early would be
        // caught by the null check.
        idle(300);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        push(messagePush(writer, reader, "Message 10"));
        answer("Are you enjoying the app?", DialogInterface.BUTTON_POSITIVE);
        answer("Great! Would you like to rate us on Google Play?", DialogInterface.BUTTON_POSITIVE);

        // Robolectric only records the started store activity, so its action and address are
        // checked rather than opened.
        Intent store = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + mApp.getPackageName(), store.getDataString());
    }

    @Test
    public void fiveSentMessagesAskOnceAndNoLeadsToTheFeedbackPage() throws Exception {
        String reader = TestBackend.newUser("Reader", "review-sender@example.com", "secret1");
        String writer = TestBackend.newUser("Writer", "review-other@example.com", "secret1");
        final int writerId = profileId(writer);
        MenuActivity menu = logIn(reader);
        push(messagePush(writer, reader, "Write to me"));
        waitUntil("the conversation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConversationsHelper.getInstance(mApp).isConversationExists(writerId);
            }
        });
        // Taps the message notification, so the chat with the writer opens in the running
        // activity; send() needs that chat's text field.
        shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101).contentIntent.send();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(menu, shadowOf(mApp).getNextStartedActivity());
        for (int i = 1; i < 5; i++) {
            send(menu, "Reply " + i);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        send(menu, "Reply 5");
        answer("Are you enjoying the app?", DialogInterface.BUTTON_NEGATIVE);
        AlertDialog feedback = answer("Would you like to tell us how we can improve?", DialogInterface.BUTTON_POSITIVE);

        // Answering yes to feedback starts a view of a page on the test server instead of the
        // store.
        assertEquals("http://127.0.0.1:8080/corporate", shadowOf(mApp).getNextStartedActivity().getDataString());
        for (int i = 6; i <= 10; i++) {
            send(menu, "Reply " + i);
        }
        // The same dialog instance is still the latest one, which proves replies six to ten raised
        // no new prompt.
        assertSame(feedback, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Sends a message from the open chat and waits until the backend has it. */
    private void send(final MenuActivity menu, final String text) throws Exception {
        // The chat's text field may not exist yet right after the chat opens, so the wait comes
        // before typing.
        waitUntil("the chat", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.findViewById(R.id.chat_edittext) != null;
            }
        });
        ((EditText) menu.findViewById(R.id.chat_edittext)).setText(text);
        menu.findViewById(R.id.send).performClick();
        waitUntil("the message sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (MessagesJsonModels.Message message : ChatMessagesHelper.getInstance().getChatMessages()) {
                    // A reply counts as sent when its body matches and its status is 1. Numbering
                    // each reply keeps earlier bodies from satisfying a later wait.
                    if (text.equals(message.body) && message.status == 1) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Waits for the dialog asking this, and answers it. */
    private static AlertDialog answer(final String question, int button) throws Exception {
        waitUntil(question, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // Matching the question text, not just any showing dialog, keeps the previous
                // step's dialog from being answered twice.
                return dialog != null && dialog.isShowing() && question.contentEquals(shadowOf(dialog).getMessage());
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // The short idle lets the click's follow-on dialog or started intent appear before the
        // caller checks for it.
        idle(200);
        return dialog;
    }
}
