/*
 * A TableLayout that downloads a media feed and shows the first four items as a two-by-two grid,
 * with a "Media" title above and a "See More" link below. When inflated, the two-argument
 * constructor sets up the context and a progress bar. loadMediaItems then fetches and parses the
 * feed on an io thread and delivers the flattened item list on the main thread. onNext replaces
 * every child with the grid, and onError replaces them with a message. The See More link reads
 * mYCURL only when tapped, so setYCURL may be called before or after loading.
 */
package com.belravel.nba.mobile.home.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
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

public class MediaItemGridView extends TableLayout {

	//View
	private Context mContext;	
	/**
	 * Created by the two-argument constructor, which is the one inflation uses; the one-argument
	 * constructor leaves both this and mContext null.
	 */
	private ProgressBar mProgressBar;

	//Data
	private Subscription mSubscription;
	/**
	 * Passed to YCUrlResolver when See More is tapped; it is read at click time, not when the grid
	 * is built.
	 */
	private String mYCURL;

	private static final String MESSAGE_ERROR = "Something went wrong. Please try again later.";

	public MediaItemGridView(Context context) {
		super(context);
	}

	public MediaItemGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mContext = context;

		//setup Table layout
		this.setOrientation(TableLayout.VERTICAL);

		//add progress bar
		this.mProgressBar = new ProgressBar(this.mContext);
		// Until a result arrives, the progress bar is the only child; both result paths later
		// remove it through removeAllViews.
		this.addView(this.mProgressBar, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void loadMediaItems(String urlString) {
		// fromCallable runs the blocking request on the io scheduler, and observeOn moves the
		// callbacks to the main thread so they can change views. Each call starts a new request
		// and overwrites the stored subscription.
		mSubscription = getMediaItemList(urlString)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<MediaItem>>() {
					@Override
					public void onCompleted() {
						// onCompleted follows the single onNext, and unsubscribing here releases
						// the subscriber.
						unsubscribe();
					}

					@Override
					public void onError(Throwable e) {
						// Any exception thrown while connecting or parsing inside the callable
						// ends up here.
						MediaItemGridView.this.mProgressBar.setVisibility(View.GONE);
						MediaItemGridView.this.addErrorView();
					}

					@Override
					public void onNext(List<MediaItem> mediaItemList) {
						// fromCallable emits exactly one list, so the grid is built once per load.
						MediaItemGridView.this.mProgressBar.setVisibility(View.GONE);
						MediaItemGridView.this.addMediaItemViews(mediaItemList);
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
				// The argument is a path appended to Config.getBaseUrl() to form the full GET URL.
				Connection connection = ConnectionFactory.getConnection(Config.getBaseUrl() + url, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, true);
			
				ArrayList<MediaItem> mediaItemList = new ArrayList<>();

				// With no data or an unsuccessful response, the callable returns an empty list
				// rather than throwing, so onNext, not onError, receives it.
				if (connection.data != null && connection.successfulResponse()) {
					Node node = NodeFactory.nodeFromBytes(connection.data);

					MediaData mediaData = new MediaData(node);
					Iterator<MediaGroup> iterator = mediaData.iterator();

					// Groups are flattened in iterator order. For example, groups holding 3 and 2
					// items give a five-item list whose first three entries come from the first
					// group.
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

		// Clearing first drops the progress bar and any earlier content, so a repeated load does
		// not stack a second grid.
		this.removeAllViews();

		//add title view
		TextView titleText = new TextView(this.mContext);
		titleText.setText("Media");
		titleText.setTypeface(titleText.getTypeface(), Typeface.BOLD);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		titleText.setPadding(UiUtils.dpToPixels(10), UiUtils.dpToPixels(10), 0, UiUtils.dpToPixels(5));
		titleText.setTextColor(Color.BLACK);
		this.addView(titleText, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		//first row
		View mediaItemView1 = LayoutInflater.from(mContext).inflate(R.layout.item_media_item_in_grid, null);
		addViewDetails(mediaItemView1, mediaItemList.get(0));

		View mediaItemView2 = LayoutInflater.from(mContext).inflate(R.layout.item_media_item_in_grid, null);
		addViewDetails(mediaItemView2, mediaItemList.get(1));

		TableRow firstRow = new TableRow(mContext);
		// A width of 0 with weight 1.0 on both cells splits each row's width equally between its
		// two items.
		firstRow.addView(mediaItemView1, new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		firstRow.addView(mediaItemView2, new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

		this.addView(firstRow);

		//second row
		View mediaItemView3 = LayoutInflater.from(mContext).inflate(R.layout.item_media_item_in_grid, null);
		addViewDetails(mediaItemView3, mediaItemList.get(2));

		View mediaItemView4 = LayoutInflater.from(mContext).inflate(R.layout.item_media_item_in_grid, null);
		addViewDetails(mediaItemView4, mediaItemList.get(3));

		TableRow secondRow = new TableRow(mContext);
		secondRow.addView(mediaItemView3, new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		secondRow.addView(mediaItemView4, new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

		this.addView(secondRow);

		//add see more
		TextView seeMoreText = new TextView(mContext);
		seeMoreText.setText("See More");
		seeMoreText.setTypeface(seeMoreText.getTypeface(), Typeface.BOLD);
		seeMoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		seeMoreText.setPadding(0, UiUtils.dpToPixels(5), UiUtils.dpToPixels(20), UiUtils.dpToPixels(10));
		seeMoreText.setTextColor(Color.BLACK);
		seeMoreText.setGravity(Gravity.END);

		// The link is added whatever mYCURL holds at build time; the value is read only on click.
		seeMoreText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				YCUrlResolver.get().resolveUrl(mYCURL, mContext);
			}
		});

		this.addView(seeMoreText, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void addViewDetails(View mediaItemView, MediaItem mediaItem) {
		ImageView imageView = ((ImageView) mediaItemView.findViewById(R.id.image_view));
		TextView title = ((TextView) mediaItemView.findViewById(R.id.title));

		// The thumbnail loads only for a non-empty URL; fit().centerCrop() scales it to the image
		// view's size and crops the overflow.
		if (!TextUtils.isEmpty(mediaItem.thumbUrl)) {
			Picasso.with(mContext).load(mediaItem.thumbUrl).fit().centerCrop().into(imageView);
		}

		title.setText(mediaItem.title);

		mediaItemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Video items are opened with "VOD" as the third argument, and every other type
				// with null.
				MediaActivity.playMediaItem(mContext, mediaItem, mediaItem.type == MediaItem.Type.VIDEO ?
						"VOD" :
						null);
			}
		});
	}

	private void addErrorView() {
		// The error text replaces all children, including the progress bar.
		this.removeAllViews();

		TextView errorText = new TextView(this.mContext);
		errorText.setText(MESSAGE_ERROR);
		errorText.setTextColor(Color.BLACK);

		this.addView(errorText, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
