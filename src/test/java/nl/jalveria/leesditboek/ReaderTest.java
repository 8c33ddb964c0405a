/*
 * Robolectric tests of the EPUB reader, run with native graphics so text layout and page cutting
 * use real metrics. Most tests download the first book's preview through the details screen and
 * build MainActivityEpub from the resulting intent. The open helper then waits until the pager has
 * an adapter. The tests check pagination, the saved page and font, the contents list, the tap
 * panel, sharing, rotation and the two-page tablet layout. Page counts come from the static
 * MainActivityEpub.mEpubWebView, whose FileCount is compared with the pager's item count.
 */
package nl.jalveria.leesditboek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.branomex.epubviewer.ListChaptersActivity;
import com.branomex.epubviewer.MainActivityEpub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;

import nl.siegmann.epublib.epub.EpubReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Real text layout, so that pages are cut as on a device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest extends AppTestBase {

    private static Intent readerIntent() {
        return download(openDetails(startMain(), 0));
    }

    /** Opens the reader and waits until the pages are shown and a new load may start. */
    private static ActivityController<MainActivityEpub> open(Intent reader) {
        ActivityController<MainActivityEpub> controller = Robolectric.buildActivity(MainActivityEpub.class, reader).setup();
        // After the adapter appears, three seconds of main looper time drain delayed work queued
        // while paging.
        waitFor(() -> pager(controller.get()).getAdapter() != null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return controller;
    }

    private static ViewPager pager(Activity reader) {
        return (ViewPager) reader.findViewById(R.id.pager);
    }

    /** The text view of the page with the given number, as the pager shows it. */
    private static TextView page(Activity reader, int number) {
        // Only pages near the current item exist as pager children, so the page number label is
        // matched among them and a far page fails.
        ViewPager pager = pager(reader);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (((TextView) child.findViewById(R.id.textCurrentPage)).getText().toString().equals("" + number)) {
                return (TextView) child.findViewById(R.id.textViewBookPage);
            }
        }
        throw new AssertionError("page " + number + " not shown");
    }

    @Test
    public void theEpubIsSplitIntoPagesFromChapterOneToTheLastEveryTimeItOpens() throws IOException {
        Intent reader = readerIntent();
        // The same file is opened twice, to check that a later open still starts at chapter one
        // and reaches the last page.
        for (int open = 0; open < 2; open++) {
            ActivityController<MainActivityEpub> controller = open(reader);
            MainActivityEpub epub = controller.get();
            int pages = MainActivityEpub.mEpubWebView.FileCount();
            assertTrue(pages > 3);
            // The pager holds one item more than the page count and starts at item 1, which shows
            // page 1.
            assertEquals(pages + 1, pager(epub).getAdapter().getCount());
            assertEquals(1, pager(epub).getCurrentItem());
            // chapter 1 has a <br/> after its title, which the title's removal must leave
            assertTrue(page(epub, 1).getText().toString().startsWith("Hoofdstuk 1: Thuiskomst"));
            // each page holds what fits on the screen
            TextView shown = page(epub, 2);
            // Finds the line of the last non-blank character and requires every line up to it to
            // fit the view; for example line index 19 at 40 px per line needs 800 px.
            int lastLine = shown.getLayout().getLineForOffset(shown.getText().toString().trim().length());
            assertTrue((lastLine + 1) * shown.getLineHeight() <= shown.getHeight());
            // the last item shows the last page
            pager(epub).setCurrentItem(pages);
            idle();
            assertTrue(page(epub, pages).getText().toString().trim().endsWith("al die tijd had bewaard."));
            // Returns to page 1 before closing, so the saved position does not carry into the next
            // open.
            pager(epub).setCurrentItem(1);
            controller.pause().stop().destroy();
        }
        // the download is left as it was
        try (FileInputStream in = new FileInputStream(reader.getStringExtra("bookUrl"))) {
            // The download still has 5 contents entries after two opens, so reading left the file
            // as it was.
            assertEquals(5, new EpubReader().readEpub(in).getContents().size());
        }
    }

    @Test
    public void aChapterThatFillsItsLastScreenExactlyGetsNoEmptyPage() {
        MainActivityEpub epub = open(readerIntent()).get();
        TextView measured = (TextView) epub.findViewById(R.id.textViewBook);
        // With 40 px lines in an 800 px view this gives 19, so the chapter has 39 lines, regel 0
        // to regel 38, and the assertions expect exactly two pages ending with regel 38.
        int linesPerScreen = measured.getHeight() / measured.getLineHeight() - 1;
        StringBuilder chapter = new StringBuilder("regel 0");
        for (int line = 1; line <= 2 * linesPerScreen; line++) {
            chapter.append("<br>regel ").append(line);
        }
        // Resets the page counters so FileCount counts only the chapter parsed next.
        MainActivityEpub.mEpubWebView.resetPageNumbers();
        MainActivityEpub.mEpubWebView.parsePageData(chapter.toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, MainActivityEpub.mEpubWebView.FileCount());
        assertTrue(MainActivityEpub.mEpubWebView.getSpannedPageForIndex(2).toString().trim().endsWith("regel " + 2 * linesPerScreen));
    }

    @Test
    public void aPreviewThatCannotBeReadEndsTheLoadWithAMessage() {
        Intent reader = readerIntent();
        // Deleting the preview makes the load fail; the reader then shows a toast, hides its
        // dialog and leaves the orientation unspecified.
        assertTrue(new File(reader.getStringExtra("bookUrl")).delete());
        ActivityController<MainActivityEpub> controller = Robolectric.buildActivity(MainActivityEpub.class, reader).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Er is iets misgegaan", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, controller.get().getRequestedOrientation());
    }

    @Test
    public void theReaderReopensAtTheLastPageRead() {
        Intent reader = readerIntent();
        ActivityController<MainActivityEpub> first = open(reader);
        // Item 3 is saved on close and restored when the same intent is opened again.
        pager(first.get()).setCurrentItem(3);
        first.pause().stop().destroy();
        assertEquals(3, pager(open(reader).get()).getCurrentItem());
    }

    @Test
    public void aFontChoiceRepaginatesAndIsRemembered() {
        Intent reader = readerIntent();
        MainActivityEpub epub = open(reader).get();
        ((Spinner) epub.findViewById(R.id.spinner1)).setSelection(3);
        // Repagination sets a new adapter, so the wait needs both an adapter and a created child.
        waitFor(() -> pager(epub).getAdapter() != null && pager(epub).getChildCount() > 0);
        assertEquals(Typeface.MONOSPACE, page(epub, 1).getTypeface());
        assertEquals(3, epub.getSharedPreferences("book_font", 0).getInt("font", 0));

        MainActivityEpub again = open(reader).get();
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinner1)).getSelectedItemPosition());
        assertEquals(Typeface.MONOSPACE, page(again, 1).getTypeface());
    }

    @Test
    public void theContentsListOpensAChapterFromItsFirstPage() {
        Intent reader = readerIntent();
        MainActivityEpub epub = open(reader).get();
        // In the reader the buyBook id is the contents button.
        epub.findViewById(R.id.buyBook).performClick();
        Intent list = shadowOf(epub).getNextStartedActivity();
        ListChaptersActivity chapters = Robolectric.buildActivity(ListChaptersActivity.class, list).setup().get();
        ListView view = chapters.getListView();
        // Four chapters are listed; the list is zero-based, so item 2 is chapter 3.
        assertEquals(4, view.getAdapter().getCount());
        assertEquals("Hoofdstuk 3: De brief", view.getAdapter().getItem(2));
        shadowOf(view).performItemClick(2);
        assertTrue(chapters.isFinishing());

        // Feeds the chapter list's result back to the reader, which pages from that chapter with
        // it as page 1.
        shadowOf(epub).receiveResult(list, Activity.RESULT_OK, shadowOf(chapters).getResultIntent());
        waitFor(() -> pager(epub).getAdapter() != null && pager(epub).getChildCount() > 0);
        assertEquals(1, pager(epub).getCurrentItem());
        assertTrue(page(epub, 1).getText().toString().startsWith("Hoofdstuk 3: De brief"));
    }

    @Test
    public void contentsBeforeTheBookIsReadSaySo() {
        // Built without open's wait, so the contents button is pressed before any book is paged.
        MainActivityEpub epub = Robolectric.buildActivity(MainActivityEpub.class, readerIntent()).setup().get();
        epub.findViewById(R.id.buyBook).performClick();
        assertEquals("Geen boek geopend", ShadowToast.getTextOfLatestToast());
    }

    private static void tap(Activity activity) {
        // A down and an up at the same time and point make a tap on the reader.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void aTapShowsThePanelForAWhileAndShareSendsTheTitle() {
        MainActivityEpub epub = open(readerIntent()).get();
        View panel = epub.findViewById(R.id.panel_);
        tap(epub);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // After 2.6 seconds of looper time the panel is hidden again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(View.INVISIBLE, panel.getVisibility());

        epub.findViewById(R.id.buttonShare).performClick();
        Intent share = shadowOf(epub).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\"De stille kust\""));
    }

    @Test
    public void rotationRepaginates() {
        ActivityController<MainActivityEpub> controller = open(readerIntent());
        int portrait = MainActivityEpub.mEpubWebView.FileCount();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        // Waits for a changed page count; landscape must give more pages, and the pager stays one
        // item longer than the count.
        waitFor(() -> pager(controller.get()).getAdapter() != null && MainActivityEpub.mEpubWebView.FileCount() != portrait);
        assertTrue(MainActivityEpub.mEpubWebView.FileCount() > portrait);
        assertEquals(MainActivityEpub.mEpubWebView.FileCount() + 1, pager(controller.get()).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void aTabletInLandscapeShowsTwoPagesPerScreen() {
        MainActivityEpub epub = open(readerIntent()).get();
        // Two pages share each screen: for 9 pages, 9 / 2 + 2 = 6 items by integer division.
        assertEquals(MainActivityEpub.mEpubWebView.FileCount() / 2 + 2, pager(epub).getAdapter().getCount());
        ViewPager pager = pager(epub);
        boolean shown = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View screen = pager.getChildAt(i);
            // Finds the screen whose right page is 3 and checks that its left page is 2 and both
            // hold text.
            if (((TextView) screen.findViewById(R.id.textCurrentPage2)).getText().toString().equals("3")) {
                assertEquals("2", ((TextView) screen.findViewById(R.id.textCurrentPage)).getText().toString());
                assertTrue(((TextView) screen.findViewById(R.id.textViewBookPage)).length() > 0);
                assertTrue(((TextView) screen.findViewById(R.id.textViewBookPage2)).length() > 0);
                shown = true;
            }
        }
        assertTrue(shown);
    }
}
