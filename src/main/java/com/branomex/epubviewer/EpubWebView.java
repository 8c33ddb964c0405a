package com.branomex.epubviewer;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

import nl.siegmann.epublib.domain.Book;

/**
 * Shows one chapter at a time of the book it was given.
 */
public abstract class EpubWebView extends WebView {

    protected Activity activity;
    protected EpubBook mBook;
    protected Uri mCurrentResourceUri;

    public EpubWebView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setBook(String fileName) {
        try {
            mBook = new EpubBook(fileName);
        } catch (IOException e) {
            Log.e(Globals.TAG, "Error opening " + fileName, e);
        }
    }

    public void setBook(Book book) {
        mBook = new EpubBook(book);
    }

    public EpubBook getBook() {
        return mBook;
    }

    /**
     * Loads the chapter at uri, or the first chapter for a null uri.
     */
    public void loadChapter(Uri uri, boolean toEnd) {
        mCurrentResourceUri = uri != null ? uri : mBook.firstChapter();
        LoadUri(mCurrentResourceUri, toEnd);
    }

    public void changeChapter(Uri uri) {
        if (uri != null) {
            loadChapter(uri, false);
        }
    }

    /**
     * The chapter on screen, or null before one is loaded.
     */
    public Bookmark getBookmark() {
        return mCurrentResourceUri == null ? null : new Bookmark(mCurrentResourceUri);
    }

    public void gotoBookmark(Bookmark bookmark) {
        changeChapter(bookmark.getResourceUri());
    }

    abstract boolean hasNextIndex();

    abstract boolean hasPreviousIndex();

    protected abstract void LoadUri(Uri uri, boolean toEnd);

    protected abstract WebViewClient createWebViewClient();
}
