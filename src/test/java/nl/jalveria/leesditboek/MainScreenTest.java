/*
 * Robolectric tests of the main screen and its menus. They cover whether the saved book list is
 * reused or fetched again, judged by its age, offline and when loading fails, and how DownloadInfo
 * reports each load. They also check that previews and caches of books dropped from the list are
 * deleted, what taps on tiles, banners and menu items start, and how many grid columns phones and
 * tablets get. The saved list is read and written through LDBBookHelper under the name current,
 * and restarts clear LDBBookHelper.sharedInstance first.
 */
package nl.jalveria.leesditboek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.renbevex.data.DownloadInfo;
import com.renbevex.data.DownloadTask;
import com.renbevex.data.GridColumnMetrics;
import com.renbevex.data.LDBBook;
import com.renbevex.data.LDBBookHelper;
import com.renbevex.data.LDBBookList;
import com.renbevex.data.LDBBookListAdapter;
import com.renbevex.data.URLs;

import event.listeners.leesboek.MyDownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTestBase {

    /**
     * Reads the list saved under current, with a new helper on each call.
     */
    private static LDBBookList savedList() {
        return new LDBBookHelper().readFromFile("current");
    }

    /** Dates the saved list back by the given minutes and starts the app again. */
    private static long restartWithListAged(int minutes) {
        LDBBookList saved = savedList();
        // The 1000L makes the product a long. 61 minutes gives 61 * 60 * 1000 = 3,660,000 ms
        // before now.
        saved.downloadedAt = System.currentTimeMillis() - minutes * 60 * 1000L;
        new LDBBookHelper().writeToFile(saved, "current");
        // Dropping the shared helper makes the next start work from the file just written.
        LDBBookHelper.sharedInstance = null;
        return saved.downloadedAt;
    }

    @Test
    public void aListYoungerThanAnHourIsShownWithoutADownloadAndAnOlderOneIsFetchedAgain() {
        startMain();
        // At 59 minutes the list is shown and downloadedAt stays the same, so nothing was fetched.
        // At 61 minutes a new download stamps a later time.
        long aged = restartWithListAged(59);
        assertEquals(5, grid(startMain()).getAdapter().getCount());
        assertEquals(aged, savedList().downloadedAt);

        aged = restartWithListAged(61);
        startMain();
        assertTrue(savedList().downloadedAt > aged);
    }

    @Test
    public void offlineTheSavedListShows() {
        startMain();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a list two hours old is shown as saved and keeps its old time.
        shadowOf(manager).setActiveNetworkInfo(null);
        long aged = restartWithListAged(120);
        assertEquals(5, grid(startMain()).getAdapter().getCount());
        assertEquals(aged, savedList().downloadedAt);
    }

    @Test
    public void whenTheListCannotBeLoadedTheSavedListShows() {
        startMain();
        // Both the config and the saved list link now point at absent pages, so the fetch fails
        // and the saved copy fills the grid, its time unchanged.
        URLs.kConfigURL = service.baseUrl() + "/missing.json";
        Utils.saveSourceLink(RuntimeEnvironment.getApplication(), service.baseUrl() + "/missing.xml");
        long aged = restartWithListAged(120);
        assertEquals(5, grid(startMain()).getAdapter().getCount());
        assertEquals(aged, savedList().downloadedAt);
    }

    @Test
    public void aLoaderReportsEachLoadByItsOwnOutcomeAndUrl() {
        final List<String> reports = new ArrayList<String>();
        final DownloadInfo loader = new DownloadInfo(new MyDownloadListener() {
            public void startingLoading(String url) { reports.add("start"); }
            public void errorLoading() { reports.add("error"); }
            public void checkNeedLoad() { }
            public void finishedLoading(Boolean success, String url, DownloadInfo info) { reports.add("done " + url); }
            public void onStarted() { }
        });
        String missing = service.baseUrl() + "/missing.xml";
        String list = service.baseUrl() + "/books.xml";
        // The missing URL reports start then error, with no finish. The same loader then reports
        // start and done with the list URL, so each load is reported on its own terms.
        loader.load(missing);
        // Polling on the report count keeps the second load from starting before the first has
        // reported.
        waitFor(() -> reports.size() == 2);
        loader.load(list);
        waitFor(() -> reports.size() == 4);
        assertEquals(Arrays.asList("start", "error", "start", "done " + list), reports);
        // After the second load, getInfo returns the list body, which holds ROW elements.
        assertTrue(loader.getInfo().contains("<ROW>"));
    }

    @Test
    public void aBookThatLeftTheListLosesItsPreviewAndCache() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        LDBBook gone = new LDBBook();
        gone.unique = "9789000000999";
        gone.author_firstname = "Weg";
        gone.ePubPart = service.baseUrl() + "/files/weg.epub";
        LDBBook kept = new LDBBook();
        kept.unique = "9789000000011";
        kept.author_firstname = "Marieke";
        kept.ePubPart = service.baseUrl() + "/files/voorproef.epub";
        LDBBookList old = new LDBBookList();
        old.list = new java.util.ArrayList<LDBBook>(java.util.Arrays.asList(gone, kept));
        // A time two hours before the epoch makes the saved list stale, so the start fetches the
        // served list, which holds the kept book's identifier but not the gone one.
        old.downloadedAt = -2 * 3600 * 1000L;
        new LDBBookHelper().writeToFile(old, "current");
        File goneFile = DownloadTask.FileForUrl(gone.ePubPart, context);
        File keptFile = DownloadTask.FileForUrl(kept.ePubPart, context);
        // Creates empty files at the paths DownloadTask derives from each preview URL, as a prior
        // download would leave.
        assertTrue(goneFile.createNewFile() && keptFile.createNewFile());
        // A cache folder named after the gone book's preview file; mkdirs also creates its
        // parents.
        File goneCache = new File(context.getFilesDir(), "leesditboek/caches/weg.epub");
        assertTrue(goneCache.mkdirs());

        LDBBookHelper.sharedInstance = null;
        startMain();

        assertFalse(goneFile.exists());
        assertFalse(goneCache.exists());
        assertTrue(keptFile.exists());
    }

    @Test
    public void aBannerTapOpensItsPublisherLink() {
        MainActivity activity = startMain();
        GridView grid = grid(activity);
        // Position 1 is the banner; its tap opens the publisher link as ACTION_VIEW.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(service.baseUrl() + "/actie", intent.getDataString());
    }

    @Test
    public void aBookTapOpensItsDetails() {
        MainActivity activity = startMain();
        GridView grid = grid(activity);
        // The tile's button opens the details, with the book identifier in the bookTitle extra.
        grid.getChildAt(0).findViewById(R.id.buttonCLICK).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("9789000000011", intent.getStringExtra("bookTitle"));
    }

    @Test
    public void aFreeBookPromptsForRegistrationOnceWhoseOkOpensSettings() {
        MainActivity activity = startMain();
        LDBBookListAdapter adapter = (LDBBookListAdapter) grid(activity).getAdapter();
        // Takes the first book priced € 0.00 and calls setupDetails with it and its index
        // directly.
        int free = adapter.list.indexOf(adapter.list.stream().filter(b -> "€ 0.00".equals(b.priceNormal)).findFirst().get());
        activity.setupDetails(adapter.list.get(free), free);
        // The first attempt starts nothing and shows a registration prompt whose OK opens
        // settings.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof BaseOkCancelDialog);
        prompt.findViewById(R.id.OK).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The second attempt skips the prompt and opens the details, so the prompt is shown only
        // once.
        activity.setupDetails(adapter.list.get(free), free);
        assertEquals(BookInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMenuOpensSettingsInfoAndTheFaqPage() {
        MainActivity activity = startMain();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_info);
        assertEquals(infoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_faq);
        Intent faq = shadowOf(activity).getNextStartedActivity();
        // The FAQ intent is built into a WebActivity to check the loaded URL, the title, and that
        // home finishes it.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, faq).setup().get();
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(service.baseUrl() + "/files/faq.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("Veelgestelde vragen", web.getTitle().toString());
        shadowOf(web).clickMenuItem(android.R.id.home);
        assertTrue(web.isFinishing());
    }

    @Test
    public void infoShowsTheAboutTextWithLinksAndAnyItemClosesIt() {
        infoActivity info = Robolectric.buildActivity(infoActivity.class).setup().get();
        TextView text = (TextView) info.findViewById(R.id.textView1);
        assertTrue(text.getText().toString().startsWith("Over deze app"));
        // The mail link is the second URL span of the about text, so it is read from index 1.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("mailto:info@voorbeeldapp.example", links[1].getURL());
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }

    @Test
    public void aPhoneHasTwoColumnsRecomputedOnRotation() {
        ActivityController<MainActivity> controller = launchMain();
        assertEquals(2, grid(controller.get()).getNumColumns());
        // GridColumnMetrics.width is static; it is read before rotating so the landscape width can
        // be compared with it.
        float portrait = GridColumnMetrics.width;
        RuntimeEnvironment.setQualifiers("+land");
        // setQualifiers alone does not rotate the activity; configurationChange passes the new
        // configuration to it.
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        assertEquals(2, grid(controller.get()).getNumColumns());
        assertTrue(GridColumnMetrics.width > portrait);
    }

    @Test
    @Config(qualifiers = "large")
    public void aTabletHasThreeColumns() {
        // The large qualifier turns the same grid into three columns.
        assertEquals(3, grid(startMain()).getNumColumns());
    }
}
