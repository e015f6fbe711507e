/*
 * A vertical LinearLayout that downloads a media feed and lists up to four items, each with
 * thumbnail, title and date, under a "Latest News" title. Inflation runs the two-argument
 * constructor, which adds a progress bar. loadMediaItems fetches and flattens the feed on an io
 * thread and hands the list to the main thread, where the rows replace the progress bar, or an
 * error message does if the fetch throws. A "See More" link is added only when mYCURL is non-empty
 * at the moment the rows are built, so setYCURL must be called before the result arrives for the
 * link to appear.
 */
package com.belravel.nba.mobile.home.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.media.MediaActivity;
import com.belravel.nba.mobile.media.data.MediaData;
import com.belravel.nba.mobile.media.data.MediaGroup;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MediaItemListView extends LinearLayout {

	//View
	private Context mContext;
	/**
	 * Set only by the two-argument constructor used during inflation; with the one-argument
	 * constructor, this and mContext remain null.
	 */
	private ProgressBar mProgressBar;

	//Data
	private Subscription mSubscription;
	/**
	 * Read twice: when rows are built, to decide whether See More is added, and again when that
	 * link is tapped.
	 */
	private String mYCURL;

	/**
	 * The only text addErrorView shows.
	 */
	private static final String MESSAGE_ERROR = "Something went wrong. Please try again later.";

	public MediaItemListView(Context context) {
		super(context);
	}

	public MediaItemListView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		this.mContext = context;

		//setup container
		this.setOrientation(LinearLayout.VERTICAL);

		//add progress bar
		this.mProgressBar = new ProgressBar(this.mContext);
		// Full width, so the spinner spans the container until a result replaces it.
		this.addView(this.mProgressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void loadMediaItems(String urlString) {
		// The request runs on the io scheduler and the callbacks on the main thread. Calling this
		// again starts a fresh request and overwrites the stored subscription.
		mSubscription = getMediaItemList(urlString)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<MediaItem>>() {
					@Override
					public void onCompleted() {
						// Called after the single emitted list, releasing the subscriber.
						unsubscribe();
					}

					@Override
					public void onError(Throwable e) {
						// Reached when the callable throws, for example on a connection or parse
						// failure.
						MediaItemListView.this.mProgressBar.setVisibility(View.GONE);
						MediaItemListView.this.addErrorView();
					}

					@Override
					public void onNext(List<MediaItem> mediaItemList) {
						// fromCallable emits one list, so the rows are built once per load.
						MediaItemListView.this.mProgressBar.setVisibility(View.GONE);
						MediaItemListView.this.addMediaItemViews(mediaItemList);
					}
				});
	}

	public void setYCURL(String ycUrl) {
		this.mYCURL = ycUrl;
	}

	private Observable<List<MediaItem>> getMediaItemList(String url) {
		return Observable.fromCallable(new Callable<List<MediaItem>>() {
			@Override
			public ArrayList<MediaItem> call() throws Exception {		
				// The given path is appended to Config.getBaseUrl() to form the GET URL.
				Connection connection = ConnectionFactory.getConnection(Config.getBaseUrl() + url, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, true);
	
				ArrayList<MediaItem> mediaItemList = new ArrayList<>();

				// Without data or a successful response the result is an empty list, so onNext
				// runs and shows the title with no rows.
				if (connection.data != null && connection.successfulResponse()) {
					Node node = NodeFactory.nodeFromBytes(connection.data);

					MediaData mediaData = new MediaData(node);
					Iterator<MediaGroup> iterator = mediaData.iterator();

					// Items from every group are appended in iterator order, group by group.
					while (iterator.hasNext()) {
						MediaGroup mediaGroup = iterator.next();
						Iterator<MediaItem> itr = mediaGroup.iterator();

						while (itr.hasNext()) {
							MediaItem mediaItem = itr.next();
							mediaItemList.add(mediaItem);
						}
					}
				}
				return mediaItemList;
			}
		});
	}

	private void addMediaItemViews(List<MediaItem> mediaItemList) {

		// Removing all children clears the progress bar and any rows from an earlier load.
		this.removeAllViews();

		//add title view
		TextView titleText = new TextView(this.mContext);
		titleText.setText("Latest News");
		titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		titleText.setPadding(UiUtils.dpToPixels(10), UiUtils.dpToPixels(10), 0, UiUtils.dpToPixels(5));
		titleText.setTextColor(Color.BLACK);
		this.addView(titleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// At most four rows are shown. For example, 2 items give 2 rows, 7 items give rows for
		// indexes 0 to 3 only, and an empty list leaves just the title.
		if (mediaItemList.size() < 4) {
			for (final MediaItem mediaItem : mediaItemList) {
				View mediaItemView = LayoutInflater.from(mContext).inflate(R.layout.item_media_item_in_list, null);
				addViewDetails(mediaItemView, mediaItem);

				// Full width and wrap-content height, so each row stacks under the previous one in
				// this vertical layout.
				this.addView(mediaItemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		} else {
			for (int i = 0; i < 4; i++) {
				MediaItem mediaItem = mediaItemList.get(i);

				View mediaItemView = LayoutInflater.from(mContext).inflate(R.layout.item_media_item_in_list, null);
				addViewDetails(mediaItemView, mediaItem);

				this.addView(mediaItemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}

		// Null and empty both skip the link, because TextUtils.isEmpty treats them alike.
		if (!TextUtils.isEmpty(mYCURL)) {
			//add see more
			TextView seeMoreText = new TextView(mContext);
			seeMoreText.setText("See More");
			seeMoreText.setTypeface(seeMoreText.getTypeface(), Typeface.BOLD);
			seeMoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			seeMoreText.setPadding(0, UiUtils.dpToPixels(5), UiUtils.dpToPixels(20), UiUtils.dpToPixels(10));
			seeMoreText.setTextColor(Color.BLACK);
			seeMoreText.setGravity(Gravity.END);

			seeMoreText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the value of mYCURL at tap time.
					YCUrlResolver.get().resolveUrl(mYCURL, mContext);
				}
			});

			this.addView(seeMoreText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private void addViewDetails(View mediaItemView, final MediaItem mediaItem) {
		ImageView imageView = ((ImageView) mediaItemView.findViewById(R.id.image_view));
		TextView title = ((TextView) mediaItemView.findViewById(R.id.title));
		// This row layout has a date field that the grid cell does not; it is filled from
		// date_string.
		TextView date = ((TextView) mediaItemView.findViewById(R.id.date));

		// The thumbnail is loaded only for a non-empty URL and is scaled with fit().centerCrop()
		// to fill the image view.
		if (!TextUtils.isEmpty(mediaItem.thumbUrl)) {
			Picasso.with(mContext).load(mediaItem.thumbUrl).fit().centerCrop().into(imageView);
		}

		title.setText(mediaItem.title);
		date.setText(mediaItem.date_string);

		mediaItemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A video item is opened with "VOD" as the third argument; any other type gets
				// null.
				MediaActivity.playMediaItem(mContext, mediaItem, mediaItem.type == MediaItem.Type.VIDEO ?
						"VOD" :
						null);
			}
		});
	}

	private void addErrorView() {
		// The message replaces every child, progress bar included, and it is sized to its text
		// rather than the full width.
		this.removeAllViews();

		TextView errorText = new TextView(this.mContext);
		errorText.setText(MESSAGE_ERROR);
		errorText.setTextColor(Color.BLACK);

		this.addView(errorText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
