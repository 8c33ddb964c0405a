/*
 * Lists the titles of the table-of-contents references of the book held by MainActivityEpub's
 * static mEpubWebView. A tap ends the screen with RESULT_OK and an Intent carrying that
 * reference's resource href, parsed as a Uri.
 */
package com.branomex.epubviewer;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.TOCReference;

/**
 * The chapters of the book in the reader; a tap returns the chapter's Uri as "CHAPTER_EXTRA".
 */
public class ListChaptersActivity extends ListActivity {

    private List<TOCReference> chapters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the book through a static view, so that view must already hold a book when this
        // screen is created.
        chapters = MainActivityEpub.mEpubWebView.getBook().getTableOfContents().getTocReferences();
        List<String> titles = new ArrayList<String>();
        // Titles are added in the same order as chapters, so a list position in onListItemClick
        // indexes the matching reference.
        for (TOCReference chapter : chapters) {
            titles.add(chapter.getTitle());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent result = new Intent();
        result.putExtra("CHAPTER_EXTRA", Uri.parse(chapters.get(position).getResource().getHref()));
        setResult(RESULT_OK, result);
        finish();
    }
}
