/*
 * Splits an EPUB chapter into screen-sized pages, caches each page as HTML in the app's files
 * directory, and renders cached pages to bitmaps. LoadUri reads the chapter through LoadUri23,
 * strips img and title elements, and shows the result in textView. calculateTextSize then posts
 * TextMeasure, which records page-break character offsets in pages. savePages slices textView's
 * text at those offsets and writes one file per page, numbered by the running totalPagesInBook
 * counter. getSpannedPageForIndex and renderTextToBitmap read those files back, and side files
 * keep the page count and last page. All paths depend on baseName, which LoadUri sets, so a
 * chapter must be loaded before any file is read or written.
 */
package com.branomex.epubviewer;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branomex.epubviewer.XmlFilter.InlineImageElementFilter;
import com.branomex.epubviewer.XmlFilter.RemoveSvgElementFilter;
import com.branomex.epubviewer.XmlFilter.StyleSheetElementFilter;
import com.branomex.epubviewer.XmlFilter.XmlSerializerToXmlFilterAdapter;
import com.renbevex.data.URLs;
import com.renbevex.uihelper.TextPlus;

import event.listeners.leesboek.ImageCurlPreloader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import nl.jalveria.leesditboek.R;

import org.xml.sax.helpers.XMLFilterImpl;
import org.xmlpull.v1.XmlSerializer;

public class EpubWebView30 extends EpubWebView {

    // If we are parsing some pages (true), or all are done (false)
    static boolean parsing = false;

    /**
     * Index into pages of the shown page, so offsets current and current+1 bound it; TextMeasure
     * resets it and hasNextIndex/hasPreviousIndex move it.
     */
    int current = 0;
    /**
     * Counts TextMeasure runs, one per measured chapter; only resetPageNumbers zeroes it.
     */
    int totalPages = 0;
    /**
     * Running page number across chapters; savePages increments it before naming each file, so the
     * first file is e1, and getSavedPageCount can restore it from disk.
     */
    int totalPagesInBook = 0;

    private ArrayList<Integer> pages = new ArrayList<Integer>();
    private boolean gotoEnd = false;

    /**
     * Last path segment of the chapter URI, used as the cache subfolder name for page and info
     * files.
     */
    public String baseName;

    /**
     * Short font label set by getFont; it becomes part of the image file names built by
     * getBaseName.
     */
    String currentFont;
    public Typeface currentTypeFace;

    private Activity context;

    /**
     * Holds the whole chapter; it is both measured and sliced into pages.
     */
    TextPlus textView;
    TextPlus textViewPage;
    RelativeLayout textHolder;

    TextView textCurrentPage;

    /**
     * Bound to the thread that built this object; parsePageData posts its work here.
     */
    Handler handler;

    /**
     * The views come from the activity's current layout, so that layout must already be set or the
     * fields stay null.
     */
    public EpubWebView30(Activity context) {
        super(context);
        this.context = context;
        textView = (TextPlus)context.findViewById(R.id.textViewBook);
        textViewPage = (TextPlus)context.findViewById(R.id.textViewBookPage);
        textHolder = (RelativeLayout)context.findViewById(R.id.textHolder);
        textCurrentPage = (TextView)context.findViewById(R.id.textCurrentPage);

        handler = new Handler();
    }

    public void SetFontName(String fName){
        currentFont = fName;
    }

    public void resetPageNumbers(){
        totalPages = 0;
        totalPagesInBook = 0;
        current = 0;
    }

    /**
     * Measuring is posted so it runs after the view has been laid out, when getHeight and
     * getLayout hold real values for the new text.
     */
    void calculateTextSize(final TextView measuredView, final Spanned spannedContent){
        measuredView.setVisibility(View.VISIBLE);
        textViewPage.setVisibility(View.VISIBLE);

        measuredView.post(new Runnable() {
            @Override
            public void run() {
                TextMeasure(spannedContent, measuredView);
            }
        });
    }

    private void TextMeasure(Spanned receivedText, TextView measuredView){
        if(pages.size() > 0)
            pages.clear();

        // Integer division, minus one line: height 800 with line height 40 gives 20 - 1 = 19.
        int linesPerScreen = (measuredView.getHeight() / measuredView.getLineHeight()) - 1;

        if(measuredView.getLayout().getLineCount() > 0) {
            // Add first line
            int start = measuredView.getLayout().getLineStart(0);
            pages.add(start);

            int end = 0;
            // With 19 lines per screen, the first page ends at line 19 (lines 0 to 19), the next
            // at line 38 (lines 20 to 38). The final screen is clamped to the last line.
            // A screen is added while lines remain after the previous one, so a last line that
            // already ended a screen starts no empty page.
            for (int i = 0; i == 0 || i < measuredView.getLayout().getLineCount() - 1; i += linesPerScreen) {
                // Get last line of this screen
                if (i + linesPerScreen < measuredView.getLayout().getLineCount())
                    end = measuredView.getLayout().getLineEnd(i + linesPerScreen);
                else
                    end = measuredView.getLayout().getLineEnd(measuredView.getLayout().getLineCount() - 1);

                pages.add(end);
            }
        }

        current = 0;
        // Writes this chapter's pages and then asks the activity to continue.
        savePages();

        totalPages++;
    }

    String OrientationPostFix(){
        return "p";
    }

    /**
     * Each adjacent pair of offsets makes one page: offsets [0, 950, 1900] with totalPagesInBook
     * at 4 write files e5 and e6 and leave the counter at 6.
     */
    void savePages(){
        for(int i=0; i<pages.size()-1; i++){
            totalPagesInBook++;
            // The cast to Spanned relies on textView's text having been set with
            // BufferType.SPANNABLE, as LoadUri and parsePageData do.
            String textReceived = Html.toHtml((Spanned)textView.getText().subSequence(pages.get(i), pages.get(i+1)));

            // getTextBaseName ends in ".png", so page 5 becomes "e5.png.txtp" in the chapter
            // folder.
            File file = new File(getTextBaseName(totalPagesInBook) + ".txt" + OrientationPostFix());

            try {
                BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
                output.write(textReceived, 0, textReceived.length());
                output.close();
            }catch(IOException e){
                // A failed write is only logged; the counter was already increased, so later pages
                // keep their numbers.
                Log.v("_wriite error", "_" + e.getMessage());
            }
        }

        ((ImageCurlPreloader)activity).processNextPage();
    }

    public void savePageCount(){
        // Number -10 gives the file name "e-10.pngInfop", kept apart from the positive page
        // numbers.
        File file = new File(getTextBaseName(-10) + "Info" + OrientationPostFix());

        try {
            BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
            output.write(totalPagesInBook+"");
            output.close();
        }catch(IOException e){
            Log.v("_wriite error", "_" + e.getMessage());
        }
    }

    public void saveLastPage(int page){
        // Stored beside the page count as "e-10.pngInfoPagep".
        File file = new File(getTextBaseName(-10) + "InfoPage" + OrientationPostFix());

        try {
            BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
            output.write(page+"");
            output.close();
        }catch(IOException e){
            Log.v("_wriite error", "_" + e.getMessage());
        }
    }

    public int getLastPage(){
        // Stays 1 if the file is missing or its content does not parse as an integer.
        int result = 1;

        try {
            BufferedReader br = new BufferedReader(new FileReader(getTextBaseName(-10) + "InfoPage" + OrientationPostFix()));
            try {
                StringBuilder sb = new StringBuilder();
                String line = br.readLine();

                while (line != null) {
                    sb.append(line);
                    line = br.readLine();
                }

                // Lines are joined with no separator, so "12" followed by a newline parses as 12.
                result = Integer.parseInt(sb.toString());
            } finally {
                br.close();
            }
        }catch (Exception e){
            Log.v("_", "file read error " + e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Returns 0 when there is no readable count; on success it also restores totalPagesInBook so
     * later pages continue the numbering.
     */
    public int getSavedPageCount(){
        int result = 0;

        try {
            BufferedReader br = new BufferedReader(new FileReader(getTextBaseName(-10) + "Info" + OrientationPostFix()));
            try {
                StringBuilder sb = new StringBuilder();
                String line = br.readLine();

                while (line != null) {
                    sb.append(line);
                    line = br.readLine();
                }

                result = Integer.parseInt(sb.toString());
                totalPagesInBook = result;
            } finally {
                br.close();
            }
        }catch (Exception e){
            Log.v("_", "file read error " + e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * A missing page file leaves the text empty, which yields an empty Spanned rather than an
     * exception.
     */
    public Spanned getSpannedPageForIndex(int cur){
        String textReceived = "";

        try {
            BufferedReader br = new BufferedReader(new FileReader(getTextBaseName(cur) + ".txt" + OrientationPostFix()));
            try {
                StringBuilder sb = new StringBuilder();
                String line = br.readLine();

                while (line != null) {
                    sb.append(line);
                    // Newlines are restored for the read, but Html.fromHtml treats them as
                    // whitespace.
                    sb.append('\n');
                    line = br.readLine();
                }

                textReceived = sb.toString();
            } finally {
                br.close();
            }
        }catch (Exception e){
            Log.v("_", "file read error " + e.getLocalizedMessage());
        }


        return Html.fromHtml(textReceived);
    }

    public Bitmap renderTextToBitmap(int width, int height, int cur, boolean flip){
        String textReceived = "";

        try {
            BufferedReader br = new BufferedReader(new FileReader(getTextBaseName(cur) + ".txt" + OrientationPostFix()));
            try {
                StringBuilder sb = new StringBuilder();
                String line = br.readLine();

                while (line != null) {
                    sb.append(line);
                    sb.append('\n');
                    line = br.readLine();
                }

                textReceived = sb.toString();
            } finally {
                br.close();
            }
        }catch (Exception e){
            Log.v("_", "file read error " + e.getLocalizedMessage());
        }

        Bitmap render = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        render.eraseColor(Color.WHITE);
        Canvas c = new Canvas(render);

        int x = 10;
        // 40dp top margin; at density 2 this is 80 pixels, while x is 10 raw pixels.
        int y = (int) convertDpToPixel(40);


        TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.rgb(0, 0, 0));
        mTextPaint.linkColor = Color.rgb(0, 0, 0);
        // Uses the on-screen view's text size and, below, the current typeface, so the bitmap text
        // has the same size as the text that was measured.
        mTextPaint.setTextSize(textView.getTextSize());

        if(currentTypeFace != null)
            mTextPaint.setTypeface(currentTypeFace);

        Spanned spanned = Html.fromHtml(textReceived);
        // Wrap width is the canvas width less 20dp: 720 pixels at density 2 gives 680.
        StaticLayout mTextLayout = new StaticLayout(spanned, mTextPaint, (int) (c.getWidth() - convertDpToPixel(20)), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        c.save();
        c.translate(x, y);
        mTextLayout.draw(c);
        c.restore();

        Paint pa = new Paint(Paint.ANTI_ALIAS_FLAG);
        pa.setColor(Color.rgb(0, 0, 0));
        // Size in pixels, not scaled by display density.
        pa.setTextSize(12);

        // The footer shows the page as "cur van total".
        String pagina = cur + " van " + FileCount();
        Rect bounds = new Rect();
        pa.getTextBounds(pagina, 0, pagina.length(), bounds);

        // Centered horizontally; the baseline sits one text-height above the bottom, so height
        // 1280 with bounds height 9 draws at y 1271.
        int xPos = (width - bounds.width()) / 2;
        int yPos = ((height) - bounds.height());

        c.drawText(pagina, xPos, yPos, pa);

        return render;
    }


    /**
     * Applies the font to both views and keeps it for renderTextToBitmap.
     */
    public void setFont(int fontId){
        Typeface t = getFont(fontId);
        currentTypeFace = t;
        textViewPage.setTypeface(t);
        textView.setTypeface(t);
    }

    public Typeface getFont(int fontId){
        Typeface t;
        // Ids 0 to 2 pick a font; any other value, negatives included, falls back to monospace,
        // and each case also sets currentFont.
        switch (fontId){
            case 0:
                // The asset is loaded again on every call with id 0.
                t = Typeface.createFromAsset(context.getAssets(), "fonts/ACaslonPro-Regular.otf");
                SetFontName("Caslon");
                break;
            case 1:
                t = Typeface.SANS_SERIF;
                SetFontName("sans_serif");
                break;
            case 2:
                t = Typeface.SERIF;
                SetFontName("sans");
                break;
            default:
                t = Typeface.MONOSPACE;
                SetFontName("mono");
                break;
        }
        return t;
    }

    @Override
    boolean hasNextIndex(){
        // Moves current forward as a side effect: with 4 offsets (3 pages), current 1 becomes 2,
        // and at 2 the check 4 < 4 fails.
        boolean result = false;

        Log.v("page next", "_CHECK");

        // n offsets bound n-1 pages, so the last page index is pages.size() - 2.
        if(current+2 < pages.size()){
            current++;
            result = true;
        }

        return result;
    }

    @Override
    boolean hasPreviousIndex(){
        boolean result = false;

        Log.v("page previous", "_CHECK");

        // Stops at the first page of the loaded chapter and does not step into earlier chapters.
        if(current>0){
            current--;
            result = true;
        }

        return result;
    }


    /**
     * Records toEnd in gotoEnd and returns the fetched resource's text as read by textFromStream;
     * any exception yields the fallback document below.
     */
    protected String LoadUri23(Uri uri, boolean toEnd){
        gotoEnd = toEnd;

        Log.v("uri for book", "_" + uri);

        String xhtml = "<html><head /><body>Failed to convert XHTML</body></html>";
        try {
            XMLFilterImpl stylesheetFilter = new StyleSheetElementFilter(uri, getBook());
            XMLFilterImpl svgFilter = new RemoveSvgElementFilter();
            XMLFilterImpl imageFilter = new InlineImageElementFilter(uri, getBook());
            // chain the filters together
            svgFilter.setParent(stylesheetFilter);
            imageFilter.setParent(svgFilter);

            StringWriter writer = new StringWriter();
            XmlSerializer out = Xml.newSerializer();
            XMLFilterImpl sink = new XmlSerializerToXmlFilterAdapter(out);
            sink.setParent(imageFilter);

            out.setOutput(writer);

            return textFromStream(getBook().fetch(uri).getData());
        }catch(Exception e){
            Log.e(Globals.TAG, "Error generating XML ", e);
        }

        return xhtml;
    }

    /**
     * Lines are joined without separators, and the reader uses the platform default charset; on
     * IOException the stack trace is printed and the text read so far is returned.
     */
    String textFromStream(InputStream stream){
        InputStreamReader is = new InputStreamReader(stream);
        StringBuilder sb=new StringBuilder();
        BufferedReader br = new BufferedReader(is);
        String read;

        try {
            read = br.readLine();

            while(read != null) {
                sb.append(read);
                read =br.readLine();
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    @Override
    protected void LoadUri(Uri uri, boolean toEnd) {
        Log.v("WebView30 load uri", " " + uri.toString());

        // Path "/OEBPS/chapter3.xhtml" gives index 7 and baseName "chapter3.xhtml"; a path without
        // a slash gives index 0 and keeps the whole path.
        int lastSlash = uri.getPath().lastIndexOf("/") + 1;
        baseName = uri.getPath().substring(lastSlash, uri.getPath().length());

        String theText = LoadUri23(uri, toEnd);

        Log.v("LoadUri Read", "_" + theText);

        // Reluctant, so each match ends at its own element's close.
        Spanned spannedContent = Html.fromHtml(theText.replaceAll("<img.+?/(img)*>", "").replaceAll("<title.+?/(title)*>", ""));
        Log.v("length of page", "_" + spannedContent.length());

        // Under 10 characters, such as a page that held only an image, the chapter is skipped and
        // the next resource is loaded.
        if(spannedContent.length() < 10){
            changeChapter(mBook.nextResource(mCurrentResourceUri));
        }else {
            textView.setText(spannedContent, TextView.BufferType.SPANNABLE);
            calculateTextSize(textView, spannedContent);
        }
    }

    /**
     * Paginates text passed in directly, on the handler's thread, with the same stripping as
     * LoadUri but no short-page skip and no change to baseName.
     */
    public void parsePageData(final String text){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Spanned spannedContent = Html.fromHtml(text.replaceAll("<img.+?/(img)*>", "").replaceAll("<title.+?/(title)*>", ""));
                textView.setText(spannedContent, TextView.BufferType.SPANNABLE);
                calculateTextSize(textView, spannedContent);
            }
        });
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return null;
    }

    /**
     * Creates the chapter folder on each call; num 5 with baseName "chapter3.xhtml" gives
     * ".../chapter3.xhtml/e5.png".
     */
    public String getTextBaseName(int num){
        String extStorageDirectory = context.getFilesDir().toString() + "/" + URLs.cacheFolderName + "/" + baseName + "/";
        File f = new File(extStorageDirectory);
        f.mkdirs();

        return extStorageDirectory + "e" + num + ".png";
    }

    public boolean existsCacheFolder(){
        // The same folder that getTextBaseName writes the pages to.
        String extStorageDirectory = context.getFilesDir().toString() + "/" + URLs.cacheFolderName + "/" + baseName + "/";
        // Unlike getTextBaseName it never creates the folder, so true means it was made earlier.
        File f = new File(extStorageDirectory);

        return f.exists();
    }

    /**
     * Uses one shared imageRender folder for all chapters; the font label keeps renders in
     * different fonts apart, so num 3 in "mono" gives "e3mono.png".
     */
    public String getBaseName(int num){
        String extStorageDirectory = context.getFilesDir().toString() + "/" + URLs.cacheFolderName + "/imageRender/";
        File f = new File(extStorageDirectory);
        f.mkdirs();

        return extStorageDirectory + "e" + num + currentFont + ".png";
    }

    boolean hasImageFile(int num){
        // getBaseName also creates the imageRender folder as a side effect.
        File f = new File(getBaseName(num));

        return f.exists();
    }

    public int FileCount(){
        // The running total from savePages, or the value getSavedPageCount restored.
        return totalPagesInBook;
    }

    float convertDpToPixel(float dp){
        Resources resources = activity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Density 1.5 turns 40dp into 60 pixels.
        return dp * (metrics.density);
    }
}
