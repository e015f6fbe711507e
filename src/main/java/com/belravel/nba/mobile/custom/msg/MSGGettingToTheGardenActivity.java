/*
 * Shows the Getting to the Garden menu: an optional header image, a directions button and six
 * transport buttons that stay hidden until feed data arrives. populateViews starts a background
 * task that downloads a JSON array from the gttg_feed_url resource, turns each element into a
 * GttgEntry and groups them in entryMap by their "type" string. After parsing, the task switches
 * to the UI thread to show the buttons, and each one passes one group and a title to the submenu
 * activity.
 */
package com.belravel.nba.mobile.custom.msg;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.fonts.FontButton;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.nba.mobileapp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home for the "Getting to the Garden" feature.
 */
public class MSGGettingToTheGardenActivity extends YinzMenuActivity {


	/**
	 * where we put the parsed Json, keyed by entry type
	 */
	private Map<String, ArrayList<GttgEntry>> entryMap = new HashMap<String, ArrayList<GttgEntry>>();

	/**
	 * Buttons for each transportation type in our JSON data
	 */
	private View airportButton, busButton, ferryButton, 
	handicapButton, parkingButton, trainButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void populateViews()
	{
		super.populateViews();

		setContentView(R.layout.msg_gttg_activity);

		// display our header image if it's loaded in ResourceCache
		ImageView headerImageView = (ImageView)findViewById(R.id.msg_gttg_header);
		// ResourceCache returns 0 when it has no drawable under that name, and the header is then
		// removed from the layout with GONE.
		int headerImageResId = ResourceCache.retrieveDrawableResourceId(this, "msg_header");
		if(headerImageResId != 0){
			headerImageView.setImageResource(headerImageResId);
			headerImageView.setVisibility(View.VISIBLE);
		} else {
			headerImageView.setVisibility(View.GONE);
		}

		// set up our "directions" button
		View directionsBtn = (findViewById(R.id.msg_gttg_directions_button));
		((FontButton)directionsBtn.findViewById(R.id.button_item_box_text)).setText("Directions from My Location");
		// Hides the icon slot of the shared button layout, leaving only the text label.
		directionsBtn.findViewById(R.id.button_item_box_icon).setVisibility(View.GONE);

		directionsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The destination is a fixed coordinate pair and no start address is put in the
				// URL.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?f=d&daddr=40.750504,-73.993439"));
				startActivity(intent);
			}
		});
		directionsBtn.setVisibility(View.VISIBLE);

		// All six transport buttons start hidden so none can be tapped before entryMap is filled;
		// setupGttgButtons reveals them.
		handicapButton = findViewById(R.id.msg_gttg_handicap);
		handicapButton.setVisibility(View.GONE);

		busButton = findViewById(R.id.msg_gttg_bus);
		busButton.setVisibility(View.GONE);

		trainButton = findViewById(R.id.msg_gttg_train);
		trainButton.setVisibility(View.GONE);

		ferryButton = findViewById(R.id.msg_gttg_ferry);
		ferryButton.setVisibility(View.GONE);

		airportButton = findViewById(R.id.msg_gttg_airport);
		airportButton.setVisibility(View.GONE);

		parkingButton = findViewById(R.id.msg_gttg_parking);
		parkingButton.setVisibility(View.GONE);

		// load our Json data from the gttg_feed_url setting
		GetGttgDataTask task = new GetGttgDataTask();
		// The network fetch runs off the UI thread, so populateViews returns at once with the
		// buttons still hidden.
		task.execute();
	}

	@Override
	protected void populateTitlebar()
	{
		super.populateTitlebar();
		titlebar.setCenterTitle("GETTING TO THE GARDEN");
	}

	/**
	 * Our Task to fetch the GTTG data on the network.
	 */
	private class GetGttgDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... urls) {
			String server = getString(R.string.gttg_feed_url);
			try {

				Connection con = ConnectionFactory.getConnection(server, 
						ConnectionFactory.RequestMethod.GET, 	
						null, 
						null,		
						null,		
						false, 
						true,
						false);



				// When the data is not valid nothing is parsed and setupGttgButtons is never
				// called, so the transport buttons stay hidden.
				if (con.dataValid) {
					DLog.v("GTTG Data is valid:" + new String(con.data));
					// The whole body must be a JSON array; if it does not parse, the outer catch
					// logs it and again no buttons are shown.
					JSONArray array = new JSONArray(new String(con.data));
					for(int i = 0; i < array.length(); i++){
						// Each element has its own try, so one bad element is logged and skipped
						// while the rest still load.
						try{
							JSONObject current = array.getJSONObject(i);
							// Required keys are type, title, address and isDisabledAccessFriendly;
							// a missing one throws, so the element is dropped before it reaches
							// entryMap.
							String type = current.getString("type");
							GttgEntry entry = new GttgEntry();
							entry.title = current.getString("title");
							entry.address = current.getString("address");
							entry.isDisabledAccessFriendly = current.getBoolean("isDisabledAccessFriendly");
							// phone and website are optional and stay null when absent.
							if(current.has("phone")){
								entry.phone = current.getString("phone");
							}
							if(current.has("website")){
								entry.website = current.getString("website");
							}
							if(current.has("lines")){
								// "lines" is an array of objects with the name under "line"; for
								// example [{"line":"A"},{"line":"C"}] adds "A" then "C".
								JSONArray subwayLines = current.getJSONArray("lines");
								for(int j = 0; j < subwayLines.length(); j++){
									JSONObject line = subwayLines.getJSONObject(j);
									entry.subwayLines.add(line.getString("line"));
								}
							}
							// Coordinates are taken only as a pair, so an entry has both or
							// neither, kept as strings.
							if(current.has("latitude") && current.has("longitude")){
								entry.latitude = current.getString("latitude");
								entry.longitude = current.getString("longitude");
							}

							// Entries are grouped by the exact type text, keeping feed order
							// within a group; the button handlers look groups up with fixed keys,
							// so case must match.
							if(entryMap.containsKey(type)){
								entryMap.get(type).add(entry);
							} else {
								ArrayList<GttgEntry> list = new ArrayList<GttgEntry>();
								list.add(entry);
								entryMap.put(type, list);
							}
						} catch (Exception e) {
							DLog.e("Error parsing GTTG data", e);
						}
					}

					// Views may only be changed on the UI thread, so the buttons are revealed
					// through runOnUiThread after the whole array is parsed.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setupGttgButtons();
						}
					});

				}
			} catch (Exception e) {
				DLog.e("Error getting GTTG data", e);
			}

			// The task has no result; all its output goes into entryMap.
			return null;
		}
	}

	/**
	 * Shows each transportation button and wires it to its submenu
	 */
	private void setupGttgButtons() {

		// Opens up submenu-activity needing Handicap direction details
		handicapButton.setVisibility(View.VISIBLE);
		// Each handler reads entryMap when clicked, not when set; a type with no entries in the
		// feed puts a null list in the extra.
		handicapButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MSGGettingToTheGardenActivity.this,
						MSGGettingToTheGardenSubmenuActivity.class);
				// Sent as a Serializable extra together with the screen title the submenu shows.
				i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_ENTRY_LIST,
						(Serializable)entryMap.get("Handicap"));
				i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_TITLE, "DISABLED TRANSPORTATION");
				startActivity(i);
			}
		});

		// BUS - Opens up submenu-activity needing Bus direction details
		busButton.setVisibility(View.VISIBLE);
		// Same pattern as the handicap button; the remaining buttons differ only in their map key
		// and title.
		busButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MSGGettingToTheGardenActivity.this,
						MSGGettingToTheGardenSubmenuActivity.class);
				i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_ENTRY_LIST,
						(Serializable)entryMap.get("Bus"));
				i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_TITLE, "BUS");
				startActivity(i);
			}
		});

//		Opens up submenu-activity needing Train direction details
		trainButton.setVisibility(View.VISIBLE);
		trainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MSGGettingToTheGardenActivity.this,
						MSGGettingToTheGardenSubmenuActivity.class);
				i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_ENTRY_LIST,
						(Serializable)entryMap.get("Train"));
				i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_TITLE, "TRAIN");
				startActivity(i);
			}
		});

//		 FERRY - Opens up submenu-activity needing FERRY direction details
		ferryButton.setVisibility(View.VISIBLE);
		ferryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MSGGettingToTheGardenActivity.this,
						MSGGettingToTheGardenSubmenuActivity.class);
				i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_ENTRY_LIST,
						(Serializable)entryMap.get("Ferry"));
				i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_TITLE, "FERRY");
				startActivity(i);
			}
		});

//		Opens up submenu-activity needing Airport direction details
		airportButton.setVisibility(View.VISIBLE);
		airportButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MSGGettingToTheGardenActivity.this,
						MSGGettingToTheGardenSubmenuActivity.class);
				i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_ENTRY_LIST,
						(Serializable)entryMap.get("Airport"));
				i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_TITLE, "AIRPORT");
				startActivity(i);
			}
		});

//		Opens up submenu-activity needing Parking direction details
		parkingButton.setVisibility(View.VISIBLE);
		parkingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MSGGettingToTheGardenActivity.this,
						MSGGettingToTheGardenSubmenuActivity.class);
				i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_ENTRY_LIST,
						(Serializable)entryMap.get("Parking"));
				i.putExtra(MSGGettingToTheGardenSubmenuActivity.EXTRA_TITLE, "PARKING");
				startActivity(i);
			}
		});
	}
}
