/*
 * Maps one ROW element of an XML book listing onto public fields through Simple XML, with one
 * field per child element. strict = false skips unknown elements, and required = false leaves
 * absent ones at their Java defaults. Several fields are named differently from their elements:
 * ePubPart holds preview_url, unique holds isbn and quotePitch holds summary. lastFacingSide and
 * hasShownRegisterView have no annotation and are never filled by parsing.
 */
package com.renbevex.data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="ROW", strict = false)
public class LDBBook {

	/**
	 * An absent element leaves this at 0; absent strings stay null and absent booleans false.
	 */
	@Element(name = "amountofratings", required = false)
	public int 			amountOfRatings;
	
	@Element(name = "author_firstname", required = false)
	public String 			author_firstname;
	
	@Element(name = "author_lastname", required = false)
	public String 			author_lastname;
	
	@Element(name = "author_bio", required = false)
	public String 			bio;
	
	@Element(name = "authors_id", required = false)
	public String 			authors_id;
	
	@Element(name = "author_photo_copyright", required = false)
	public String 			author_photo_copyright;
	
	@Element(name = "author_photo_url", required = false)
	public String 			author_photo_url;
	
	@Element(name = "cover_url", required = false)
	public String 			cover;
	
	@Element(name = "date_end", required = false)
	public String 			date_end;
	
	@Element(name = "date_start", required = false)
	public String 			date_start;
	
	/**
	 * DownloadTask derives the local file name from the last path segment of this URL.
	 */
	@Element(name = "preview_url", required = false)
	public String 			ePubPart;
	
	@Element(name="isbn", required = false)
	public String 			unique; // isbn
	
	@Element(name="title", required = false)
	public String	 		title;
	
	@Element(name="publisher_name", required = false)
	public String 			publisher;
	
	@Element(name="publishers_id", required = false)
	public String 			publishersId;
	
	@Element(name="date_release", required = false)
	public String 			releaseDate;

	@Element(name="price_normal", required = false)
	public String 			priceNormal;

	/**
	 * Both prices are kept as the text found in the XML, not parsed into numbers.
	 */
	@Element(name="price_retail", required = false)
	public String 			suggestedPriceString;

	public int 				lastFacingSide;
	
	@Element(name="quote_short", required = false)
	public String 			shortQuote;

	@Element(name="quote_long", required = false)
	public String 			quote;
	
	/**
	 * Stays null when affiliate_android is absent.
	 */
	@Element(name="affiliate_android", required = false)
	public String 			shopURL = null;

	@Element(name="summary", required = false)
	public String 			quotePitch;
	
	@Element(name="pitchmail", required = false)
	public String 			pitchmail;

	@Element(name="pitchname", required = false)
	public String 			pitchname;
	
	/**
	 * GaleryAdapter shows this value in each of its three rating bars.
	 */
	@Element(name="rating", required = false)
	public float 			rating;
	
	@Element(name="ibooksurl", required = false)
	public String 			ibooksURL;
	
	@Element(name="notification_sent", required = false)
	public boolean 			notificationSent;
	
	@Element(name="publisher_website_url", required = false)
	public String 			publisherurl;
	
	@Element(name="publisher_twitter_url", required = false)
	public String 			twitteraccount;
	
	// status
	public boolean hasShownRegisterView;
	
	/**
	 * Always returns false, whatever is on disk; DownloadTask.FileExists checks for the actual
	 * file.
	 */
	public boolean isDownloaded(){
		return false;
	}
	
	public String bookPath(){
		return "";
	}
	
	public String bookURLString(){
		return "";
	}
}
