package nl.jalveria.leesditboek;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.GridView;

import bookservice.BookService;

import com.renbevex.data.LDBBookHelper;
import com.renbevex.data.URLs;
import com.renbevex.socialmedia.social_twitter_stuff;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the book service stand-in once, points the app at it and clears what the app keeps in
 * static fields, so that every test starts the app afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final BookService service;

    static {
        try {
            service = new BookService(new File("stubs/bookservice/data"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Before
    public void pointAppAtService() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        URLs.kConfigURL = service.baseUrl() + "/config.json";
        URLs.kVoteBaseURL = service.baseUrl() + BookService.VOTE_PATH + "?";
        LDBBookHelper.sharedInstance = null;
        LeesDitBoekApp.currentBook = null;
        social_twitter_stuff.logiName = "";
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

    protected static GridView grid(MainActivity activity) {
        return (GridView) activity.findViewById(R.id.gridView1);
    }
}
