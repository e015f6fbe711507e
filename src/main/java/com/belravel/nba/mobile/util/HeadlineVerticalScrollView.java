/*
 * A ScrollView that hides a registered edge image while scrolled to the very top and shows it at
 * any other vertical offset; setEdgeImage must be called before scrolling, or scroll changes only
 * log.
 */
package com.belravel.nba.mobile.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.belravel.common.android.util.DLog;

public class HeadlineVerticalScrollView extends ScrollView{

	private ImageView edgeView;


	public HeadlineVerticalScrollView(Context context) {
		super(context);
		
	}

	public HeadlineVerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public HeadlineVerticalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public void setEdgeImage(ImageView edgeView){
		this.edgeView = edgeView;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		
		super.onScrollChanged(l, t, oldl, oldt);
		
		DLog.v("Scrill change: " + t);
			
		if(this.edgeView != null){		
			// t is the new vertical offset, so 0 means the content sits at its top with nothing
			// scrolled under the edge.
			if(t==0){
				edgeView.setVisibility(INVISIBLE);
			}else{
				edgeView.setVisibility(VISIBLE);
			}
		}else{
			DLog.v("Edge View is null");
		}
		
	}
	
	
}
