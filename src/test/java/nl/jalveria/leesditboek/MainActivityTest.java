/*
 * Robolectric tests of app start. The main activity loads the config and the book list from the
 * test service, fills the grid and saves the list, and shows a splash on the first start only.
 * When the config cannot be loaded, it shows an error dialog whose OK closes the app, unless a
 * saved list link is there to fall back on. Start state is also checked through the logged Startup
 * application events.
 */
package nl.jalveria.leesditboek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renbevex.data.LDBBook;
import com.renbevex.data.LDBBookHelper;
import com.renbevex.data.LDBBookListAdapter;
import com.renbevex.data.URLs;
import com.stormpath.sdk.Stormpath;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTheBookGridFromTheRemoteList() {
        MainActivity activity = startMain();

        // Both links come from the served config, so they resolve against the test service's base
        // URL.
        assertEquals(service.baseUrl() + "/books.xml", Utils.getSourceLink(activity));
        assertEquals(service.baseUrl() + "/files/faq.html", Utils.getFAQLink(activity));
        assertTrue(Stormpath.isInitialized());
        GridView grid = grid(activity);
        LDBBookListAdapter adapter = (LDBBookListAdapter) grid.getAdapter();
        assertEquals(5, adapter.getCount());
        // the banner's twitteraccount "2" puts it second
        assertEquals("BANNER=true", adapter.list.get(1).author_firstname);
        // Tile 1 is the banner and has no quote view. Every other tile shows its book's quote and
        // rating, and shows the full-book marker only for Het late licht.
        for (int i = 0; i < adapter.getCount(); i++) {
            LDBBook book = adapter.list.get(i);
            View tile = adapter.getView(i, null, grid);
            if (i == 1) {
                assertEquals(null, tile.findViewById(R.id.textQuote));
                continue;
            }
            assertEquals(book.shortQuote, ((TextView) tile.findViewById(R.id.textQuote)).getText().toString());
            assertEquals(book.rating, ((RatingBar) tile.findViewById(R.id.ratingBar1)).getRating(), 0.01);
            boolean free = tile.findViewById(R.id.full_notifier_image).getVisibility() == View.VISIBLE;
            // The title is the assertion message, so a failure names the book.
            assertEquals(book.title, "Het late licht".equals(book.title), free);
        }
        // Starting writes the loaded list to current.txt under leesditboek in the files folder.
        assertTrue(new File(activity.getFilesDir(), "leesditboek/current.txt").exists());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SplashScreen));
    }

    /** The last "Startup application" event that the app logged. */
    private static String startupEvent() {
        // events.get throws on an empty list, so at least one startup event must have been logged.
        List<String> events = flurryEvents("Startup application");
        return events.get(events.size() - 1);
    }

    @Test
    public void splashShowsOnTheFirstStartOnly() {
        // The app start done during test setup counts as the first, logged-out start.
        assertTrue(startupEvent(), startupEvent().contains("first time=true") && startupEvent().contains("logged in=false"));
        startMain();
        // Clears dialogs and the shared list helper, stores a login, then runs
        // Application.onCreate again to act as a second start.
        ShadowDialog.reset();
        LDBBookHelper.sharedInstance = null;
        RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit().putString("userid", "token").commit();
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(startupEvent(), startupEvent().contains("first time=false") && startupEvent().contains("logged in=true"));
        startMain();
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SplashScreen));
    }

    @Test
    public void firstStartWithoutConfigShowsErrorAndOkClosesTheApp() {
        pointConfigAtAMissingPage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The error dialog appears only after the failed config fetch, so it is polled for.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BaseOkDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Error", ((TextView) dialog.findViewById(R.id.textInfo)).getText().toString());
        dialog.findViewById(R.id.OK).performClick();
        // OK finishes the activity once queued work has run.
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutConfigASavedListLinkStillLoadsTheList() {
        pointConfigAtAMissingPage();
        // A list link saved earlier lets the list load although the config fetch fails.
        Utils.saveSourceLink(org.robolectric.RuntimeEnvironment.getApplication(), service.baseUrl() + "/books.xml");
        MainActivity activity = startMain();
        assertEquals(5, grid(activity).getAdapter().getCount());
        assertFalse(activity.isFinishing());
    }

    private static void pointConfigAtAMissingPage() {
        // kConfigURL is static, so this change affects each config fetch made later in the test.
        URLs.kConfigURL = service.baseUrl() + "/missing.json";
    }
}
