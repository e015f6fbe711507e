/*
 * Lays out a RelativeLayout that holds one ImageView, centered and wrap-content sized, used as a
 * button. An image resource is read from XML attributes only when both static attribute fields
 * have been assigned elsewhere; otherwise the image must be set through setImageResource or
 * getImageView.
 */
package com.belravel.nba.mobile.depth;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A layout holding a single centered image, used as a "button".
 */
public class ImageViewButton extends RelativeLayout {
	
	private ImageView imageView;
	
	/**
	 * These are null and 0 unless assigned, and while unset the XML attributes are ignored.
	 */
	public static int[] IMAGE_VIEW_BUTTON_ATTRS;
	public static int IMAGE_VIEW_BUTTON_ATTR_SRC;
    
	public ImageViewButton(Context context)
	{
		this(context, null);
	}
	
	public ImageViewButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public ImageViewButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyle)
	{
		imageView = new ImageView(context);
		
		if (IMAGE_VIEW_BUTTON_ATTRS != null && attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs,
					IMAGE_VIEW_BUTTON_ATTRS,
					defStyle, 0);
			
			// An attribute index of 0 counts as unset, and so does a resource id of 0, leaving the
			// view without an image.
			if (IMAGE_VIEW_BUTTON_ATTR_SRC != 0 && a.hasValue(IMAGE_VIEW_BUTTON_ATTR_SRC))
			{
				// Read as a resource reference; a value of 0 is treated as no
				// image.
				int resid = a.getResourceId(IMAGE_VIEW_BUTTON_ATTR_SRC, 0);
				if (resid != 0)
					imageView.setImageResource(resid);
			}
			
		}
		
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		
		super.addView(imageView, lp);
	}
	
	public ImageView getImageView()
	{
		return imageView;
	}
	
	public void setImageResource(int res_id)
	{
		imageView.setImageResource(res_id);
	}

}
