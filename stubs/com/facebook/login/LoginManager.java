// Stand-in for the Facebook SDK (sign-in and share service; it talks only to Facebook). Nobody is
// signed in to Facebook here: a login is cancelled unless a test has set the account that the
// next login returns with setAccountForNextLogin.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private String nextAccount;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * For tests only: the Facebook user, by name, whom the next login signs in; null for nobody.
     */
    public void setAccountForNextLogin(String name) {
        nextAccount = name;
    }

    public void logIn(FacebookCallback<LoginResult> callback) {
        if (nextAccount == null) {
            callback.onCancel();
            return;
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString());
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(nextAccount.toLowerCase().replace(' ', '.'), nextAccount));
        callback.onSuccess(new LoginResult(token));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
