package com.branomex.epubviewer;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TableOfContents;
import nl.siegmann.epublib.epub.EpubReader;

/**
 * An opened EPUB whose chapters are addressed by Uris of their hrefs, in reading order.
 */
public class EpubBook {

    private final Book book;

    public EpubBook(String fileName) throws IOException {
        InputStream in = new FileInputStream(fileName);
        try {
            book = new EpubReader().readEpub(in);
        } finally {
            in.close();
        }
    }

    /**
     * A book already read from its file.
     */
    public EpubBook(Book book) {
        this.book = book;
    }

    /**
     * A chapter's content as a stream.
     */
    public static class ResourceResponse {
        private final Resource resource;

        ResourceResponse(Resource resource) {
            this.resource = resource;
        }

        public InputStream getData() throws IOException {
            return resource.getInputStream();
        }
    }

    public ResourceResponse fetch(Uri uri) {
        return new ResourceResponse(book.getResources().getByHref(uri.getPath()));
    }

    public TableOfContents getTableOfContents() {
        return book.getTableOfContents();
    }

    public Uri firstChapter() {
        return Uri.parse(book.getContents().get(0).getHref());
    }

    /**
     * The chapter after uri in reading order, or null after the last one.
     */
    public Uri nextResource(Uri uri) {
        List<Resource> contents = book.getContents();
        for (int i = 0; i < contents.size() - 1; i++) {
            if (contents.get(i).getHref().equals(uri.getPath())) {
                return Uri.parse(contents.get(i + 1).getHref());
            }
        }
        return null;
    }
}
