/*
 * Fills the main book grid for MainActivity from a list of LDBBook. Banner rows and book rows use
 * two layouts, sized from GridColumnMetrics, with images loaded through LDBBookHelper's loader. A
 * book tile's tap calls back into the activity with the book and its position.
 */
package com.renbevex.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.renbevex.uihelper.TextPlus;

import java.util.List;

import nl.jalveria.leesditboek.MainActivity;
import nl.jalveria.leesditboek.R;

public class LDBBookListAdapter extends BaseAdapter {
	private MainActivity mContext;
	/**
	 * Held by reference; setBookList swaps it and redraws the grid.
	 */
	public List <LDBBook>list;
	
	public LDBBookListAdapter(MainActivity c, List<LDBBook> newList) {
		mContext = c;
		list = newList;
	}

	public void setBookList(List <LDBBook>newList) {
		list = newList;
		notifyDataSetChanged();
	}	
	
    public int getCount() {
    	if (list != null)
    		return list.size();
    	else
    		return 0;
    }

    public Object getItem(int position) {
    	// getView reads list directly, so every position gets null here and 0 as its id.
    	return null;
    }

    public long getItemId(int position) {
		return 0;
    }
    
    //holder for gallery
    private static class ViewHolder {
    	GaleryAdapter adapter;
    }
    
    private static ViewHolder holder;
    
    /**
     * Matches getItemViewType (0 banner, 1 book), so a recycled convertView always has the right
     * layout.
     */
    @Override
    public int getViewTypeCount() {
            // Count of different layouts
            return 2;
    }

    @Override
    public int getItemViewType(int position) {
    	LDBBook book = list.get(position);
    	if (book.author_firstname.equals("BANNER=true")) {
    		return 0;
    	}
    			return 1;
    }
    
    
    //gets view
    public View getView(final int position, View convertView, ViewGroup parent) {
    
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = null;
        
        LDBBook book = list.get(position);
        boolean isBanner = book.author_firstname.equals("BANNER=true");
        
        if (convertView == null) {
            if (!isBanner) {
            	gridView = inflater.inflate(R.layout.grid_image_universal, null);
            }
            else {
            	gridView = inflater.inflate(R.layout.grid_image_banner, null);
            }
           
        } else {
            // Reused as-is; only the fields below are rebound.
            gridView = convertView;
        }
        
        ImageView imageAuthor = (ImageView) gridView.findViewById(R.id.imageViewAuthor);
        ImageView image1 = (ImageView) gridView.findViewById(R.id.imageView1);
        // The cover is shown for both banners and books.
        LDBBookHelper.getImageLoader().displayImage(book.cover, image1);
        RelativeLayout starImageBase = (RelativeLayout) gridView.findViewById(R.id.firstHolder);
        // The holder is cast to LinearLayout params and the image to RelativeLayout params, so
        // those views need those parent types.
        setSizeLinear(starImageBase);
        setSizeRelative(image1);
        
       	if (!isBanner) {
       		LDBBookHelper.getImageLoader().displayImage(book.author_photo_url, imageAuthor);
       		setSizeLinear(imageAuthor);

    		RelativeLayout quoteImageBase = (RelativeLayout) gridView.findViewById(R.id.quoteBase);
    		setSizeLinear(quoteImageBase);

    		ImageView full_notifier_image = (ImageView) gridView.findViewById(R.id.full_notifier_image);
    		// Free books are recognised only by the exact price text "€ 0.00".
    		if (book.priceNormal.equals("€ 0.00")) {
    			full_notifier_image.setVisibility(View.VISIBLE);
    		}
    		else {
    			full_notifier_image.setVisibility(View.GONE);
    		}
    		RatingBar rating = (RatingBar) gridView.findViewById(R.id.ratingBar1);
    			rating.setRating(book.rating);
    		TextPlus quote = (TextPlus) gridView.findViewById(R.id.textQuote);
    		quote.setText(book.shortQuote);
    		final Button tileButton = (Button) gridView.findViewById(R.id.buttonCLICK);
    		// position is final so the click handler opens the row it was bound for; each bind
    		// sets a new handler.
    		tileButton.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				gotClicked(position);   				
    			}
    		});
    		quote.setPadding((int)GridColumnMetrics.textPadding,(int)GridColumnMetrics.textPadding, 5, 5);
    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)(tileButton.getLayoutParams());
    		// The button spans three column widths, e.g. width 100 gives 300 px.
    		params.width = (int)GridColumnMetrics.width*3;
    		params.height = (int)GridColumnMetrics.height;
    		tileButton.setLayoutParams(params);
       	}
       
    
        return gridView;
    }
    
    void setSizeRelative(View someView) {
    	if (someView != null) {
    		// The view is assumed to sit in a RelativeLayout, or the cast fails.
    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)(someView.getLayoutParams());
    		params.width = (int)GridColumnMetrics.width;
    		params.height = (int)GridColumnMetrics.height;
    		someView.setLayoutParams(params);    		
    	}

    }
    
    void setSizeLinear(View someView) {
    	if (someView != null) {
    		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)(someView.getLayoutParams());
    		params.width = (int)GridColumnMetrics.width;
    		params.height = (int)GridColumnMetrics.height;
    		someView.setLayoutParams(params);    		
    	}
			
	}
    
    void gotClicked(int clicked) {
     	LDBBook book = list.get(clicked);
		// Passes both the book and its index to the activity.
		mContext.setupDetails(book, clicked);
    }

}
