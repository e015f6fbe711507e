/*
 * Loads one venue's amenity data, then lets the user browse it three ways: a category list you
 * drill down through, a keyword search list, and a web-based map. Loading runs through the base
 * class: getLoadingUrl builds the request, and loadWithNode parses the reply into a Venue and a
 * Categories. populate then wires up the adapters, listeners and map, and enables the map button,
 * which stays disabled until then. activityMode decides which pane is visible, and searchMode
 * remembers the last list tab so the map button and back handling can return to it. Picking an
 * amenity from either list, or an EAT amenity on the map, fills the menu fragment and shows it on
 * the back stack.
 */
package com.belravel.nba.mobile.locator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.ui.picker.SectionPicker;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.locator.data.Amenity;
import com.belravel.nba.mobile.locator.data.Categories;
import com.belravel.nba.mobile.locator.data.Keywords;
import com.belravel.nba.mobile.locator.data.Location;
import com.belravel.nba.mobile.locator.data.SeatingLocation;
import com.belravel.nba.mobile.locator.data.Venue;
import com.belravel.nba.mobile.locator.list.CategoryListAdapter;
import com.belravel.nba.mobile.locator.list.SearchListAdapter;
import com.belravel.nba.mobile.locator.map.LocatorMapWebView;
import com.belravel.nba.mobile.locator.map.MapWebView;
import com.belravel.nba.mobile.locator.menu.MenuFragment;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.Collection;

public class WebLocatorActivity extends LoadingActivity implements AdapterView.OnItemClickListener, MapWebView.AmenityDetailRequestListener
{	
	/**
	 * Static, so it is shared by every instance of the activity. onCreate sets it on each launch,
	 * from the extra or from the venue_id string resource.
	 */
	private static String venueId;
	
	private CategoryListAdapter adapterCategories;
	private SearchListAdapter adapterSearch; 

	/**
	 * Read in populateViews to decide whether the activity opens on the map instead of the search
	 * list.
	 */
	public static boolean DEFAULT_TO_MAP = false;
	
	/**
	 * EXTRA_DATA_VENUE also keys the Venue in the saved instance state, not just in the launching
	 * intent.
	 */
	public final static String EXTRA_DATA_VENUE = "extra data venue";
    public final static String EXTRA_VENUE_ID = "extra venue id";
	
	private Amenity menuAmenity;
	private Location menuLocation;
	/**
	 * True only after viewMapFromMenu. It makes back from the map reopen the menu instead of
	 * returning to the list tab.
	 */
	private boolean viewingMapFromMenu;
	
	/**
	 * activityMode is the pane shown now. searchMode is the list tab (SEARCH or CATEGORIES) to
	 * return to when leaving the map.
	 */
	private ActivityMode activityMode;
	private ActivityMode searchMode;

    /**
     * Looked up by fragment id in populateViews, not bound by annotation.
     */
    MenuFragment menuFragment;

    @BindView(R.id.locator_activity_view_map)
    View viewMap;

    @BindView(R.id.locator_activity_view_categories)
    View viewCategories;

    @BindView(R.id.locator_activity_view_search)
    View viewSearch;

    @BindView(R.id.locator_activity_button_section_search)
    View buttonCategories;
	
	/**
	 * Both come from the titlebar in populateTitlebar, not from the content layout.
	 */
	private View buttonMap;
	private View buttonSearch;
	
	@BindView(R.id.locator_activity_button_section_search)
	View sectionOverlaySearch;
	
	@BindView(R.id.locator_activity_input_search_query)
	AutoCompleteTextView inputSearchQuery;

	@BindView(R.id.locator_activity_list_categories)
	ListView listCategories;

	private ListView listSearch;
	
	@BindView(R.id.locator_activity_input_search_section)
	EditText buttonSearchSection;

	@BindView(R.id.locator_activity_map)
	LocatorMapWebView map;


    private InputMethodManager inputMethodManager;

    private View sectionOverlayCat;
    @BindView(R.id.locator_activity_input_categories_section)
    EditText buttonCategorySection;
    private Venue data;
    private Categories categories;

    private enum ActivityMode
	{
		MAP,
		CATEGORIES,
		SEARCH
	}
	

	
	public static interface MapWebViewLoadedListener
	{
		public void onMapWebViewLoaded();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		// venueId and data are set before super.onCreate runs; getLoadingUrl and populate both
		// read venueId.
		Intent freshIntent = super.getIntent();

        if (freshIntent.hasExtra(EXTRA_DATA_VENUE))
        {
            this.data = (Venue)freshIntent.getSerializableExtra(EXTRA_DATA_VENUE);
        }

        if (freshIntent.hasExtra(EXTRA_VENUE_ID))
        {
            venueId = freshIntent.getStringExtra(EXTRA_VENUE_ID);
        }
        else
        {
            // Without the extra, the venue_id resource is used, so venueId normally is not null
            // after this.
            venueId = getString(R.string.venue_id);
        }

		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
        // Only a non-null venue is saved, under the same key as the intent extra.
        if (this.data != null)
        {
            savedInstanceState.putSerializable(EXTRA_DATA_VENUE, data);
        }
	}

    @Override
	protected String getLoadingUrl() {
		
		// The URL is plain concatenation with no separator added: base "B", path "P" and venueId
		// "42" give "BP42". A null venueId falls back to the venue_id resource.
		Resources r = getResources();
		
		if(venueId == null)
			return r.getString(R.string.venue_base_url) + r.getString(R.string.LOADING_PATH_VENUE) + r.getString(R.string.venue_id);
		else
			return r.getString(R.string.venue_base_url) + r.getString(R.string.LOADING_PATH_VENUE) + WebLocatorActivity.venueId;
	}

	@Override
	public void loadWithNode(Node node)
	{
		// Must run before populate, which dereferences data and categories. Categories are built
		// from the "categories" config matched against this venue's keywords.
		this.data = new Venue(node);
		this.categories = new Categories(ConfigLoader.retrieveConfig("categories"), data.keywords);
		DLog.v("Parsing tiling data");
	}

	@Override
	protected void populateTitlebar()
	{
		// perform the standard titlebar functionality
		super.populateTitlebar();
		
		// add the segmented button view to the titlebar, and get references to the component buttons
		View segmented = inflate.inflate(R.layout.fanzone_locator_activity_titlebar_segmented, titlebar, false);
		// The action bar's own title is hidden so it doesn't show next to the segmented control in
		// the center.
		if(getSupportActionBar() != null)
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		titlebar.setCenterView(segmented);
		
		this.buttonCategories = segmented.findViewById(R.id.fanzone_locator_activity_titlebar_segmented_categories);
		this.buttonSearch = segmented.findViewById(R.id.fanzone_locator_activity_titlebar_segmented_search);

		// add the map button to the right of the titlebar, disabling it until we have successfully obtained data
		this.buttonMap = titlebar.setRightIconButton(R.drawable.icon_map, this, BaseConfig.RESOURCE_VERSION);
		this.buttonMap.findViewById(R.id.view_button_titlebar_icon).setContentDescription(getString(R.string.acc_titlebar_button_show_map));
		this.buttonMap.setEnabled(false);
	}

	@Override
	protected void populateViews()
	{
		this.viewingMapFromMenu = false;

        setContentView(R.layout.fanzone_locator_web_activity);

        // Looked up after setContentView because the fragment lives in that layout. It must be
        // non-null before hideMenuFragment.
        menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment);

        // Binding must follow setContentView so the annotated ids resolve against the inflated
        // layout.
        ButterKnife.bind(this);

        // The menu starts hidden. This hide is not added to the back stack, so back does not
        // re-show it.
        hideMenuFragment();
		
		this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// With DEFAULT_TO_MAP the activity opens on MAP and the map button leads back to SEARCH.
		// Otherwise it opens on SEARCH. Either way searchMode ends as SEARCH.
		if (DEFAULT_TO_MAP)
		{
			this.activityMode = this.searchMode = ActivityMode.MAP;
			this.searchMode = ActivityMode.SEARCH;
		}
		else
			this.activityMode = this.searchMode = ActivityMode.SEARCH;

        super.populateViews();
	}

    private void hideMenuFragment()
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(menuFragment);
        fragmentTransaction.commit();
    }

    /**
     * The show is added to the back stack as "Menu". popBackStackImmediate in onBackButtonPressed
     * and viewMapFromMenu reverses it, hiding the menu again.
     */
    private void showMenuFragment()
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.show(menuFragment);
        fragmentTransaction.addToBackStack("Menu");
        fragmentTransaction.commit();
    }
	
	@Override
	protected void populate()
	{

		this.viewMap.setVisibility(View.GONE);

		// Drops categories whose entry is empty before the adapter is built from them.
		setUtilizedCategories(this.categories, this.data.keywords);	
		this.adapterCategories = new CategoryListAdapter(this, this.categories, this.data.amenities.getAllAmenities());

		this.listCategories.setAdapter(this.adapterCategories);
		this.listCategories.setOnItemClickListener(this);
		
		// set the onClick listener for the overlay button that lets the user pick their section
		this.sectionOverlayCat = findViewById(R.id.locator_activity_button_section_categories); 
		this.sectionOverlayCat.setOnClickListener(this);

		//search
		this.listSearch = (ListView)findViewById(R.id.locator_activity_list_search);
		// The search list starts with every amenity, which matches the empty-query case in
		// updateSearchQuery.
		this.adapterSearch = new SearchListAdapter(this, this.data.amenities.getAllAmenities());
		
		this.adapterSearch.setAmenities(this.data.amenities.getAllAmenities());
		this.listSearch.setAdapter(this.adapterSearch);
		this.listSearch.setOnItemClickListener(this);
		
		// Touching the list hides the keyboard. Returning false leaves the touch to the list, so
		// scrolling and item clicks still work.
		listSearch.setOnTouchListener(new View.OnTouchListener()
		{		
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				if ( inputSearchQuery != null && inputSearchQuery.getWindowToken() != null )
						inputMethodManager.hideSoftInputFromWindow(inputSearchQuery.getWindowToken(), 0 );				
				return false;
			}
		});
		
		// remember to listen for when the user updates their search query
		this.inputSearchQuery.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
                // Runs on every edit and re-filters using the whole current text, not just the
                // change.
                WebLocatorActivity.this.updateSearchQuery();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		});
		
		// Set up the values that will be included in the search fields' autocomplete drop down menu
		final ArrayAdapter<String> autocompleteAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, this.data.keywords.getAllKeywords());
		autocompleteAdapter.setNotifyOnChange(true);
		inputSearchQuery.setAdapter(autocompleteAdapter);
		
		// set the onClick listener for the overlay button that lets the user pick their section
		sectionOverlaySearch.setOnClickListener(this);

		//map
		this.map.setAmenities(this.data.amenities.getAllAmenities());
		
		DLog.v("venueId = " + venueId);
		
		// Falls back to the venue_id resource if venueId is null, as getLoadingUrl does.
		this.map.initMap(venueId == null ? getResources().getString(R.string.venue_id) : venueId);
		
		this.map.setParentActivity(this);
		this.map.setLevelData(this.data.levels);
		
		// update the map and listviews
		setModeState();
		
		// make the titlebar buttons clickable
		this.buttonCategories.setOnClickListener(this);
		this.buttonSearch.setOnClickListener(this);
		this.buttonMap.setOnClickListener(this);
		// Enabled only now that the data is parsed and the map is wired.
		this.buttonMap.setEnabled(true);
	}
	
	/**
	 * The category list drills down CATEGORY → SUBCATEGORY → AMENITIES. Tapping an amenity in
	 * either list opens the menu for that amenity's first location (get(0)). When the user
	 * location's int_name is 0, the menu gets every section of the amenity instead of one.
	 */
	@Override
	public void onItemClick(AdapterView<?> listview, View row, int position, long id)
	{
		if ( inputSearchQuery != null && inputSearchQuery.getWindowToken() != null )
		inputMethodManager.hideSoftInputFromWindow(inputSearchQuery.getWindowToken(), 0 );	
		
		if(listview.equals(listCategories))
		{
			switch (adapterCategories.getMode())
			{
			case CATEGORY:
				
				this.adapterCategories.setSubcategoryMode((String) this.adapterCategories.getItem(position));
				this.listCategories.invalidateViews();
				break;

			case SUBCATEGORY:
				
				// Subcategory labels are lowercased to match the keyword keys. The map is then
				// narrowed to the amenities the list now shows.
				String keyword = ((String) this.adapterCategories.getItem(position)).toLowerCase();
				ArrayList<Amenity> amenities = new ArrayList<Amenity>(this.data.keywords.getList(keyword));
				this.adapterCategories.setAmenitiesMode(amenities);
				this.map.setAmenities(this.adapterCategories.visibleAmenities());
				this.listCategories.invalidateViews();
				break;

			case AMENITIES:
				
				this.menuAmenity = (Amenity)this.adapterCategories.getItem(position);
				this.menuLocation = this.menuAmenity.get(0);
				this.showMenu(this.menuAmenity, this.menuLocation, false, this.adapterCategories.getUserLocation().int_name == 0);
				break;
			}
		}
		else if(listview.equals(listSearch))
		{
			this.menuAmenity = (Amenity)this.adapterSearch.getItem(position);
			this.menuLocation = this.menuAmenity.get(0);
			this.showMenu(this.menuAmenity, this.menuLocation, false, this.adapterSearch.getUserLocation().int_name == 0);
		}
	}

	/**
	 * Every click first hides the keyboard. Each tab button sets both modes, so the map toggle
	 * returns to it later. Section overlays open the picker, and any other view goes to the base
	 * class.
	 */
	@Override
	public void onClick(View v)
	{
		if ( inputSearchQuery != null && inputSearchQuery.getWindowToken() != null )
		inputMethodManager.hideSoftInputFromWindow(inputSearchQuery.getWindowToken(), 0 );
		
		if (v.equals(this.buttonCategories))
		{
			// remember the last mode before switching to map
			this.searchMode = ActivityMode.CATEGORIES;
			this.activityMode = ActivityMode.CATEGORIES;
			this.setModeState();		
		}
		else if (v.equals(this.buttonSearch))
		{
			// remember the last mode before switching to map
			this.searchMode = ActivityMode.SEARCH;
			this.activityMode = ActivityMode.SEARCH;
			this.setModeState();
		}
		else if (v.equals(this.buttonMap))
		{
			// toggle back and forth between map view and the last chosen mode
			this.activityMode = this.activityMode == ActivityMode.MAP ? this.searchMode : ActivityMode.MAP;
			this.setModeState();
		}		
		else if (v.equals(this.sectionOverlaySearch))	// user wants to select their section
		{
			this.selectSection(true);
		}
		else if (v.equals(this.sectionOverlayCat))
		{
			this.selectSection(false);
		}
		else
		{
			super.onClick(v);
		}
	}
	
	/**
	 * Shows one pane and hides the others. The list modes also push their visible amenities to the
	 * map so it matches the list. MAP only marks the map button and leaves the tab buttons'
	 * selected state as it was.
	 */
	public void setModeState()
	{
		switch (this.activityMode)
		{
		case CATEGORIES:
			this.viewCategories.setVisibility(View.VISIBLE);
			this.viewMap.setVisibility(View.GONE);
			this.map.setVisibility(View.GONE);
			this.viewSearch.setVisibility(View.INVISIBLE);
			this.buttonCategories.setSelected(true);
			this.buttonSearch.setSelected(false);
			this.buttonMap.setSelected(false);
			this.map.setAmenities(this.adapterCategories.visibleAmenities());
			break;
		
		case MAP:
			this.viewCategories.setVisibility(View.INVISIBLE);
			this.viewMap.setVisibility(View.VISIBLE);
			this.map.setVisibility(View.VISIBLE);
			this.viewSearch.setVisibility(View.INVISIBLE);
			this.buttonMap.setSelected(true);
			break;
			
		case SEARCH:
			this.viewCategories.setVisibility(View.INVISIBLE);
			this.viewMap.setVisibility(View.GONE);
			this.map.setVisibility(View.GONE);
			this.viewSearch.setVisibility(View.VISIBLE);
			this.buttonCategories.setSelected(false);
			this.buttonSearch.setSelected(true);
			this.buttonMap.setSelected(false);
			this.map.setAmenities(this.adapterSearch.visibleAmenities());
			break;

		default:
			break;
		}
	}

	/**
	 * OK turns the picker's choice into a SeatingLocation and sends it to the search side or the
	 * category side, depending on forSearch. Cancel has no listener and changes nothing.
	 */
	private void selectSection(boolean forSearch)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		final SectionPicker picker = new SectionPicker(this);
		b.setView(picker);
		
		if(forSearch == true)
		{
			b.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// A picker type equal to "Section" looks up a section. Any other type,
					// including null, looks up a suite.
					SeatingLocation newSection = seatingLocationFromSection("Section".equals(picker.getType()), picker.getSection());
					WebLocatorActivity.this.updateSearchSectionOrSuite(newSection);
				}
			});
			
		}
		else
		{
			b.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					SeatingLocation newSection = seatingLocationFromSection("Section".equals(picker.getType()), picker.getSection());
					WebLocatorActivity.this.updateCategorySectionOrSuite(newSection);
				}
			});
		}
		b.setNegativeButton("Cancel", null);
		AlertDialog dialog = b.create();
		dialog.show();
	}
	
	/**
	 * An unknown name gives a new SeatingLocation instead of null, so callers never need a null
	 * check. Its fields hold whatever that constructor sets.
	 */
	private SeatingLocation seatingLocationFromSection(boolean isSection, String name) {
		SeatingLocation returnLocation;
		if (isSection) {
			returnLocation = data.seating.sections_map.get(name);
		} else {
			returnLocation = data.seating.suites_map.get(name);
		}
		
		if (returnLocation == null) {
			returnLocation = new SeatingLocation();
		}
		
		DLog.v("Found location: " + returnLocation.name + " is suite: " + returnLocation.is_suite);
		
		return returnLocation;
	}
	
	/**
	 * Updates only the search side: the label, via the map_suite or map_section format with the
	 * name; the adapter's user location; the list; and the map.
	 */
	private void updateSearchSectionOrSuite(SeatingLocation location)
	{
		// set the button text to whatever section the location corresponds to
		if (location.is_suite)
		{
			this.buttonSearchSection.setText(getString(R.string.map_suite, location.name));
		} else
		{
			this.buttonSearchSection.setText(getString(R.string.map_section, location.name));
		}
		
		// give the adapter the new location
		this.adapterSearch.setUserLocation(location);
		
		// refresh the list
		this.listSearch.invalidateViews();
		
		//update the map
		setSection(location);
	}

	/**
	 * The same steps as updateSearchSectionOrSuite, applied to the category button, adapter and
	 * list.
	 */
	private void updateCategorySectionOrSuite(SeatingLocation location)
	{
		// set the button text to whatever section the location corresponds to
		if (location.is_suite)
		{
			this.buttonCategorySection.setText(getString(R.string.map_suite, location.name));
		} else
		{
			this.buttonCategorySection.setText(getString(R.string.map_section, location.name));
		}
		
		// give the adapter the new location
		this.adapterCategories.setUserLocation(location);
		
		// refresh the list
		this.listCategories.invalidateViews();
		
		//update the map
		setSection(location);
	}
	
	/**
	 * The map moves only if the name exists in the matching map. A default SeatingLocation from
	 * seatingLocationFromSection leaves the map where it was, even though the adapter still
	 * receives it.
	 */
	private void setSection(SeatingLocation location)
	{
		String sectionStr = location.name;
		if (location.is_suite) {
			if (data.seating.suites_map.containsKey(sectionStr)) {
                map.setSeatingLocation(data.seating.suites_map.get(sectionStr));
			}
		} else {
			if (data.seating.sections_map.containsKey(sectionStr)) {
                map.setSeatingLocation(data.seating.sections_map.get(sectionStr));
			}
		}
	}
	
	/**
	 * The query is lowercased, so "Pizza" is looked up as "pizza". An empty query shows every
	 * amenity; otherwise the whole string goes to keywords.getList. The result is copied into a
	 * new list before being handed to the adapter.
	 */
	private void updateSearchQuery()
	{
		// fetch the user's search text and prepare an array list to be populated
		String searchString = this.inputSearchQuery.getText().toString().toLowerCase();
		ArrayList<Amenity> amenities = new ArrayList<Amenity>();

		// prepare to check which keywords the user's searchkey is valid for
        if (searchString.length() == 0)
        {
            amenities.addAll(data.amenities.getAllAmenities());
        }
        else
        {
            Collection<Amenity> searchAmenities = this.data.keywords.getList(searchString);
            amenities.addAll(searchAmenities);
        }

		// update the search listview and the map
		this.adapterSearch.setAmenities(amenities);
		this.map.setAmenities(this.adapterSearch.visibleAmenities());
		this.listSearch.invalidateViews();
	}
	
	private void setUtilizedCategories(Categories categories, Keywords keywords) {
		
		Collection<String> cats = categories.getCategories();
		
		for(String category : cats)
		{
			if(categories.get(category).isEmpty())
			{
				categories.removeCategory(category);
			}
		}
	}

	/**
	 * Pops the menu off the back stack, then centres the map on the amenity and location
	 * showShowMenu stored. The flag makes the next back press reopen the menu.
	 */
	public void viewMapFromMenu()
	{
        getSupportFragmentManager().popBackStackImmediate();
		this.viewingMapFromMenu = true;
		this.map.snapTo(this.menuAmenity, this.menuLocation);
		this.activityMode = ActivityMode.MAP;
		this.setModeState();
	}

	/**
	 * Returns to the last list tab recorded in searchMode.
	 */
	public void setListMode()
	{
		this.activityMode = this.searchMode;
		this.setModeState();
	}
	
	/**
	 * Stores the amenity and location so viewMapFromMenu and back handling can reuse them. It
	 * switches to list mode first, so the menu opens over the list tab even when called from the
	 * map. The section string is either every section of the amenity or just this location's
	 * section.
	 */
	private void showMenu(final Amenity amenity, Location location, boolean viewingFromMap, boolean categoryWideSearch)
	{
		String section;
		
		this.menuAmenity = amenity;
		this.menuLocation = location;
		
		// restore the previous tab/map state before introducing the menu
		this.setListMode();

        titlebar.setCenterTitle(amenity.name);
		
		// determine the section we want to pass to the menu fragment
		if (categoryWideSearch == true)
		{
			section = amenity.getAllSections();
		} else
		{
			section = String.valueOf(location.section);
		}
		
		this.menuFragment.setData(amenity, section, viewingFromMap);

        showMenuFragment();
	}
	
	@Override
	public void onBackPressed()
	{
		// The default back behaviour runs only when the custom handling didn't use the press.
		if(onBackButtonPressed() == false)
			super.onBackPressed();
	}

	/**
	 * Custom back button functionality in every conceivable state
	 * required by the map view
	 * 
	 * @return Whether or not a custom back button behavior was applied
	 */
	public boolean onBackButtonPressed()
	{
		// Popping the back stack first means back always closes an open menu before it changes the
		// list or map state.
		if(getSupportFragmentManager().popBackStackImmediate() == true)
		{
			return true;
		}

		// no data to pattern behavior on
		if(this.data == null)
			return false;
		
		switch (this.activityMode)
		{
		// In categories, back steps up one drill-down level. Leaving AMENITIES also resets the map
		// to the subcategory's amenities. At the top CATEGORY level, it returns false so the
		// default back runs.
		case CATEGORIES:
			switch(this.adapterCategories.getMode())
			{
			case CATEGORY:
				return false;
			case SUBCATEGORY:
				this.adapterCategories.setCategoryMode();
				this.listCategories.invalidateViews();
				return true;
			case AMENITIES:
				this.adapterCategories.setSubcategoryMode();
				this.map.setAmenities(this.adapterCategories.visibleAmenities());
				this.listCategories.invalidateViews();
				return true;
			}			
			break;
			
		// MAP always uses the press. If the map was reached from the menu, the menu is reopened
		// with every section; otherwise the last list tab returns. SEARCH has no case, so it falls
		// to return false.
		case MAP:
			if(this.viewingMapFromMenu == true)
			{
				this.viewingMapFromMenu = false;
				this.showMenu(this.menuAmenity, this.menuLocation, false, true);
			}
			else
			{
				this.activityMode = this.searchMode;
				this.setModeState();
			}
			return true;
		}

		return false;
	}

	/**
	 * The map calls this for a tapped location. The amenity is found by the location's id, and
	 * only EAT amenities open a menu. runOnUiThread runs showMenu immediately when already on the
	 * UI thread and posts it otherwise.
	 */
	@Override
	public void onAmenityDetailRequested(Location loc)
	{
		DLog.v("Amenity listener informed for location id: " + loc.id + " name: " + loc.name);

		// invalid state
		if (this.data == null)
			return;

		final Amenity amenity = this.data.amenities.get(loc.id);
		if (amenity == null || amenity.type != Amenity.Type.EAT)
		{
			DLog.v("Could not find amenity for location");
			return;
		}
		
		final Location l = loc;
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				WebLocatorActivity.this.showMenu(amenity, l, true, false);	
			}
		});

	}

// LoadingActivity configuration
    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_locator;
    }

    /**
     * Returning false tells the base class not to reload when the activity resumes.
     */
    @Override
    protected boolean shouldRefreshOnResume() {
        return false;
    }

    @Override
    protected int getLoadingPath() {
        return R.string.LOADING_PATH_VENUE;
    }

    /**
     * Gives the base class the raw amenity_index resource as its bundled data.
     */
    @Override
    protected int getCannedLoadingId() {
        return R.raw.amenity_index;
    }
}
