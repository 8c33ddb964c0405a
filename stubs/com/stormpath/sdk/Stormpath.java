// Stand-in for the Stormpath Android SDK (sign-in service; not served). It keeps its own accounts
// in this process: what is registered logs in, and failures carry the service's English messages.
// Callbacks run on the main thread.
package com.stormpath.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.stormpath.sdk.models.RegisterParams;
import com.stormpath.sdk.models.StormpathError;
import com.stormpath.sdk.models.UserProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Stormpath {
    private static StormpathConfiguration configuration;
    private static final Map<String, RegisterParams> accounts = new HashMap<String, RegisterParams>();
    private static RegisterParams current;
    private static String accessToken;

    public static boolean isInitialized() {
        return configuration != null;
    }

    /**
     * The context is ignored; only the configuration is kept, and isInitialized tests that.
     */
    public static void init(Context context, StormpathConfiguration stormpathConfiguration) {
        configuration = stormpathConfiguration;
    }

    public static void register(RegisterParams params, StormpathCallback<Void> callback) {
        String error = null;
        if (blank(params.givenName)) {
            error = "Account givenName is required; it cannot be null, empty, or blank.";
        } else if (blank(params.surname)) {
            error = "Account surname is required; it cannot be null, empty, or blank.";
        } else if (blank(params.email)) {
            error = "Account email address cannot be null, empty, or blank.";
        } else if (!params.email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            error = "Account email address is in an invalid format.";
        } else if (params.password == null || params.password.length() < 8) {
            error = "Account password minimum length not satisfied.";
        } else if (accounts.containsKey(params.email)) {
            error = "Account with that email already exists. Please choose another email.";
        } else {
            accounts.put(params.email, params);
        }
        answer(callback, null, error);
    }

    public static void login(String username, String password, StormpathCallback<Void> callback) {
        RegisterParams account = accounts.get(username);
        if (account == null || !account.password.equals(password)) {
            answer(callback, null, "Invalid username or password.");
        } else {
            signIn(account);
            answer(callback, null, null);
        }
    }

    /**
     * Signs in the account of the Facebook user whose access token is given, creating it on the
     * first login.
     */
    public static void socialLogin(String providerId, String token, String code, StormpathCallback<Void> callback) {
        AccessToken facebookToken = AccessToken.getCurrentAccessToken();
        // Only the "facebook" provider and the token held by the Facebook stub are accepted, and
        // code is ignored; the real service checks the token itself.
        if (!"facebook".equals(providerId) || facebookToken == null || !facebookToken.getToken().equals(token)) {
            answer(callback, null, "Invalid access token.");
            return;
        }
        String key = providerId + ":" + Profile.getCurrentProfile().getId();
        if (!accounts.containsKey(key)) {
            String[] names = Profile.getCurrentProfile().getName().split(" ", 2);
            accounts.put(key, new RegisterParams(names[0], names.length > 1 ? names[1] : "", key, token));
        }
        signIn(accounts.get(key));
        answer(callback, null, null);
    }

    public static void logout() {
        current = null;
        accessToken = null;
    }

    /**
     * No mail is sent here: the answer only depends on whether the address is registered, whereas
     * the real service emails a reset link.
     */
    public static void resetPassword(String email, StormpathCallback<Void> callback) {
        answer(callback, null, accounts.containsKey(email) ? null : "The email address you entered was not found.");
    }

    public static void getUserProfile(StormpathCallback<UserProfile> callback) {
        UserProfile profile = current == null ? null : new UserProfile(current.givenName, current.surname);
        answer(callback, profile, profile == null ? "Not logged in." : null);
    }

    public static void refreshAccessToken(StormpathCallback<Void> callback) {
        if (current != null) {
            accessToken = UUID.randomUUID().toString();
        }
        answer(callback, null, current == null ? "Not logged in." : null);
    }

    public static String accessToken() {
        return accessToken;
    }

    private static void signIn(RegisterParams account) {
        current = account;
        accessToken = UUID.randomUUID().toString();
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static <T> void answer(final StormpathCallback<T> callback, final T result, final String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(new StormpathError(error));
                }
            }
        });
    }
}
