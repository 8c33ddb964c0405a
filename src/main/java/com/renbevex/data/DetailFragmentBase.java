/*
 * Renders the shared controls of a book detail page for LeesDitBoekApp.currentBook: an open
 * button, a store button, a progress bar, share buttons, a rating holder and an editor blurb.
 * setupViews looks every view up in rootView, so rootView has to be set before it runs. While the
 * book file downloads, the pager adapter drives StartedLoad, UpdateLoader and FinishedLoad on each
 * page. Opening a book either launches a reader activity for the local file or asks
 * DetailSlidePagerAdapter.instance to start the download. Rating checks that the device is online,
 * that a user is logged in and the per-book flag in the "VOTED" preferences, then shows a
 * RatingDialog whose score is sent through DownloadInfo; only a 200 answer sets that flag.
 */
package com.renbevex.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Toast;

import com.branomex.epubviewer.MainActivityEpub;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.renbevex.socialmedia.AppStatus;
import com.renbevex.socialmedia.InputDialogFacebook;
import com.renbevex.socialmedia.InputDialogSoc;
import com.renbevex.socialmedia.social_twitter_stuff;
import com.renbevex.uihelper.ButtonPlus;
import com.renbevex.uihelper.TextPlus;

import cx.hell.android.pdfview.OpenFileActivity;

import event.listeners.leesboek.MyDownloadListener;
import event.listeners.leesboek.SocialOuthListener;

import java.util.HashMap;

import nl.jalveria.leesditboek.BaseOkCancelDialog;
import nl.jalveria.leesditboek.BaseOkDialog;
import nl.jalveria.leesditboek.BookInfoActivity;
import nl.jalveria.leesditboek.LeesDitBoekApp;
import nl.jalveria.leesditboek.R;

/**
 * Base for the detail pages; it implements SocialOuthListener so InputDialogFacebook can call back
 * into it.
 */
public class DetailFragmentBase extends Fragment implements SocialOuthListener {

	private static final String LOG_TAG = "DetailFragmentBase";

	/**
	 * Found in setupViews; the load methods and checkBook test these for null because the adapter
	 * may call them before setupViews has run or on a page whose layout lacks the view.
	 */
	ProgressBar fragmentLoaderBar;

    ButtonPlus openReader, buyBook;

	ImageButton facebook, twitter, mail;
	
	/**
	 * Not assigned in this class; setupViews reads every view from it, so it must be set first.
	 */
	ViewGroup rootView;
	
	/**
	 * Hides the open button during a download so it cannot be tapped before the file exists.
	 */
	public void StartedLoad()
	{
		if(openReader != null)
			openReader.setVisibility(View.INVISIBLE);
		
		if(fragmentLoaderBar != null)
			fragmentLoaderBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Calls StartedLoad on every tick, so a page created mid-download also switches to the loading
	 * state on its next progress update.
	 */
	public void UpdateLoader(int result)
	{		
		StartedLoad();
		if(fragmentLoaderBar != null)
			fragmentLoaderBar.setProgress(result);
	}
	
	/**
	 * Runs checkBook after restoring the button so it takes the downloaded style once the file is
	 * on disk.
	 */
	public void FinishedLoad()
	{
		if(openReader != null)
			openReader.setVisibility(View.VISIBLE);
		
		if(fragmentLoaderBar != null)
			fragmentLoaderBar.setVisibility(View.INVISIBLE);
	
		checkBook();
	}
	
	/**
	 * openReader and buyBook are looked up before the price checks below use them.
	 */
	@SuppressLint("DefaultLocale")
	public void setupViews() {		
		
		//get reference for open reader button
		openReader = (ButtonPlus) rootView.findViewById(R.id.openReader);
		
		//Get reference for loading indicator
		fragmentLoaderBar = (ProgressBar) rootView.findViewById(R.id.progressBarFragment);
		
		//get reference to book store button
		buyBook = (ButtonPlus) rootView.findViewById(R.id.buyBook);

	    // Final so that the click listeners read the stored userid at click time, not at setup
	    // time.
	    final SharedPreferences mPrefs = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
	   
	    if (buyBook != null) {
			LDBBook book = LeesDitBoekApp.currentBook;
			// The price string "€ 0.00" marks a free book: the open button reads "Lees Boek" and
			// the store button is disabled.
			if (book.priceNormal.equals("€ 0.00")) {
				openReader.setText("Lees Boek");
			}
	
			// Only a non-empty price replaces the store button's layout label.
			if (book.priceNormal != null && !book.priceNormal.equals(""))
				buyBook.setText(book.priceNormal);
			
			if(book.priceNormal.equals("€ 0.00"))
				buyBook.setEnabled(false);
		}
		
		
		
		openReader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
	
			    LDBBook book = LeesDitBoekApp.currentBook;	
			    String userid = mPrefs.getString("userid", "");
			    
			    // Free books need a logged-in user: when no userid is stored, a dialog is shown
			    // and hasShownRegisterView is set instead of opening the book.
			    if (book.priceNormal.equals("€ 0.00") && userid.equals("")) {
					BaseOkDialog b = new BaseOkDialog(getActivity(),
							"Dit boek is alleen beschikbaar wanneer je geregistreerd en ingelogd bent.", "OK");
					b.show();
					book.hasShownRegisterView = true;

				} else if (DownloadTask.FileExists(book, getActivity()))
				{
					// The file is already on disk, so an open event is logged when Flurry is on
					// and a reader is picked by file extension.
					HashMap<String, String> parameters = new HashMap<String, String>();
					parameters.put("id", String.valueOf(LeesDitBoekApp.currentBook.unique));
					parameters.put("title", String.valueOf(LeesDitBoekApp.currentBook.title));
					parameters.put("author", String.valueOf(LeesDitBoekApp.currentBook.author_firstname + " " + LeesDitBoekApp.currentBook.author_lastname));
					SharedPreferences mPrefs = getActivity().getSharedPreferences("User", Context.MODE_PRIVATE);
					parameters.put("logged in", String.valueOf(!mPrefs.getString("userid", "").equals("")));
					if(LeesDitBoekApp.useFlurry)
						FlurryAgent.logEvent("Reader: Open book", parameters);
				
					// The match ignores case, so "Book.EPUB" also goes to MainActivityEpub; any
					// other file goes to OpenFileActivity through a Uri.
					if (book.ePubPart.toLowerCase().contains(".epub")) {
						Intent myIntent = new Intent(getActivity(), MainActivityEpub.class);
						myIntent.putExtra("bookUrl", DownloadTask.FilePath(
								book.ePubPart, getActivity()));
						myIntent.putExtra("bookStore", book.shopURL);
						myIntent.putExtra("title", book.title);
						myIntent.putExtra("id", book.unique);
						myIntent.putExtra("author", book.author_firstname + " " + book.author_lastname);
						// Passed as "1" or "0", while the Flurry map above uses "true" or "false".
						myIntent.putExtra("logged in", ""+(!mPrefs.getString("userid", "").equals("") ? 1 : 0));
						getActivity().startActivity(myIntent);
					} else {
	
						Uri uri = DownloadTask.FilePathUri(book.ePubPart,
								getActivity());
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
			            intent.setClass(getActivity(), OpenFileActivity.class);
			            startActivity(intent);
	
					}			
			
				} else {
					// Not downloaded yet: the adapter starts the download or reattaches to a
					// running one, and does nothing when offline or when no fragment is visible.
					DetailSlidePagerAdapter.instance.loadBook(true);

				}

			}
		});
		
		// disable the store button when the book has no shop link
		LDBBook book = LeesDitBoekApp.currentBook;
		if((book.shopURL != null && book.shopURL.equals("")) || book.shopURL == null)
			buyBook.setEnabled(false);

		buyBook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				LDBBook book = LeesDitBoekApp.currentBook;
			    String userid = mPrefs.getString("userid", "");
				// Same free-book login guard as the open button, except that the tap is ignored
				// without a message.
				if (book.priceNormal.equals("€ 0.00") && userid.equals(""))
					return;
				
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("id", "" + book.unique);
				parameters.put("title", "" + book.title);
				parameters.put("author", book.author_firstname + " " + book.author_lastname);
				parameters.put("logged in", ""+(userid.equals("") ? 0 : 1));
				if(LeesDitBoekApp.useFlurry)
					FlurryAgent.logEvent("Go to book store", parameters);

				if(!book.shopURL.contains("http"))
					book.shopURL = "http://" + book.shopURL;
				Uri uri = Uri.parse(book.shopURL);
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
				getActivity().startActivity(intent);
			}
		});

		// Runs once at setup so an already downloaded book shows the ready style at once.
		checkBook();
		
		facebook = (ImageButton) rootView.findViewById(R.id.facebook);
		twitter = (ImageButton) rootView.findViewById(R.id.twitter);
		mail = (ImageButton) rootView.findViewById(R.id.mail);
		
		// Facebook
		facebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The SDK is initialised on every tap before the ShareDialog is built; the
				// callbacks only toast and log.
				FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
				
				CallbackManager callbackManager;
				callbackManager = CallbackManager.Factory.create();

				ShareDialog shareDialog = new ShareDialog(getActivity());
				shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
				    @Override
				    public void onSuccess(Sharer.Result result) {
				    	Toast.makeText(getActivity(), "Message Sent", Toast.LENGTH_SHORT).show();
				    	Log.d(LOG_TAG, "success");
				    }

				    @Override
				    public void onCancel() {
				    	Log.d(LOG_TAG, "cancel");
				    }

				    @Override
				    public void onError(FacebookException error) {
				    	Toast.makeText(getActivity(), "Facebook Error ", Toast.LENGTH_SHORT).show();
				    	Log.d(LOG_TAG, "error");
				    }
				});
				
				// When the dialog cannot show link content, the tap does nothing.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					String text = String.format("Ik las net een mooi fragment van een nieuw boek \"%s\" in de Lees dit boek-app.\nCheck http://readingapp.example", LeesDitBoekApp.currentBook.title);
					ShareLinkContent linkContent = new ShareLinkContent.Builder()
		            .setContentUrl(Uri.parse("http://readingapp.example"))
		            .setContentDescription(text)
		            .build();
					shareDialog.show(linkContent);
				}
			}
		});
		
		// Twitter
		if (twitter != null) {
			twitter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Falls back to an empty title when no current book is set.
					String title = "";
					if (LeesDitBoekApp.currentBook != null)
						title = LeesDitBoekApp.currentBook.title;
						
					String text = String.format("Ik las net een mooi fragment van een nieuw boek \"%s\" in de Lees dit boek-app.\nCheck http://readingapp.example", title);
					
					// getActivity is null once the fragment is detached; the cast below needs the
					// host to be a BookInfoActivity.
					Activity activity = getActivity();
					if (activity != null) {
						InputDialogSoc socialko = new InputDialogSoc(
								activity,
								new social_twitter_stuff(activity),
								text,
								(BookInfoActivity)activity,
								false,true); 
						socialko.show();
					}
					 
				}
			});
		}
		
		
		// E-mail
		if (mail != null) {
			mail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					SendAction();
				}
			});
		}
		
		// ratingBar 
		final RatingBar ratingStars = (RatingBar) rootView
				.findViewById(R.id.ratingBar1);
		
		// A tap on the holder rates with the star bar's value truncated to an int, e.g. 3.5 stars
		// gives 3.
		View ratingBar = rootView.findViewById(R.id.ratingBarHolder);
		if (ratingBar != null) {
			ratingBar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callRate((int) ratingStars.getRating());
					
				}
			});
		}
		
		TextPlus authorText = (TextPlus) rootView
				.findViewById(R.id.bookAuthorTwitterSection);
		if (authorText != null && LeesDitBoekApp.currentBook != null) {
			Log.v("found text", "should show");
			String twitter = LeesDitBoekApp.currentBook.twitteraccount;
			// turn a handle into a profile URL
			if (twitter != null && !twitter.contains("twitter")) {
				// remove first char (@)
				twitter = twitter.substring(1);
				// A handle such as "@name" loses its first character and becomes the twitter.com
				// profile address for "name"; a value that already contains "twitter" is used as
				// it stands.
				twitter = String.format("https://twitter.com/%s", twitter);
 			}
			
			String kAboutText = String
					.format("Dit boek wordt u aangeraden door:<br> %s<br>Redacteur bij %s<br>Stel deze een vraag via <a href=\"%s\">Twitter</a> of <a href=\"mailto:%s\">e-mail</a>",
							LeesDitBoekApp.currentBook.pitchname,
							LeesDitBoekApp.currentBook.publisher, twitter,
							LeesDitBoekApp.currentBook.pitchmail);
			
			// fromHtml turns the anchors into link spans, and LinkMovementMethod makes them
			// respond to taps.
			authorText.setText(Html.fromHtml(kAboutText));
			 authorText.setMovementMethod(LinkMovementMethod.getInstance());
			 
			
		}
		
	}

	 /**
	  * Reached from socialLoggedIn; shows InputDialogFacebook with the share text and this
	  * fragment as its listener.
	  */
	 void showFaceBookPost()
	 {
		String title = LeesDitBoekApp.currentBook.title;
		String text = String.format("Ik las net een mooi fragment van een nieuw boek \"%s\" in de Lees dit boek-app.\nBekijk deze gratis app met wekelijks de nieuwste boeken in de Google Play http://readingapp.example", title);
		
		InputDialogFacebook dialog = new InputDialogFacebook(getActivity(),  text, this);
		dialog.show();	
	 }
	
	 /**
	  * Starts a plain-text ACTION_SEND with a subject and body but no recipient, so the user
	  * chooses the app and the address.
	  */
	 void SendAction() 
	 {
		 String title = LeesDitBoekApp.currentBook.title;
		 String text = String.format("Ik las net een mooi fragment van een nieuw boek \"%s\" in de Lees dit boek-app.\nBekijk deze gratis app met wekelijks de nieuwste boeken in de Google Play http://readingapp.example", title);
		 
		    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    emailIntent.setType("text/plain");
		        // Clears the sending app from this task when the task is reset from the launcher.
		        emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		    
		    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Lees dit boek");
		    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		    startActivity(emailIntent);
		    
		 
	 }
	
	/**
	 * Only ever applies the downloaded style; nothing here reverts it when the file is absent.
	 */
	void checkBook() {

		
		LDBBook book = LeesDitBoekApp.currentBook;
		if (openReader != null && DownloadTask.FileExists(book, getActivity())) {
			openReader.setBackgroundResource(R.drawable.button_orange);
			openReader.setTextColor(Color.WHITE);

		}

		
	}

	/**
	 * Facebook login completed, so the post dialog comes next.
	 */
	@Override
	public void socialLoggedIn() {
		showFaceBookPost();
	}

	@Override
	public void enteredText(String text) {
		
	}

	@Override
	public void socialError() {
		Log.v(LOG_TAG, "socialError");
		
	}
	
	/**
	 * Returns without a message when offline; with no userid it shows a login dialog; otherwise it
	 * checks the book's vote flag before opening RatingDialog with the star count preset.
	 */
	public void callRate(int count)
	{
		if (!AppStatus.getInstance(getActivity()).isOnline(getActivity()))
		 {
			return;
		} else {
			SharedPreferences mPrefs = getActivity().getSharedPreferences(
					"User", Context.MODE_PRIVATE);
			String userid = mPrefs.getString("userid", "");
			if (userid.equals("")) {
				//User is not logged in
				BaseOkCancelDialog b = new BaseOkCancelDialog(getActivity(), "Voor deze functionaliteit dien je ingelogd te zijn", "OK");
				b.show();

			} else 
			{
				LDBBook book = LeesDitBoekApp.currentBook;
				SharedPreferences mPrefs_voted = getActivity().getSharedPreferences(
						"VOTED", Context.MODE_PRIVATE);
				// Keyed by the book's unique id as a string, e.g. id 42 reads the key "42"; it
				// defaults to false.
				boolean voted = mPrefs_voted.getBoolean(book.unique+"", false);
				
				if(voted)
				{
					BaseOkDialog b = new BaseOkDialog(getActivity(), "Beoordelen van een boek kan slechts eenmalig. Je hebt dit boek al beoordeeld.", "OK");
					b.show();
					return;
				}
				
				RatingDialog myDialog = new RatingDialog(
						getActivity(), "", count, new OnReadyListener());
				myDialog.show();
			}
		}
	}
	
	/**
	 * Receives the chosen score as a string and sends it to the vote URL; the result arrives on
	 * the thread that created the DownloadInfo.
	 */
	private class OnReadyListener implements RatingDialog.ReadyListener {
		@Override
		public void ready(final String name) {
			final LDBBook book = LeesDitBoekApp.currentBook;
			final SharedPreferences mPrefs_voted = getActivity().getSharedPreferences(
					"VOTED", Context.MODE_PRIVATE);
			
			DownloadInfo downloadData;
			downloadData = new DownloadInfo(new MyDownloadListener() {

				@Override
				public void checkNeedLoad() {

				}

				@Override
				public void finishedLoading(Boolean success, String url, DownloadInfo loader) {
					// Network failures and 4xx answers go to errorLoading, which shows the same
					// message and leaves the book unvoted.
					if(loader.getResponseCode() == 200)
					{
						// The flag is written only on HTTP 200, so a failed vote can be tried
						// again.
						SharedPreferences.Editor editor = mPrefs_voted.edit();
						editor.putBoolean(book.unique+"", true);
						editor.commit();
						
						HashMap<String, String> parameters = new HashMap<String, String>();
						parameters.put("id", String.valueOf(book.unique));
						parameters.put("title", String.valueOf(book.title));
						parameters.put("author", String.valueOf(book.author_firstname + " " + book.author_lastname));
						parameters.put("rating", name);
						if(LeesDitBoekApp.useFlurry)
							FlurryAgent.logEvent("Popup vote", parameters);
					}
					else
					{
						BaseOkDialog b = new BaseOkDialog(getActivity(), "Er is iets mis gegaan met stemmen, probeer het later nogmaals", "OK");
						b.show();
					}
				}

				@Override
				public void onStarted() {

				}

				@Override
				public void errorLoading() {
					BaseOkDialog b = new BaseOkDialog(getActivity(), "Er is iets mis gegaan met stemmen, probeer het later nogmaals", "OK");
					b.show();
				}

				@Override
				public void startingLoading(String url) {
					
				}

			});
			// E.g. book 42 with score "4" appends "bookid=42&score=4" directly to kVoteBaseURL.
			String mUrl = URLs.kVoteBaseURL
					+ "bookid="
					+ book.unique
					+ "&score="+name;
			downloadData.load(mUrl);
		}

	}

}
