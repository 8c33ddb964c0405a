package nl.jalveria.leesditboek;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import bookservice.BookService;
import twitterapi.TwitterApi;

import com.renbevex.data.DetailFragmentBase;
import com.renbevex.data.LDBBookHelper;
import com.renbevex.data.URLs;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.renbevex.socialmedia.social_twitter_stuff;
import com.stormpath.sdk.Stormpath;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the book service and Twitter API stand-ins once, points the app at it and clears what the app keeps in
 * static fields, so that every test starts the app afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final BookService service;
    protected static final TwitterApi twitter;

    static {
        try {
            service = new BookService(new File("stubs/bookservice/data"));
            twitter = new TwitterApi();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Before
    public void pointAppAtService() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // each Robolectric sandbox has its own stand-ins
        twitter.pointTwitter4jHere();
        URLs.kConfigURL = service.baseUrl() + "/config.json";
        URLs.kVoteBaseURL = service.baseUrl() + BookService.VOTE_PATH + "?";
        LDBBookHelper.sharedInstance = null;
        LeesDitBoekApp.currentBook = null;
        social_twitter_stuff.loginName = "";
        Stormpath.logout();
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().setAccountForNextLogin(null);
        ShareDialog.shared().clear();
        if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        }
    }

    /** Runs the main looper, its clock moving on, until the condition holds (at most 20 s). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The analytics events of that name that the app logged, oldest first. */
    protected static List<String> flurryEvents(String name) {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("FlurryAgent")) {
            if (log.msg.startsWith(name)) {
                events.add(log.msg);
            }
        }
        return events;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts MainActivity as the launcher does and waits until the grid shows the list. */
    protected static MainActivity startMain() {
        return launchMain().get();
    }

    protected static ActivityController<MainActivity> launchMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        waitFor(() -> grid(activity).getAdapter() != null && grid(activity).getAdapter().getCount() > 0);
        return controller;
    }

    /** Taps the tile at the position and opens the details screen that the tap asks for. */
    protected static BookInfoActivity openDetails(MainActivity main, int position) {
        GridView grid = grid(main);
        grid.setSelection(position);
        idle();
        View tile = grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.buttonCLICK);
        tile.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (intent == null) {
            // a free book prompts for registration on its first tap
            tile.performClick();
            intent = shadowOf(main).getNextStartedActivity();
        }
        return Robolectric.buildActivity(BookInfoActivity.class, intent).setup().get();
    }

    /** The details page on screen. */
    protected static DetailFragmentBase page(BookInfoActivity details) {
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getUserVisibleHint()) {
                return (DetailFragmentBase) fragment;
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** Taps "read" until the preview is downloaded, then once more; returns what that tap opens. */
    protected static Intent download(BookInfoActivity details) {
        final TextView read = (TextView) page(details).getView().findViewById(R.id.openReader);
        read.performClick();
        // the button turns orange with white text once the file is there
        waitFor(() -> read.getCurrentTextColor() == Color.WHITE);
        read.performClick();
        return shadowOf(details).getNextStartedActivity();
    }

    /** Opens the settings screen from the main screen's menu. */
    protected static SettingsActivity openSettings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    protected static GridView grid(MainActivity activity) {
        return (GridView) activity.findViewById(R.id.gridView1);
    }
}
