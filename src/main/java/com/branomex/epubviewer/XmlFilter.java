/*
 * Groups four SAX filter classes that extend XMLFilterImpl. Two keep a chapter Uri and its book,
 * and one keeps an XmlSerializer. None overrides an event method, so each passes every SAX event
 * on unchanged, as XMLFilterImpl does by default.
 */
package com.branomex.epubviewer;

import android.net.Uri;

import org.xml.sax.helpers.XMLFilterImpl;
import org.xmlpull.v1.XmlSerializer;

/**
 * The filters a chapter's XHTML would pass through before it is shown.
 */
public class XmlFilter {

    public static class StyleSheetElementFilter extends XMLFilterImpl {
        /**
         * Package-private final fields, set once by the constructor.
         */
        final Uri mUri;
        final EpubBook mBook;

        public StyleSheetElementFilter(Uri uri, EpubBook book) {
            mUri = uri;
            mBook = book;
        }
    }

    public static class RemoveSvgElementFilter extends XMLFilterImpl {
    }

    public static class InlineImageElementFilter extends XMLFilterImpl {
        final Uri mUri;
        final EpubBook mBook;

        public InlineImageElementFilter(Uri uri, EpubBook book) {
            mUri = uri;
            mBook = book;
        }
    }

    public static class XmlSerializerToXmlFilterAdapter extends XMLFilterImpl {
        final XmlSerializer mSerializer;

        public XmlSerializerToXmlFilterAdapter(XmlSerializer serializer) {
            mSerializer = serializer;
        }
    }
}
