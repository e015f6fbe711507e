package com.belravel.nba.mobile.locator.map.gl.icon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLUtils;

import com.belravel.nba.mobile.locator.data.Location;
import com.belravel.nba.mobile.locator.map.gl.GLHelper;
import com.belravel.nba.mobile.locator.map.gl.GLImage;
import com.belravel.nba.mobile.util.config.Config;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One location's icon on the GL map: background and image quads centred on the location, plus a
 * label and an optional menu button shown when selected.
 */
public class TilingMapIcon {

	private Location location;
	private RectF bounds;
	private RectF boundsButton;

	// icon background texture
	private FloatBuffer iconBackgroundCoords;
	private FloatBuffer iconImageCoords;

	private GLImage backgroundImage;
	private GLImage iconImage;
	private GLImage menuIconImage;

	// label texture, text is created dynamically
	private FloatBuffer labelBackgroundTextureCoords;
	private FloatBuffer labelBackgroundCoords;
	private FloatBuffer labelButtonCoords;
	private FloatBuffer menuIconImageTextureCoords;
	private int labelBackgroundTextureId;

	private static final float LABEL_PADDING = 24;

	private static float MENU_BUTTON_SIZE = 36.0f;
	private static final float MENU_BUTTON_SIZE_MDPI = 24.0f;
	private static final float MENU_BUTTON_SIZE_HDPI = 36.0f;

	public TilingMapIcon(Location location) {
		this.location = location;
		this.bounds = new RectF();
		this.boundsButton = new RectF();
		// Written on every construction, so all icons share the latest density setting.
		MENU_BUTTON_SIZE = (Config.isMDPI) ? MENU_BUTTON_SIZE_MDPI
				: MENU_BUTTON_SIZE_HDPI;
	}

	/**
	 * Location coordinates are fractions of the map size. For example, x = 0.25 on a 1024-wide map
	 * gives 256, and a 64-wide background then starts at 224. The bounds match the background
	 * quad, for tap testing.
	 */
	public void setBackground(GLImage backgroundImage, GLImage iconImage,
			PointF mapSize) {
		this.backgroundImage = backgroundImage;
		this.iconImage = iconImage;

		float mapX = location.x * mapSize.x;
		float mapY = location.y * mapSize.y;

		float backgroundX = mapX - (backgroundImage.size().x / 2);
		float backgroundY = mapY - (backgroundImage.size().y / 2);
		float iconX = mapX - (iconImage.size().x / 2);
		float iconY = mapY - (iconImage.size().y / 2);

		iconBackgroundCoords = GLHelper.wrap(backgroundX, backgroundY,
				backgroundImage.size().x, backgroundImage.size().y);
		iconImageCoords = GLHelper.wrap(iconX, iconY, iconImage.size().x,
				iconImage.size().y);

		bounds.set(backgroundX, backgroundY, backgroundX
				+ this.backgroundImage.size().x, backgroundY
				+ this.backgroundImage.size().y);
	}

	public void loadTextures(GL10 gl, GLImage backgroundImage,
			GLImage iconImage, GLImage menuIconImage, PointF mapSize) {
		setBackground(backgroundImage, iconImage, mapSize);
		setupLabelTexture(gl, menuIconImage);
	}

	/**
	 * Renders the name into a power-of-two texture and lays out the label quad below the icon,
	 * along with the menu button when present. The text size is the same value as the padding.
	 */
	private void setupLabelTexture(GL10 gl, GLImage menuIconImage) {
		this.menuIconImage = menuIconImage;

		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(LABEL_PADDING);

		Rect rect = new Rect();
		textPaint.getTextBounds(location.name, 0, location.name.length(), rect);

		// The text bounds are measured with the text at origin 0; the padding is added after.
		rect.right += LABEL_PADDING;
		rect.bottom += LABEL_PADDING;

		if (location.parentAmenity.hasMenu()) {
			rect.right += 10 + MENU_BUTTON_SIZE;
		}

		// The bitmap is rounded up to powers of two and kept at least 1×1. Only the used part is
		// sampled, for example 150/256 of the width for a 150-pixel label.
		float nextWidth = GLHelper.roundToPowerOfTwo(rect.width());
		float nextHeight = GLHelper.roundToPowerOfTwo(rect.height());

		if (nextWidth < 1) {
			nextWidth = 1;
		}
		if (nextHeight < 1) {
			nextHeight = 1;
		}

		Bitmap labelBackgroundBitmap = Bitmap.createBitmap((int) nextWidth,
				(int) nextHeight, Bitmap.Config.ARGB_8888);
		labelBackgroundBitmap.eraseColor(Color.BLACK);

		Canvas canvas = new Canvas(labelBackgroundBitmap);

		textPaint.setColor(Color.WHITE);
		canvas.drawText(this.location.name, LABEL_PADDING / 2, rect.height()
				- LABEL_PADDING / 2, textPaint);

		// now create texture
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		this.labelBackgroundTextureId = textures[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.labelBackgroundTextureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_REPEAT);

		// load into GL
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, labelBackgroundBitmap, 0);
		// The bitmap is recycled once it is uploaded, since GL now holds its own copy.
		labelBackgroundBitmap.recycle();

		// now get texture coordinates for image
		labelBackgroundTextureCoords = GLHelper.squareTextureCoordinates(
				rect.width() / nextWidth, rect.height() / nextHeight);

		// Shows only a MENU_BUTTON_SIZE corner of the menu image; for example, 36 of a 64-wide
		// image gives 0.5625.
		menuIconImageTextureCoords = GLHelper.squareTextureCoordinates(
				MENU_BUTTON_SIZE / this.menuIconImage.width(),
				MENU_BUTTON_SIZE / this.menuIconImage.height());

		// now lay out quad for label
		// label goes below the icon
		float y = bounds.bottom;
		// label x is centered
		float x = bounds.left - rect.width() / 2.0f + bounds.width() / 2;

		// now create vector for label
		labelBackgroundCoords = GLHelper.wrap(x, y, rect.width(), rect.height());

		// if location has menu, setup menu button
		if (this.location.parentAmenity.hasMenu()) {

			// create vector for menu button
			// vertically centered in the label
			y = y + (rect.height() - MENU_BUTTON_SIZE) / 2;
			// padding from right
			x = x + rect.width() - (10) - MENU_BUTTON_SIZE;

			// now create vector for menu button
			labelButtonCoords = GLHelper.wrap(x, y, MENU_BUTTON_SIZE,
					MENU_BUTTON_SIZE);

			// now set size for button tap handling
			boundsButton.set(x, y, x + MENU_BUTTON_SIZE, y + MENU_BUTTON_SIZE);
		}

	}

	public Location getLocation() {
		return this.location;
	}

	/**
	 * actually draw the icon on the gl screen
	 * 
	 * @param gl
	 */
	public void draw(GL10 gl) {
		// Nothing is drawn until loadTextures has placed the icon.
		if (this.backgroundImage == null || iconBackgroundCoords == null
				|| iconImageCoords == null) {
			return;
		}
		gl.glBindTexture(GL10.
				GL_TEXTURE_2D, this.backgroundImage.getTextureId());
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
				GLHelper.squareTextureCoordinates());
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, iconBackgroundCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.iconImage.getTextureId());
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
				GLHelper.squareTextureCoordinates());
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, iconImageCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

	}

	/**
	 * draws details for icon
	 * this is the text and the button
	 * @param gl
	 */
	public void drawDetail(GL10 gl) {

		// now draw label
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.labelBackgroundTextureId);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
				this.labelBackgroundTextureCoords);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.labelBackgroundCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		// draw menu button if location has menu
		if (this.location.parentAmenity.hasMenu()) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, this.menuIconImage.getTextureId());
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
					this.menuIconImageTextureCoords);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.labelButtonCoords);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		}
	}

	/**
	 * check if tap hits icon
	 * @param x
	 * @param y
	 * @return true if tap was ontop of icon
	 */
	public boolean hitTestIcon(float x, float y) {
		return this.bounds.contains(x, y);
	}

	/**
	 * check to see if hit is in button
	 * @param x
	 * @param y
	 * @return true if tap was on the menu button
	 */
	public boolean hitTestButton(float x, float y) {
		return this.boundsButton.contains(x, y);
	}

}
