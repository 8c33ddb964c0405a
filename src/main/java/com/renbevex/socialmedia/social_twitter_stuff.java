/*
 * Logs into Twitter with twitter4j and posts status updates, keeping the access token pair in
 * private SharedPreferences. authorize builds the shared client either from stored tokens or from
 * the consumer key alone. If a user name is already known, it calls the delegate at once.
 * Otherwise Login either reuses the stored token or fetches a request token and loads the
 * authentication page. After each page load, the web view passes the body HTML to
 * MyJavaScriptInterface, which picks out the PIN. gotPin exchanges the PIN, saves the token, reads
 * the user name and notifies the delegate, in that order.
 */
package com.renbevex.socialmedia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

@SuppressLint("JavascriptInterface")
public class social_twitter_stuff extends social_stuff_base {
    /**
     * Static, so all instances share one client; each authorize call replaces it, and the other
     * methods use whichever client was built last.
     */
    private static Twitter mTwitter;

    private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    /**
     * An empty string means no known user, which authorize treats as needing a login; extractUser
     * sets it and clearUser empties it.
     */
    public static String loginName = "";

    /**
     * The request token from loginNewUser; authoriseNewUser needs it to exchange the PIN, so the
     * web login must have been started on this same instance.
     */
    private RequestToken mReqToken;

    // Shared Preference
    private SharedPreferences mPrefs;

    /**
     * saveAccessToken writes both keys together and clearUser removes both together.
     */
    private static final String PREF_ACCESS_TOKEN = "kTwitterAccessToken";
    private static final String PREF_ACCESS_TOKEN_SECRET = "accessTokenSecret";

    private static final String TAG = "hren";
    /**
     * Created in the constructor, so it posts to the looper of the thread that built this object.
     */
    Handler handler;

    Context context;

    private static final String CALLBACK_URL = "";

    public social_twitter_stuff(Context context_) {
        context = context_;

        handler = new Handler();

        mPrefs = context.getSharedPreferences("twitterPrefs", Context.MODE_PRIVATE);
    }

    // Receives the body of the loaded page and picks the OAuth PIN out of it
    class MyJavaScriptInterface {

        /**
         * WebView calls interface methods on a thread of its own, not the UI thread, so gotPin
         * moves the follow-up work onto the handler.
         */
        @JavascriptInterface
        public void showHTML(String html) {

            Document doc = Jsoup.parse(html);
            Elements links = doc.getAllElements();
            for (Element link : links) {
                // Either id spelling is accepted, and each matching element calls gotPin
                // separately.
                if (link.id().equals("oauth_pin")
                        || link.id().equals("oauth-pin")) {
                    // Keeps only the digits; for example, "PIN: 1234 567" becomes "1234567".
                    String pin = link.text().replaceAll("[^0-9]", "");
                    gotPin(pin);
                }
            }
        }

    }

    /**
     * The order matters: the PIN is exchanged for an access token first, then the user name is
     * fetched with it, then the delegate is told. A failed exchange stops there.
     */
    void gotPin(final String pin) {
        // The exchange, the user lookup and the delegate callback, which changes views, all run on
        // the handler's thread rather than the JavaScript one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (authoriseNewUser(pin)) {
                    extractUser();
                    delegate.tokenGranted();
                }
            }
        });
    }

    @Override
    public void authorize(boolean checkOnly) {
        String accessTokenSecret = null;
        String accessToken = null;

        // Both keys must be stored; otherwise a consumer-only instance is built and loginName is
        // reset.
        if (mPrefs.contains(PREF_ACCESS_TOKEN)
                && mPrefs.contains(PREF_ACCESS_TOKEN_SECRET)) {
            accessTokenSecret = mPrefs.getString(PREF_ACCESS_TOKEN_SECRET,
                    null);
            accessToken = mPrefs.getString(PREF_ACCESS_TOKEN, null);
        }

        if (accessTokenSecret != null && accessToken != null) {
            // With both stored keys, the client already holds the access token, so posting works
            // without another web login.
            Configuration twitterConf = new ConfigurationBuilder()
                    .setOAuthConsumerKey(CONSUMER_KEY)
                    .setOAuthConsumerSecret(CONSUMER_SECRET)
                    .setOAuthAccessToken(accessToken)
                    .setOAuthAccessTokenSecret(accessTokenSecret).build();
            TwitterFactory tf = new TwitterFactory(twitterConf);
            mTwitter = tf.getInstance();
            Log.e("authorize", "CONF");
        } else {
            mTwitter = new TwitterFactory().getInstance();
            mTwitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
            loginName = "";
            Log.e("authorize", "NULL");
        }

        // loginName is static, so a name fetched by an earlier instance skips web login here even
        // though mTwitter was just rebuilt.
        if (!loginName.equals("")) {
            delegate.tokenGranted();
        } else {

            if (!checkOnly) {
                // Only the interactive path touches web_view; in check-only mode InputDialogSoc
                // never sets it.
                web_view.getSettings().setJavaScriptEnabled(true);

                // Exposes MyJavaScriptInterface to page scripts as window.HTMLOUT, the name the
                // script in onPageFinished below calls.
                web_view.addJavascriptInterface(new MyJavaScriptInterface(),
                        "HTMLOUT");

                web_view.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onLoadResource(WebView view, String url) {
                        super.onLoadResource(view, url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // This runs after every page load, so the PIN is found on whichever page
                        // shows it; pages without a PIN element cause no call.
                        view.loadUrl("javascript:window.HTMLOUT.showHTML(document.getElementsByTagName('body')[0].innerHTML);");
                        super.onPageFinished(view, url);

                    }
                });

            }
            // Login then either reuses a stored token or, outside check-only mode, starts the web
            // login.
            Login(checkOnly);

        }
    }

    public void Login(boolean checkOnly) {
        Log.i(TAG, "Login Pressed");
        // Only the token key is checked here, while authorize checks both keys.
        if (mPrefs.contains(PREF_ACCESS_TOKEN)) {
            Log.v("Got Info", "YAY");
            loginAuthorisedUser();
        } else {
            if (checkOnly) {
                // With no stored token there is no account, so the check tells the listener nothing.
            } else {
                Log.i(TAG, "New User");
                loginNewUser();
            }
        }
    }

    private void loginNewUser() {
        try {
            Log.v("twitter", "_" + mTwitter.toString());
            // A blocking network call that fetches the request token whose authentication URL the
            // web view then opens.
            mReqToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);

            Log.i(TAG, "Starting Webview to login to twitter");
            web_view.loadUrl(mReqToken.getAuthenticationURL());
        } catch (TwitterException e) {
            Toast.makeText(context, "Twitter error", Toast.LENGTH_SHORT).show();
            Log.v("twitter error", "_" + e.getMessage());
        }
    }

    void extractUser() {
        try {
            // This needs an access token on mTwitter; if it fails, loginName keeps its previous
            // value.
            User user = mTwitter.showUser(mTwitter.getId());
            loginName = user.getName();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (TwitterException e) {
            e.printStackTrace();
        }
    }

    private void loginAuthorisedUser() {
        String token = mPrefs.getString(PREF_ACCESS_TOKEN, null);
        String secret = mPrefs.getString(PREF_ACCESS_TOKEN_SECRET, null);

        // Create the twitter access token from the tokens we got from shared
        // preferences
        AccessToken at = new AccessToken(token, secret);

        // Set access token and extract user
        mTwitter.setOAuthAccessToken(at);
        extractUser();

        // tokenGranted is called even when extractUser failed, so loginName can still be empty
        // afterwards.
        delegate.tokenGranted();
    }

    private void dealWithTwitterResponse(Intent intent) {
        Uri uri = intent.getData();

        Log.v("starts", String.valueOf(uri));
        if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
            String verifier = uri.getQueryParameter("oauth_verifier");

            authoriseNewUser(verifier);
        }
    }

    private boolean authoriseNewUser(String verifier) {
        try {
            // On failure nothing is saved and false tells gotPin to stop.
            AccessToken at = mTwitter.getOAuthAccessToken(mReqToken, verifier);
            mTwitter.setOAuthAccessToken(at);

            // The token is saved only after a successful exchange, so a later authorize can
            // rebuild the client without a web login.
            saveAccessToken(at);
            return true;

        } catch (TwitterException e) {
            Toast.makeText(context, "Twitter error", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void post(String msg) {
        try {
            mTwitter.getAuthorization();
            // Any TwitterException ends in a toast and a log entry only; the caller is never told
            // that the post failed.
            mTwitter.updateStatus(msg);
            Toast.makeText(context, "Message Sent", Toast.LENGTH_SHORT).show();

        } catch (TwitterException e) {
            Toast.makeText(context, "Twitter error", Toast.LENGTH_SHORT).show();
            Log.v("twitter error", "_" + e.getMessage());
        }
    }

    private void saveAccessToken(AccessToken at) {
        String token = at.getToken();
        String secret = at.getTokenSecret();

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(PREF_ACCESS_TOKEN, token);
        editor.putString(PREF_ACCESS_TOKEN_SECRET, secret);
        // commit writes synchronously, and its boolean result is not checked.
        editor.commit();
    }

    /**
     * Clears both the static name and the stored tokens, so the next authorize builds a
     * consumer-only client and needs the web login again.
     */
    public void clearUser() {
        loginName = "";
        SharedPreferences.Editor editor = mPrefs.edit();

        editor.remove(PREF_ACCESS_TOKEN);
        editor.remove(PREF_ACCESS_TOKEN_SECRET);
        editor.commit();
    }
}
