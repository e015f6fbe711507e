/*
 * Shows where a team's upcoming live games air on TV for a US ZIP code, plus a radio line taken
 * from the loaded node. On create, a background thread reverse-geocodes the rough last known
 * location to a ZIP, falling back to a default ZIP resource. GetProviderDataTask then fetches the
 * provider lineups for that ZIP and fills the provider spinner. Choosing a provider starts
 * GetAiringDataTask, which fetches the team's airings on that lineup, keeps only live ones grouped
 * by program in airingsMap, and hands off to populateAirings to build the rows. Entering a new
 * five-character ZIP and pressing update restarts the chain from the lineup request.
 */
package com.belravel.nba.mobile.custom.msg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.format.Time;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.location.YinzLocationManager;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.ConnectionFactory.RequestMethod;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.KeyValuePair;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobileapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhereToWatchActivity extends LoadingActivity {

    /**
     * Intent extra keys read in onCreate; WhereToWatchResolver writes both from the parsed URL.
     */
    public static final String EXTRA_TITLE = "WhereToWatch activity title";
    public static final String EXTRA_ANALYTICS_MAJOR_RES = "WhereToWatch activity analytics res major";
    
    /**
     * Parses airing start times; the single-letter H and m fields accept one- or two-digit hours
     * and minutes, and the GMT zone makes the literal Z suffix read as UTC.
     */
    private static final SimpleDateFormat TMS_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'H:m'Z'");
    static {TMS_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));}
    /**
     * Formats start dates with full weekday and month names, in the device's default time zone
     * since none is set; the result is used both for display and for grouping airings.
     */
    private static final SimpleDateFormat TMS_DISPLAY_FORMAT = new SimpleDateFormat("EEEE, MMMM d yyyy");
    
    /**
     * Display name to lineupId, rebuilt in alphabetical name order by
     * GetProviderDataTask.onPostExecute and fed to the provider spinner.
     */
    protected Map<String, String> providers = new LinkedHashMap<String, String>();
    /**
     * Program tmsId to its live airings on one display date; the TreeMap makes populateAirings
     * walk programs in tmsId string order, not by air time.
     */
    private SortedMap<String, List<AiringInfo>> airingsMap = new TreeMap<String, List<AiringInfo>>();
    protected Spinner providerSpinner;
    protected EditText zipTextField;
    /**
     * Either empty or prefixed with "RADIO: " by loadWithNode; populate relies on it being
     * non-null.
     */
    protected String radioStation;
    
    protected View updateButton;
    protected LinearLayout list;
    protected TextView radioText;
    /**
     * ZIP for the next lineup request, taken from the geocoder, the tms_default_zip resource, or
     * the ZIP field.
     */
    private String currentZip;
    
    private String title, analyticsMajorRes;
    private String teamId, apiKey;
    
    @Override
    protected void onCreate(Bundle b) {
        // The extras and TMS credentials are read before super.onCreate so they are already set if
        // the base class calls populateTitlebar or getAnalyticsMajorString during it.
        final Intent intent = this.getIntent();
        
        title = intent.getStringExtra(EXTRA_TITLE);
        analyticsMajorRes = intent.getStringExtra(EXTRA_ANALYTICS_MAJOR_RES);
        
        teamId = this.getString(ResourceCache.retrieveStringResourceId(this, "tms_team_id"));
        apiKey = this.getString(ResourceCache.retrieveStringResourceId(this, "tms_api_key"));

        super.onCreate(b);
        
        // Geocoding can block, so it runs on a plain thread, and only its result is passed back to
        // the UI thread, where updateWhereToWatch has to run because it starts an AsyncTask.
        postShowSpinner();
        new Thread(new Runnable() {
        	public void run() {
        		final String zip = getZipForCurrentLoc();
        		runOnUiThread(new Runnable() {
        			public void run() {
        				currentZip = zip;
        				// A null or empty ZIP, from a missing geocoder, no last location or a
        				// failed lookup, falls back to the default ZIP resource.
        				if (currentZip == null || "".equals(currentZip)) {
        					currentZip = WhereToWatchActivity.this.getString(ResourceCache.retrieveStringResourceId(WhereToWatchActivity.this, "tms_default_zip"));
        				}
        				updateWhereToWatch();
        			}
        		});
        	}
        }).start();
    }

    @Override
    protected void loadWithNode(Node n) {
        this.radioStation = n.getTextForChild("Radio");
        // The prefix gives populate a colon to bold up to.
        if (!this.radioStation.isEmpty())
        	this.radioStation = "RADIO: " + this.radioStation;
    }

    @Override
    protected void populate() {   
        if (!radioStation.isEmpty()) {
        	// Bolds the text before the first colon, colon excluded, so "RADIO: X" shows RADIO in
        	// bold.
        	if (radioStation.contains(":")) {
        		SpannableString s = new SpannableString(radioStation);
            	s.setSpan(new StyleSpan(Typeface.BOLD), 0, radioStation.indexOf(":"), 0);
            	radioText.setText(s);
        	} else {
        		radioText.setText(radioStation);
        	}
        	radioText.setVisibility(View.VISIBLE);
        } else {
        	this.radioText.setVisibility(View.GONE);
        }
    }
    
    private String getZipForCurrentLoc() {
    	String ret = null;
    	try {
    		// Asks for at most one address; any exception, including a null location from the
    		// location manager, is logged and yields null so the caller uses the default ZIP.
    		if (Geocoder.isPresent()) {
    	        Geocoder gcd = new Geocoder(this);
    	        Location loc = YinzLocationManager.getRoughLastKnownLocation();
    	        List<Address> addresses = gcd.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
    	        if (!addresses.isEmpty()) {
    	        	ret = addresses.get(0).getPostalCode();
    	        }
    	    }
    	} catch (Exception e) {
    		DLog.e("Error retrieving geocoder data", e);
    	}
    	return ret;
    }
    
    private void updateWhereToWatch() {
    	DLog.v("update where to watch for zip: " + currentZip);
    	try {
    		// Cleared here and again in onPostExecute, which refills it from the new response.
    		this.providers.clear();
    		new GetProviderDataTask().execute(currentZip);
    	} catch (Exception e) {
    		DLog.e("Error updating where to watch", e);
    	}
    }
    
    /**
     * Builds spinner entries: a placeholder with an empty value first, then one pair per map entry
     * in the map's own iteration order, which for providers is alphabetical by name; the keys are
     * copied but not re-sorted here. The empty value is what the spinner listener checks to ignore
     * the placeholder.
     */
    private ArrayList<KeyValuePair<String>> getSortedProviderList(Map<String, String> providerMap) {
        ArrayList<KeyValuePair<String>> list = new ArrayList<KeyValuePair<String>>(providerMap.size() + 1);
        list.add(new KeyValuePair<String>("Select your provider", ""));
        ArrayList<String> sortedKeys = new ArrayList<String>(providerMap.size());
        for (String k : providerMap.keySet()) {
            sortedKeys.add(k);
        }
        for (String k : sortedKeys) {
            list.add(new KeyValuePair<String>(k, providerMap.get(k)));
        }
        return list;
    }
    
    private void setAdapterArray(Map<String, String> keyMap, Spinner spin) {
        ArrayAdapter<KeyValuePair<String>> spinnerArrayAdapter = new ArrayAdapter<KeyValuePair<String>>(this, R.layout.settings_spinner, getSortedProviderList(keyMap) );
        spinnerArrayAdapter.setDropDownViewResource(R.layout.settings_spinner_item);
        spin.setAdapter(spinnerArrayAdapter);
    }
    
    private String getProvidersUrl(String forZip) {
    	// Lineup query for US lineups in the given ZIP, with the ZIP URI-encoded.
    	return getString(R.string.tms_base_url) + "v1/lineups?country=USA&postalCode="+Uri.encode(forZip)+"&api_key="+apiKey;
    }
    
    private String getAiringLink(String lineupID) {
    	// Builds a 14-day window starting now; both ends come from Calendar millis and are
    	// switched to UTC before formatting, so at 18:30 local time in a UTC-5 zone the start
    	// reads T23:30Z and the end is the same time 14 days later.
    	Time t1 = new Time();
    	Time t2 = new Time();
    	Calendar c = Calendar.getInstance();
    	t1.set(c.getTimeInMillis());
    	t1.switchTimezone(Time.TIMEZONE_UTC);
    	c.add(Calendar.DAY_OF_MONTH, 14);
    	t2.set(c.getTimeInMillis());
    	t2.switchTimezone(Time.TIMEZONE_UTC);
    	
    	return getString(R.string.tms_base_url) + "v1/sports/teams/"+teamId+"/airings?lineupId="+Uri.encode(lineupID)+"&startDateTime="+t1.format("%Y-%m-%dT%H:%MZ")+"&endDateTime="+t2.format("%Y-%m-%dT%H:%MZ")+"&includeDetail=true&api_key="+apiKey;
    }

    @Override
    protected void populateViews() {  
        this.setContentView(R.layout.where_to_watch_activity);
        list = (LinearLayout)findViewById(R.id.wtw_list);
        radioText = (TextView)findViewById(R.id.wtw_radio_label);
        
        // Bolds the TV label up to its first colon, as populate does for the radio line; a label
        // without a colon is left plain.
        TextView tvLabel = (TextView)findViewById(R.id.wtw_tv_label);
        String lbl = tvLabel.getText().toString();
        if (lbl.contains(":")) {
	        SpannableString s = new SpannableString(lbl);
	        s.setSpan(new StyleSpan(Typeface.BOLD), 0, lbl.indexOf(":"), 0);
	        tvLabel.setText(s);
        }
        
        zipTextField = (EditText) findViewById(R.id.wtw_zip_input);
        // The update button is visible only while the field holds exactly five characters,
        // including when onPostExecute writes currentZip into it. updateButton is looked up below,
        // which works because the watcher only runs on later text changes.
        zipTextField.addTextChangedListener(new TextWatcher(){
        	public void afterTextChanged(Editable s) {
        		
			}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 5) updateButton.setVisibility(View.VISIBLE);
				else updateButton.setVisibility(View.INVISIBLE);
			}
		});
        
        updateButton = findViewById(R.id.wtw_update_button);
        updateButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only the length is checked here.
				if (zipTextField.getText().toString().length() != 5) {
					Popup.popup(WhereToWatchActivity.this, "", "Please enter a valid 5-digit US Zip Code.");
					return;
				} 
				currentZip  = zipTextField.getText().toString();
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(zipTextField.getWindowToken(), 0);
				
				// The click already runs on the UI thread, so runOnUiThread hides the list at
				// once; populateAirings shows it again.
				postShowSpinner();
				runOnUiThread(new Runnable(){
					public void run() {
						list.setVisibility(View.GONE);
					}
				});
				updateWhereToWatch();
			}
		});
                
        providerSpinner = (Spinner) findViewById(R.id.wtw_provider_spinner);
    }
    
    /**
     * Rebuilds the airing list from airingsMap. At most three programs are taken, counting ones
     * with empty lists, because cnt > 2 breaks on the fourth key. Each program row shows the first
     * airing's date and title, then channel rows that skip any airing whose call sign or channel
     * string already appeared for that program: airings (A,5), (A,7), (B,5), (C,9) give rows A 5
     * and C 9. An empty map shows one "No upcoming broadcasts" row.
     */
    private void populateAirings() {
    	list.removeAllViews();
    	if (!airingsMap.isEmpty()) {
	    	Iterator<String> tmsIdIterator = airingsMap.keySet().iterator();
	    	int cnt = 0;
	    	while (tmsIdIterator.hasNext()) {
	    		if (cnt > 2) break;
	    		cnt++;
	    		String tmsId = tmsIdIterator.next();
	    		List<AiringInfo> airings = airingsMap.get(tmsId);
	    		if (!airings.isEmpty()) {
	    			View v = inflate.inflate(R.layout.where_to_watch_provider_item, null);
	    			AiringInfo firstItem = airings.get(0);
	    			DLog.v("set first item for: "+firstItem.date);
	    			format.formatTextView(v, R.id.wtw_item_date, firstItem.date);
	    			format.formatTextView(v, R.id.wtw_item_title, firstItem.title);
	    			LinearLayout channelList = (LinearLayout) v.findViewById(R.id.wtw_item_channel_list);
	    			HashSet<String> titleSet = new HashSet<String>(); 
	    			HashSet<String> numberSet = new HashSet<String>(); 
	    			for (AiringInfo a : airings) {
	    				
	    				DLog.v("set item for: "+a.date + " -- " + a.channelLabel + " -- " + a.channelNumber);
	    				if (!titleSet.contains(a.channelLabel) && !numberSet.contains(a.channelNumber)) {
		    				titleSet.add(a.channelLabel);
		    				numberSet.add(a.channelNumber);
		    				View channelItem = inflate.inflate(R.layout.where_to_watch_channel_item, null);
		    				format.formatTextView(channelItem, R.id.wtw_channel_item_title, a.channelLabel);
		    				format.formatTextView(channelItem, R.id.wtw_channel_item_number, a.channelNumber);
		    				channelList.addView(channelItem);
	    				}
	    			}
	    			this.list.addView(v);
	    		} 
	    	}    		
    	} else {
			View v = inflate.inflate(R.layout.where_to_watch_provider_item, null);
			format.formatTextView(v, R.id.wtw_item_title, "No upcoming broadcasts");
			this.list.addView(v);
    	}
    	this.list.setVisibility(View.VISIBLE);
    }

    /**
     * One live airing: the event title, its start as a display date, the station call sign, and
     * its channel numbers joined in ascending order.
     */
    private class AiringInfo {
    	public String title;
    	public String date;
    	public String channelLabel;
    	public String channelNumber;
    }

    /**
     * Fetches the lineups for the ZIP passed to execute and returns lineupId to provider name in
     * response order; onPostExecute turns this into the providers map and refreshes the spinner.
     */
    private class GetProviderDataTask extends AsyncTask<String, Void, LinkedHashMap<String, String>> {
    	
        @Override
        protected LinkedHashMap<String, String> doInBackground(String... params) {
    		
        	LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
        	try {

        		// Each lineupId's text before its last '-', used after the loop to drop -L and -R
        		// variants.
        		Set<String> lineupPrefixes = new HashSet<String>();
        		
        		String urlString = getProvidersUrl(params[0]);
        		Connection con = ConnectionFactory.getConnection(urlString, RequestMethod.GET, null, null, null, false, true, false);
        		if (con.dataValid) {
        			DLog.v("Data is valid:"+new String(con.data));
        			JSONArray arr = new JSONArray(new String(con.data));
	        		for (int i=0; i< arr.length(); i++) {
	        			JSONObject obj = arr.getJSONObject(i);
	        			// A missing field throws JSONException, and only that entry is skipped.
	        			try {
	        				JSONObject msoObj = obj.getJSONObject("mso");
	        				String lineupId = obj.getString("lineupId");
	        				
		        			if (msoObj != null) {
		        				
		        				String id = msoObj.getString("id");
		        				String name = obj.getString("name");
		        				// Providers whose names start with these two strings are left out.
		        				if (name != null && (name.startsWith("Globecast") || name.startsWith("RELAYTV"))) {
		        					DLog.v("Skipping provider: "+name);
		        					continue;
		        				}
		        				// Needs a non-empty mso id, name and lineupId.
		        				if (id != null && !"".equals(id) && name != null && !"".equals(name)) {
		        					if (lineupId != null && !"".equals(lineupId)) {
		        						if (!ret.containsKey(name)) {
			        						DLog.v("Adding: "+lineupId + " : " + name);
			        						ret.put(lineupId.trim(), name.trim());
		        							lineupPrefixes.add(lineupId.substring(0, lineupId.lastIndexOf('-')));
		        						}
		        					}
		        				}
		        			}
	        			} catch (JSONException e) {}
	        		}
	        		// For a prefix P, when P-X or P-DEFAULT is present, P-L and P-R are removed;
	        		// if only P-L and P-R exist, both stay.
	        		for (String prefix : lineupPrefixes) {
	        			if (ret.containsKey(prefix+"-X") || ret.containsKey(prefix+"-DEFAULT")) {
	        				ret.remove(prefix+"-L");
	        				ret.remove(prefix+"-R");
	        			}
	        		}
        		} else {
        			DLog.v("Data NOT valid for : response code: " + con.code);
        			Popup.popup(WhereToWatchActivity.this, "", Connection.errorPopupMessage(con));
        		}
        	} catch (Exception e) {
        		DLog.e("Error retrieving provider data", e);
        		showErrorMessage();
        	}
        	
            return ret;
        }

        @Override
        protected void onPostExecute(final LinkedHashMap<String, String> result) {
        	// Runs on the UI thread. reverseMap makes names the keys; they are then sorted
        	// alphabetically and reinserted so the LinkedHashMap iterates in that order.
        	providers.clear();
        	LinkedHashMap<String, String> reversed = reverseMap(result);
        	List<String> sorted = new ArrayList<String>(reversed.keySet());
        	Collections.sort(sorted);
        	for (String k : sorted) {
        		providers.put(k, reversed.get(k));
        	}
        	runOnUiThread(new Runnable() { 
        		public void run() {
                	OnItemSelectedListener itemListener = new OnItemSelectedListener() {
            			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            				// Items are the KeyValuePair entries built by getSortedProviderList,
            				// whose value is the lineupId.
            				KeyValuePair<String> selected = (KeyValuePair<String>) providerSpinner.getSelectedItem();
            				DLog.v("Called onItemSelected: seelcted item: pair key: " + selected.getKey() + " value: " + selected.getValue());
            				if (selected.getValue() == null || "".equals(selected.getValue())) 
            					return;
            				
            				new GetAiringDataTask(selected.getValue()).execute();
            			}
            			public void onNothingSelected(AdapterView<?> parent) {
            			}
                	};
                	
                	setAdapterArray(providers, providerSpinner);
                	
                	// The placeholder is selected before the listener is attached; a selection
                	// event that still reaches it returns early on the empty value, without a
                	// request.
                	providerSpinner.setSelection(0);
                	providerSpinner.setOnItemSelectedListener(itemListener);
                	
                	// Writing the ZIP back shows the update button through the text watcher when
                	// it has five characters.
                	zipTextField.setText(currentZip, BufferType.EDITABLE);
                	
                	providerSpinner.setVisibility(View.VISIBLE);
               
        			postHideSpinner();
        		}
        	});
        }
        
        /**
         * Swaps keys and values; if two lineups share a name, the later lineupId replaces the
         * earlier one, leaving one entry for that name.
         */
        private LinkedHashMap<String, String> reverseMap(LinkedHashMap<String, String> in) {
        	LinkedHashMap<String, String> ret = new LinkedHashMap<String, String>();
        	Iterator<Entry<String, String>> iter = in.entrySet().iterator();
        	while (iter.hasNext()) {
        		Entry<String,String> e = iter.next();
        		ret.put(e.getValue(), e.getKey());
        	}
        	return ret;
        }
    }
    
    /**
     * Fetches the team's airings for one lineup into airingsMap, disabling the ZIP and provider
     * controls while it runs.
     */
    private class GetAiringDataTask extends AsyncTask<String, Void, Void> {

    	private String lineupId;
    	
    	/**
    	 * The lineupId comes through the constructor, so execute is called without params and
    	 * doInBackground ignores them.
    	 */
    	public GetAiringDataTask(String lineupId) {
    		super();
    		this.lineupId = lineupId;
    	}
    	
    	@Override
    	protected Void doInBackground(String... params) {
    		try {
    			// Cleared before the request so results from a previously chosen provider are not
    			// kept.
    			airingsMap.clear();
    			
	    		postShowSpinner();
				runOnUiThread(new Runnable(){
					public void run() {
		    			providerSpinner.setEnabled(false);
		    			zipTextField.setEnabled(false);
		    			updateButton.setEnabled(false);
					}
				});
	    		
	            String urlString = getAiringLink(lineupId);
	    		Connection con = ConnectionFactory.getConnection(urlString, RequestMethod.GET, null, null, null, false, true, false);
	    		if (con.dataValid) {
	    			DLog.v("Data for " + lineupId + " is valid:"+new String(con.data));
        			JSONArray arr = new JSONArray(new String(con.data));
	        		for (int i=0; i< arr.length(); i++) {
	        			try {
	        			JSONObject obj = arr.getJSONObject(i);
	        				//verify qualifiers
	        			JSONArray qualArr = obj.getJSONArray("qualifiers");
	        			boolean isLive = false;
	        			// Only airings with a qualifier equal to Live, ignoring case, are kept.
	        			for (int j=0; j < qualArr.length() && !isLive; j++) {
	        				if ("Live".equalsIgnoreCase(qualArr.getString(j))) 
	        					isLive = true;
	        			}
	        			if (!isLive) continue;
	        			
		    			AiringInfo airingInfo = new AiringInfo();
		    			
	        			JSONObject programObj = obj.getJSONObject("program");
	        			
	        			airingInfo.title = programObj.getString("eventTitle");
	        			
	        			String startTimeStr = obj.getString("startTime");
	        			// The start is read as UTC and shown in the device's zone, so near
	        			// midnight the display date can differ from the UTC date.
	        			Date startDate = TMS_DATE_FORMAT.parse(startTimeStr);
	        			airingInfo.date = TMS_DISPLAY_FORMAT.format(startDate);
	        			
	        			JSONObject stationObj = obj.getJSONObject("station");
	        			airingInfo.channelLabel = stationObj.getString("callSign");
	        			JSONArray channelArr = obj.getJSONArray("channels");
	        			ArrayList<Integer> chList = new ArrayList<Integer>();
	        			// Channels are parsed as integers and sorted numerically, so ["702","12"]
	        			// becomes "12, 702"; a non-numeric entry throws, and the per-item catch
	        			// drops that airing.
	        			for (int j=0; j<channelArr.length(); j++) {
	        				chList.add(Integer.parseInt(channelArr.getString(j)));
	        			}
	        			Collections.sort(chList);
	        			
        				String channelNumber = "";
	        			for (int j=0; j<chList.size(); j++) {
	        				channelNumber+=chList.get(j);
	        				if (j+1<chList.size()) channelNumber+=", ";
	        			}
	        			airingInfo.channelNumber = channelNumber;
	        			
	        			String tmsId = programObj.getString("tmsId");
	        			// Airings group by program tmsId; a later airing joins a group only if its
	        			// display date matches the group's first airing, otherwise it is
	        			// discarded.
	        			if (airingsMap.containsKey(tmsId)) {
	        				String prevDate = airingsMap.get(tmsId).get(0).date;
	        				if (prevDate.equals(airingInfo.date)) {
	        					airingsMap.get(tmsId).add(airingInfo);
	        				}
	        			} else {
	        				List<AiringInfo> newList = new ArrayList<WhereToWatchActivity.AiringInfo>();
	        				newList.add(airingInfo);
	        				airingsMap.put(tmsId, newList);
	        			}
	        			
	        			} catch (Exception e) {
	    	        		DLog.e("Error getting airing data", e);
	        			}
	        		}//for
	        		// Building the list and hiding the loading spinner must happen on the UI
	        		// thread.
	        		runOnUiThread(new Runnable(){
	        			public void run() {
	    	                populateAirings();
	    	                postHideSpinner();
	        			}
	        		});
	    		} else {
	    			DLog.v("Data NOT valid for lineup: " + lineupId + " : response code: " + con.code);
	    			Popup.popup(WhereToWatchActivity.this, "", Connection.errorPopupMessage(con));
	    			postHideSpinner();
	    		}
	    	} catch (Exception e) {
        		DLog.e("Error retrieving provider data for lineupId: " + lineupId, e);
        		postHideSpinner();
	    	} finally {
        		runOnUiThread(new Runnable(){
                    public void run() {
        				providerSpinner.setEnabled(true);
        				zipTextField.setEnabled(true);
        				updateButton.setEnabled(true);	        			
                    }
                });
    		}
    		
    		return null;
    	}
    }
    
    

    private void showErrorMessage() {
        Popup.popup(this, "Error", "Unable to retrieve broadcast results");
    }
    
	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();
		// Uses the title extra as the centered title, or null if it was absent.
		titlebar.setCenterTitle(title);
	}
    
	@Override
	public String getAnalyticsMajorString() {
		// The analytics extra from the intent, or null if it was absent.
		return this.analyticsMajorRes;
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_CHANNEL_LIST;
	}

	@Override
	protected boolean lowLevelFeature() {
		return false;
	}
    
}
