/*
 * Drives the options panel as a list whose values are the view types of its rows: 0 is the title
 * row and 1 the login row. The title's arrow inserts or removes the login row, and close resets
 * the panel and tells the OptionListener. The login row logs in through an InputDialogSoc or logs
 * out. The adapter is the dialog's SocialOuthListener so it can refresh itself afterwards.
 */
package com.renbevex.data;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.renbevex.socialmedia.AppStatus;
import com.renbevex.socialmedia.InputDialogSoc;
import com.renbevex.socialmedia.social_twitter_stuff;
import com.renbevex.uihelper.TextPlus;

import event.listeners.leesboek.OptionListener;
import event.listeners.leesboek.SocialOuthListener;

import java.util.ArrayList;
import java.util.List;

import nl.jalveria.leesditboek.LeesDitBoekApp;
import nl.jalveria.leesditboek.R;

public class LDBBookOptionsAdapter extends BaseAdapter implements SocialOuthListener {
	private Context mContext;
	public List<Integer> list;

	InputDialogSoc socialko;
	
	public LDBBookOptionsAdapter(Context c, List<Integer> newList) {
		mContext = c;
		// The panel always starts with a single title row.
		list = new ArrayList<Integer>();
		if (list.size() == 0) {
				list.add(0);
		}
	}

	OptionListener listener;
	public void setListener(OptionListener listener_) {
		listener = listener_;
	}
	
	
    public int getCount() {
    	if (list != null)
    		return list.size();
    	else
    		return 0;
    }

    public Object getItem(int position) {
    	return null;
    }

    public long getItemId(int position) {
		return 0;
    }
    @Override
    public int getViewTypeCount() {
            // Count of different layouts
            return 4;
    }

    @Override
    public int getItemViewType(int position) {
    	// The stored value itself is the view type.
    	return list.get(position);
    }

    
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = null;
                
        int mType = getItemViewType(position);
        if (convertView == null) {
            if (mType == 0) {
            	gridView = inflater.inflate(R.layout.option_title, null);
            } else if (mType == 1) {
            	gridView = inflater.inflate(R.layout.settings_login, null);
            }

        } else {
            gridView = convertView;
        }
        
        if (mType == 0) { //options
        	// Handlers are rebound on every call, including for recycled views.
        	setupOptionButtons(gridView);
        }
        else if (mType == 1) {
        	setupLoginButtons(gridView);
        }
               return gridView;
    }
    

    void setupOptionButtons(View convertView) {
    	final Button down = (Button)convertView.findViewById(R.id.buttonDownOptions);
		down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With list [0] a tap gives [1,0] and the up arrow; another tap gives [0] again.
				if (list.contains(1)) {
					down.setBackgroundResource(R.drawable.pijltje_down);
					list.clear();
					list.add(0); //only title
				}
				else {
					down.setBackgroundResource(R.drawable.pijltje_up);
					list.add(0,1); //on top
				}
				notifyDataSetChanged();
			}
		});
    	
    	Button close = (Button)convertView.findViewById(R.id.buttonClose);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener must be set before close is tapped.
				listener.ClosePressed();
				list.clear();
				list.add(0); //only title
				down.setBackgroundResource(R.drawable.pijltje_down);
				notifyDataSetChanged();
			}
		});
    }
    
    void setupLoginButtons(View convertView) {
    	final Context c = convertView.getContext();
    	//twitter
        Button twitter = (Button)convertView.findViewById(R.id.buttonTwitterLogin);
		twitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.v("user is", "_"+social_twitter_stuff.loginName);
				// An empty loginName means not logged in. The login dialog opens only when online;
				// otherwise the tap logs out and refreshes 10 ms later.
				if (social_twitter_stuff.loginName.equals("")) {
					if (AppStatus.getInstance(LeesDitBoekApp.context).isOnline(LeesDitBoekApp.context)) {
						socialko = new InputDialogSoc(c, 
								new social_twitter_stuff(c), "share me now", LDBBookOptionsAdapter.this, false, false);
						socialko.show();
					}
				}
				else {
					social_twitter_stuff s = new social_twitter_stuff(mContext);
					s.clearUser();
					// The Handler posts to the looper of the thread handling the click.
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					}, 10);
				}
			}
		});
		// When logged in, the button shows the logout image and the status text shows the account
		// name.
		if (!social_twitter_stuff.loginName.equals("")) {
			twitter.setBackgroundResource(R.drawable.social_twitter_logout);
			TextPlus buttonTwitterLoginStatus = (TextPlus)convertView.findViewById(R.id.buttonTwitterLoginStatus);
			buttonTwitterLoginStatus.setText(social_twitter_stuff.loginName);
		}
		//facebook
		Button faceBook = (Button)convertView.findViewById(R.id.buttonFBlogin);
		faceBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
    	
	}

	//social 
	
	@Override
	public void enteredText(String text) {
	}
	@Override
	public void socialLoggedIn() {
		// The delay lets the login row redraw with the new name before the dialog is dismissed.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
				if (socialko != null && socialko.isShowing()) {
					socialko.dismiss();
				}
			}
		}, 10);
	}

	@Override
	public void socialError() {
		// socialko is set only when the dialog is opened, so this relies on that having happened.
		socialko.dismiss();
	}
}
