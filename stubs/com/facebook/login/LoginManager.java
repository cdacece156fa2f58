package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

import signin.SignInPerson;

/**
 * Stands in for the Facebook SDK's LoginManager, as a plain login that grants the permissions
 * asked for. The outcome reaches the registered callback on the main looper, as it would after
 * the Facebook screen: onSuccess with a random access token when a sign-in person is set (see
 * {@link SignInPerson}), otherwise onCancel, as when the user backs out.
 */
public class LoginManager {

    private static LoginManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> mCallback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /**
     * Keeps the callback that gets the outcome of the logins that follow or are under way.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback == null) {
                    return;
                }
                if (SignInPerson.fromSystemProperties() != null) {
                    mCallback.onSuccess(new LoginResult(new AccessToken(UUID.randomUUID().toString())));
                } else {
                    mCallback.onCancel();
                }
            }
        });
    }
}
