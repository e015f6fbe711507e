/*
 * Shows a photo gallery as a grid of thumbnails, four per row and at most sixteen per page, with
 * titlebar arrows to page through larger galleries. Launch extras pick the gallery type and ids,
 * which decide the loading path, the id appended to the request and the analytics values.
 * loadWithNode wraps the parsed node in PhotoData, and populate builds the grid from it. Each
 * thumbnail uses its bitmap if it already has one; otherwise it is read from a local file in
 * canned mode or fetched through ThumbnailCache. Results arrive through onImageRetreived, which
 * also handles the optional banner. Tapping a thumbnail opens a slideshow of the current page's
 * photos.
 */
package com.belravel.nba.mobile.media.photos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.media.photos.data.Photo;
import com.belravel.nba.mobile.media.photos.data.PhotoData;
import com.belravel.nba.mobile.media.photos.slideshow.PhotoSlideshowActivity;
import com.belravel.nba.mobile.media.photos.slideshow.SlideshowPhoto;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotoThumbsActivity extends LoadingActivity implements View.OnClickListener, ImageCache.ImageCacheListener
{
	/**
	 * Together with Config.CANNED, decides whether missing thumbnails are read from local files
	 * instead of ThumbnailCache.
	 */
	private static boolean CANNED_THUMBS = true;
	/**
	 * Also the count above which paging starts; with rows four wide, sixteen fills four rows.
	 */
	public static int PAGE_MAX_THUMB_COUNT = 16;

	private ViewGroup rowsFrame;
	private PhotoData data;

	private View pageLeft;
	private View pageRight;

	/**
	 * Maps each laid-out photo to its ImageView so a bitmap that arrives later is drawn into the
	 * right view.
	 */
	private Map<Photo, ImageView> photoToView;

	/**
	 * One list per page, built by divvyUpPhotos; it is only set when the gallery needs more than
	 * one page.
	 */
	private ArrayList<ArrayList<Photo>> photos_for_page;

	private ArrayList<Photo> showing_photos;

	private ImageView bannerView;

	/**
	 * Pages are numbered from 1, and page_count stays 1 when the gallery fits on one page.
	 */
	private int page_count = 1;
	private int current_page = 1;
	/**
	 * Running index given to each photo as its thumbnail is laid out; it restarts at zero for each
	 * page.
	 */
	private int counter = 0;

	public static final String EXTRA_GALLERY_ID = "Photo thumbs activity extra gallery id";
	public static final String EXTRA_GALLERY_TYPE = "Photo thumbs activity extra gallery type";

	public static final String EXTRA_DATE = "Photo thumbs activity extra date";
	public static final String EXTRA_NAME = "Photo thumbs activity extra name";
	public static final String EXTRA_PATH = "Photo thumbs activity extra path";
	public static final String EXTRA_PLAYER_ID = "Photo thumbs activity extra player id";

	private String galleryId;
	private String playerId;
	private String date;
	private String name;
	private String path;
	private GalleryType type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so the overrides below, which use these fields, see them set
		// if the base class calls them during creation.
		Intent intent = getIntent();
		this.galleryId = getIntent().getStringExtra(EXTRA_GALLERY_ID);
		this.date = getIntent().getStringExtra(EXTRA_DATE);
		this.playerId = getIntent().getStringExtra(EXTRA_PLAYER_ID);
		this.name = getIntent().getStringExtra(EXTRA_NAME);
		this.type = GalleryType.fromString(getIntent().getStringExtra(EXTRA_GALLERY_TYPE));
		if (intent.hasExtra(EXTRA_PATH))
		{
			this.path = getIntent().getStringExtra(EXTRA_PATH);
		}
		else
			this.path = null;

		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getLoadingUrl()
	{
		if (path != null)
		{
			// Joins the base URL, the path and the type-specific id; for INSTAGRAM the id already
			// begins with "?teamId=", so it forms the query string.
			return BaseConfig.getBaseUrl(getOverrideLeagueString())+path+getLoadingId();
		}
		return null;
	}

	@Override
	protected int getLoadingPath() 
	{
		// PLAYER and INSTAGRAM have their own paths, while MEDIA and both cheer types share the
		// photos path.
		switch (type) {
		case PLAYER:
			return R.string.LOADING_PATH_PLAYER_PHOTOS;
		case INSTAGRAM:
			return R.string.LOADING_PATH_INSTAGRAM;
		default:
			return R.string.LOADING_PATH_PHOTOS;
		}
		
	}

	@Override
	protected String getLoadingId()
	{
		switch (type) {
		case PLAYER:
			return playerId;
		case MEDIA:
			return galleryId;
		case INSTAGRAM:
			// For example, galleryId 12 gives "?teamId=12".
			return (galleryId != null ? ("?teamId=" + galleryId) : null);

		default:
			return null;
		}
	}

	@Override
	protected void loadWithNode(Node node) 
	{
		data = new PhotoData(node);
		// Cached so populate can decide on paging from the count.
		gallery_photo_count = data.size();
	}

	@Override
	protected void populateTitlebar() 
	{	
		super.populateTitlebar();

		// The arrows start invisible, and populate shows them only when there is more than one
		// page.
		View lrl = inflate.inflate(R.layout.titlebar_split_arrows, null);
		titlebar.setLeftView(lrl);

		pageLeft = lrl.findViewById(R.id.titlebar_arrows_left);
		pageLeft.setVisibility(View.INVISIBLE);

		pageRight = lrl.findViewById(R.id.titlebar_arrows_right);
		pageRight.setVisibility(View.INVISIBLE);
	}

	private int gallery_photo_count;


	@Override
	protected void populateViews() 
	{
		setContentView(R.layout.photo_thumbs_activity);
		rowsFrame = (ViewGroup) findViewById(R.id.photo_thumbs_frame);
		bannerView = (ImageView) findViewById(R.id.photo_thumbs_banner);

	}

	@Override
	protected void populate() 
	{
		bannerView.setVisibility(View.GONE);

		// The banner starts hidden. A cached banner is formatted immediately; otherwise it is
		// fetched, and the result is handled in onImageRetreived.
		if (data.replay_photos)
		{
			if (ImageCache.containsImageForUrl(data.bannerUrl))
			{
				Bitmap map = ImageCache.cachedImageForUrl(data.bannerUrl);
				format.formatImageView(bannerView, map);
			}
			else
			{
				ImageCache.retreiveImage(mainHandler, data.bannerUrl, PhotoThumbsActivity.this, null);
			}


		}


		// Rebuilt on each populate, so a refresh starts with no mappings to earlier views.
		photoToView = new HashMap<>();

		if (gallery_photo_count > PAGE_MAX_THUMB_COUNT)
		{
			// Ceiling division: 40 photos give 40 / 16 = 2 pages, plus one for the remainder of 8,
			// so 3 pages.
			page_count = gallery_photo_count / PAGE_MAX_THUMB_COUNT;
			if ((gallery_photo_count % PAGE_MAX_THUMB_COUNT) != 0) page_count++;

			photos_for_page = divvyUpPhotos(data, page_count, PAGE_MAX_THUMB_COUNT);

			// current_page is kept across calls, so a repeated populate reopens the page that was
			// being viewed.
			showing_photos = photos_for_page.get(current_page-1);
			setTitle("Group "+current_page+" of "+page_count);
		}

		else
		{
			// A single page shows the PhotoData list itself, which is why it can be used as a list
			// of Photo.
			showing_photos = data;
			setTitle(data.title);
		}

		populateRows(showing_photos);

		if (page_count > 1)
		{
			pageLeft.setVisibility(View.VISIBLE);
			pageRight.setVisibility(View.VISIBLE);
			pageLeft.setOnClickListener(this);
			pageRight.setOnClickListener(this);
		}

	}

	/**
	 * Fills page_count lists in order and starts a new one whenever the running count reaches a
	 * multiple of max_sub_count. For example, 40 photos in pages of 16 give sizes 16, 16 and 8. If
	 * page_count is larger than needed, the extra pages are empty.
	 */
	private ArrayList<ArrayList<Photo>> divvyUpPhotos (ArrayList<Photo> photos, int page_count, int max_sub_count)
	{
		ArrayList<ArrayList<Photo>> ret = new ArrayList<>(page_count);
		int photo_counter = 0;
		for (int i=0; i<page_count; i++)
		{
			ArrayList<Photo> sub = new ArrayList<>(max_sub_count);
			while (photo_counter<photos.size())
			{
				sub.add(photos.get(photo_counter));
				photo_counter++;
				if ((photo_counter % max_sub_count) == 0) break;
			}
			ret.add(sub);
		}
		return ret;
	}

	private void populateRows(ArrayList<Photo> photos)
	{
		// Drops the previous page's rows before building the new ones; counter restarts so indexes
		// are relative to the page.
		rowsFrame.removeAllViews();
		counter = 0;
		// Steps by four, one row per step: 10 photos make rows starting at 0, 4 and 8, and the
		// last row holds two photos.
		for (int i = 0; i<photos.size(); i+=4)
		{
			View rowView = getThumbsRow(photos, i, photoToView);
			rowsFrame.addView(rowView);
		}
	}

	private View getThumbsRow(ArrayList<Photo> photos, int start_ind, Map<Photo, ImageView> photoViews)
	{
		View rowView = inflate.inflate(R.layout.photo_thumbs_row, null);

		// Slot ids in left-to-right order; slots past the end of the list are left as inflated.
		int[] thumb_views = new int[] {R.id.photo_thumbs_row_thumb_0,
				R.id.photo_thumbs_row_thumb_1, 
				R.id.photo_thumbs_row_thumb_2,
				R.id.photo_thumbs_row_thumb_3};

		for (int i=0; i<4; i++)
		{
			int thumb = thumb_views[i];

			int photo_ind = start_ind+i;
			if (photo_ind < photos.size())
			{
				Photo photo = photos.get(photo_ind);
				photo.counter = counter;
				counter++;

				// Uses the photo's current bitmap, which is null until a load has finished.
				ImageView iv = format.formatImageView(rowView, thumb, photo.thumb);
				iv.setOnClickListener(this);

				photoViews.put(photo, iv);
				// The tag lets onClick tell a thumbnail apart from the paging arrows.
				iv.setTag(photo);


				// Only photos without a bitmap are fetched, so returning to a page reuses
				// thumbnails already loaded.
				if (photo.thumb == null)
				{
					if (Config.CANNED && CANNED_THUMBS)
					{
						loadCannedThumb(photo);
					}
					else
					{
						ThumbnailCache.retreiveImage(mainHandler, photo.thumbUrl, PhotoThumbsActivity.this, photo);
					}
				}
			}

		}

		return rowView;
	}

	@Override
	public void onClick(View v) 
	{
		if (v.equals(pageLeft))
		{
			// There is no wraparound: the left arrow does nothing on the first page, and the right
			// arrow does nothing on the last.
			if (current_page == 1) return;
			decrementPage();
			titlebar.setCenterTitle("Group "+current_page+" of "+page_count);
		}
		else if (v.equals(pageRight))
		{
			if (current_page == page_count) return;
			incrementPage();
			titlebar.setCenterTitle("Group "+current_page+" of "+page_count);
		}

		else if (v.getTag() instanceof Photo)
		{
			Photo photo = (Photo) v.getTag();
			ArrayList<SlideshowPhoto> spls = new ArrayList<>();
			// The slideshow receives only the current page's photos, and the start index is the
			// tapped photo's position within that page.
			for (Photo p : showing_photos)
			{
				spls.add(new SlideshowPhoto(p));
			}

			Intent i = new Intent(PhotoThumbsActivity.this, PhotoSlideshowActivity.class);
			i.putExtra("Photo slideshow activity extra photos", spls);
			i.putExtra("photo slideshow activity extra title", data.title);
			i.putExtra("phto slidehow activity extra start index", showing_photos.indexOf(photo));
			i.putExtra("photo slideshow activity extra date", date != null ? date : "");
			if (playerId != null)
				i.putExtra("photo slideshow activity extra player id", playerId);
			if (galleryId != null)
				i.putExtra("photo slideshow activity extra gallery id", galleryId);
			i.putExtra("photo slideshow activity extra slideshow type", type.toString());
			super.startActivity(i);
		}

		// Every click is also passed to the base class, including the ones handled above.
		super.onClick(v);
	}

	private void decrementPage()
	{
		// The page number changes before the lookup because pages are stored at index current_page
		// - 1.
		current_page--;
		showing_photos = photos_for_page.get(current_page-1);
		// When called on the UI thread, as from onClick, runOnUiThread runs this immediately.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				populateRows(showing_photos);
			}
		});
	}

	private void incrementPage()
	{
		current_page++;
		showing_photos = photos_for_page.get(current_page-1);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				populateRows(showing_photos);
			}
		});
	}


	/**
	 * Handles both banner and thumbnail results. The banner is matched by URL first; any other
	 * result needs a Photo as its object.
	 */
	@Override
	public synchronized void onImageRetreived(String url, Bitmap bitmap, Object objectForUrl) 
	{
		if ((data != null) && url.equals(data.bannerUrl))
		{
			if (setBannerAdBitmap(bitmap))
			{
				bannerView.setVisibility(View.VISIBLE);
			}
		}
		else if (objectForUrl instanceof Photo)
		{
			Photo photo = (Photo) objectForUrl;
			// The bitmap is stored on the photo even if its view is no longer shown, so the next
			// populateRows shows it without fetching again.
			photo.thumb = bitmap;


			// Photos that have not been laid out get no view update.
			if (photoToView.containsKey(photo))
			{
				format.formatImageView(photoToView.get(photo), photo.thumb);
			} 
		}
	}

	private boolean setBannerAdBitmap (Bitmap bitmap)
	{
		//configure the banner ad
		if (bitmap!=null)
		{
			// scale the banner to display at full width
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();

			// Keeps the aspect ratio at full display width: a 600 by 100 bitmap on a display 1080
			// wide becomes 1080 by 180.
			Bitmap new_bitmap = Bitmap.createScaledBitmap(bitmap, Config.DISPLAY_WIDTH, (Config.DISPLAY_WIDTH*height/width), true);
			if (new_bitmap != null)
			{
				bannerView.setImageBitmap(new_bitmap);
				return true;
			}
		}
		return false;
	}

	private void loadCannedThumb(Photo photo)
	{

		// In canned mode, thumbUrl is a local file path.
		File file = new File(photo.thumbUrl);
		InputStream is = null;

		try 
		{
			is = new FileInputStream(file);
			if (is != null)  
			{
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				// Delivered synchronously through the same callback as downloaded thumbnails. A
				// missing or undecodable file leaves the thumbnail empty.
				onImageRetreived(photo.thumbUrl, bitmap, photo);
			}
		} 
		catch (FileNotFoundException e) 
		{

		}
		catch (SecurityException e)
		{

		}
		finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void onBackPressed() 
	{
		ImageCache.clearCache();
		super.onBackPressed();
	}

	@Override
	protected int getAnalyticsMajorResource()
	{
		return (type == GalleryType.PLAYER) ? R.string.analytics_res_major_player_photo_thumbs : R.string.analytics_res_major_photo_thumbs;
	}

	@Override
	public String getAnalyticsMinorString()
	{
		// Uses the player id for player galleries and the gallery id for all other types, and
		// either may be null.
		return (type == GalleryType.PLAYER) ? playerId : galleryId;
	}
	
	@Override
	public boolean shouldAutoupdate()
	{
		return false;
	}

	@Override
	protected boolean usesRefreshButton() {
		return true;
	}

	public enum GalleryType
	{
		MEDIA,
		PLAYER,
		CHEER_GALLERY,
		CHEER_ROSTER,
		INSTAGRAM;

		/**
		 * Matching ignores case. MEDIA also covers an empty string, and any unmatched value falls
		 * through to CHEER_ROSTER.
		 */
		public static GalleryType fromString (String string)
		{
			if (string.equalsIgnoreCase("MEDIA")||(string.equalsIgnoreCase(""))) return GalleryType.MEDIA;
			if (string.equalsIgnoreCase("PLAYER")) return GalleryType.PLAYER;
			else if (string.equalsIgnoreCase("INSTAGRAM")) return GalleryType.INSTAGRAM;
			else if (string.equalsIgnoreCase("CHEER_GALLERY")) return GalleryType.CHEER_GALLERY;
			else return GalleryType.CHEER_ROSTER;
		}
	};
}
