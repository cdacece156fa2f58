package com.facebook;

/**
 * Stands in for the Facebook SDK's AccessToken: the token a login grants, here a random one.
 */
public class AccessToken {

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
