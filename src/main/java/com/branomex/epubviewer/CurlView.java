package com.branomex.epubviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page curl surface of the reader layout. The reader keeps it hidden and shows pages in its pager.
 */
public class CurlView extends View {

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops the curl animation; a hidden view has none running.
     */
    public void onPause() {
    }
}
