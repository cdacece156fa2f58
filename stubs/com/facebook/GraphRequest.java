package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

import signin.SignInPerson;

/**
 * Stands in for the Facebook SDK's GraphRequest, for the /me request alone. Executed, it answers
 * on the main looper with the signed-in person (see {@link SignInPerson}) as the Graph API gives
 * it: the fields the "fields" parameter names (id and name when it names none) out of id, name,
 * email, birthday (MM/DD/YYYY) and gender, each only when set; with nobody signed in the user
 * object is null.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        final String fields = mParameters.getString("fields", "id,name");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(me(Arrays.asList(fields.split(","))), new GraphResponse());
            }
        });
    }

    private static JSONObject me(List<String> fields) {
        SignInPerson person = SignInPerson.fromSystemProperties();
        if (person == null) {
            return null;
        }
        try {
            // putOpt leaves out the fields that are not set.
            JSONObject user = new JSONObject();
            String[][] all = {{"id", person.getId()}, {"name", person.getName()}, {"email", person.getEmail()},
                    {"birthday", person.getBirthday()}, {"gender", person.getGender()}};
            for (String[] field : all) {
                if (fields.contains(field[0])) {
                    user.putOpt(field[0], field[1]);
                }
            }
            return user;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
