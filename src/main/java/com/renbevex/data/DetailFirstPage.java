/*
 * Builds the first detail page for LeesDitBoekApp.currentBook, showing its title, author,
 * publisher, publication date, rating count, quote, suggested price, star rating and cover. The
 * stored release date string is turned into Dutch display text by DateString before it is shown.
 * The layout depends on LeesDitBoekApp.isTablet, and setupViews() from the base class runs last,
 * after rootView is filled.
 */
package com.renbevex.data;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import nl.jalveria.leesditboek.LeesDitBoekApp;
import nl.jalveria.leesditboek.R;

public class DetailFirstPage extends DetailFragmentBase {

	public DetailFirstPage() {
		// Empty constructor required for fragment subclasses
	}

	@SuppressLint("DefaultLocale")
	String DateString(String dateString) {
		// The Dutch month names are indexed by Calendar.MONTH, which counts from 0 for January.
		String monthsname[] = { "januari", "februari", "maart", "april",
				"mei", "juni", "juli", "augustus", "september", "oktober",
				"november", "december" };
		String dateText = "";

		// The pattern must match the stored release date format; only the date part is used
		// afterwards.
		SimpleDateFormat date_format = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");
		Date d1;

		try {
			d1 = date_format.parse(dateString);
			Calendar c = Calendar.getInstance();
			c.setTime(d1);

			int y = c.get(Calendar.YEAR);
			// Calendar.DATE is the day of the month, so it prints without a leading zero, e.g. 5
			// rather than 05.
			int d = c.get(Calendar.DATE);
			int m = c.get(Calendar.MONTH);

			dateText = d + " " + monthsname[m] + " " + y;

		} catch (ParseException | NullPointerException e) {
			e.printStackTrace();
		}

		return dateText;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Both layouts must contain every id looked up below, or the later setText calls fail on a
		// null view.
		if (!LeesDitBoekApp.isTablet(getActivity())) {
			rootView = (ViewGroup) inflater.inflate(R.layout.detail_first_page,
					container, false);
		} else {
			rootView = (ViewGroup) inflater.inflate(R.layout.detail_first_page_tablet,
					container, false);
		}

		LDBBook book = LeesDitBoekApp.currentBook;

		TextView titleLabel = (TextView) rootView.findViewById(R.id.textView1);
		TextView authorName = (TextView) rootView
				.findViewById(R.id.textViewAuthor);
		TextView publisherLabel = (TextView) rootView
				.findViewById(R.id.publisherLabel);
		TextView publicationDateLabel = (TextView) rootView
				.findViewById(R.id.publicationDateLabel);
		TextView ratingsLabel = (TextView) rootView
				.findViewById(R.id.ratingsLabel);
		TextView bookQuoteTextView = (TextView) rootView
				.findViewById(R.id.bookQuoteTextView);
		TextView suggestedPriceTextView = (TextView) rootView
				.findViewById(R.id.suggestedPrice);

		titleLabel.setText(book.title);
		authorName.setText(book.author_firstname + " " + book.author_lastname);
		publisherLabel.setText("Uitgeverij: " + book.publisher);
		// The "Publicatie" (publication) label is followed by the converted date, or by nothing
		// when conversion fails.
		publicationDateLabel.setText("Publicatie: "
				+ DateString(book.releaseDate));
		ratingsLabel.setText(book.amountOfRatings + " beoordelingen");
		bookQuoteTextView.setText(book.quote);
		suggestedPriceTextView.setText("Adviesprijs: " + book.suggestedPriceString);
		// The price text is built first, and a null price then hides the view so "null" is never
		// displayed.
		if (book.suggestedPriceString == null)
			suggestedPriceTextView.setVisibility(TextView.GONE);
			
		RatingBar rating = (RatingBar) rootView.findViewById(R.id.ratingBar1);
		rating.setRating(book.rating);
		ImageView imageViewCover = (ImageView) rootView
				.findViewById(R.id.imageViewCover);
		LDBBookHelper.getImageLoader().displayImage(book.cover,
				imageViewCover);

		setupViews();
		return rootView;
	}

}
