package com.belravel.common.android.ui.menu.side;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravel.common.android.ui.menu.NavigationMenu;

/**
 * Base of the side navigation menus: builds its views, loads its entries from the menu config
 * (RESOURCE_ID_CONFIG_FILE, a raw XML resource) and shows them when created. The app sets the
 * RESOURCE_* ids of its menu layouts before the first menu is inflated.
 */
public abstract class SideNavigationMenu extends FrameLayout implements AdapterView.OnItemClickListener {

	/** Tells whether a menu icon is shown in its own colours rather than tinted. */
	public interface ImageTintCheck {
		boolean imageIsNotTinted(String iconUrl);
	}

	public static int RESOURCE_ID_CONFIG_FILE;
	public static int RESOURCE_ID_LAYOUT_MENU;
	public static int RESOURCE_ID_LIST;
	public static int RESOURCE_ID_LAYOUT_MENU_LIST_ITEM;
	public static int RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_RADIO;
	public static int RESOURCE_ID_LAYOUT_MENU_LIST_IMAGE;
	public static int RESOURCE_ID_LAYOUT_MENU_LIST_TEAM_LOGO;
	public static int RESOURCE_ID_LAYOUT_MENU_LIST_DIVIDER;
	public static int RESOURCE_ID_MENU_LIST_HEADER_LABEL;
	public static int RESOURCE_ID_MENU_LIST_ITEM_LABEL;
	public static int RESOURCE_ID_MENU_LIST_ITEM_ICON;
	public static int RESOURCE_ID_MENU_LIST_ITEM_INDICATOR;
	public static int RESOURCE_ID_IMAGE_VIEW;
	public static int RESOURCE_ID_ITEM_BG_COLOR;
	public static int RESOURCE_ID_ITEM_BG_STATE;
	public static int RESOURCE_ID_ITEM_BG_SELECTED;

	/** 0: the older menu config, which may add team and sponsor logo rows. */
	public static int MENU_XML_VERSION = 0;
	public static boolean USE_LOW_MEMORY = false;
	/** The position of the entry the user is on, shared by every menu. */
	public static int currentMenuItemPos = -1;
	/** By default icons whose URL says "untinted" keep their colours. */
	public static ImageTintCheck imageTintCheck = new ImageTintCheck() {
		@Override
		public boolean imageIsNotTinted(String iconUrl) {
			// A null URL counts as tinted.
			return iconUrl != null && iconUrl.contains("untinted");
		}
	};

	protected static boolean showSponsorLogo = true;

	public SideNavigationMenu(Context context) {
		this(context, null, 0);
	}

	public SideNavigationMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideNavigationMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// These run inside the FrameLayout constructor chain, before the subclass's field
		// initializers and constructor body. Implementations cannot rely on subclass fields set
		// there. Views come first, then entries, then the entries are put into the views.
		loadViews();
		loadEntries();
		populateEntries();
	}

	protected abstract void loadViews();

	public abstract void loadEntries();

	protected abstract void populateEntries();

	public abstract void setListener(NavigationMenu.NavigationMenuListener listener);

	/** Rows are clicked through their own list's callbacks; plain item clicks do nothing. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public void removeListener() {
		// Every setListener implementation must accept null.
		setListener(null);
	}

	public abstract void cleanUp();

	public abstract void setPosition(int position);

	public abstract int getPosition();

	public abstract void updateSponsorLogo(boolean value);

	/** Marks a row as the current one (or not); its label and icon follow. */
	public static void setSelectedItemState(Context context, boolean selected, View row) {
		setSelectedItemState(context, selected, null, null, row);
	}

	public static void setSelectedItemState(Context context, boolean selected, TextView label, ImageView icon, View row) {
		// Each part left null is skipped, so a row can be marked on its own.
		if (row != null) row.setSelected(selected);
		if (label != null) label.setSelected(selected);
		if (icon != null) icon.setSelected(selected);
	}
}
