/*
 * Builds the detail page that shows the shared LeesDitBoekApp.currentBook's title, author, rating
 * count, quote pitch, suggested price, star rating and cover. The phone or tablet layout is picked
 * at inflation, and both layouts must hold every view id looked up here, or setText fails on a
 * null view. currentBook must be set before this view is created.
 */
package com.renbevex.data;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import nl.jalveria.leesditboek.LeesDitBoekApp;
import nl.jalveria.leesditboek.R;

public class DetailAboutBookPage extends DetailFragmentBase {

	public DetailAboutBookPage() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both branches assign the base class's rootView, which the rest of the method and
		// setupViews() work on.
		if (!LeesDitBoekApp.isTablet(getActivity())) {
			rootView = (ViewGroup) inflater.inflate(
					R.layout.detail_about_book_page, container, false);
		} else {
			rootView = (ViewGroup) inflater.inflate(
					R.layout.detail_about_book_page_tablet, container, false);
		}

		TextView titleLabel = (TextView) rootView.findViewById(R.id.textView1);
		TextView authorName = (TextView) rootView
				.findViewById(R.id.textViewAuthor);
		TextView ratingsLabel = (TextView) rootView
				.findViewById(R.id.ratingsLabel);
		TextView bookQuoteTextView = (TextView) rootView
				.findViewById(R.id.bookQuoteTextView);
		TextView suggestedPriceTextView = (TextView) rootView
				.findViewById(R.id.suggestedPrice);

		LDBBook book = LeesDitBoekApp.currentBook;

		titleLabel.setText(book.title);
		authorName.setText(book.author_firstname + " " + book.author_lastname);
		// The rating count is followed by the Dutch label "beoordelingen" (ratings).
		ratingsLabel.setText(book.amountOfRatings + " beoordelingen");
		bookQuoteTextView.setText(book.quotePitch);
		// The newline puts the price on its own line below the label, unlike the sibling pages.
		suggestedPriceTextView.setText("Adviesprijs:\n" + book.suggestedPriceString);
		// A null price would show as the text "null" after concatenation, so the whole view is
		// hidden instead.
		if (book.suggestedPriceString == null)
			suggestedPriceTextView.setVisibility(TextView.GONE);

		RatingBar rating = (RatingBar) rootView.findViewById(R.id.ratingBar1);
		rating.setRating(book.rating);
		ImageView imageViewCover = (ImageView) rootView
				.findViewById(R.id.imageViewCover);
		LDBBookHelper.getImageLoader().displayImage(book.cover,
				imageViewCover);
		
		// Called last, after rootView is inflated and filled.
		setupViews();

		return rootView;
	}

}
