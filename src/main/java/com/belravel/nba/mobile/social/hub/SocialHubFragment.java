/*
 * Downloads the social feed JSON for the app's team id, turns each stream into a list of rows and
 * shows one stream at a time in a ListView. A spinner picks which stream is shown. onCreateView
 * inflates and hides the root and wires the list and spinner. onActivityCreated attaches the
 * adapter, populateViews sets the team id and row map, and initLoaders builds the loader whose URL
 * uses that team id. loadWithJSON parses the response into socialData. populate then fills the
 * spinner, builds rows and selects a stream before revealing the root. The chosen stream id
 * survives reloads, and the retweet and reply listeners always point at the shown stream.
 */
package com.belravel.nba.mobile.social.hub;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.belravel.common.android.fragment.DataLoader;
import com.belravel.common.android.fragment.LoadingFragment;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.twitter.TwitterActivity;
import com.belravel.nba.mobile.twitter.data.Tweet;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * New single list view in Social Hub screen
 */
public class SocialHubFragment extends LoadingFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	
	public static final String SAVE_INSTANCE_SOCIAL_DATA = "Media Activity social data";
	private static final int LOADER_TYPE_SOCIAL = 1;
	/**
	 * Caps the items turned into rows per stream: a stream of 80 items is cut to its first 50.
	 */
	public static int MAX_ITEM_COUNT = 50;

	private View rootView;
	private DataLoader socialLoader;
	private Spinner filterSpinner;

	private View composeButton;

	/**
	 * Maps a stream id to its rows; rowsForData fills it and selectStream reads it.
	 */
	private HashMap<String, ArrayList<SocialRow>> streamRows;
	
	private SocialHubData socialData;

	private RetweetClickListener retweetListener = new RetweetClickListener();
	private ReplyClickListener replyListener = new ReplyClickListener();
	
	private SocialAdapter listAdapter;

	private ListView list;

	private String teamId;

	/**
	 * Null until the first populate, then holds the user's choice so a refresh keeps the same
	 * stream.
	 */
	private String selectedId;

	public SocialHubFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing is written to outState, so the selected stream is not carried through saved
		// instance state.
		DLog.v("Calling Saving intances state for NewsActivity");
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView runs before this, so list is already set when the adapter is attached.
		listAdapter = new SocialAdapter(getActivity(),handler);

		
		list.setAdapter(listAdapter);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		rootView = inflater.inflate(R.layout.social_hub_fragment,container,false);
		// Hidden until populate has data; a failed first load leaves the screen blank.
		rootView.setVisibility(View.INVISIBLE);
		
		// formatting
		filterSpinner = (Spinner) rootView.findViewById(R.id.filter_spinner);
		filterSpinner.setOnItemSelectedListener(this);
		
        list = (ListView) rootView.findViewById(R.id.social_list);
		list.setOnItemClickListener(this);

		return rootView;
	}
	
	@Override
	protected void populateViews() {
		teamId = Config.APP_ID;
		// A fresh map on each call; rowsForData replaces entries by stream id.
		streamRows = new HashMap<String, ArrayList<SocialRow>>();
	}

    public SocialHubData getSocialData() {
        return socialData;
    }

    @Override
	protected void initLoaders() {
		socialLoader = new DataLoader(LOADER_TYPE_SOCIAL, this, true) {	
			@Override
			protected boolean loadRequired() {
				return true;
			}
			
			@Override
			protected String getLoadingUrl() {
				// Base URL from resources, then the team id, then "/0": a team id of "12" yields
				// base + "12/0".
				return SocialHubFragment.this.getResources().getString(R.string.social_hub_url) + teamId + "/0";
			}

			@Override
			protected boolean cannedEnabled() {
				// Canned data is used only when a nonzero canned loading id is set.
				return getCannedLoadingId() != 0;
			}
			@Override
			protected int getLoadingPath() {
				return R.string.LOADING_PATH_TWITTER;
			}

		};
	}
	
	@Override
	public boolean isLoading() {
		// SocialHubActivity relies on this to skip refreshes and report child loading.
		return socialLoader.isLoading();
	}
	
	@Override
	protected void dispatchLoaders() {
		super.dispatchLoaders();
		socialLoader.dispatchLoad(true);		
	}
	
	@Override
	protected void dispatchLoadersRefresh(boolean isRefresh) {
		super.dispatchLoadersRefresh(isRefresh);
		socialLoader.refresh(isRefresh);
	}
	
	@Override
	protected void loadWithJSON(int type, String jsonString) {
		if (type == LOADER_TYPE_SOCIAL) {
			try {
				// "0" matches the last URL segment. A parse error nulls socialData, so populate
				// returns early and any rows already shown stay in place.
				socialData = new SocialHubData(jsonString,"0", teamId);
			} catch (JSONException e) {
				socialData = null;
				e.printStackTrace();
			}
			
		}
	}
	
	@Override
	protected void populate(int type) {
		super.populate(type);
		
		if (type == LOADER_TYPE_SOCIAL) {
			if (socialData == null)
				return;
           		
			
			// The order matters: the spinner adapter must hold the new names before selectStream
			// looks up an index, and the rows must exist before selectStream reads them.
			setAdapterArray(socialData);
			rowsForData(socialData);
			if (selectedId == null) {
				// The server's default applies only on the first load; later loads keep the user's
				// choice.
				selectedId = socialData.defaultStreamId;
			}
			
			// An empty default id selects nothing, so the list stays empty.
			if (selectedId.length() > 0) 
				selectStream(selectedId);

            rootView.setVisibility(View.VISIBLE);
		}
	}
	
    private void rowsForData(SocialHubData data) {
        for (SocialHubData.SocialStream s : data.streamArray) {
            ArrayList<SocialRow> rows =  new ArrayList<SocialRow>();
            // Each stream is fetched again through streamMap by its id, and the new list replaces
            // any earlier entry for that id.
            SocialHubData.SocialStream stream = data.streamMap.get(s.id);
            for (int i = 0; i < stream.size() && i < MAX_ITEM_COUNT; i++) {
                SocialHubItem item = stream.get(i);
                // Only TWITTER items become rows, so a stream can yield fewer rows than the cap.
                switch (item.type) {
                    case TWITTER:
                        rows.add(new SocialRow(item));
                        break;

                    default:
                        break;
                }
            }

            streamRows.put(s.id, rows);
        }
    }

	private void setAdapterArray(SocialHubData data) {
		// Spinner positions follow streamNameArray, while onItemSelected maps a position through
		// streamArray, so both arrays must list streams in the same order.
		ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.social_stream_selector, data.streamNameArray);
		adapter.setDropDownViewResource(R.layout.social_stream_selector_dropdown_item);
		filterSpinner.setAdapter(adapter);
	}
	
	private void formatSpinner() {

		float padding = TypedValue.applyDimension( 
                TypedValue.COMPLEX_UNIT_DIP, (float) 0, 
                getActivity().getResources().getDisplayMetrics() ); 

		float margin = getActivity().getResources().getDimension(R.dimen.activity_content_margin);
		
		float width = Config.DISPLAY_WIDTH;
		width = width - (2 * margin) - (2 * padding);
		float dropdown = width / 2;
		padding = TypedValue.applyDimension( 
                TypedValue.COMPLEX_UNIT_DIP, (float) 3, 
                getActivity().getResources().getDisplayMetrics() ); 

	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Setting the spinner adapter can fire this event; selectStream moves the spinner to the
		// chosen stream, so the event then keeps that stream.
		if (socialData == null)
			return;
		// The position indexes streamArray, the same order the spinner adapter was built from.
		selectStream(socialData.streamArray.get(position).id);
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		
	}
	
	private void selectStream(String streamId) {
		if (socialData == null)
			return;
		selectedId = streamId;
		
		// The spinner, both click listeners and the list are all moved to this stream together.
		SocialHubData.SocialStream stream = socialData.getStream(selectedId);
		// setSelection is called without animation; indexOf gives -1 when the name is not in
		// streamNameArray.
		setButtonSelection(stream.name);
		retweetListener.setStream(stream);
		replyListener.setStream(stream);
		populateList(rowsForStreamId(streamId));
	}
	
	private ArrayList<SocialRow> rowsForStreamId(String streamId) {
		return streamRows.get(streamId);
	}
	
	private void populateList(ArrayList<SocialRow> rows) {
		// A stream with no entry in streamRows leaves the list showing its current rows.
		if (rows == null)
			return;
		listAdapter.setItems(rows);
		// Redraws the visible rows from the new items.
		list.invalidateViews();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Only TWITTER and HOME_TWITTER rows open a tweet; the row's item is wrapped as a Tweet
		// and the hashtag text is passed along.
		SocialRow row = listAdapter.itemAtIndex(position);
		if (row.type == SocialRow.Type.TWITTER || row.type == SocialRow.Type.HOME_TWITTER) {
			TwitterActivity.openTweet(getActivity(), new Tweet(row.item), socialData.hashtag_append_string);
		}
			
	}

	@Override
	public void onClick(View view) {
		
	}

    private void setButtonSelection(String name) {
        filterSpinner.setSelection(socialData.streamNameArray.indexOf(name), false);
    }

    /**
     * The listener is static, so it keeps no reference to the fragment. It looks up the clicked
     * item by reading the view's tag as an id in the current stream's map.
     */
    public static class RetweetClickListener implements View.OnClickListener {
        private SocialHubData.SocialStream stream;
        public RetweetClickListener() {
        }
        public void setStream(SocialHubData.SocialStream stream) {
            this.stream = stream;
        }
        @Override
        public void onClick(View v) {
            // Clicks before selectStream has supplied a stream are ignored.
            if (stream == null)
                return;
            String id = (String) v.getTag();

            SocialHubItem item = stream.map.get(id);
        }
    }

    public static class ReplyClickListener implements View.OnClickListener {
        private SocialHubData.SocialStream stream;
        public ReplyClickListener() {
        }
        public void setStream(SocialHubData.SocialStream stream) {
            this.stream = stream;
        }
        @Override
        public void onClick(View v) {
            // Same guard as RetweetClickListener: clicks before a stream is set do nothing.
            if (stream == null)
                return;
            String id = (String) v.getTag();

            SocialHubItem item = stream.map.get(id);
        }
    }
}
