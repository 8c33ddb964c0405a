/*
 * Lists the names of the files ending in ".epub" in DownloadTask's file directory. A tap ends the
 * screen with RESULT_OK and the tapped file's absolute path.
 */
package com.branomex.epubviewer;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renbevex.data.DownloadTask;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The downloaded EPUB files; a tap returns the file's path as "FILENAME_EXTRA".
 */
public class ListEpubActivity extends ListActivity {

    private File[] files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The suffix test is case-sensitive, so a name ending in ".EPUB" is left out.
        files = new File(DownloadTask.FilePath(this)).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".epub");
            }
        });
        // Names are filled in the same order as files, so the tapped position indexes files
        // directly in onListItemClick.
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent result = new Intent();
        result.putExtra("FILENAME_EXTRA", files[position].getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }
}
