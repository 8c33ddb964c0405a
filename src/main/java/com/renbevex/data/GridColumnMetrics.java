/*
 * Sizes book grid cells from the screen width, using two columns on phones and three on tablets,
 * and sets the column count on the given GridView. The cell width, the height at a fixed 1.562
 * ratio and the text padding are left in static fields.
 */
package com.renbevex.data;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.GridView;

import nl.jalveria.leesditboek.LeesDitBoekApp;

public class GridColumnMetrics {
	public static float width;
	public static float height;
	public static float textPadding;
	
	public static int CalculateColumnSize(Activity activity, GridView gridView ){
		
		
		int 		 widthInt   	= activity.getWindowManager().getDefaultDisplay().getWidth();
		
		
		int columns = LeesDitBoekApp.isTablet(activity) ? 3:2;
		
		Resources resources = LeesDitBoekApp.context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		
		// Example: a 1080 px wide phone at density 3 gives 15 px of spacing, so width = 1080/2 -
		// 15 = 525 and height = 1.562 * 525 = 820.05.
		float spacingPx 	= 5 * metrics.density;
				
		width = (widthInt/columns) - spacingPx;

		height = 1.562f * width;
		
		gridView.setNumColumns(columns);
		
		float padding = 15;
		
		if(LeesDitBoekApp.isTablet(LeesDitBoekApp.context)){
			padding = 25;
		}
		
		textPadding = padding;
		// The return value carries nothing; the results are in the static fields.
		return 0;
		
	}
}
