/*
 * Feeds a grid with exactly three cells, each inflated from grid_image and each showing the same
 * book's rating, since getView ignores the position. Each new cell is tagged with a holder of its
 * child views, so a recycled cell is only given the rating again and is neither inflated nor
 * searched a second time.
 */
package com.renbevex.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import nl.jalveria.leesditboek.R;

public class GaleryAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Static, so it holds the holder from the latest getView call and is shared by every adapter
	 * instance.
	 */
	private static starsViewHolder holder;
	
	LDBBook				book;
	
	public GaleryAdapter(Context c, LDBBook book) {
		context = c;
		this.book = book;
	}

	/**
	 * Fixed count that does not depend on the book.
	 */
	public int getCount() {
		return 3;
	}

	/**
	 * The adapter exposes no item data: getItem returns null and every item id is 0.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View gridView = convertView;
		ImageView imageView;
		if (convertView == null) {
			holder = new starsViewHolder();
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    		
			gridView = vi.inflate(R.layout.grid_image, null);
			
			
			imageView = (ImageView)gridView.findViewById(R.id.imageView1);
			
			RatingBar ratingBar = (RatingBar)gridView.findViewById(R.id.ratingBar1);
			RelativeLayout ratingHolder = (RelativeLayout)gridView.findViewById(R.id.ratingHolder);
			holder.rating = ratingBar;
			holder.ratingHolder = ratingHolder;
			holder.image = imageView;
			
			holder.gridView = gridView;
			
			// The tag lets later calls that pass this view back as convertView skip inflation and
			// findViewById.
			gridView.setTag(holder);
			
		} else {
			holder = (starsViewHolder) convertView.getTag();
			
			
		}
		// Runs for new and recycled cells alike, so every cell shows book.rating.
		holder.rating.setRating(	book.rating 		);
		
		return gridView;
	}
	
	 private static class starsViewHolder{
			ImageView		 		image;	
			RatingBar  				rating;
			View					gridView;
			RelativeLayout			ratingHolder;
		 }	
}
