package com.facebook;

import android.content.Intent;

/**
 * Stands in for the Facebook SDK's CallbackManager, the handle a login callback is registered
 * with. The stand-in login starts no Facebook screen, so no activity result is ever one of its
 * own: the outcome reaches the callback on the main looper instead (see
 * {@link com.facebook.login.LoginManager}).
 */
public class CallbackManager {

    public static class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private CallbackManager() {
    }

    /**
     * Answers whether the result was a Facebook screen's: never, here.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
