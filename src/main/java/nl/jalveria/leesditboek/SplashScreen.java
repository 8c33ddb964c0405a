/*
 * Shows a one-time splash dialog whose image depends on screen size and orientation, and closes it
 * after ten seconds or on a tap. show() checks a SharedPreferences flag, sets it, then shows the
 * dialog, so the splash appears at most once per stored flag. onCreate picks the image and locks
 * non-tablet screens to portrait. Both the timer and the tap go through dismiss(), which always
 * releases the orientation lock.
 */
package nl.jalveria.leesditboek;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

public class SplashScreen extends Dialog  {
	/**
	 * Host activity: supplies the preferences, resources and requested orientation that this
	 * dialog changes.
	 */
	Activity context;	

    Handler handler;
    
    /**
     * Posted by onCreate and removed again by the tap handler, so that it is not run after a tap
     * has already closed the dialog.
     */
    Runnable dismissTask = new Runnable() {
		
		@Override
		public void run() {
			dismiss();
		}
	};

    public SplashScreen(Activity context ) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        this.context = context;
		handler = new Handler();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);
    
        setCancelable(false);
        
    	// Timeout: if nothing is tapped, dismissTask closes the dialog 10 000 ms after creation.
    	handler.postDelayed(dismissTask, 10 * 1000); // 10 seconds
    	
        ImageView imageView = (ImageView) findViewById(R.id.imageView1);
    	int orientation = context.getResources().getConfiguration().orientation;

		// Large and xlarge screens get an image matched to the current orientation, and rotation
		// stays free.
		if (LeesDitBoekApp.isTablet(context)) {
		    // large or xlarge screen
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
	    		imageView.setImageResource(R.drawable.overlay_ldb_ipad_p);
	    	} else {
	    		imageView.setImageResource(R.drawable.overlay_ldb_ipad_l);
	    	}					
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);					
    		imageView.setImageResource(R.drawable.overlay_ldb_iphone_iphone2x);			
		} else {
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);					
    		imageView.setImageResource(R.drawable.overlay_ldb_iphone);			
		}

		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancels the pending timeout so it does not call dismiss() a second time after
				// this tap.
				handler.removeCallbacks(dismissTask);
				dismiss();
			}
		});
    }
    
    /**
     * Resets the orientation before the isShowing check, so the portrait lock is released even
     * when the dialog is no longer visible.
     */
    public void dismiss() {
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);	
    	if (isShowing()) {
    		super.dismiss();
    	}
    }
    
    public void show() {

    	// The flag is written with commit() before super.show(), so it is stored even if the
    	// dialog is closed at once.
    	SharedPreferences mPrefs = context.getSharedPreferences("splashShowed", Context.MODE_PRIVATE);
    	boolean showed = mPrefs.getBoolean("wasVisible", false);
    	if (!showed) {
	        SharedPreferences.Editor editor = mPrefs.edit();
	        editor.putBoolean("wasVisible", true);
			editor.commit();	
			super.show();
		}    	 
    }

}
