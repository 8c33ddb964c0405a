package com.branomex.epubviewer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * A place in the book: the chapter that was on screen.
 */
public class Bookmark {

    private static final String PREFS = "bookmark";
    private static final String RESOURCE = "resource";

    private final Uri mResourceUri;

    public Bookmark(Uri resourceUri) {
        mResourceUri = resourceUri;
    }

    /**
     * The bookmark saved before; its Uri is null when none was saved.
     */
    public Bookmark(Context context) {
        String resource = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(RESOURCE, null);
        mResourceUri = resource == null ? null : Uri.parse(resource);
    }

    public Uri getResourceUri() {
        return mResourceUri;
    }

    public void saveToSharedPreferences(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(RESOURCE, mResourceUri.toString()).commit();
    }

    public void save(Bundle outState) {
        outState.putParcelable(MainActivityEpub.BOOKMARK_EXTRA, mResourceUri);
    }
}
