package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import signin.SignInPerson;

/**
 * Stands in for the Facebook SDK's GraphRequest, for the /me request alone. Executed, it answers
 * on the main looper with the signed-in person (see {@link SignInPerson}) as the Graph API gives
 * it: id, name, email, birthday (MM/DD/YYYY) and gender, each only when set; with nobody signed
 * in the user object is null.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback mCallback;

    private GraphRequest(GraphJSONObjectCallback callback) {
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(me(), new GraphResponse());
            }
        });
    }

    private static JSONObject me() {
        SignInPerson person = SignInPerson.fromSystemProperties();
        if (person == null) {
            return null;
        }
        try {
            // putOpt leaves out the fields that are not set.
            JSONObject user = new JSONObject();
            user.putOpt("id", person.getId());
            user.putOpt("name", person.getName());
            user.putOpt("email", person.getEmail());
            user.putOpt("birthday", person.getBirthday());
            user.putOpt("gender", person.getGender());
            return user;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
