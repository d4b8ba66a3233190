// Stand-in for the Facebook SDK's LoginManager: there is no Facebook sign-in here, so a login
// ends in onError.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookSdk.fail(callback, "Facebook sign-in is not available");
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        FacebookSdk.fail(callback, "Facebook sign-in is not available");
    }

    /**
     * This does nothing here, where the real SDK clears the current access token and profile.
     */
    public void logOut() {
    }
}
