/*
 * Shows an EPUB book as swipeable text pages with a font picker, share and chapter buttons, and a
 * control panel that touches toggle. loadBook locks the orientation and shows a progress dialog,
 * then parses the file on a background thread into a book rebuilt from its table of contents. Each
 * call of processNextPage parses one content resource on the main handler into mEpubWebView. A
 * call after the last resource saves the page count and calls renderedImages, which builds or
 * refreshes the ViewPager whose fragments read page text from the static mEpubWebView. The
 * processing flag blocks a second load until renderedImages or loadFailed clears it, and font or
 * configuration changes save the current page and reload through the same path.
 */
package com.branomex.epubviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.renbevex.uihelper.ButtonPlus;
import com.renbevex.uihelper.TextPlus;

import event.listeners.leesboek.ImageCurlPreloader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TableOfContents;
import nl.siegmann.epublib.epub.EpubReader;
import nl.jalveria.leesditboek.BaseActivity;
import nl.jalveria.leesditboek.LeesDitBoekApp;
import nl.jalveria.leesditboek.R;

public class MainActivityEpub extends BaseActivity implements ImageCurlPreloader {

	/**
	 * Static so the static ScreenSlidePageFragment can read page text and typeface from it; it is
	 * replaced on every onCreate, and fragments check it for null before use.
	 */
	public static EpubWebView30 mEpubWebView;
	private CurlView mCurlView;
	
	/**
	 * Control panel that dispatchTouchEvent and hidePanel toggle between VISIBLE and INVISIBLE;
	 * onConfigurationChanged forces it visible after a reload.
	 */
	View panel;
	/**
	 * Launching intent: loadBook reads the file path from its "bookUrl" extra, and SendAction
	 * reads "title" from it.
	 */
	Intent intent;
	
	/**
	 * Created anew by each loadBook and shown only in its delayed runnable; renderedImages or
	 * loadFailed cancels it.
	 */
	ProgressDialog pro_dialog;
	
	/**
	 * Created in onCreate on the main thread; the parsing thread reaches the UI only through posts
	 * to this handler.
	 */
	Handler handler;
	
	/**
	 * Action to save a new bookmark
	 */
	private IAction mSaveBookmark = new IAction() {
		@Override
		public void doAction() {
			// getBookmark may return null, and then nothing is saved.
			Bookmark theBookmark = mEpubWebView.getBookmark();
			if (theBookmark != null) {
				theBookmark.saveToSharedPreferences(MainActivityEpub.this);
			}
		}
	};
	
	/**
	 * Action to goto a saved bookmark
	 */
	private IAction mGotoBookmark = new IAction() {
		@Override
		public void doAction() {
			// A fresh Bookmark built from the activity is handed to the view; the action itself
			// keeps no bookmark state.
			mEpubWebView.gotoBookmark(new Bookmark(MainActivityEpub.this));
		}
	};
	
	/**
	 * Action to start speech synthesizer (does nothing)
	 */
	private IAction mStartSpeech = new IAction() {
		@Override
		public void doAction() {
		}
	};
	
	/**
	 * Action to stop speech synthesizer (does nothing)
	 */
	private IAction mStopSpeech = new IAction() {
		@Override
		public void doAction() {
		}
	};
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; a CHECK_TTS result is
	 * ignored there.
	 */
	private static final int LIST_EPUB_ACTIVITY_ID = 0;
	private static final int LIST_CHAPTER_ACTIVITY_ID = 1;
	private static final int CHECK_TTS_ACTIVITY_ID = 2;
	public static final String BOOKMARK_EXTRA = "BOOKMARK_EXTRA";
	
	

	int getFontNumber()
	{
		// Same file and key as setFontNumber. Defaults to font 0, the first entry of fontNames.
		SharedPreferences mPrefs = getSharedPreferences("book_font", Context.MODE_PRIVATE);
		return mPrefs.getInt("font", 0);
	}
	
	/**
	 * Writes the same "book_font" file and "font" key that getFontNumber reads; commit writes
	 * before returning, so a following getFontNumber sees the new number.
	 */
	void setFontNumber(int num)
	{
		SharedPreferences mPrefs  = getSharedPreferences("book_font", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt("font", num);
		editor.commit();
		 
	}
	 
    /**
     * mEpubWebView must exist before setFont and before the spinner is filled, because
     * FontSpinnerAdapter.getView calls mEpubWebView.getFont.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orient = getResources().getConfiguration().orientation;
        
        
        // Phones always use activity_main. Tablets choose by orientation.
        if(LeesDitBoekApp.isTablet(this) == false)
        	setContentView(R.layout.activity_main);
        else
        {
	        if(orient == Configuration.ORIENTATION_PORTRAIT)
	        	setContentView(R.layout.activity_main);
	        else
	        	setContentView(R.layout.activity_main_h);
        }
        
        // Must exist before loadBook runs, since loadBook and the parsing steps all post through
        // it.
        handler = new Handler();
        mEpubWebView = createView();
        int fontNum = getFontNumber();
        mEpubWebView.setFont(fontNum);
        
        intent = getIntent();
        
        panel =  findViewById(R.id.panel_);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.green_bar));
		getSupportActionBar().setIcon(R.drawable.logo_options);
		
		setupCurl();
		
		 String[] fontNames = {"Caslon","Serif","Sans-serif","Monospaced"};
	   	    
	   	    // Spinner positions are font numbers: position 0 is "Caslon", 3 is "Monospaced", and
	   	    // the same number goes to setFontNumber and setFont.
	   	    final Spinner spinner = (Spinner) findViewById (R.id.spinner1);
			FontSpinnerAdapter list = new FontSpinnerAdapter(this, fontNames);
			spinner.setAdapter(list);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// A new font is stored, applied, and the whole book reloaded so the pages are
					// rebuilt with it.
					setFontNumber(position);
					
					mEpubWebView.setFont(position);
					ViewPager mPager = (ViewPager) findViewById(R.id.pager);
					int next = mPager.getCurrentItem();
					// Only items above 2 are saved, so at item 0, 1 or 2 the last page saved
					// earlier stays, and renderedImages reopens at getLastPage.
					if(next > 2)
						mEpubWebView.saveLastPage(next);
					// Clearing the adapter makes renderedImages create a new
					// ScreenSlidePagerAdapter instead of only notifying the old one.
					mPager.removeAllViews();
					mPager.setAdapter(null);
					
					// If a load is still running, loadBook returns at once and the pager stays
					// without an adapter until that load reaches renderedImages.
					loadBook(next);
				}

			});
			// Restores the saved font in the spinner; any reload this selection triggers goes
			// through loadBook, whose processing flag keeps it from overlapping the load started
			// below.
			spinner.setSelection(fontNum);
			
			final Button share = (Button) findViewById (R.id.buttonShare); 
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// SendAction does not use its View argument, so null is passed.
					SendAction(null);
					
				}
			});
			
			ButtonPlus buyBook = (ButtonPlus) findViewById (R.id.buyBook); 
			buyBook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					// The buyBook button opens the chapter list.
					launchChaptersList();
					
				}
			});
			
        // Starts the first parse; the pager opens at mEpubWebView.getLastPage() once
        // renderedImages runs.
        loadBook(1);
    }
    
    @Override 
    public void onConfigurationChanged(Configuration newConfig) { 
        super.onConfigurationChanged(newConfig); 
        
        // Skipped while a load runs; loadBook has locked the orientation then, and a reload now
        // would be ignored by loadBook anyway.
        if(processing == false)
        {
	        ViewPager mPager = (ViewPager) findViewById(R.id.pager);
			int next = mPager.getCurrentItem();
			if(next > 2)
				mEpubWebView.saveLastPage(next);
			mPager.removeAllViews();
			mPager.setAdapter(null);
			
			// The reload rebuilds the pager, so getCount and the fragments pick up the new
			// orientation's pages-per-item layout.
			loadBook(next);
	        
	        panel =  findViewById(R.id.panel_);
	        panel.setVisibility(View.VISIBLE);
        }
	}
    
    /**
     * Turns the current orientation plus display rotation into a fixed requested orientation, so
     * the screen cannot turn mid-parse. Landscape at ROTATION_270 gives REVERSE_LANDSCAPE;
     * portrait at ROTATION_90 gives REVERSE_PORTRAIT; an undefined orientation keeps the PORTRAIT
     * default.
     */
    void lockOrientation(Activity activity ) 
    {
        Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        int tempOrientation = activity.getResources().getConfiguration().orientation;
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        switch (tempOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;

            case Configuration.ORIENTATION_PORTRAIT:
            	if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
                else {
                	orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                break;
            default:
                break;
        }
        activity.setRequestedOrientation(orientation);
    }
    
    
    /**
     * Written by the parsing thread and read by processNextPage's runnables on the main thread.
     */
    List<Resource> resources;
    TableOfContents toc;
   
   EpubReader epubReader = new EpubReader();
   /**
    * Index of the next resource for processNextPage; loadBook sets it to 0 before each parse.
    */
   int currentProcessing = 0;
   
   /**
    * Null until the first parse; after it, this holds the rebuilt book and later loads reuse it
    * without reading the file again.
    */
   Book book;
   /**
    * True from the start of loadBook until loadFailed or the delayed runnable in renderedImages
    * clears it; loadBook and onConfigurationChanged do nothing while it is set.
    */
   boolean processing = false;
   
    void loadBook( int page)
    {
    	 if(processing == false)
         {
    		 processing = true;
    		 
	    		// Dialog creation, the orientation lock and the page-number reset happen at once
	    		// on the caller's thread; reading the path and showing the dialog wait 200 ms.
	    		pro_dialog =  new ProgressDialog(this);
	    		pro_dialog.setTitle("Processing...");
	    		
	    		lockOrientation(this);
	    		
	    		currentProcessing = 0;
	    		mEpubWebView.resetPageNumbers();
	    		
    		handler.postDelayed(new Runnable() {
	               @Override
	               public void run() {
	            	   
		    		   final String valueURL = intent.getStringExtra("bookUrl");
		    			
		               // Keeps the text after the last slash: "/data/books/novel.epub" gives index
		               // 12 and "novel.epub"; a path with no slash gives -1 + 1 = 0, the whole
		               // string.
		               int lastSlash = valueURL.lastIndexOf("/") + 1;
		               mEpubWebView.baseName = valueURL.substring(lastSlash, valueURL.length());
		               mEpubWebView.baseName = mEpubWebView.baseName.replace("\\.", "");
		               
		               pro_dialog.show();
		               // The file is read off the main thread; loadFailed and processNextPage post
		               // their UI work back through the handler.
		               new Thread() {
		            	   public void run() {
		            		   try{

		            	            //if not in cache, then parse the epub file; the downloaded file stays as it is
		            	            if (book == null) {

		            	                // A missing file or any read error ends in loadFailed,
		            	                // which releases the dialog, the lock and the processing
		            	                // flag.
		            	                FileInputStream fStream = new FileInputStream(valueURL);

		            	                EpubReader epubReader = new EpubReader();
		            	                book = epubReader.readEpub(fStream);
		            	                fStream.close();
		            	                // The view reads chapters from the whole book, as the file holds it.
		            	                mEpubWebView.setBook(book);
		            	                
		            	                resources = book.getContents();
		            	                
		            	                toc = book.getTableOfContents();
		            	                
		            	                // The first content resource is left out of the rebuilt book
		            	                // only when more than one exists. The rebuilt book's contents
		            	                // are those of the table of contents.
		            	                if(resources != null && resources.size() > 1)
		            	                	resources.remove(0);
		            	                
		            	                Book newBook = new Book();
		            	                newBook.setTableOfContents(toc);
		            	                
		            	                for(Resource resource : resources)
		            	                {
		            	                	newBook.addResource(resource);
		            	                }
		            	                
		            	                
		            	                book = newBook;
		            	            }

		            	            // Read again from the book field, so a first load and a cached
		            	            // reload both walk the rebuilt book's contents.
		            	            resources = book.getContents();
		            	                
		            	            toc = book.getTableOfContents();
		            	            
		            	            // Starts the per-resource loop; page parsing itself runs in
		            	            // runnables on the handler's thread.
		            	            processNextPage();
		            	        } catch (FileNotFoundException e) {
		            	            e.printStackTrace();
		            	            loadFailed();
		            	        } catch (IOException e) {
		            	            e.printStackTrace();
		            	            loadFailed();
		            	        }
		            	   }
		               }.start();
		               
	              
	               }
	           }, 200);
         }
	   }
    
    /**
     * Ends a load whose book cannot be read: the dialog closes, the orientation lock and the
     * processing flag are released, and the error is shown.
     */
    void loadFailed() {
        // Posted because loadFailed is called from the parsing thread, and the dialog and
        // orientation must change on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                pro_dialog.cancel();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                processing = false;
                Utility.showToast(MainActivityEpub.this, R.string.something_is_badly_broken);
            }
        });
    }

    /**
     * Handles at most one resource per call; loadBook makes the first call, and the loop moves on
     * only as processNextPage is called again.
     */
    @Override
    public void processNextPage() {
    	// The counter is reset to 0 by loadBook and incremented when used, so the first call
    	// handles index 0.
        handler.post(new Runnable() {
               @Override
               public void run() {
            	   
            	   // With 5 resources, indices 0 to 4 are parsed, and the sixth call saves the
            	   // page count and builds the pager. Runs on the handler's thread, not the
            	   // parsing thread.
            	   if (currentProcessing >= resources.size())
                   {
            		   mEpubWebView.savePageCount();
            		   
                       renderedImages(1);
                   }
                   else
                   {
                	   
                	   // Post-increment hands out the old index and advances the counter first, so
                	   // a resource whose data read throws is skipped after printing the trace.
                	   int i = currentProcessing++;
                           Resource currentResource = resources.get(i);

                           try {
							// The resource bytes are decoded with the platform default charset.
							mEpubWebView.parsePageData(new String(currentResource.getData()));
						} catch (IOException e) {
							e.printStackTrace();
						}
                   }
               
               }
	           
           });
    }
    
    
    
	/**
	 * The curl view is found and hidden; pages are shown by the ViewPager instead.
	 */
	void setupCurl()
	{
		int index = 0;
		if (getLastNonConfigurationInstance() != null) {
			index = (Integer)getLastNonConfigurationInstance();
		}
        mCurlView = (CurlView) findViewById(R.id.curl);
        mCurlView.setVisibility(View.GONE);
	}
	
	private EpubWebView30 createView() {
		return new EpubWebView30(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Launch list of epub files activity
	 */
	private void launchBookList() {
		Intent listEpubIntent = new Intent(this, ListEpubActivity.class);
		startActivityForResult(listEpubIntent, LIST_EPUB_ACTIVITY_ID);
	}
	
	/**
	 * Launch list of chapters in current epub
	 */
	private void launchChaptersList() {
		// book stays null until the background parse of the first load has finished.
		if (book == null) {
			Utility.showToast(this, R.string.no_book_selected);
		} else {
			TableOfContents toc = book.getTableOfContents();
			// The rebuilt book carries the original table of contents, so this checks the file's
			// own contents list.
			if (toc.size() == 0) {
				Utility.showToast(this, R.string.table_of_contents_missing);
			} else {
				Intent listChaptersIntent = new Intent(this, ListChaptersActivity.class);
				startActivityForResult(listChaptersIntent, LIST_CHAPTER_ACTIVITY_ID);
			}
		}
	}
	
	
	
	/**
	 * Launch dialog to set/goto bookmarks
	 */
	private void launchBookmarkDialog() {
		BookmarkDialog dlg = new BookmarkDialog(this);
		dlg.show();
		dlg.setSetBookmarkAction(mSaveBookmark);
		dlg.setGotoBookmarkAction(mGotoBookmark);
		dlg.setStartSpeechAction(mStartSpeech);
		dlg.setStopSpeechAction(mStopSpeech);
	}

	
	/**
	 * Handle results from child activities
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		
	    if (requestCode == CHECK_TTS_ACTIVITY_ID) {
			// speech check result is ignored
	    }
		else {
			// Result codes other than OK and CANCELED are ignored.
			if (resultCode == RESULT_OK) {
				switch (requestCode) 
				{
					case LIST_EPUB_ACTIVITY_ID: onListEpubResult(data); break;
					case LIST_CHAPTER_ACTIVITY_ID: onListChapterResult(data); break;
					default:
						Utility.showToast(this, R.string.something_is_badly_broken);
						break;
				}
			}
			else if (resultCode == RESULT_CANCELED) {
				// any error messages stored in intent
				Utility.showErrorToast(this, data);
			}
		}
	}
	
	/**
	 * Handle result from ListEpubActivity
	 * @param data contains filename of selected epub.
	 */
	private void onListEpubResult(Intent data) {

		// The path arrives under "FILENAME_EXTRA" and loadEpub is given no chapter Uri.
		String fileName = data.getStringExtra("FILENAME_EXTRA");
		loadEpub(fileName, null);

	}
	
	/**
	 * Handle result from ListChapterActivity, should be 
	 * Uri of selected chapter
	 */
	private void onListChapterResult(Intent data) {
		// The pager and page numbers are cleared before the chapter loads; nothing here sets a new
		// adapter, so the pager is rebuilt only when renderedImages next runs.
		Uri chapterUri = data.getParcelableExtra("CHAPTER_EXTRA");
		ViewPager mPager = (ViewPager) findViewById(R.id.pager);
		mPager.removeAllViews();
		mPager.setAdapter(null);
		mEpubWebView.resetPageNumbers();
		mEpubWebView.loadChapter(chapterUri, false);
	}
	
	/**
	 * Load an epub into the webview
	 * @param fileName full path to file on location disk
	 * @param chapterUri if not null, try and open to this bookmark.
	 */
	private void loadEpub(String fileName, Uri chapterUri) {
		// Passes the path itself, where loadBook hands over a parsed Book; the cached book field
		// is left as it is.
		mEpubWebView.setBook(fileName);
		
		mEpubWebView.loadChapter(chapterUri, false);
	}
	
	
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The bookmark goes into the instance-state bundle only when the view has one.
		Bookmark theBookmark = mEpubWebView.getBookmark();
		if (theBookmark != null) {
			theBookmark.save(outState);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
	    super.onPause();
	    // Stops the animation.
	    mCurlView.onPause();
	    ViewPager mPager = (ViewPager) findViewById(R.id.pager);
		int next = mPager.getCurrentItem();
		
		// Unlike the reload paths, the current item is saved here whatever its value, even 0.
		mEpubWebView.saveLastPage(next);
		
 	}
	
    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * Builds a plain-text share intent, with the launching intent's "title" extra formatted into
     * the %s of the body.
     */
    void SendAction(View v)
    {
    	String title = getIntent().getExtras().getString("title"); 
    	String vSubject = "Lees dit boek";
        String vBody = "Ik las net een mooi fragment van een nieuw boek \"%s\" in de Lees dit boek-app.\nBekijk deze gratis app met wekelijks de nieuwste boeken in de Google Play http://reader-app.example";
     
        vBody = String.format(vBody, title);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The started activity is kept out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(Intent.EXTRA_SUBJECT, vSubject);
        intent.putExtra(Intent.EXTRA_TEXT, vBody);
        startActivity(intent);     
    }
    
    @Override
	public void renderedImages(int toGo) {
    	// Reached from processNextPage's runnable, so this runs on the handler's thread after
    	// every resource is parsed.
    	pro_dialog.cancel();
    	
		// The orientation unlock and processing reset wait 2 seconds after the pager is built, so
		// no rotation or new load can start in that window.
		handler.postDelayed(new Runnable() {
           @Override
           public void run() {
        	   setRequestedOrientation(   ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
       	   		processing = false;
           	}
       }, 2000);
    	
    	ScreenSlidePagerAdapter mPagerAdapter;
    	ViewPager mPager;
		// Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        // A cleared adapter gets a new one; otherwise the existing adapter is told the page count
        // changed.
        if (mPager.getAdapter() == null) {
            mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(mPagerAdapter);
        } else {
            mPager.getAdapter().notifyDataSetChanged();
        }
        
        // Opens at the page saved by saveLastPage in onPause or a reload.
        mPager.setCurrentItem(mEpubWebView.getLastPage());
        
	}
    
    /**
     * Each item becomes a new fragment whose "page" argument is its position; the fragment turns
     * that position into page indices.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            ScreenSlidePageFragment p = new ScreenSlidePageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("page", position);
            p.setArguments(bundle);
            return p;
        }

        @Override
        public int getCount() {
        	int orient = LeesDitBoekApp.context.getResources().getConfiguration().orientation;
            // Tablet landscape shows two pages per item.
            // With FileCount 10 that gives 11 items in portrait (item 0 is the blank page before
            // page 1) and 7 in tablet landscape, the last showing pages 10 and 11. Integer
            // division makes 11 give 7 as well.
            return LeesDitBoekApp.isTablet(LeesDitBoekApp.context)==true && orient == Configuration.ORIENTATION_LANDSCAPE ?(mEpubWebView.FileCount() / 2) + 2: mEpubWebView.FileCount()  + 1;
        }
    }
    
    /**
     * Static so the framework can recreate it from its arguments alone; all page data comes
     * through the static mEpubWebView.
     */
    public static class ScreenSlidePageFragment extends Fragment {
    	
    	@Override
    	public View onCreateView(LayoutInflater inflater,
    			ViewGroup container, Bundle savedInstanceState) {
    		 // The default 1 applies only when the "page" argument is missing.
    		 int position = getArguments().getInt("page", 1);
    		 ViewGroup rootView;
    		 
    		 int orient = LeesDitBoekApp.context.getResources().getConfiguration().orientation;
    		 
    			if(LeesDitBoekApp.isTablet(LeesDitBoekApp.context)==true && orient == Configuration.ORIENTATION_LANDSCAPE)
    			{
    				rootView = (ViewGroup) inflater.inflate(R.layout.horizontal_page, container, false);
    				
    				// In tablet landscape item p shows indices 2(p-1) and 2(p-1)+1: item 3 shows 4
    				// and 5, item 1 shows 0 and 1.
    				position = position - 1 ;
				    TextPlus text = (TextPlus) rootView.findViewById(R.id.textViewBookPage);
				    TextPlus text2 = (TextPlus) rootView.findViewById(R.id.textViewBookPage2);
				    
				    if(mEpubWebView != null)
				    {
				    	text.setTypeface(mEpubWebView.currentTypeFace);
				    	text.setText(mEpubWebView.getSpannedPageForIndex(position * 2), TextView.BufferType.SPANNABLE);
				    	
				    	text2.setTypeface(mEpubWebView.currentTypeFace);
				    	text2.setText(mEpubWebView.getSpannedPageForIndex((position * 2) + 1), TextView.BufferType.SPANNABLE);
				    }
				    int pagina = (position * 2) ;
		    		
				    TextView textCurrentPage = ((TextView) rootView.findViewById(R.id.textCurrentPage));
				    textCurrentPage.setText("" + pagina);
				    
				    // The left label is hidden when it would read 0, as on item 1, so the first
				    // spread shows only the right number, 1.
				    if(pagina == 0)
				    	textCurrentPage.setVisibility(View.GONE);
				    else
				    	textCurrentPage.setVisibility(View.VISIBLE);
				    
				    pagina = (position * 2) + 1;
				    
				    ((TextView) rootView.findViewById(R.id.textCurrentPage2)).setText("" + pagina);
				    
    			}
    			else
    			{
    				// In portrait the item position is both the page index and its label, so item
    				// 0 is labelled "0".
    				rootView = (ViewGroup) inflater.inflate(R.layout.portrait_page, container, false);
				    TextPlus text = (TextPlus) rootView.findViewById(R.id.textViewBookPage);
				    
				    if(mEpubWebView != null)
				    {
				    	text.setTypeface(mEpubWebView.currentTypeFace);
				    	text.setText(mEpubWebView.getSpannedPageForIndex(position), TextView.BufferType.SPANNABLE);
				    }
				    ((TextView) rootView.findViewById(R.id.textCurrentPage)).setText("" + position);
    			}
    			
    		    return rootView;
    	}
    }
    
    /**
     * Positions are font numbers in fontNames order; BaseAdapter's getDropDownView defaults to
     * getView, so the open list also shows each name in its own typeface.
     */
    private class FontSpinnerAdapter extends BaseAdapter implements SpinnerAdapter  {
		private String[] fontNames;
		Context context;
		
		public FontSpinnerAdapter(Context context, String[] fontNames_) {
			super();
			
			fontNames = fontNames_;
			this.context = context;

		}
		
		public int getCount() {
			return fontNames.length;
		}

		public Object getItem(int position) {
			return fontNames[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			
			// A recycled convertView is reused and only its text and typeface are reset.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.font_layout, parent, false);
	        }

			TextView fontName = (TextView) convertView.findViewById(R.id.textView1);
			
			fontName.setText(fontNames[position]);
			
			fontName.setTypeface(mEpubWebView.getFont(position));

			return convertView;
		}

		
	}
    
    /**
     * Touch state for dispatchTouchEvent; both are cleared on every ACTION_UP.
     */
    boolean isDown = false;
    boolean isSwiping = false;
    
  //When we receive a MotionEvent
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // The event goes to the normal dispatch first, so the pager still swipes; true is returned
        // for every event.
        super.dispatchTouchEvent(event);
        //Grab the action
        int action = event.getAction();
        
        // An UP with no other action since the DOWN counts as a tap and shows the hidden panel;
        // any non-DOWN, non-UP action such as a move marks a swipe. An UP while the panel is
        // visible hides it, swipe or not.
        if(action == MotionEvent.ACTION_UP){
    		
    		if(panel.getVisibility() == View.INVISIBLE )
    		{
    			if(isSwiping == false)
    			{
			        panel.setVisibility(View.VISIBLE);
			        
			        Animation animation = AnimationUtils.loadAnimation(LeesDitBoekApp.getApplication(), R.anim.appear);
			        panel.startAnimation(animation);
			        
			        // Hides the panel 2.5 seconds after it appears; hidePanel checks visibility,
			        // so this does nothing if a tap hid it first.
			        handler.postDelayed(new Runnable() {
				        @Override    	     
				        public void run(){ 	         
				        	hidePanel();
				        }
				    }, 2500L); 
    			}
		       
    		}
    		else
    		{
    			hidePanel();
    		}
    		isDown = false;
    		isSwiping = false;
    	}
    	else
    	{
    		if(action == MotionEvent.ACTION_DOWN )
    		{
    			
    			isDown = true;
    		}
    		else
    		{
    			isSwiping = true;
    		}
    	}
    	
    	return true;
    }
    
    /**
     * Clears any running appear animation before the disappear one starts, and uses INVISIBLE, the
     * state dispatchTouchEvent checks before showing the panel again.
     */
    void hidePanel()
	{
		if(panel.getVisibility() == View.VISIBLE)
			{
			panel.clearAnimation();
        	
        	panel.setVisibility(View.INVISIBLE);
        	
        	Animation animation = AnimationUtils.loadAnimation(LeesDitBoekApp.getApplication(), R.anim.disappear);
	        panel.startAnimation(animation);
			}
	}
	
}
