/*
 * Each test stores a session token in preferences, sends one membership quota query through the
 * UserRequestApi singleton, and polls until the recording owner has seen a callback that ends the
 * request. A token the test backend issued for a new user must end in onRequestCompleted with the
 * backend's JSON. A token the backend never issued must end in onTokenExpired.
 */
package com.ralnoria.networkrequests;

import android.content.Context;

import com.ralnoria.AppTest;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.network.AppRequest;
import com.ralnoria.network.BaseTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * A request sent through UserRequestApi reaches the backend stand-in, and its reply, or the refusal of the
 * session, comes back to the request's owner on the main thread.
 */
public class UserRequestApiTest extends AppTest {

    /**
     * The body holds one query of type membership:quota with empty input; the completed test looks
     * for it as the first entry of results.
     */
    private static final String QUOTA = "{\"queries\":[{\"type\":\"membership:quota\",\"input\":{}}]}";

    /** Records the callback the request ended in. */
    private static class Owner implements AppRequest {
        /**
         * Null until an ending callback runs; send polls for it to become non-null, so a request
         * that ends in no callback keeps waitUntil polling.
         */
        String mEnd;
        JSONObject mReply;

        /**
         * Left empty so that onRequestStarted does not set mEnd and cannot end the wait early.
         */
        @Override
        public <T> void onRequestStarted(BaseTask<T> request) {
        }

        @Override
        public <T> void onTokenExpired() {
            mEnd = "expired";
        }

        @Override
        public <T> void onRequestCompleted(BaseTask<T> request) {
            // The tag is the one passed to sendRequest, so the quota request records "completed
            // quota".
            mEnd = "completed " + request.getTag();
            mReply = request.getJsonResponse();
        }

        @Override
        public <T> void onRequestFailed(BaseTask<T> request) {
            mEnd = "failed";
        }
    }

    private static Owner send(String token) throws Exception {
        backend();
        Context context = RuntimeEnvironment.getApplication();
        // The token is the only thing the two tests vary, and it is stored before the request is
        // sent.
        RalnoRiaPreferences.setToken(context, token);
        final Owner owner = new Owner();
        UserRequestApi.getInstance().sendRequest(QUOTA, "quota", owner, context);
        waitUntil("the reply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return owner.mEnd != null;
            }
        });
        return owner;
    }

    @Test
    public void replyOfTheBackendReachesOnRequestCompleted() throws Exception {
        Owner owner = send(TestBackend.newUser("Quinn", "quinn.request@example.com", "secret1"));
        assertEquals("completed quota", owner.mEnd);
        JSONObject result = owner.mReply.getJSONArray("results").getJSONObject(0);
        assertEquals("membership:quota", result.getString("type"));
        // org.json's getString coerces a boolean true to "true", so this passes whether status is
        // sent as a string or as a boolean.
        assertEquals("true", result.getString("status"));
    }

    @Test
    public void refusedTokenReachesOnTokenExpired() throws Exception {
        // Any string the backend never issued counts as a refused session, so this test needs no
        // new user.
        assertEquals("expired", send("a-token-the-backend-never-gave").mEnd);
    }
}
