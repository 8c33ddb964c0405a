/*
 * Application subclass that holds process-wide state: the application context, the currently
 * opened book and a switch for Flurry analytics. On startup it opens a Flurry session and logs one
 * event saying whether this is a first launch and whether a user is logged in. It also offers
 * static helpers to set up Stormpath once and to tell tablets from phones.
 */
package nl.jalveria.leesditboek;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.flurry.android.FlurryAgent;
import com.renbevex.data.LDBBook;
import com.renbevex.data.URLs;
import com.stormpath.sdk.Stormpath;
import com.stormpath.sdk.StormpathConfiguration;

import java.util.HashMap;

public class LeesDitBoekApp extends Application {

    public static Context context;
    public static LDBBook currentBook;
    public static boolean useFlurry = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because the lines below and the static getApplication() read this field.
        LeesDitBoekApp.context = getApplicationContext();

        if (useFlurry)
            FlurryAgent.onStartSession(context, URLs.kFlurryId);

        boolean showedSplash = context.getSharedPreferences("splashShowed", Context.MODE_PRIVATE).getBoolean("wasVisible",false);

        HashMap<String, String> params = new HashMap<String, String>();
        // "first time" is "true" while the "wasVisible" flag is unset or false, meaning the splash
        // has not been recorded as shown.
        params.put("first time", String.valueOf(!showedSplash));

        String userid = getSharedPreferences("User", Context.MODE_PRIVATE).getString("userid","");
        // The empty default makes a missing user id report "false".
        params.put("logged in", String.valueOf(!userid.isEmpty()));

        if (useFlurry)
            FlurryAgent.logEvent("Startup application", params);
    }

    public static void initStormpath(Context context, String stormPathlink)
    {
        // Only the first call initialises the SDK; a later call with a different link is ignored,
        // and MainActivity calls this after every successful config fetch.
        if (!Stormpath.isInitialized()) {
            StormpathConfiguration stormpathConfiguration = new StormpathConfiguration.Builder()
                    .baseUrl(stormPathlink)
                    .build();
            Stormpath.init(context, stormpathConfiguration);
        }
    }

    public static Context getApplication() {
        return context;
    }

    public static boolean isTablet(Context context) {
        // Only the screen-size bits are compared, so both large and xlarge screens count as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean hasFacebook() {

        return true;
    }

}
