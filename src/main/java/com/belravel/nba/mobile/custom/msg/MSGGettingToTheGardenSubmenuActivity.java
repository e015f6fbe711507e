package com.belravel.nba.mobile.custom.msg;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.nba.mobileapp.R;

import java.util.List;

/**
 * Lists one of the Go to the Garden options. It provides a bit of
 * information for each option. Clicking one brings up some 
 * relevant options
 */
public class MSGGettingToTheGardenSubmenuActivity extends YinzMenuActivity {

	/**
	 * Constants for the Intent Extras used to pass required data
	 * to this activity
	 */
	public static final String EXTRA_ENTRY_LIST = "MSG gttg submenu entry list";
	public static final String EXTRA_TITLE = "MSG gttg submenu title";

	/**
	 * The layout holding all of our rows
	 */
	private LinearLayout rootView;

	/**
	 * Our rows
	 */
	private List<GttgEntry> entries;

	/**
	 * Activity Title
	 */
	private String title;

	@SuppressWarnings({ "unchecked" })
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// get the Intent Extras passed specifically to this activity - this uses a Serializable
		Intent intent = getIntent();
		// The list arrives through the Serializable extra and is read before the superclass
		// onCreate so that populateViews can use it; it may be null.
		entries = (List<GttgEntry>)intent.getSerializableExtra(EXTRA_ENTRY_LIST);
		title = intent.getStringExtra(EXTRA_TITLE);
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void populateViews()
	{
		super.populateViews();

		// populate our layout with the given rows
		setContentView(R.layout.msg_gttg_submenu_activity);
		rootView = (LinearLayout)findViewById(R.id.msg_gttg_submenu_root);
		// With a null or empty list nothing is added, and the root stays at its layout default
		// visibility.
		if(entries != null){
			for(GttgEntry row : entries){
				// No parent is passed to inflate, so the row's root layout params are not applied.
				View rowView = inflate.inflate(R.layout.msg_gttg_submenu_row, null);

				rowView = getEntryView(rowView, row);

				rootView.addView(rowView);
			}
		}

		if(rootView.getChildCount() > 0){
			rootView.setVisibility(View.VISIBLE);
		}

	}

	private View getEntryView(final View rootView, final GttgEntry row){

		// header text is the box's title, the address and phone take up the lower description area
		((TextView)rootView.findViewById(R.id.gttg_item_title)).setText(row.title);
		((TextView)rootView.findViewById(R.id.gttg_item_description)).setText(row.address);
		((TextView)rootView.findViewById(R.id.gttg_item_phone)).setText(row.phone);

		// set the "wheelchair" icon visible if necessary
		if(row.isDisabledAccessFriendly){
			rootView.findViewById(R.id.gttg_item_icon).setVisibility(View.VISIBLE);
		}

		// we make views with our subway-lines and hope to recognize their ids
		if(!row.subwayLines.isEmpty()){
			LinearLayout subwayIconContainer = (LinearLayout)rootView.findViewById(R.id.gttg_item_subway_icons);

			// find out if the resource cache knows an image for this, set it if applicable
			for(String line : row.subwayLines){
				// The image is looked up by the lowercased line name, e.g. "A" gives
				// "msg_subway_a"; lines with no matching drawable are skipped and logged.
				int imgResourceId = ResourceCache.retrieveDrawableResourceId(this, "msg_subway_" + line.toLowerCase());
				if(imgResourceId != 0){
					DLog.v("Loaded img for: msg_subway_" + line.toLowerCase());
					ImageView icon = new ImageView(this);
					icon.setImageResource(imgResourceId);
					icon.setPadding(2,0,2,0);
					subwayIconContainer.addView(icon);
				} else {
					DLog.v("Couldn't find line img for: msg_subway_" + line.toLowerCase());
				}
			}
			// The icon strip is shown only if at least one line matched an image.
			if(subwayIconContainer.getChildCount() > 0){
				subwayIconContainer.setVisibility(View.VISIBLE);
			}
		}


		// if we hit this row, we'll want to show a popup on top of the activity
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap and shows only the buttons that have data for
				// this row.
				final Dialog dialog = new Dialog(MSGGettingToTheGardenSubmenuActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.msg_gttg_submenu_dialog);

				// show the directions button, if applicable
				if(row.latitude != null && row.longitude != null){
					View directionsButton = dialog.findViewById(R.id.msg_gttg_dialog_button_directions);
					directionsButton.setVisibility(View.VISIBLE);
					directionsButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
									Uri.parse("http://maps.google.com/maps?f=d&daddr=" + row.latitude 
											+ "," + row.longitude));
							startActivity(intent);
						}
					});
				}

				// show the phone button, if applicable
				if(row.phone != null && !"".equals(row.phone)){
					View phoneButton = dialog.findViewById(R.id.msg_gttg_dialog_button_phone);
					((TextView)phoneButton.findViewById(R.id.msg_gttg_dialog_button_phone_text)).setText("Call " + row.phone);
					phoneButton.setVisibility(View.VISIBLE);
					phoneButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_DIAL);
							intent.setData(Uri.parse("tel:" + row.phone));
							startActivity(intent);
						}
					});
				}

				// show the website button, if applicable
				if(row.website != null && !"".equals(row.website)){
					View websiteButton = dialog.findViewById(R.id.msg_gttg_dialog_button_website);
					websiteButton.setVisibility(View.VISIBLE);
					websiteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(row.website));
							startActivity(intent);
						}
					});
				}

				// cancellation button is just a dismiss
				dialog.findViewById(R.id.msg_gttg_dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				// fill all the horizontal space
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				// The current window attributes are copied so that only the width and height
				// change.
				params.copyFrom(dialog.getWindow().getAttributes());
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;

				// display the dialog
				dialog.show();
				// The attributes are applied after show() so the full-width size takes effect on
				// the displayed window.
				dialog.getWindow().setAttributes(params);
			}
		});
		return rootView;
	}


	@Override
	protected void populateTitlebar()
	{
		super.populateTitlebar();
		// Falls back to the feature title when no EXTRA_TITLE was passed.
		titlebar.setCenterTitle(title != null ? title : "GETTING TO THE GARDEN");
	}

}
