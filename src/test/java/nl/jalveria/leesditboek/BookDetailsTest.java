/*
 * Robolectric tests of the book details screen. Each test opens BookInfoActivity for one book of
 * the served list, chosen by its grid index. It then clicks views and checks the intents, dialogs,
 * toasts, downloaded files and saved preferences that follow. Helpers read text views, find the
 * pager's fragments by class, and mark the user as logged in by writing a userid into the User
 * preferences. Network steps run against the test service or a throwaway HttpServer, so their
 * effects are polled with waitFor rather than asserted at once.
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
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.branomex.epubviewer.MainActivityEpub;
import com.renbevex.data.DetailAboutBookPage;
import com.renbevex.data.DetailFirstPage;
import com.renbevex.data.DownloadTask;
import com.renbevex.data.RatingDialog;
import com.renbevex.data.URLs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cx.hell.android.pdfview.OpenFileActivity;

import event.listeners.leesboek.DownloadTaskListener;

public class BookDetailsTest extends AppTestBase {

    /**
     * Returns the text of the TextView under root with that id; the cast or the getText call
     * throws if the id is absent or names another kind of view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Scans the support fragment manager for the first fragment of the given class, so tests can
     * reach pages the pager has already created; fails the test with an AssertionError when none
     * exists yet.
     */
    private static <T extends Fragment> T find(BookInfoActivity details, Class<T> type) {
        for (Fragment fragment : details.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not created");
    }

    /**
     * Uses commit rather than apply, so the userid is stored before the next statement runs and
     * login checks see it.
     */
    private static void logIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit().putString("userid", "token").commit();
    }

    @Test
    public void detailPagesShowTheBook() {
        // Book index 0 has a full record: a publisher, a date, 12 ratings, an advised price and a
        // recommender on the about page.
        BookInfoActivity details = openDetails(startMain(), 0);
        View first = find(details, DetailFirstPage.class).getView();
        assertEquals("De stille kust", text(first, R.id.textView1));
        assertEquals("Marieke de Vries", text(first, R.id.textViewAuthor));
        assertEquals("Uitgeverij: Uitgeverij Duin", text(first, R.id.publisherLabel));
        assertEquals("Publicatie: 12 maart 2026", text(first, R.id.publicationDateLabel));
        assertEquals("12 beoordelingen", text(first, R.id.ratingsLabel));
        assertEquals("Adviesprijs: € 21.50", text(first, R.id.suggestedPrice));
        assertEquals(4f, ((RatingBar) first.findViewById(R.id.ratingBar1)).getRating(), 0.01);
        View about = find(details, DetailAboutBookPage.class).getView();
        String recommender = text(about, R.id.bookAuthorTwitterSection);
        assertTrue(recommender, recommender.contains("Eva Smit") && recommender.contains("Redacteur bij Uitgeverij Duin"));
        // Position 51 is far past the number of pages, yet the adapter still returns the title, so
        // the title does not hang on the position.
        assertEquals("Boek", ((android.support.v4.view.ViewPager) details.findViewById(R.id.detailPager)).getAdapter().getPageTitle(51));
    }

    @Test
    public void aBookWithoutAdvisedPriceHidesItAndAnUnknownBookClosesTheScreen() {
        MainActivity main = startMain();
        // Book index 4 is the free book (later tests rely on that); its price view is GONE rather
        // than shown empty.
        BookInfoActivity free = openDetails(main, 4);
        assertEquals(View.GONE, find(free, DetailFirstPage.class).getView().findViewById(R.id.suggestedPrice).getVisibility());
        // A bookTitle extra that matches no listed book makes the activity finish during setup,
        // which isFinishing reports.
        Intent unknown = new Intent(main, BookInfoActivity.class).putExtra("bookTitle", "0000");
        assertTrue(Robolectric.buildActivity(BookInfoActivity.class, unknown).setup().get().isFinishing());
    }

    @Test
    public void buyOpensTheShopLinkAndIsDisabledWithoutLinkOrForAFreeBook() {
        MainActivity main = startMain();
        BookInfoActivity details = openDetails(main, 0);
        page(details).getView().findViewById(R.id.buyBook).performClick();
        // getNextStartedActivity takes the shop intent off the shadow's queue; it is an
        // ACTION_VIEW on the book's shop link.
        Intent shop = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("http://shop.example/de-stille-kust", shop.getDataString());
        // Book 2 has no shop link and book 4 is free; in both cases the buy button stays visible
        // but disabled.
        assertFalse(page(openDetails(main, 2)).getView().findViewById(R.id.buyBook).isEnabled());
        assertFalse(page(openDetails(main, 4)).getView().findViewById(R.id.buyBook).isEnabled());
    }

    @Test
    public void readDownloadsAnEpubPreviewAndOpensItInTheReader() {
        BookInfoActivity details = openDetails(startMain(), 0);
        // The reader intent carries the local path of the saved preview in bookUrl, which must
        // hold data, and the book title in title.
        Intent reader = download(details);
        assertEquals(MainActivityEpub.class.getName(), reader.getComponent().getClassName());
        assertTrue(new File(reader.getStringExtra("bookUrl")).length() > 0);
        assertEquals("De stille kust", reader.getStringExtra("title"));
    }

    @Test
    public void aPdfPreviewOpensInThePdfViewer() {
        // Book 2's preview is a PDF, so the intent targets OpenFileActivity; that activity is
        // built to check it shows the file name.
        BookInfoActivity details = openDetails(startMain(), 2);
        Intent viewer = download(details);
        assertEquals(OpenFileActivity.class.getName(), viewer.getComponent().getClassName());
        OpenFileActivity pdf = Robolectric.buildActivity(OpenFileActivity.class, viewer).setup().get();
        View name = ((android.view.ViewGroup) pdf.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("voorproef.pdf", ((TextView) name).getText().toString());
    }

    @Test
    public void aDownloadErrorIsShownAndLeavesNoFile() throws Exception {
        // Book 3's preview link answers 404; the toast is the error prefix plus the HTTP status
        // line, and no partial file may remain.
        BookInfoActivity details = openDetails(startMain(), 3);
        page(details).getView().findViewById(R.id.openReader).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Download error: Server returned HTTP 404 Not Found", ShadowToast.getTextOfLatestToast());
        assertFalse(DownloadTask.FileExists(service.baseUrl() + "/files/verloren-land.epub", details));

        // Binding port 0 and closing the socket at once yields a loopback port with nothing
        // listening, so the connection itself fails and the message names a java.net exception.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        LeesDitBoekApp.currentBook.ePubPart = "http://127.0.0.1:" + closed.getLocalPort() + "/files/verloren-land.epub";
        // Without this reset the 404 toast from the first half would satisfy the next waitFor at
        // once.
        ShadowToast.reset();
        page(details).getView().findViewById(R.id.openReader).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Download error: java.net."));
        assertFalse(DownloadTask.FileExists(LeesDitBoekApp.currentBook.ePubPart, details));
    }

    @Test
    public void aPreviewAlreadyOnDiskFinishesOnceWithoutAnError() {
        BookInfoActivity details = openDetails(startMain(), 0);
        // The first download puts the preview on disk, so the DownloadTask started next finds it
        // already there.
        download(details);
        final List<String> finishes = new ArrayList<String>();
        new DownloadTask(details, new DownloadTaskListener() {
            public void DownloadFinish(String location) { finishes.add(location); }
            public void DownloadUpdate(int percentagesFinished) { }
            public void DownloadStart() { }
        }).execute(LeesDitBoekApp.currentBook.ePubPart);
        waitFor(() -> finishes.size() > 0);
        // One more second of looper time lets a duplicate DownloadFinish or an error toast appear
        // before the assertions.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // A preview already on disk is reported as exactly one finish, with a null location.
        assertEquals(Arrays.asList((String) null), finishes);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFreeBookNeedsALoginBeforeItDownloads() {
        BookInfoActivity details = openDetails(startMain(), 4);
        // Logged out, read on the free book shows a notice dialog instead of downloading.
        page(details).getView().findViewById(R.id.openReader).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(text(notice.getWindow().getDecorView(), R.id.textInfo).startsWith("Dit boek is alleen beschikbaar"));
        idle();
        // After queued work has run, no file exists for the free book's preview, so no download
        // took place.
        assertFalse(DownloadTask.FileExists(service.baseUrl() + "/files/gratis.epub", details));

        logIn();
        assertEquals(MainActivityEpub.class.getName(), download(details).getComponent().getClassName());
        // There must be at least one Downloaded book event, and each one must record logged
        // in=true.
        List<String> downloads = flurryEvents("Downloaded book");
        assertFalse(downloads.isEmpty());
        assertTrue(downloads.toString(), downloads.stream().allMatch(event -> event.contains("logged in=true")));
    }

    /**
     * Clicks the rating holder and returns the latest dialog if it is a RatingDialog. Otherwise it
     * returns null: when another kind of dialog was opened, such as a login prompt or an
     * already-rated notice, or when no dialog is shown.
     */
    private static RatingDialog rate(BookInfoActivity details) {
        page(details).getView().findViewById(R.id.ratingBarHolder).performClick();
        return ShadowDialog.getLatestDialog() instanceof RatingDialog ? (RatingDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void aRatingIsSentOnceToTheVoteService() {
        logIn();
        BookInfoActivity details = openDetails(startMain(), 0);
        RatingDialog dialog = rate(details);
        ((RatingBar) dialog.findViewById(R.id.ratingBar1)).setRating(5);
        dialog.findViewById(R.id.Button01).performClick();
        // The vote service records the book identifier and the star count as key=value. The VOTED
        // preference for that identifier is polled on its own, since the two happen separately.
        waitFor(() -> service.votes().contains("9789000000011=5"));
        waitFor(() -> details.getSharedPreferences("VOTED", 0).getBoolean("9789000000011", false));

        // Once the book is voted, the holder opens a notice saying it was already rated instead of
        // a new RatingDialog.
        assertNull(rate(details));
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textInfo).contains("al beoordeeld"));
    }

    @Test
    public void ratingAsksForALoginAndDoesNothingOffline() {
        BookInfoActivity details = openDetails(startMain(), 0);
        // Logged out, rating opens a BaseOkCancelDialog asking for a login.
        assertNull(rate(details));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BaseOkCancelDialog);

        logIn();
        ConnectivityManager manager = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the dialog record cleared, a tap on the holder shows no
        // dialog at all.
        shadowOf(manager).setActiveNetworkInfo(null);
        ShadowDialog.reset();
        assertNull(rate(details));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aVoteAnswerOtherThan200ShowsTheErrorAndLeavesTheBookUnvoted() throws Exception {
        // Serves every path on a free loopback port with 202 and no body (length -1), to show that
        // a success status other than 200 counts as failure.
        HttpServer accepted = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        accepted.createContext("/", exchange -> {
            exchange.sendResponseHeaders(202, -1);
            exchange.close();
        });
        accepted.start();
        try {
            logIn();
            BookInfoActivity details = openDetails(startMain(), 0);
            // kVoteBaseURL is a static field; setting it after the screen opens sends this vote to
            // the 202 server.
            URLs.kVoteBaseURL = "http://127.0.0.1:" + accepted.getAddress().getPort() + "/vote?";
            rate(details).findViewById(R.id.Button01).performClick();
            // Waits until a dialog other than the rating dialog is the latest; that one carries
            // the error text.
            waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof RatingDialog));
            assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textInfo).startsWith("Er is iets mis gegaan"));
            assertFalse(details.getSharedPreferences("VOTED", 0).getBoolean("9789000000011", false));
        } finally {
            // Stops the server even when an assertion fails, so the port is released.
            accepted.stop(0);
        }
    }

    @Test
    public void mailSharesTheBook() {
        BookInfoActivity details = openDetails(startMain(), 0);
        // Mail starts ACTION_SEND with a fixed subject and the title in quotes in the body.
        page(details).getView().findViewById(R.id.mail).performClick();
        Intent mail = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Lees dit boek", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\"De stille kust\""));
    }
}
