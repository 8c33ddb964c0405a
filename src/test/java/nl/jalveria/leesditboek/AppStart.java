/*
 * Runs the app once and reports what its first screen shows. After the grid fills, it waits up to
 * waitFor's limit for every laid-out tile to show a cover, then lets the main looper's clock run
 * one more second. It then prints one line per adapter item and draws the window into a PNG file.
 * A missed wait is printed and the run goes on.
 */
package nl.jalveria.leesditboek;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renbevex.data.LDBBook;
import com.renbevex.data.LDBBookListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the app under Robolectric against the book service stand-in. It prints what
 * each grid tile shows and saves a screenshot as target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws IOException {
        System.out.println("Book service stand-in at " + service.baseUrl() + ", Twitter API stand-in at " + twitter.baseUrl());
        MainActivity activity = startMain();
        GridView grid = grid(activity);
        LDBBookListAdapter adapter = (LDBBookListAdapter) grid.getAdapter();
        try {
            // waitFor throws AssertionError after 20 seconds. Catching it lets the tiles be
            // printed and the screenshot taken with whatever covers had loaded.
            waitFor(() -> grid.getChildCount() > 0 && coversShown(grid));
        } catch (AssertionError e) {
            System.out.println("(not every cover was loaded in time)");
        }
        // lets the covers' fade-in end
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Walks every adapter item, not just the laid-out children. getView with a null
        // convertView builds a fresh tile for each item, so off-screen items are described too.
        for (int i = 0; i < adapter.getCount(); i++) {
            LDBBook book = adapter.list.get(i);
            View tile = adapter.getView(i, null, grid);
            // A tile without a textQuote view is printed as a banner, with its cover and publisher
            // URL.
            if (tile.findViewById(R.id.textQuote) == null) {
                System.out.println("tile " + (i + 1) + ": banner " + book.cover + " -> " + book.publisherurl);
                continue;
            }
            // A visible full_notifier_image adds ", GRATIS marker" to the line.
            boolean free = tile.findViewById(R.id.full_notifier_image).getVisibility() == View.VISIBLE;
            System.out.println("tile " + (i + 1) + ": cover " + book.cover + ", author photo " + book.author_photo_url
                    + ", quote \"" + ((TextView) tile.findViewById(R.id.textQuote)).getText() + "\", rating "
                    + ((RatingBar) tile.findViewById(R.id.ratingBar1)).getRating() + (free ? ", GRATIS marker" : ""));
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. PNG is lossless, so compress ignores
        // the quality value 100.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so the file lands under the test's working directory. The
        // try-with-resources closes the stream even when compress throws.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Checks only the children the grid has laid out. An empty grid would count as done, which is
     * why the caller also requires at least one child.
     */
    private static boolean coversShown(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            Drawable cover = ((ImageView) grid.getChildAt(i).findViewById(R.id.imageView1)).getDrawable();
            // A tile whose image has no drawable yet, or whose drawable's intrinsic height is not
            // exactly 156, keeps the wait going.
            if (cover == null || cover.getIntrinsicHeight() != 156) {
                return false;
            }
        }
        return true;
    }
}
