/*
 * One test checks that a chat message written while the device is offline waits in the unsent
 * queue until UpdateReceiver handles a connectivity broadcast. The broadcast is delivered the way
 * the host would, through the manifest's receiver. The backend's own message list is read to prove
 * what actually reached the server. A first retry aimed at an unreachable address must keep the
 * message queued, and a second retry with the real address must send it.
 */
package com.ralnoria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.datahelpers.ChatMessagesHelper;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.ChatFragment;
import com.ralnoria.network.RequestManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import static com.ralnoria.fragments.MessagesFragmentTest.idOf;
import static com.ralnoria.fragments.MessagesFragmentTest.openChat;
import static com.ralnoria.fragments.MessagesFragmentTest.openMessages;
import static com.ralnoria.fragments.MessagesFragmentTest.sendAs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A message written offline goes out when the connection returns. */
public class UpdateReceiverTest extends AppTest {

    /**
     * Returns how many messages the backend lists between the token's account and partner, which
     * tells the test what was actually delivered.
     */
    private static int messagesSeenBy(String token, int partner) throws Exception {
        JsonObject in = new JsonObject();
        in.addProperty("profileId", partner);
        return TestBackend.query(token, "messaging:messages", in).getAsJsonObject("output")
                .getAsJsonArray("messages").size();
    }

    /**
     * Delivers the connectivity broadcast as the host does to a receiver that the manifest names:
     * it resolves the receivers of the intent, makes each one and hands it the broadcast.
     */
    private static void connectionChanged() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Resolving receivers through the package manager also proves that the manifest registers
        // exactly one receiver for CONNECTIVITY_ACTION, and that it is UpdateReceiver.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        assertEquals(UpdateReceiver.class.getName(), receivers.get(0).activityInfo.name);
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
    }

    @Test
    public void aMessageWrittenOfflineGoesOutWhenTheConnectionReturns() throws Exception {
        String anna = TestBackend.newUser("Anna", "offline-anna@example.com", "secret1");
        String bert = TestBackend.newUser("Bert", "offline-bert@example.com", "secret1");
        // Bert's message gives Anna a conversation to open, so the backend starts with 1 message.
        int annaId = idOf(anna);
        sendAs(bert, annaId, "Hello Anna");
        Context app = RuntimeEnvironment.getApplication();
        ChatFragment chat = openChat(openMessages(logIn(anna), 2), 1, 1);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline; the real value is kept
        // so it can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((EditText) chat.getView().findViewById(R.id.chat_edittext)).setText("Written offline");
        chat.getView().findViewById(R.id.send).performClick();
        waitUntil("queued", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChatMessagesHelper.getInstance().getCurrentUnsentChatMessages().size() == 1;
            }
        });
        // After 300 ms Bert still sees only his own message, so the queued one was not sent while
        // offline.
        idle(300);
        assertEquals(1, messagesSeenBy(bert, annaId));

        // Back online, but the first try cannot reach the server: the message stays queued.
        String api = RalnoRiaPreferences.getApiBaseUrl(app);
        // Port 9 on the loopback address is not expected to answer, so the retry fails; the real
        // URL is kept and restored afterwards.
        RalnoRiaPreferences.setApiBaseUrl(app, "http://127.0.0.1:9/api");
        final boolean[] failed = new boolean[1];
        RequestManager.getInstance(app).addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                // Only a finished request to the unreachable address marks the failure, so other
                // traffic cannot end the wait.
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains(":9/")) {
                    failed[0] = true;
                }
            }
        });
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The network is restored before the broadcast, so the receiver finds the device online
        // and retries.
        connectionChanged();
        waitUntil("failed try", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed[0];
            }
        });
        // The failed retry must leave the message in the queue rather than drop it.
        assertEquals(1, ChatMessagesHelper.getInstance().getAllUnsentChatMessages().size());
        assertEquals(1, messagesSeenBy(bert, annaId));

        RalnoRiaPreferences.setApiBaseUrl(app, api);
        // With the real API URL back, a second broadcast retries, and this time the queue must
        // become empty.
        connectionChanged();
        waitUntil("sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ChatMessagesHelper.getInstance().getAllUnsentChatMessages().size() == 0;
            }
        });
        assertEquals(2, messagesSeenBy(bert, annaId));
        // The sent message follows Bert's greeting, so it is at index 1 in the chat list.
        assertEquals("Written offline", ChatMessagesHelper.getInstance().getChatMessages().get(1).body);
    }
}
