/*
 * Turns a list of locations into tappable map icons and keeps track of one selected icon.
 * setMapSize and setLocations both rebuild one TilingMapIcon per location, keeping the previous
 * selection by location equality. loadTextures must then run on the GL thread: it uploads the
 * shared per-type images and lets each icon build its quads and label texture. draw renders every
 * icon and then the selected icon's label on top, and onTap uses the icons' bounds to change the
 * selection or report a menu-button tap.
 */
package com.belravel.nba.mobile.locator.map.gl.icon;

import android.content.Context;
import android.graphics.PointF;

import com.belravel.nba.mobile.locator.data.Amenity;
import com.belravel.nba.mobile.locator.data.Amenity.Type;
import com.belravel.nba.mobile.locator.data.Location;
import com.belravel.nba.mobile.locator.map.gl.GLImage;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class IconGroup {

	/**
	 * Receives the selected icon's location when the menu button in its label is tapped.
	 */
	public interface TilingMenuButtonTappedListener {

		public void onTilingMenuButtonTapped(Location menuProvider);

	}

	private TilingMenuButtonTappedListener menuButtonListener = null;

	private List<Location> locations = null;
	/**
	 * Holds one icon per location, in list order; once created, the same list object is cleared
	 * and refilled on each rebuild.
	 */
	private List<TilingMapIcon> icons = null;

	// image for the menu button in the label
	private GLImage labelButton;

	// images for icon for each type
	private Map<Type, GLImage> iconBackgroundTextures;
	/**
	 * Both maps are keyed by amenity type; the background map only points at the two shared images
	 * below, so loadTextures uploads those two directly instead of walking the map.
	 */
	private Map<Type, GLImage> iconImageTextures;
	private GLImage iconBackgroundDark;
	private GLImage iconBackgroundLight;

	private TilingMapIcon selectedIcon;
	private PointF mapSize;
	/**
	 * Cleared on every rebuild and set by loadTextures, because an icon's label texture and quads
	 * only exist after its loadTextures call; draw uses it to skip the selected label until then.
	 */
	private boolean texturesLoaded = false;

	public IconGroup(Context context) {

		setupImages(context);

	}

	public void setTilingMenuButtonTappedListener(
			TilingMenuButtonTappedListener listener) {
		this.menuButtonListener = listener;
	}

	/**
	 * mapSize is read only in loadTextures, where it scales each location's x and y into map
	 * coordinates.
	 */
	public void setMapSize(PointF mapSize) {
		this.mapSize = mapSize;
		setupIcons();
	}

	public void setLocations(List<Location> locations) {

		this.locations = locations;
		setupIcons();

	}

	/**
	 * Selection survives a rebuild by equality: if B was selected and the new list holds a
	 * location equal to B, B's new icon is reselected, otherwise the selection is dropped. New
	 * icons have no coordinates until loadTextures, so TilingMapIcon.draw skips them.
	 */
	private void setupIcons() {

		if (locations == null) {
			return;
		}

		// get selected location
		Location selectedLocation = null;
		if (selectedIcon != null) {
			selectedLocation = selectedIcon.getLocation();
		}

		// now clear all icons and selection
		selectedIcon = null;
		texturesLoaded = false;
		if (icons == null) {
			icons = new ArrayList<TilingMapIcon>();
		}
		icons.clear();

		// now create icons for current locations
		for (Location loopLocation : locations) {

			// create icon
			TilingMapIcon icon = new TilingMapIcon(loopLocation);

			// if icon was previous selected
			// then reselect it
			if (selectedLocation != null
					&& icon.getLocation().equals(selectedLocation)) {
				// If several new locations equal the old one, the last of them ends up selected.
				selectedIcon = icon;
			}

			icons.add(icon);
		}
	}

	/**
	 * Only builds GLImage objects, with no GL calls; the textures are uploaded later in
	 * loadTextures. Each of the 19 types gets one of two shared background instances and its own
	 * icon image.
	 */
	private void setupImages(Context context) {
		iconBackgroundTextures = new HashMap<Amenity.Type, GLImage>();
		iconImageTextures = new HashMap<Amenity.Type, GLImage>();

		iconBackgroundDark = new GLImage(context, R.drawable.map_button_dark);
		iconBackgroundLight = new GLImage(context, R.drawable.map_button_light);

		iconBackgroundTextures.put(Type.ATM, iconBackgroundLight);
		iconBackgroundTextures.put(Type.EAT, iconBackgroundLight);
		iconBackgroundTextures.put(Type.ELE, iconBackgroundDark);
		iconBackgroundTextures.put(Type.ESC, iconBackgroundDark);
		iconBackgroundTextures.put(Type.FAM, iconBackgroundLight);
		iconBackgroundTextures.put(Type.GUE, iconBackgroundLight);
		iconBackgroundTextures.put(Type.MED, iconBackgroundLight);
		iconBackgroundTextures.put(Type.MEN, iconBackgroundLight);
		iconBackgroundTextures.put(Type.MER, iconBackgroundLight);
		iconBackgroundTextures.put(Type.MET, iconBackgroundDark);
		iconBackgroundTextures.put(Type.RAM, iconBackgroundDark);
		iconBackgroundTextures.put(Type.SMK, iconBackgroundLight);
		iconBackgroundTextures.put(Type.STA, iconBackgroundDark);
		iconBackgroundTextures.put(Type.TEL, iconBackgroundLight);
		iconBackgroundTextures.put(Type.UNI, iconBackgroundLight);
		iconBackgroundTextures.put(Type.WOM, iconBackgroundLight);
		iconBackgroundTextures.put(Type.WTR, iconBackgroundLight);
		iconBackgroundTextures.put(Type.ENT, iconBackgroundDark);
		iconBackgroundTextures.put(Type.WHL, iconBackgroundDark);

		iconImageTextures.put(Amenity.Type.ATM, new GLImage(context,
				R.drawable.map_button_icon_atm));
		iconImageTextures.put(Amenity.Type.EAT, new GLImage(context,
				R.drawable.map_button_icon_refreshments));
		iconImageTextures.put(Amenity.Type.ELE, new GLImage(context,
				R.drawable.map_button_icon_elevator));
		iconImageTextures.put(Amenity.Type.ESC, new GLImage(context,
				R.drawable.map_button_icon_escalator));
		iconImageTextures.put(Amenity.Type.FAM, new GLImage(context,
				R.drawable.map_button_icon_family));
		iconImageTextures.put(Amenity.Type.GUE, new GLImage(context,
				R.drawable.map_button_icon_guest_services));
		iconImageTextures.put(Amenity.Type.MED, new GLImage(context,
				R.drawable.map_button_icon_first_aid));
		iconImageTextures.put(Amenity.Type.MEN, new GLImage(context,
				R.drawable.map_button_icon_mens));
		iconImageTextures.put(Amenity.Type.MER, new GLImage(context,
				R.drawable.map_button_icon_merchandise));
		iconImageTextures.put(Amenity.Type.MET, new GLImage(context,
				R.drawable.map_button_icon_metro));
		iconImageTextures.put(Amenity.Type.RAM, new GLImage(context,
				R.drawable.map_button_icon_ramp));
		iconImageTextures.put(Amenity.Type.SMK, new GLImage(context,
				R.drawable.map_button_icon_smoking));
		iconImageTextures.put(Amenity.Type.STA, new GLImage(context,
				R.drawable.map_button_icon_stairs));
		iconImageTextures.put(Amenity.Type.TEL, new GLImage(context,
				R.drawable.map_button_icon_telephone));
		iconImageTextures.put(Amenity.Type.UNI, new GLImage(context,
				R.drawable.map_button_icon_unisex));
		iconImageTextures.put(Amenity.Type.WOM, new GLImage(context,
				R.drawable.map_button_icon_womens));
		iconImageTextures.put(Amenity.Type.WTR, new GLImage(context,
				R.drawable.map_button_icon_water));
		iconImageTextures.put(Amenity.Type.ENT, new GLImage(context,
				R.drawable.map_button_icon_exit));
		iconImageTextures.put(Amenity.Type.WHL, new GLImage(context,
				R.drawable.map_button_icon_handicap_lift));

		// A single menu-button image shared by every icon's label.
		labelButton = new GLImage(context, R.drawable.map_info);
	}

	/**
	 * Needs the GL context current. Each shared image is uploaded once, then every icon gets the
	 * images for its amenity type plus mapSize to lay out its quads.
	 */
	public void loadTextures(GL10 gl) {
		iconBackgroundDark.loadTexture(gl);
		iconBackgroundLight.loadTexture(gl);
		labelButton.loadTexture(gl);

		for (Map.Entry<Type, GLImage> entry : iconImageTextures.entrySet()) {
			entry.getValue().loadTexture(gl);
		}

		for (TilingMapIcon icon : icons) {
			icon.loadTextures(gl,
					iconBackgroundTextures.get(icon.getLocation().parentAmenity.type),
					iconImageTextures.get(icon.getLocation().parentAmenity.type),
					labelButton, mapSize);
		}
		texturesLoaded = true;

	}

	/**
	 * Icons draw in list order, so later icons cover earlier ones; the selected label is drawn
	 * last so it sits above all icons.
	 */
	public void draw(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glFrontFace(GL10.GL_CW);

		// first draw all icons
		for (TilingMapIcon icon : icons) {
			icon.draw(gl);
		}

		// next draw selected
		if (selectedIcon != null && texturesLoaded) {
			selectedIcon.drawDetail(gl);
		}

		gl.glDisable(GL10.GL_BLEND);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * x and y must be in the same space as the icon bounds. A tap on the selected icon's menu
	 * button, when its amenity has a menu, is consumed. Otherwise every icon is tested: if
	 * selected A overlaps B and both are hit, A clears the selection and then B becomes selected.
	 * A tap that hits nothing leaves the selection as it was.
	 */
	public void onTap(float x, float y) {

		// first check to see if in menu button
		if (selectedIcon != null
				&& selectedIcon.getLocation().parentAmenity.hasMenu()
				&& selectedIcon.hitTestButton(x, y)) {
			// notify listener
			if (menuButtonListener != null) {
				menuButtonListener.onTilingMenuButtonTapped(selectedIcon
						.getLocation());
			}
			return;
		}

		// user didnt hit menu button
		// see if an icon was tapped
		for (TilingMapIcon icon : icons) {
			if (icon.hitTestIcon(x, y)) {
				// if icon was selected
				// unselect it
				if (selectedIcon == icon) {
					selectedIcon = null;
				} else {
					// if not selected
					// then select it!
					selectedIcon = icon;
				}
			}
		}

	}

	/**
	 * Selects the last icon whose location equals the argument; with no match the current
	 * selection stays, so this never deselects.
	 */
	public void selectLocation(Location location) {

		for (TilingMapIcon icon : icons) {
			if (icon.getLocation().equals(location)) {
				selectedIcon = icon;
			}
		}

	}

}
