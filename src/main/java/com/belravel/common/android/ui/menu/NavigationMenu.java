/*
 * Builds a menu panel that swaps between two inflated layouts, a collapsed hiding view and an
 * expanded showing view with a grid of up to twelve entry buttons. The constructor inflates both
 * layouts and finds their parts, reads entries and settings from a raw XML resource, then fills
 * the grid, so every static RESOURCE_ field must be assigned before any instance is built. show
 * and hide set an ANIMATING state and start an animation, and onAnimationEnd completes the change,
 * swapping back to the hiding view only once the hide animation ends. Clicks are routed to a
 * listener as entries, or to a web activity for the sponsor logo.
 */
package com.belravel.common.android.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belravel.common.android.ui.menu.NavigationMenuEntry.EntryType;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NavigationMenu extends FrameLayout implements View.OnClickListener, Animation.AnimationListener{
	
	/**
	 * Receives grid clicks as the entry mapped to that button, and home clicks as a freshly built
	 * HOME entry with id "0".
	 */
	public interface NavigationMenuListener {
		public void navigationItemClicked(NavigationMenuEntry item);
		public void navigationViewProvided(NavigationMenuEntry item, View viewForItem);
	}
	
	/**
	 * Invoked once per entry flagged with a badge while the grid is filled, with a view to place
	 * the badge in.
	 */
	public interface BadgeRetriever {
		public void retrieveBadgeForEntry(NavigationMenuEntry entry, View container);
	}
	
	/**
	 * Element and attribute names that loadEntries looks up in the configuration XML.
	 */
	private static final String NODE_COUNT = "Rows";
	private static final String NODE_RIGHT = "RightColumn";
	private static final String NODE_LEFT = "LeftColumn";
	private static final String NODE_ITEM = "Item";
	private static final String NODE_LOGO = "SponsorLogo";
	private static final String ATTR_ENABL = "Enabled";
	
	/**
	 * show and hide accept only the NOT_ANIMATING states, so calls made while an animation runs
	 * are ignored. onAnimationEnd moves each ANIMATING state to its NOT_ANIMATING counterpart.
	 */
	private static enum State {
		SHOWING_ANIMATING,
		HIDING_ANIMATING,
		SHOWING_NOT_ANIMATING,
		HIDING_NOT_ANIMATING;
	}
	
	/**
	 * Entries read from the configuration are numbered from 1, so "0" never collides with a grid
	 * entry.
	 */
	public static final String HOME_ID = "0";
	
	/**
	 * Resource ids supplied by the app. The constructor reads them while inflating layouts,
	 * finding views and loading animations, so they must be assigned before the first menu is
	 * created.
	 */
	public static int RESOURCE_LAYOUT_SHOWING;
	public static int RESOURCE_LAYOUT_HIDING;
	public static int RESOURCE_ID_CONFIG_FILE;
	public static int RESOURCE_ID_NAV_OPEN;
	public static int RESOURCE_ID_NAV_OPEN_12;
	public static int RESOURCE_ID_NAV_OPEN_10;
	public static int RESOURCE_ID_NAV_OPEN_6;
	public static int RESOURCE_ID_BUTTON_TOGGLE;
	public static int RESOURCE_ID_BUTTON_HOME;
	public static int RESOURCE_ID_ANIMATION_HIDE_2;
	public static int RESOURCE_ID_ANIMATION_HIDE_3;
	public static int RESOURCE_ID_ANIMATION_HIDE_4;
	public static int RESOURCE_ID_ANIMATION_HIDE_5;
	public static int RESOURCE_ID_ANIMATION_HIDE_6;
	public static int RESOURCE_ID_ANIMATION_SHOW_2;
	public static int RESOURCE_ID_ANIMATION_SHOW_3;
	public static int RESOURCE_ID_ANIMATION_SHOW_4;
	public static int RESOURCE_ID_ANIMATION_SHOW_5;
	public static int RESOURCE_ID_ANIMATION_SHOW_6;
	public static int RESOURCE_ID_BUTTON_1;
	public static int RESOURCE_ID_BUTTON_2;
	public static int RESOURCE_ID_BUTTON_3;
	public static int RESOURCE_ID_BUTTON_4;
	public static int RESOURCE_ID_BUTTON_5;
	public static int RESOURCE_ID_BUTTON_6;
	public static int RESOURCE_ID_BUTTON_7;
	public static int RESOURCE_ID_BUTTON_8;
	public static int RESOURCE_ID_BUTTON_9;
	public static int RESOURCE_ID_BUTTON_10;
	public static int RESOURCE_ID_BUTTON_11;
	public static int RESOURCE_ID_BUTTON_12;
	public static int RESOURCE_ID_ICON_1;
	public static int RESOURCE_ID_ICON_2;
	public static int RESOURCE_ID_ICON_3;
	public static int RESOURCE_ID_ICON_4;
	public static int RESOURCE_ID_ICON_5;
	public static int RESOURCE_ID_ICON_6;
	public static int RESOURCE_ID_ICON_7;
	public static int RESOURCE_ID_ICON_8;
	public static int RESOURCE_ID_ICON_9;
	public static int RESOURCE_ID_ICON_10;
	public static int RESOURCE_ID_ICON_11;
	public static int RESOURCE_ID_ICON_12;
	public static int RESOURCE_ID_ANIMATION_ARROW_SHOW;
	public static int RESOURCE_ID_ANIMATION_ARROW_HIDE;
	public static int RESOURCE_ID_SPONSOR_LOGO_VIEW;
	public static int RESOURCE_ID_SPONSOR_LOGO_IMAGE;
	public static int RESOURCE_ID_FRAME_5;
	public static int RESOURCE_ID_FRAME_6;
	public static int RESOURCE_ID_FRAME_7;
	public static int RESOURCE_ID_FRAME_8;
	public static int RESOURCE_ID_FRAME_9;
	public static int RESOURCE_ID_FRAME_10;
	public static int RESOURCE_ID_FRAME_11;
	public static int RESOURCE_ID_FRAME_12;
	
	/**
	 * When true, loadViews gives the showing toggle the RESOURCE_ID_TOGGLE_DOWN image, which
	 * requires that view to be an ImageButton, and the arrow animations are skipped.
	 */
	public static boolean TOGGLE_MODIFIED = false;
	public static int RESOURCE_ID_TOGGLE_DOWN;
	
	//Set if badge images are to be implemented
	public static BadgeRetriever BADGE_RETRIEVER = null;
	
	/**
	 * Filled by populateColumn and consulted by onClick. A button with no entry, such as one for a
	 * BLANK item or beyond the row count, still has this class as its listener but does nothing
	 * when clicked.
	 */
	private Map<Button, NavigationMenuEntry> entryForButton;
	/**
	 * Keyed by entry type, so two entries of the same type share one slot and the later one wins.
	 * The right column is filled after the left, so its entry prevails.
	 */
	private Map<EntryType, ImageView> iconByType;
	private Map<EntryType, String> iconUriByType;
	private boolean logoEnabled;
	private NavigationMenuListener listener;
	private Context context;
	private View hidingView;
	private View showingView;
	
	/**
	 * Built by loadEntries; entry i of each list goes to row i of its column.
	 */
	private ArrayList<NavigationMenuEntry> leftColumnEntries;
	private ArrayList<NavigationMenuEntry> rightColumnEntries;
	/**
	 * Row count per column, taken from the configuration; it selects the background, the button
	 * slots, the visible frames and the animations.
	 */
	private int rows;
	private View buttonToggleHiding;
	private View buttonToggleShowing;
	private View buttonHomeHiding;
	private View buttonHomeShowing;
	private Button button_1;
	private Button button_2;
	private Button button_3;
	private Button button_4;
	private Button button_5;
	private Button button_6;
	private Button button_7;
	private Button button_8;
	private Button button_9;
	private Button button_10;
	private Button button_11;
	private Button button_12;
	private ImageView icon_1;
	private ImageView icon_2;
	private ImageView icon_3;
	private ImageView icon_4;
	private ImageView icon_5;
	private ImageView icon_6;
	private ImageView icon_7;
	private ImageView icon_8;
	private ImageView icon_9;
	private ImageView icon_10;
	private ImageView icon_11;
	private ImageView icon_12;
	private View frame_5;
	private View frame_6;
	private View frame_7;
	private View frame_8;
	private View frame_9;
	private View frame_10;
	private View frame_11;
	private View frame_12;
	/**
	 * Decides which layout populate attaches and whether show or hide may act.
	 */
	private State state;
	private ImageView showingSponsorView;
	private ImageView hidingSponsorView;
	private String sponsorUrl;
	private String sponsorTitle;

	public NavigationMenu(Context context) {
		this(context, null);
	}
	
	public NavigationMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Order matters: loadViews must run before loadEntries, which attaches click listeners to the
	 * sponsor views, and both must run before populateEntries, which needs the buttons and the row
	 * count. The state is set before populate so that the hiding view is attached.
	 */
	public NavigationMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		loadViews();
		loadEntries();
		populateEntries();
		state = State.HIDING_NOT_ANIMATING;
		populate();
	}
	
	/**
	 * populate runs before the animation so the showing view is attached while it animates; the
	 * state becomes SHOWING_NOT_ANIMATING only when onAnimationEnd fires.
	 */
	public void show() {
		if (state != State.HIDING_NOT_ANIMATING) {
			return;
		}
		state = State.SHOWING_ANIMATING;
		populate();
		performShowAnimation();
	}
	
	/**
	 * The showing view stays attached through the hide animation; onAnimationEnd swaps in the
	 * hiding view afterward.
	 */
	public void hide() {
		if (state != State.SHOWING_NOT_ANIMATING) {
			return;
		}
		state = State.HIDING_ANIMATING;
		performHideAnimation();
	}
	
	/**
	 * Does nothing while either animation is running, because neither branch matches an ANIMATING
	 * state.
	 */
	public void toggleShowing() {
		if (state == State.SHOWING_NOT_ANIMATING) {
			hide();
		} else if (state == State.HIDING_NOT_ANIMATING) {
			show();
		}
	}
	
	public void setListener(NavigationMenuListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Returns null for a type that no populated entry had, as HashMap.get does for a missing key.
	 */
	public ImageView iconForEntryType(EntryType type) {
		return iconByType.get(type);
	}
	
	public String iconUriForEntryType(EntryType type) {
		return iconUriByType.get(type);
	}
	
	/**
	 * Populates the content based on the current state
	 */
	public void populate() {
		// Clearing first keeps exactly one of the two layouts as the only child. Both ANIMATING
		// states count here, so the showing view stays up during a hide animation.
		super.removeAllViews();
		switch (state) {
			case SHOWING_ANIMATING:
			case SHOWING_NOT_ANIMATING:
				super.addView(this.showingView);
				break;
			default:
				super.addView(this.hidingView);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Both layouts contain a toggle and a home button under the same id, so either copy must
		// be matched.
		if (v.equals(this.buttonToggleShowing) || v.equals(this.buttonToggleHiding)) {
			toggleShowing();
		} else if (v.equals(this.buttonHomeHiding) || v.equals(buttonHomeShowing)) {
			if (this.listener != null) {
				listener.navigationItemClicked(new NavigationMenuEntry(EntryType.HOME, HOME_ID));
			}
		} else if (this.entryForButton.containsKey(v)) {
			if (this.listener != null) {
				listener.navigationItemClicked(this.entryForButton.get(v));
			}
		} else if (v.equals(this.hidingSponsorView) || v.equals(this.showingSponsorView)) {
			// A shared static intent. The extras are written onto it on each click and replace the
			// previous values under the same keys, and nothing is launched when it is null.
			Intent intent = YinzMenuActivity.WEB_ACTIVITY_INTENT;
			if (intent != null) {
				intent.putExtra(YinzMenuActivity.WEB_ACTIVITY_EXTRA_URL, this.sponsorUrl);
				intent.putExtra(YinzMenuActivity.WEB_ACTIVITY_EXTRA_TITLE, this.sponsorTitle);
				intent.putExtra(YinzMenuActivity.WEB_ACTIVITY_EXTRA_ANALYTICS_RES_MAJOR, "NAV_LINK");
				intent.putExtra(YinzMenuActivity.WEB_ACTIVITY_EXTRA_ANALYTICS_RES_MINOR, "");
				context.startActivity(intent);
			}
		}
		
	}
	
	/**
	 * Ids run across both columns, right column first. For example, four right items get "1" to
	 * "4", and the left items then start at "5".
	 */
	private void loadEntries() {
		Node root = NodeFactory.nodeFromRawXmlResource(this.getContext(), RESOURCE_ID_CONFIG_FILE);
		
		int id = 1;
		this.rightColumnEntries = new ArrayList<NavigationMenuEntry>();
		for (Node n : root.getChildWithName(NODE_RIGHT).getChildrenWithName(NODE_ITEM)) {
			NavigationMenuEntry item = new NavigationMenuEntry(n, String.valueOf(id));
			this.rightColumnEntries.add(item);
			id++;
		}
		
		this.leftColumnEntries = new ArrayList<NavigationMenuEntry>();
		for (Node n : root.getChildWithName(NODE_LEFT).getChildrenWithName(NODE_ITEM)) {
			NavigationMenuEntry item = new NavigationMenuEntry(n, String.valueOf(id));
			this.leftColumnEntries.add(item);
			id++;
		}
		
		// 4 is passed as the default row count.
		this.rows = root.getIntChildWithName(NODE_COUNT, 4);
		this.logoEnabled = root.getChildWithName(NODE_LOGO).getBooleanAttributeWithName(ATTR_ENABL);
		this.sponsorUrl = root.getChildWithName(NODE_LOGO).getAttributeWithName("Url");
		this.sponsorTitle = root.getChildWithName(NODE_LOGO).getAttributeWithName("Title");
		
		// The sponsor views respond to clicks only when the configuration gives a non-empty Url.
		if (this.sponsorUrl.length() > 0) {
			this.showingSponsorView.setOnClickListener(this);
			this.hidingSponsorView.setOnClickListener(this);
		}
		
		// The logo is allowed when IN_MARKET_SPONSOR is false, or when it is true and inMarket()
		// returns true.
		updateSponsorLogo((BaseConfig.IN_MARKET_SPONSOR && YinzMenuActivity.inMarket()) || !BaseConfig.IN_MARKET_SPONSOR);
	}
	
	/**
	 * The context is cast to Activity so the visibility change runs on the UI thread. Both logos
	 * are shown only when the configuration enabled them and state is true; otherwise they are
	 * made INVISIBLE, which keeps their space in the layout.
	 */
	public void updateSponsorLogo(final boolean state) {
		if (this.showingSponsorView == null || this.hidingSponsorView == null) {
			return;
		}
		((Activity)context).runOnUiThread(new Runnable() { public void run() {
			if (logoEnabled && state) {
				showingSponsorView.setVisibility(View.VISIBLE);
				hidingSponsorView.setVisibility(View.VISIBLE);
			} else {
				showingSponsorView.setVisibility(View.INVISIBLE);
				hidingSponsorView.setVisibility(View.INVISIBLE);
			}
		}});
	}
	
	private void loadViews() {
		// Both layouts are inflated without a parent and held here; populate decides which one is
		// attached.
		showingView = inflate(this.getContext(), RESOURCE_LAYOUT_SHOWING, null);
		hidingView = inflate(this.getContext(), RESOURCE_LAYOUT_HIDING, null);
		
		this.buttonToggleHiding = this.hidingView.findViewById(RESOURCE_ID_BUTTON_TOGGLE);
		this.buttonToggleHiding.setOnClickListener(this);
		this.buttonToggleShowing = this.showingView.findViewById(RESOURCE_ID_BUTTON_TOGGLE);
		if (TOGGLE_MODIFIED) {
			((ImageButton) this.buttonToggleShowing).setImageResource(RESOURCE_ID_TOGGLE_DOWN);
		}
		this.buttonToggleShowing.setOnClickListener(this);
		this.buttonHomeHiding = this.hidingView.findViewById(RESOURCE_ID_BUTTON_HOME);
		this.buttonHomeHiding.setOnClickListener(this);
		this.buttonHomeShowing = this.showingView.findViewById(RESOURCE_ID_BUTTON_HOME);
		this.buttonHomeShowing.setOnClickListener(this);
		
		// Grid buttons, icons and frames are looked up only in the showing layout, since the
		// hiding layout has no grid.
		this.button_1 = (Button) this.showingView.findViewById(RESOURCE_ID_BUTTON_1);
		this.button_1.setOnClickListener(this);
		this.button_2 = (Button) this.showingView.findViewById(RESOURCE_ID_BUTTON_2);
		this.button_2.setOnClickListener(this);
		this.button_3 = (Button) this.showingView.findViewById(RESOURCE_ID_BUTTON_3);
		this.button_3.setOnClickListener(this);
		this.button_4 = (Button) this.showingView.findViewById(RESOURCE_ID_BUTTON_4);
		this.button_4.setOnClickListener(this);
		this.button_5 = (Button) this.showingView.findViewById(RESOURCE_ID_BUTTON_5);
		this.button_5.setOnClickListener(this);
		this.button_6 = (Button) this.showingView.findViewById(RESOURCE_ID_BUTTON_6);
		this.button_6.setOnClickListener(this);
		this.button_7 = (Button) this.showingView.findViewById(RESOURCE_ID_BUTTON_7);
		this.button_7.setOnClickListener(this);
		this.button_8 = (Button) this.showingView.findViewById(RESOURCE_ID_BUTTON_8);
		this.button_8.setOnClickListener(this);
		this.button_9 = (Button) this.showingView.findViewById(RESOURCE_ID_BUTTON_9);
		this.button_9.setOnClickListener(this);
		this.button_10 = (Button) this.showingView.findViewById(RESOURCE_ID_BUTTON_10);
		this.button_10.setOnClickListener(this);
		this.button_11 = (Button) this.showingView.findViewById(RESOURCE_ID_BUTTON_11);
		this.button_11.setOnClickListener(this);
		this.button_12 = (Button) this.showingView.findViewById(RESOURCE_ID_BUTTON_12);
		this.button_12.setOnClickListener(this);
		
		this.icon_1 = (ImageView) this.showingView.findViewById(RESOURCE_ID_ICON_1);
		this.icon_2 = (ImageView) this.showingView.findViewById(RESOURCE_ID_ICON_2);
		this.icon_3 = (ImageView) this.showingView.findViewById(RESOURCE_ID_ICON_3);
		this.icon_4 = (ImageView) this.showingView.findViewById(RESOURCE_ID_ICON_4);
		this.icon_5 = (ImageView) this.showingView.findViewById(RESOURCE_ID_ICON_5);
		this.icon_6 = (ImageView) this.showingView.findViewById(RESOURCE_ID_ICON_6);
		this.icon_7 = (ImageView) this.showingView.findViewById(RESOURCE_ID_ICON_7);
		this.icon_8 = (ImageView) this.showingView.findViewById(RESOURCE_ID_ICON_8);
		this.icon_9 = (ImageView) this.showingView.findViewById(RESOURCE_ID_ICON_9);
		this.icon_10 = (ImageView) this.showingView.findViewById(RESOURCE_ID_ICON_10);
		this.icon_11 = (ImageView) this.showingView.findViewById(RESOURCE_ID_ICON_11);
		this.icon_12 = (ImageView) this.showingView.findViewById(RESOURCE_ID_ICON_12);
		
		this.frame_5 = this.showingView.findViewById(RESOURCE_ID_FRAME_5);
		this.frame_6 = this.showingView.findViewById(RESOURCE_ID_FRAME_6);
		this.frame_7 = this.showingView.findViewById(RESOURCE_ID_FRAME_7);
		this.frame_8 = this.showingView.findViewById(RESOURCE_ID_FRAME_8);
		this.frame_9 = this.showingView.findViewById(RESOURCE_ID_FRAME_9);
		this.frame_10 = this.showingView.findViewById(RESOURCE_ID_FRAME_10);
		this.frame_11 = this.showingView.findViewById(RESOURCE_ID_FRAME_11);
		this.frame_12 = this.showingView.findViewById(RESOURCE_ID_FRAME_12);
		
		// The sponsor logo exists in both layouts and gets the same image, so it remains visible
		// whichever layout is attached.
		this.showingSponsorView = (ImageView) showingView.findViewById(RESOURCE_ID_SPONSOR_LOGO_VIEW);
		this.showingSponsorView.setImageResource(RESOURCE_ID_SPONSOR_LOGO_IMAGE);
		this.hidingSponsorView = (ImageView) hidingView.findViewById(RESOURCE_ID_SPONSOR_LOGO_VIEW);
		this.hidingSponsorView.setImageResource(RESOURCE_ID_SPONSOR_LOGO_IMAGE);
	}
	
	/**
	 * Odd-numbered slots form the left column and even-numbered slots the right. Rows 2 and 4 both
	 * use RESOURCE_ID_NAV_OPEN, and 5 or any unlisted count uses the ten-slot arrangement. The
	 * maps are rebuilt on each call.
	 */
	public void populateEntries() {
		ArrayList<Button> leftButtons, rightButtons;
		ArrayList<ImageView> leftIcons, rightIcons;
		
		this.iconByType = new HashMap<EntryType, ImageView>();
		this.iconUriByType = new HashMap<EntryType, String>();
		
		this.entryForButton = new HashMap<Button, NavigationMenuEntry>();
		
		int background;
		
		// populateColumn reads the first rows slots from these lists, so the row count must not
		// exceed the slots chosen here. For example, 5 rows gives buttons 1,3,5,7,9 on the left
		// and 2,4,6,8,10 on the right.
		switch (rows) {
			case 2:
				background = RESOURCE_ID_NAV_OPEN;
				leftButtons = new ArrayList<Button>(Arrays.asList(button_1, button_3));
				rightButtons = new ArrayList<Button>(Arrays.asList(button_2, button_4));
				leftIcons = new ArrayList<ImageView>(Arrays.asList(icon_1, icon_3));
				rightIcons = new ArrayList<ImageView>(Arrays.asList(icon_2, icon_4));
				break;
			case 3:
				background = RESOURCE_ID_NAV_OPEN_6;
				leftButtons = new ArrayList<Button>(Arrays.asList(button_1, button_3, button_5));
				rightButtons = new ArrayList<Button>(Arrays.asList(button_2, button_4, button_6));
				leftIcons = new ArrayList<ImageView>(Arrays.asList(icon_1, icon_3, icon_5));
				rightIcons = new ArrayList<ImageView>(Arrays.asList(icon_2, icon_4, icon_6));
				break;
			case 4:
				background = RESOURCE_ID_NAV_OPEN;
				leftButtons = new ArrayList<Button>(Arrays.asList(button_1, button_3, button_5, button_7));
				rightButtons = new ArrayList<Button>(Arrays.asList(button_2, button_4, button_6, button_8));
				leftIcons = new ArrayList<ImageView>(Arrays.asList(icon_1, icon_3, icon_5, icon_7));
				rightIcons = new ArrayList<ImageView>(Arrays.asList(icon_2, icon_4, icon_6, icon_8));
				break;
			case 6:
				background = RESOURCE_ID_NAV_OPEN_12;
				leftButtons = new ArrayList<Button>(Arrays.asList(button_1, button_3, button_5, button_7, button_9, button_11));
				rightButtons = new ArrayList<Button>(Arrays.asList(button_2, button_4, button_6, button_8, button_10, button_12));
				leftIcons = new ArrayList<ImageView>(Arrays.asList(icon_1, icon_3, icon_5, icon_7, icon_9, icon_11));
				rightIcons = new ArrayList<ImageView>(Arrays.asList(icon_2, icon_4, icon_6, icon_8, icon_10, icon_12));
				break;
			case 5:
			default:
				background = RESOURCE_ID_NAV_OPEN_10;
				leftButtons = new ArrayList<Button>(Arrays.asList(button_1, button_3, button_5, button_7, button_9));
				rightButtons = new ArrayList<Button>(Arrays.asList(button_2, button_4, button_6, button_8, button_10));
				leftIcons = new ArrayList<ImageView>(Arrays.asList(icon_1, icon_3, icon_5, icon_7, icon_9));
				rightIcons = new ArrayList<ImageView>(Arrays.asList(icon_2, icon_4, icon_6, icon_8, icon_10));
				break;
		}
		
		//Populate views with buttons
		this.showingView.setBackgroundResource(background);
		populateColumn(leftButtons, leftIcons, this.leftColumnEntries);
		populateColumn(rightButtons, rightIcons, this.rightColumnEntries);
	}
	
	/**
	 * Requires each list to hold at least rows items; entries.get(i) throws when a column in the
	 * configuration is shorter than the row count.
	 */
	private void populateColumn(ArrayList<Button> buttons, ArrayList<ImageView> icons, ArrayList<NavigationMenuEntry> entries) {
		for (int i = 0; i < rows; i++) {
			Button btn = buttons.get(i);
			ImageView ic = icons.get(i);
			NavigationMenuEntry item = entries.get(i);
			// A BLANK entry keeps the slot's layout defaults and gets no map entries, so it shows
			// nothing and ignores clicks.
			if (item.type == EntryType.BLANK) {
				continue;
			}
			// A non-empty image name is resolved to a drawable id through ResourceCache and used
			// as the button background.
			if (item.image_uri.length() > 0) {
				DLog.v("Setting image");
				btn.setBackgroundResource(ResourceCache.retrieveDrawableResourceId(context, 
						item.image_uri));
			}
			btn.setText(item.name);
			btn.setOnClickListener(this);
			if (item.icon_uri != null && !item.icon_uri.isEmpty()) {
				ic.setImageURI(Uri.parse(item.icon_uri));
				// With no text, the icon gets fresh wrap-content params that pin it to the
				// parent's left edge and centre it vertically, replacing the params from the
				// layout.
				if (item.name.length() == 0) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp.addRule(RelativeLayout.CENTER_VERTICAL);
					ic.setLayoutParams(lp);
				}
				// Only entries with an icon URI are recorded here, so iconUriForEntryType returns
				// null for a type without one.
				this.iconUriByType.put(item.type, item.icon_uri);
			}
			this.iconByType.put(item.type, ic);
			this.entryForButton.put(btn, item);
			
			if (item.has_badge) {
				DLog.v("Found nav entry with badge");
				// Because the constructor fills the grid, BADGE_RETRIEVER must be set before the
				// menu is built, or before a later populateEntries call, for badges to load. The
				// container passed here is always frame_10.
				if (BADGE_RETRIEVER != null) {
					DLog.v("Loading badge");
					BADGE_RETRIEVER.retrieveBadgeForEntry(item, frame_10);
				} else {
					DLog.v("Tried to load badge but retirever is null");
				}
			}
		}
		// This runs once per column, with the same result each time. Row count 2 hides frames 5 to
		// 12 and then falls through into the 3-row case, which hides 7 to 12 again. For example, 4
		// rows shows frames 7 and 8 and hides 9 to 12. Counts outside 2 to 6 leave the frames as
		// the layout set them.
		switch (rows) {
			case 2:
				frame_5.setVisibility(View.GONE);
				frame_6.setVisibility(View.GONE);
				frame_7.setVisibility(View.GONE);
				frame_8.setVisibility(View.GONE);
				frame_9.setVisibility(View.GONE);
				frame_10.setVisibility(View.GONE);
				frame_11.setVisibility(View.GONE);
				frame_12.setVisibility(View.GONE);
			case 3:
				frame_7.setVisibility(View.GONE);
				frame_8.setVisibility(View.GONE);
				frame_9.setVisibility(View.GONE);
				frame_10.setVisibility(View.GONE);
				frame_11.setVisibility(View.GONE);
				frame_12.setVisibility(View.GONE);
				break;
			case 4:
				frame_7.setVisibility(View.VISIBLE);
				frame_8.setVisibility(View.VISIBLE);
				frame_9.setVisibility(View.GONE);
				frame_10.setVisibility(View.GONE);
				frame_11.setVisibility(View.GONE);
				frame_12.setVisibility(View.GONE);
				break;	
			case 5:
				frame_7.setVisibility(View.VISIBLE);
				frame_8.setVisibility(View.VISIBLE);
				frame_9.setVisibility(View.VISIBLE);
				frame_10.setVisibility(View.VISIBLE);
				frame_11.setVisibility(View.GONE);
				frame_12.setVisibility(View.GONE);
				break;
			case 6:
				frame_7.setVisibility(View.VISIBLE);
				frame_8.setVisibility(View.VISIBLE);
				frame_9.setVisibility(View.VISIBLE);
				frame_10.setVisibility(View.VISIBLE);
				frame_11.setVisibility(View.VISIBLE);
				frame_12.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The panel animation is picked by row count, with the 5-row one as the fallback, matching the
	 * default in populateEntries. Only this animation reports to onAnimationEnd; the arrow
	 * animation has no listener.
	 */
	private void performShowAnimation() {
		int resource = RESOURCE_ID_ANIMATION_SHOW_5;
		if (rows == 2) {
			resource = RESOURCE_ID_ANIMATION_SHOW_2;
		} else if (rows == 3) {
			resource = RESOURCE_ID_ANIMATION_SHOW_3;
		} else if (rows == 4) {
			resource = RESOURCE_ID_ANIMATION_SHOW_4;
		} else if (rows == 6) {
			resource = RESOURCE_ID_ANIMATION_SHOW_6;
		}
		Animation animation = AnimationUtils.loadAnimation(this.getContext(), resource);
		animation.setAnimationListener(this);
		showingView.startAnimation(animation);
		Animation animationArrow =  AnimationUtils.loadAnimation(this.getContext(), RESOURCE_ID_ANIMATION_ARROW_SHOW);
		// Fill before and after keep the arrow at its start pose before playing and at its end
		// pose afterward.
		animationArrow.setFillEnabled(true);
		animationArrow.setFillBefore(true);
		animationArrow.setFillAfter(true);
		if (!TOGGLE_MODIFIED) {
			buttonToggleShowing.startAnimation(animationArrow);
		}
	}
	
	private void performHideAnimation() {
		int resource = RESOURCE_ID_ANIMATION_HIDE_5;
		if (rows == 2) {
			resource = RESOURCE_ID_ANIMATION_HIDE_2;
		} else if (rows == 3) {
			resource = RESOURCE_ID_ANIMATION_HIDE_3;
		} else if (rows == 4) {
			resource = RESOURCE_ID_ANIMATION_HIDE_4;
		} else if (rows == 6) {
			resource = RESOURCE_ID_ANIMATION_HIDE_6;
		}
		Animation animation = AnimationUtils.loadAnimation(this.getContext(), resource);
		animation.setAnimationListener(this);
		// Fill after holds the panel in its hidden end pose until onAnimationEnd swaps in the
		// hiding view, so the showing view is not drawn again in between.
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		showingView.startAnimation(animation);
		Animation animationArrow =  AnimationUtils.loadAnimation(this.getContext(), RESOURCE_ID_ANIMATION_ARROW_HIDE);
		animationArrow.setFillEnabled(true);
		animationArrow.setFillBefore(true);
		animationArrow.setFillAfter(true);
		if (!TOGGLE_MODIFIED) {
			buttonToggleShowing.startAnimation(animationArrow);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Finishing a show only updates the state, because the showing view is already attached.
		// Finishing a hide also calls populate to replace it with the hiding view. An end in
		// either settled state changes nothing.
		switch (state) {
			case SHOWING_ANIMATING:
				state = State.SHOWING_NOT_ANIMATING;
				return;
			case HIDING_ANIMATING:
				state = State.HIDING_NOT_ANIMATING;
				populate();
				return;
			default:
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// nothing
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// nothing
	}
}
