/*
 * Shows a star rating dialog with a prompt that repeats the chosen count, and reports the rating
 * to a ReadyListener when confirmed. Cancel only closes the dialog.
 */
package com.renbevex.data;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import nl.jalveria.leesditboek.R;

public class RatingDialog extends Dialog {

	public interface ReadyListener {
		public void ready(String rating);
	}

	private String name;
	private ReadyListener readyListener;
	RatingBar ratestar;
	EditText etName;
	int rating;
	
	public RatingDialog(Context context, String name, int rating, ReadyListener readyListener) {
		// A translucent theme without a title bar.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.name = name;
		this.readyListener = readyListener;
		this.rating = rating;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rating_dialog);
		
		Button buttonOK = (Button) findViewById(R.id.Button01);
		buttonOK.setOnClickListener(new OKListener());
		
		Button buttonCancel = (Button) findViewById(R.id.Cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				RatingDialog.this.dismiss();			
			}
		});
		ratestar = (RatingBar)findViewById(R.id.ratingBar1);
		
		// Both the stars and the text show the initial rating before any change.
		ratestar.setRating(rating);
		updateText(rating);
		ratestar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {			
			@Override
			public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {
				// The float rating is truncated, e.g. 3.5 stars shows as 3.
				updateText((int)arg1);				
			}
		});
		
	}

		void updateText(int count) {
			TextView text = (TextView)findViewById(R.id.textInfo);
			// %d takes the star count.
			text.setText(String.format
					("Wil je een beoordeling van %d sterren geven voor dit boek? Klik dan op ‘Verstuur’. Je kunt maar één keer op een boek stemmen.",count));
		}
	
	private class OKListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The rating is sent as text, e.g. 4 stars becomes "4", then the dialog closes.
			readyListener.ready(""+(int)ratestar.getRating());
			RatingDialog.this.dismiss();
		}
	}

}
