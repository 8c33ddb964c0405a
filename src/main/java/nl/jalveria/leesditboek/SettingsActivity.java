/*
 * Handles account sign-in and sign-out through three routes: email and password via
 * Stormpath.login, Facebook via a LoginButton whose access token is exchanged with
 * Stormpath.socialLogin, and Twitter via an InputDialogSoc. The shared state is the private
 * SharedPreferences file User: a non-empty userid means logged in, updateLoginStatus redraws the
 * screen from it and clearUserData wipes it. setupLoginButtons wires every button and ends by
 * redrawing; it runs from onCreate and again after a Twitter login. A finished registration
 * returns here and triggers an automatic login, and parseListXML handles an XML login answer
 * delivered through the download callbacks.
 */
package nl.jalveria.leesditboek;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.renbevex.data.DownloadInfo;
import com.renbevex.data.LoginData;
import com.renbevex.socialmedia.AppStatus;
import com.renbevex.socialmedia.InputDialogSoc;
import com.renbevex.socialmedia.social_twitter_stuff;
import com.renbevex.uihelper.TextPlus;
import com.stormpath.sdk.Stormpath;
import com.stormpath.sdk.StormpathCallback;
import com.stormpath.sdk.models.StormpathError;
import com.stormpath.sdk.models.UserProfile;

import event.listeners.leesboek.MyDownloadListener;
import event.listeners.leesboek.OptionListener;
import event.listeners.leesboek.SocialOuthListener;

import java.util.Arrays;
import java.util.HashMap;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SettingsActivity extends BaseActivity implements SocialOuthListener, MyDownloadListener {

    /**
     * Request code for RegisterActivity; onActivityResult handles it itself and hands every other
     * request code to the Facebook callback manager.
     */
    private static final int REQUEST_REGISTER_CODE = 101;

    private Context mContext;
    /**
     * Created in onCreate, so its tasks run on the main thread; used to delay the Twitter button
     * reset after a logout.
     */
    Handler handler;
    /**
     * Both fields are looked up again in setupLoginButtons and updateLoginStatus, by the same ids
     * each time.
     */
    private EditText mail;
    private EditText password;
    /**
     * The Twitter login dialog; null until the Twitter button is first used while online, and
     * dismissed by socialLoggedIn or socialError.
     */
    InputDialogSoc socialko;
    OptionListener listener;

    Button faceBook;

    /**
     * Shared by the email login and the Facebook exchange; each callback cancels it before showing
     * a result.
     */
    private ProgressDialog progressDialog;


    private static final String LOG_TAG = "SettingsActivity";

    /**
     * Replaced each time setupLoginButtons runs; the LoginButton registers with the new one and
     * onActivityResult forwards results to whichever is current.
     */
    private CallbackManager callbackManager;

    private ProfileTracker profileTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView because the layout holds a Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        handler = new Handler();
        mContext = this;
        setContentView(R.layout.settings_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.green_bar));
        getSupportActionBar().setIcon(R.drawable.logo_options);
        // Also fills the screen from the stored login state, since it ends with updateLoginStatus.
        setupLoginButtons();
        if(LeesDitBoekApp.useFlurry)
            FlurryAgent.logEvent("Open settings");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }


    /**
     * Redraws the account part of the screen from the User preferences. A non-empty userid gives
     * the logged-in layout: register and password-reset hidden, the login table swapped for the
     * name panel, the login button relabelled as logout, and the stored email and pass put back in
     * the fields. An empty or missing userid gives the reverse and empties the fields, so a fresh
     * install starts logged out.
     */
    void updateLoginStatus() {
        SharedPreferences mPrefs = this.getSharedPreferences("User", Context.MODE_PRIVATE);
        String userid = mPrefs.getString("userid", "");
        String s_mail = mPrefs.getString("email", "");
        String pass = mPrefs.getString("pass", "");

        Button register = (Button) findViewById(R.id.register);
        Button passwordForgot = (Button) findViewById(R.id.passwordForgot);
        Button changeAccountInfoButton = (Button) findViewById(R.id.changeAccountInfoButton);
        mail = (EditText) findViewById(R.id.editTextMail);
        password = (EditText) findViewById(R.id.editTextPassword);
        Button login = (Button) findViewById(R.id.login);

        if (!userid.isEmpty()) {
            register.setVisibility(View.GONE);
            passwordForgot.setVisibility(View.GONE);
            hideLoginPanel(true);
            login.setText("Log uit");
            changeAccountInfoButton.setVisibility(View.VISIBLE);
            // name is written only by saveUserName on success, so the first logged-in redraw
            // fetches the profile and later ones use the cached values until clearUserData removes
            // them.
            if (mPrefs.contains("name")) {
                ((TextView) findViewById(R.id.user_name)).setText(mPrefs.getString("name", ""));
                ((TextView) findViewById(R.id.user_surname)).setText(mPrefs.getString("surname", ""));
            } else {
                saveUserName();
            }
            password.setText(pass);
            mail.setText(s_mail);
        } else {
            register.setVisibility(View.VISIBLE);
            passwordForgot.setVisibility(View.VISIBLE);
            hideLoginPanel(false);
            login.setText("Login");
            changeAccountInfoButton.setVisibility(View.GONE);
            password.setText("");
            mail.setText("");


        }
    }

    /**
     * hide true hides both labels and the login table and shows the username layout; false does
     * the opposite, so exactly one of the two groups is visible.
     */
    private void hideLoginPanel(boolean hide) {
        int visibility = hide ? View.GONE : View.VISIBLE;
        findViewById(R.id.textView11).setVisibility(visibility);
        findViewById(R.id.textView12).setVisibility(visibility);
        findViewById(R.id.login_table).setVisibility(visibility);

        visibility = hide ? View.VISIBLE : View.GONE;
        findViewById(R.id.username_layout).setVisibility(visibility);
    }

    SharedPreferences getPrefs() {
        return this.getSharedPreferences("User", Context.MODE_PRIVATE);
    }


    /**
     * Each call sets fresh listeners on the same buttons, replacing the earlier ones rather than
     * adding to them.
     */
    void setupLoginButtons() {
        Button register = (Button) findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent myIntent = new Intent(mContext, RegisterActivity.class);
                // Started for a result so a finished registration comes back to onActivityResult
                // under REQUEST_REGISTER_CODE.
                startActivityForResult(myIntent, REQUEST_REGISTER_CODE);

            }
        });
        Button passwordForgot = (Button) findViewById(R.id.passwordForgot);
        passwordForgot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reset mail goes to whatever is typed in the email field; the server message
                // is shown as is, without Utils.replaceEnglish.
                if (mail.getText().toString().isEmpty()) {
                    BaseOkDialog b = new BaseOkDialog(SettingsActivity.this, "Vul het e-mail veld", "OK");
                    b.show();
                    mail.requestFocus();
                } else {
                    Stormpath.resetPassword(mail.getText().toString(), new StormpathCallback<Void>() {

                        @Override
                        public void onSuccess(Void result) {
                            BaseOkDialog b = new BaseOkDialog(SettingsActivity.this, "Wachtwoord verzonden naar het e-mail", "OK");
                            b.show();
                        }

                        @Override
                        public void onFailure(StormpathError error) {
                            BaseOkDialog b = new BaseOkDialog(SettingsActivity.this, error.message(), "OK");
                            b.show();
                        }
                    });
                }
            }
        });
        Button changeAccountInfoButton = (Button) findViewById(R.id.changeAccountInfoButton);
        changeAccountInfoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent myIntent = new Intent(mContext, WebActivity.class);
                myIntent.putExtra("url", "http://www.bookreader.example/Gegevens-wijzigen.htm");
                myIntent.putExtra("title", "Gegevens wijzigen");
                mContext.startActivity(myIntent);
            }
        });


        mail = (EditText) findViewById(R.id.editTextMail);
        password = (EditText) findViewById(R.id.editTextPassword);
        Button login = (Button) findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stored userid, not the button label, decides between login and logout;
                // logout ends the Stormpath session, wipes every stored key and redraws.
                String userid = getPrefs().getString("userid", "");
                if (userid.isEmpty()) {
                    startLogin();
                } else {
                    Stormpath.logout();
                    clearUserData();
                    updateLoginStatus();
                }
            }
        });


        Button twitter = (Button) findViewById(R.id.buttonTwitterLogin);
        final Activity activity = this;

        twitter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // An empty static loginName means no Twitter user; the dialog opens only when
                // AppStatus reports the device online, otherwise the click does nothing.
                if (social_twitter_stuff.loginName.equals("")) {
                    if (AppStatus.getInstance(LeesDitBoekApp.context).isOnline(LeesDitBoekApp.context)) {
                        // This activity, which implements the social callbacks, is also handed to
                        // the dialog.
                        socialko = new InputDialogSoc(activity, new social_twitter_stuff(activity), "share me now", SettingsActivity.this, false, false);
                        socialko.show();
                    }


                } else {
                    // Logs the Twitter user out, then resets both social buttons one second later
                    // on the handler.
                    social_twitter_stuff s = new social_twitter_stuff(mContext);
                    s.clearUser();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            disableSocialButtons();

                        }
                    }, 1000);


                }
            }
        });


        //twi update uitlogstatus hier



        if (social_twitter_stuff.loginName != null && !social_twitter_stuff.loginName.equals("")) {
            // A known Twitter name swaps in the logout drawable and shows the name beside the
            // button; this check runs again on each call.
            twitter.setBackgroundResource(R.drawable.social_twitter_logout);
            TextPlus buttonTwitterLoginStatus = (TextPlus) findViewById(R.id.buttonTwitterLoginStatus);
            buttonTwitterLoginStatus.setText(social_twitter_stuff.loginName);
        }


//// END TWITTER


        FacebookSdk.sdkInitialize(getApplicationContext());

        // setupLoginButtons runs again after a Twitter login, so the earlier tracker is stopped
        // first.
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
        // Every Facebook profile change, login or logout, redraws the Facebook button through
        // updateUISocial.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                updateUISocial();
            }
        };

        profileTracker.startTracking();

        faceBook = (Button) findViewById(R.id.buttonFBlogin);

        callbackManager = CallbackManager.Factory.create();

        final LoginButton loginButton = (LoginButton) findViewById(R.id.authButton);
        // Asks for the public profile and email address.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(LOG_TAG, "success");
                // Indeterminate and not cancelable until the Stormpath exchange below ends in one
                // of its callbacks.
                progressDialog = ProgressDialog.show(SettingsActivity.this, "", getString(R.string.loading), true, false);
                updateUISocial();
                String token = loginResult.getAccessToken().getToken();
                // The Facebook access token is sent to Stormpath under the provider name facebook,
                // so the app session comes from Stormpath rather than Facebook.
                Stormpath.socialLogin("facebook", token, null, new StormpathCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        SharedPreferences mPrefs = SettingsActivity.this.getSharedPreferences("User", Context.MODE_PRIVATE);
                        // The Stormpath access token is stored under userid, which is what
                        // updateLoginStatus checks; commit writes it before the redraw two lines
                        // down.
                        mPrefs.edit().putString("userid", Stormpath.accessToken()).commit();
                        Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                        saveUserName();
                        updateLoginStatus();
                    }

                    @Override
                    public void onFailure(StormpathError error) {
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        BaseOkDialog b = new BaseOkDialog(SettingsActivity.this, Utils.replaceEnglish(error.message()), "OK");
                        b.show();
                    }
                });
            }

            @Override
            public void onCancel() {
                Log.d(LOG_TAG, "cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(LOG_TAG, "error");
            }
        });

        // The visible Facebook button toggles: with a current profile it logs out of Facebook and
        // resets the label at once, without touching the Stormpath session; otherwise it forwards
        // the click to the LoginButton, whose callback above handles the outcome.
        faceBook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (Profile.getCurrentProfile() != null) {
                    LoginManager.getInstance().logOut();
                    faceBook.setBackgroundResource(R.drawable.social_facebook_login);
                    TextPlus buttonFBloginStatus = (TextPlus) activity.findViewById(R.id.buttonFBloginStatus);
                    buttonFBloginStatus.setText("niet ingelogd");
                } else {

                    loginButton.performClick();

                }

            }
        });
        // Drawn once now; after this the profile tracker keeps the Facebook button current.
        updateUISocial();

        updateLoginStatus();
    }

    @Override
    protected void onDestroy() {
        // Stops the tracker so profile changes no longer call into this destroyed activity.
        profileTracker.stopTracking();
        super.onDestroy();
    }

    /**
     * Does nothing at all when AppStatus reports the device offline. When logged out it requires
     * email, then password, each gap reported by its own dialog, before calling Stormpath.login;
     * success stores the access token as userid, fetches the name and redraws. When already logged
     * in it only wipes the stored data and redraws, without calling Stormpath.logout.
     */
    private void startLogin() {
        if (AppStatus.getInstance(LeesDitBoekApp.context).isOnline(LeesDitBoekApp.context)) {
            String userid = getPrefs().getString("userid", "");
            if (userid.isEmpty()) { //moet inloggen

                if (mail.getText().toString().equals("")) {
                    BaseOkDialog b = new BaseOkDialog(this, "Emailadres verplicht", "OK");
                    b.show();
                } else if (password.getText().toString().equals("")) {
                    BaseOkDialog b = new BaseOkDialog(this, "Wachtwoord verplicht", "OK");
                    b.show();
                } else {
                    // Unlike the Facebook dialog this one is not indeterminate; it is also not
                    // cancelable.
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), false, false);
                    Stormpath.login(mail.getText().toString(), password.getText().toString(), new StormpathCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            SharedPreferences mPrefs = getSharedPreferences("User", Context.MODE_PRIVATE);
                            mPrefs.edit().putString("userid", Stormpath.accessToken()).commit();
                            Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                            saveUserName();
                            updateLoginStatus();
                        }

                        @Override
                        public void onFailure(StormpathError error) {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            Log.e("qwe", error.message());
                            BaseOkDialog b = new BaseOkDialog(SettingsActivity.this, Utils.replaceEnglish(error.message()), "OK");
                            b.show();
                        }
                    });
                }
            } else {//uitloggen
                clearUserData();
                updateLoginStatus();
            }
        }
    }

    /**
     * Fetches the Stormpath profile asynchronously; on success it fills both labels and caches
     * given name and surname. A failure is ignored, so name stays absent and the next logged-in
     * redraw tries again.
     */
    private void saveUserName() {
        Stormpath.getUserProfile(new StormpathCallback<UserProfile>() {
            @Override
            public void onSuccess(UserProfile userProfile) {
                ((TextView) findViewById(R.id.user_name)).setText(userProfile.getGivenName());
                ((TextView) findViewById(R.id.user_surname)).setText(userProfile.getSurname());
                SharedPreferences sharedPreferences = getSharedPreferences("User", Context.MODE_PRIVATE);
                sharedPreferences.edit().putString("name", userProfile.getGivenName())
                        .putString("surname", userProfile.getSurname())
                        .apply();
            }

            @Override
            public void onFailure(StormpathError error) {

            }
        });
    }

    /**
     * Shows the Facebook button as logged in only when both an access token and a current profile
     * exist; any other mix gives the login drawable and the text niet ingelogd. Exceptions from
     * the views are printed and not rethrown.
     */
    private void updateUISocial() {
        boolean enableButtons = AccessToken.getCurrentAccessToken() != null;

        Profile profile = Profile.getCurrentProfile();
        if (profile == null) {
            Log.e("Profile", "null");
        }
        if (enableButtons && profile != null) {
            try {
                faceBook.setBackgroundResource(R.drawable.social_facebook_logout);
                TextPlus buttonFBloginStatus = (TextPlus) findViewById(R.id.buttonFBloginStatus);
                buttonFBloginStatus.setText(Profile.getCurrentProfile().getName());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                faceBook.setBackgroundResource(R.drawable.social_facebook_login);
                TextPlus buttonFBloginStatus = (TextPlus) findViewById(R.id.buttonFBloginStatus);
                buttonFBloginStatus.setText("niet ingelogd");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A registration that ends with RESULT_FIRST_USER fills the login fields from the mail and p
     * extras and logs in at once; any other result for that request is ignored. Every other
     * request code goes to the Facebook callback manager, which drives the LoginButton callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_REGISTER_CODE:
                if (resultCode == RESULT_FIRST_USER) {
                    EditText mail = (EditText) findViewById(R.id.editTextMail);
                    EditText password = (EditText) findViewById(R.id.editTextPassword);
                    mail.setText(data.getStringExtra("mail"));
                    password.setText(data.getStringExtra("p"));
                    // Puts the cursor after the last character of the filled password.
                    password.setSelection(password.getText().length());
                    startLogin();
                }
                break;
            default:
                callbackManager.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Runs one second after a Twitter logout; Twitter is set to the logged-out look regardless of
     * loginName.
     */
    void disableSocialButtons() {

        // Facebook shows its own state; only Twitter was logged out.
        updateUISocial();


        ((Button) findViewById(R.id.buttonTwitterLogin)).setBackgroundResource(R.drawable.social_twitter_login);
        ((TextPlus) findViewById(R.id.buttonTwitterLoginStatus)).setText("niet ingelogd");


    }


    @Override
    public void enteredText(String text) {

    }

    /**
     * Waits 10 ms, then rebuilds all buttons so the Twitter check in setupLoginButtons runs again,
     * and closes the dialog if it is still open.
     */
    @Override
    public void socialLoggedIn() {

        Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                setupLoginButtons();
                if (socialko != null) {
                    if (socialko.isShowing()) {
                        socialko.dismiss();
                    }

                }

            }
        }, 10);

    }

    @Override
    public void socialError() {
        socialko.dismiss();
    }

    /**
     * success and url are ignored; only the exact declaration with single quotes and UTF-8 is
     * stripped before parsing, and other spellings stay in the text.
     */
    @Override
    public void finishedLoading(Boolean success, String url, DownloadInfo loader) {

        String res = loader.getInfo();
        res = res.replace("<?xml version='1.0' encoding='UTF-8'?>", "");
        parseListXML(res);
    }


    /**
     * Reads a LoginData answer with Simple XML in non-strict mode, so elements without a mapping
     * are skipped. A parse error leaves resp null and the method then does nothing, not even a
     * redraw. Otherwise it logs the outcome as an analytics event and then either stores email and
     * userid on success, skipping null values so earlier ones stay, or wipes everything on
     * failure, and redraws.
     */
    void parseListXML(String xml) {

        Serializer serializer = new Persister();
        LoginData resp = null;
        try {
            resp = serializer.read(LoginData.class, xml, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resp != null) {
            HashMap<String, String> parameters = new HashMap<String, String>();
            // The map value is the text true or false.
            parameters.put("success", String.valueOf(resp.succes));
            if(LeesDitBoekApp.useFlurry)
                FlurryAgent.logEvent("Log in", parameters);
            if (resp.succes) {
                SharedPreferences mPrefs = this.getSharedPreferences("User", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mPrefs.edit();
                if (resp.email != null) {
                    editor.putString("email", resp.email);
                }
                if (resp.userid != null) {
                    editor.putString("userid", resp.userid);
                }
                // The password itself is not stored; the userid keeps the login.
                editor.commit();

                BaseOkDialog b = new BaseOkDialog(this, "Je bent nu ingelogd.", "OK");
                b.show();


            } else {
                clearUserData();
                BaseOkDialog b = new BaseOkDialog(this, "Fout bij inloggen. Onjuiste combinatie van e-mailadres en wachtwoord.", "OK");
                b.show();
            }
            updateLoginStatus();
        }
    }

    /**
     * Removes every key in the User file, including the cached name and surname, and writes at
     * once with commit.
     */
    void clearUserData() {
        SharedPreferences mPrefs = this.getSharedPreferences("User", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.clear();
        editor.commit();
    }

    @Override
    public void onStarted() {

    }


    /**
     * Only logs; no dialog or redraw follows a failed load.
     */
    @Override
    public void errorLoading() {
        Log.v("error", "logging in");

    }


    @Override
    public void checkNeedLoad() {

    }


    @Override
    public void startingLoading(String url) {

    }

}
