/*
 * Shows one player's profile page: a card of bio facts, up to six headline stats, season and
 * career bar graphs, recent-game and per-section stat tables, and up to six related media items.
 * onCreate reads the player id, an image URL and favorite candidates from the intent extras; the
 * base loading activity then calls loadWithNode with the fetched node, and populate fills the
 * views that populateViews bound earlier. When Config.isNBADLeagueApp() is true, a favorite star
 * in the options menu adds or removes the player from a list that is read from a private file in
 * onCreate and written back in onPause. Layout differs by Config.isTABLET, with a grid of media
 * cards on tablets and a vertical list on phones.
 */
package com.belravel.nba.mobile.statistics.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.gamestats.player.fragment.StatsGroupView;
import com.belravel.nba.mobile.personalization.data.FavoritePlayer;
import com.belravel.nba.mobile.social.ShareLauncher;
import com.belravel.nba.mobile.social.TwitterKitActivity;
import com.belravel.nba.mobile.social.hub.TwitterKitData;
import com.belravel.nba.mobile.statistics.player.data.PlayerData;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TabletPlayerActivity extends com.belravel.common.android.loading.LoadingActivity implements com.belravel.common.android.analytics.MSGAdobeManager.LoadingAdobeTracker, com.belravel.nba.mobile.c2dm.BetterC2DMManager.RegistrationListener
{
	/**
	 * Intent extra keys; EXTRA_PLAYER and LEAGUE_PLAYER_LIST carry serialized FavoritePlayer data
	 * used as candidates when the user stars this player.
	 */
	public static final String EXTRA_ID = "Player activity extra player id";
	public static final String EXTRA_PLAYER = "Player activity extra player";
	public static final String LEAGUE_PLAYER_LIST = "Player activity extra player list";

	/**
	 * Parsed page data; null until loadWithNode runs, and populate, onClick, getAdobePageDetail
	 * and PlayerBioButtonClick all read it.
	 */
	private PlayerData data;
	/**
	 * Set only when the node holds a PlayerCard child with a TwitterKit child; while null the
	 * social label stays hidden.
	 */
	private TwitterKitData twitterKitData;
	private VerticalBarStatView seasonBarGraph;
	private VerticalBarStatView careerBarGraph;
	private ShareLauncher mShareLauncher;
	/**
	 * Six value and heading view pairs, filled by index from the leader stats in populate.
	 */
	private ArrayList<PlayerCardStat> stats;
	/**
	 * Image URL passed by the caller; when present it is loaded in populateViews and stops
	 * populate from loading the card's own image.
	 */
	private String imageUrl;
	private String playerId;
	private TextView relatedMediaButton;
	private View relatedMediaButtonFrame;
	private TextView segLeft;
	private TextView segRight;
	/**
	 * Screen width in pixels from onCreate, divided by the column count to size each tablet media
	 * card.
	 */
	private int width;
	private LinearLayout statsFrame;

	/**
	 * Preference key recording that the phone overlay was tapped away, so it is shown once per
	 * install.
	 */
	private static final String OVERLAY_ACK = "d league player page overlay ack";

	@Nullable
	@BindView(R.id.player_activity_bio_card_text)
	TextView playerActivityBioCardText;

	@Nullable
    @BindView(R.id.player_activity_bio_card_layout)
    RelativeLayout playerActivityBioCardLayout;

    @Nullable
    @BindView(R.id.player_activity_bio_card)
    CardView playerBioCard;

	@Nullable
    @BindView(R.id.player_twitter_label)
    TextView playerTwitterLabel;

	@Nullable
    @BindView(R.id.player_read_more_label)
    TextView playerReadMoreLabel;

	private TextView playerCardName;
	private TextView playerCardBasicInfo;
	private TextView playerCardCollege;
	private TextView playerCardBirthday;
	private TextView playerCardExperience;
	private TextView playerCardAge;
	private ImageView playerCardImage;

	/**
	 * Private file holding the serialized favorites list, read in onCreate and rewritten in
	 * onPause.
	 */
	public static final String FAV_PLAYER_FILE_NAME = "fav_players";

	public static String IMAGE_URL = "tablet player activity imageUrl data";

	/**
	 * Player passed in EXTRA_PLAYER; preferred over searching players when the star is tapped.
	 */
	private FavoritePlayer player;

	private ArrayList<FavoritePlayer> players;

	/**
	 * Whether playerId is in selectedFavorites; drives the star icon and the add or remove branch.
	 */
	private boolean isFavorite;

	/**
	 * In-memory favorites; starts empty and stays empty if the file is missing or unreadable.
	 */
	private ArrayList<FavoritePlayer> selectedFavorites;


	/**
	 * Builds an intent carrying only the player id, so no image URL or favorite candidates are
	 * passed.
	 */
	public static Intent getIntent(Context context, String playerId)
	{
		Intent intent = new Intent(context, com.belravel.nba.mobile.statistics.player.TabletPlayerActivity.class);
		intent.putExtra(com.belravel.nba.mobile.statistics.player.TabletPlayerActivity.EXTRA_ID, playerId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Extras are read before super.onCreate, so playerId, imageUrl and the candidates are set
		// by the time the base class runs.
		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				// An empty id is skipped, leaving playerId null.
				if (!TextUtils.isEmpty(extras.getString(com.belravel.nba.mobile.statistics.player.TabletPlayerActivity.EXTRA_ID)))
				{
					this.playerId = extras.getString(com.belravel.nba.mobile.statistics.player.TabletPlayerActivity.EXTRA_ID);
				}
				if (extras.containsKey(IMAGE_URL))
				{
					this.imageUrl = extras.getString(IMAGE_URL);
				}
				if (extras.containsKey(LEAGUE_PLAYER_LIST)){
                    this.players = (ArrayList<FavoritePlayer>)extras.getSerializable(LEAGUE_PLAYER_LIST);
                }
				if (extras.containsKey(EXTRA_PLAYER)){
					this.player = (FavoritePlayer)extras.getSerializable(EXTRA_PLAYER);
				}
			}
		}

		// The share launcher is built after super.onCreate and gets the analytics strings, where
		// the minor string is playerId.
		super.onCreate(savedInstanceState);

		mShareLauncher = new ShareLauncher(this, getAnalyticsMajorString(), getAnalyticsMinorString());

        // Width in pixels of the default display at creation time; not recomputed later.
        android.view.Display display = getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        width = size.x;

		if (Config.isNBADLeagueApp()){
			isFavorite = false;

			selectedFavorites = new ArrayList<FavoritePlayer>();
			// Reads back the list written by onPause; on first run the file does not exist, the
			// exception is printed, and the empty list created above is kept.
			try {
				FileInputStream fis = openFileInput(FAV_PLAYER_FILE_NAME);
				ObjectInputStream is = new ObjectInputStream(fis);
				selectedFavorites = (ArrayList<FavoritePlayer>) is.readObject();
				is.close();
				fis.close();
			}catch (IOException | ClassNotFoundException e) {
				e.printStackTrace();
			}

			// Marks the player as a favorite when any saved entry has the same playerID.
			for (FavoritePlayer playerTemp : selectedFavorites){
				if (playerId.equals(playerTemp.playerID)){
					isFavorite = true;
					break;
				}
			}
		}
	}

	/**
	 * The star starts from the menu resource icon and switches to the full star only when
	 * isFavorite is set; the icon is tinted in both cases.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		if (Config.isNBADLeagueApp()){
			getMenuInflater().inflate(R.menu.favorite_activity, menu);
			MenuItem favActivity = menu.findItem(R.id.action_favorite);
			if (favActivity != null) {

				if (isFavorite) {
					favActivity.setIcon(R.drawable.icon_star_full);
				}

				com.belravel.common.android.ui.menu.YinzMenuActivity.tintMenuIcon(this, favActivity);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Toggles favorite state; the list change, the BetterC2DMManager call and the analytics event
	 * happen together, so all three stay in step.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if (Config.isNBADLeagueApp()) {
			int menuItem = item.getItemId();
			if (menuItem == R.id.action_favorite){
				if (isFavorite){
					// Removes the first entry whose id matches, then breaks out at once, because
					// continuing a for-each after removing from the list would throw a
					// ConcurrentModificationException.
					for (FavoritePlayer playerTemp : selectedFavorites) {
						if (playerId.equals(playerTemp.playerID)) {
							selectedFavorites.remove(playerTemp);
							BetterC2DMManager.removeFavoritePlayer(playerTemp, this);
							AnalyticsManager.registerPlayerUnFavorite(getAnalyticsMajorString(), getAnalyticsMinorString(), playerId);
							isFavorite = false;
							break;
						}
					}
				}else{
					// Adding uses the EXTRA_PLAYER object when given, otherwise the
					// LEAGUE_PLAYER_LIST entry with a matching id; with neither, isFavorite stays
					// false and the star stays empty.
					if (player != null) {
						selectedFavorites.add(player);
						BetterC2DMManager.addFavoritePlayer(player, this);
						AnalyticsManager.registerPlayerFavorite(getAnalyticsMajorString(), getAnalyticsMinorString(), playerId);
						isFavorite = true;
					}else if (players != null){
						for (FavoritePlayer playerTemp : players) {
							if (playerId.equals(playerTemp.playerID)) {
								selectedFavorites.add(playerTemp);
								BetterC2DMManager.addFavoritePlayer(playerTemp, this);
								AnalyticsManager.registerPlayerFavorite(getAnalyticsMajorString(), getAnalyticsMinorString(), playerId);
								isFavorite = true;
								break;
							}
						}
					}
				}

				// The icon is reset from the final state, so a failed add still shows the empty
				// star.
				item.setIcon(isFavorite ? R.drawable.icon_star_full : R.drawable.icon_star_empty);

				com.belravel.common.android.ui.menu.YinzMenuActivity.tintMenuIcon(this, item);

                return true;
            }
        }

		// Items other than the star, and every item outside that app, return false without being
		// handled here.
		return false;
    }

	/**
	 * Writes the favorites list before the activity can be stopped, overwriting the file with the
	 * current list; a write failure is only printed, so the change is lost.
	 */
	@Override
	protected void onPause(){
		if (Config.isNBADLeagueApp()){
			try {
				FileOutputStream fos = openFileOutput(FAV_PLAYER_FILE_NAME, Context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(selectedFavorites);
				os.close();
				fos.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}

		super.onPause();
	}

	/**
	 * Inflates the layout and caches view references; called by the base class before populate,
	 * which relies on these fields.
	 */
	@Override
	protected void populateViews()
	{
		setContentView(R.layout.tablet_player_activity);

		// Binding must follow setContentView so ButterKnife can find the views it binds.
		ButterKnife.bind(this);

		// The bio card is hidden until populate finds bio text to show.
		if (playerBioCard != null){
			playerBioCard.setVisibility(View.GONE);
		}

		relatedMediaButton = (TextView) findViewById(R.id.player_activity_related_media_button);

		if (relatedMediaButton != null){
			// The news icon is wrapped and mutated before tinting so the tint applies to this icon
			// instance and not to the shared resource state.
			Drawable newsIcon = getResources().getDrawable(R.drawable.icon_news);
			if (newsIcon != null)
			{
				Drawable wrapDrawable = DrawableCompat.wrap(newsIcon);
				Drawable unwrappedDrawable = wrapDrawable.mutate();
				DrawableCompat.setTint(unwrappedDrawable, getResources().getColor(R.color.related_media_text_tint));

				relatedMediaButton.setCompoundDrawablesWithIntrinsicBounds(null, null, newsIcon, null);
				// 5 dp of padding between the label and the icon, converted by dpToPx.
				relatedMediaButton.setCompoundDrawablePadding(dpToPx(5));
			}
		}

		relatedMediaButtonFrame = findViewById(R.id.player_activity_related_media_button_frame);

        // The social label gets the same wrap, mutate and tint treatment with a fixed color and 2
        // dp padding.
        Drawable readMore = ContextCompat.getDrawable(this, R.drawable.icon_twitter);
        if (playerTwitterLabel != null && readMore != null){
            Drawable wrapDrawable = DrawableCompat.wrap(readMore);
            Drawable unwrappedDrawable = wrapDrawable.mutate();
            DrawableCompat.setTint(unwrappedDrawable, Color.parseColor("#4099FF"));

            playerTwitterLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, readMore, null);
            playerTwitterLabel.setCompoundDrawablePadding(dpToPx(2));
        }

        if (playerReadMoreLabel != null){
            playerReadMoreLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_add, 0);
            playerReadMoreLabel.setCompoundDrawablePadding(dpToPx(2));
            // The parent is invalidated so it redraws with the label's new drawable.
            ViewGroup vg = (ViewGroup)playerReadMoreLabel.getParent();
            vg.invalidate();
        }
		playerCardName = (TextView) findViewById(R.id.player_activity_player_card_name);
		playerCardBasicInfo = (TextView) findViewById(R.id.player_activity_player_basic_info);
		playerCardCollege = (TextView) findViewById(R.id.player_activity_player_card_college);
		playerCardBirthday = (TextView) findViewById(R.id.player_activity_player_card_birthday);
		playerCardExperience = (TextView) findViewById(R.id.player_activity_player_card_experience);
		playerCardAge = (TextView) findViewById(R.id.player_activity_player_card_age);
		playerCardImage = (ImageView) findViewById(R.id.player_activity_player_card_image);
		// Six stat slots in fixed order from one to six; populate fills them by index.
		stats = new ArrayList<>();
		stats.add(
                new PlayerCardStat(
                        ((TextView) findViewById(R.id.player_activity_player_card_stat_one)),
                        ((TextView) findViewById(R.id.player_activity_player_card_heading_one))
                )
        );
		stats.add(
                new PlayerCardStat(
                        ((TextView) findViewById(R.id.player_activity_player_card_stat_two)),
                        ((TextView) findViewById(R.id.player_activity_player_card_heading_two))
                )
        );
		stats.add(
                new PlayerCardStat(
                        ((TextView) findViewById(R.id.player_activity_player_card_stat_three)),
                        ((TextView) findViewById(R.id.player_activity_player_card_heading_three))
                )
        );
		stats.add(
                new PlayerCardStat(
                        ((TextView) findViewById(R.id.player_activity_player_card_stat_four)),
                        ((TextView) findViewById(R.id.player_activity_player_card_heading_four))
                )
        );
		stats.add(
                new PlayerCardStat(
                        ((TextView) findViewById(R.id.player_activity_player_card_stat_five)),
                        ((TextView) findViewById(R.id.player_activity_player_card_heading_five))
                )
        );
		stats.add(
                new PlayerCardStat(
                        ((TextView) findViewById(R.id.player_activity_player_card_stat_six)),
                        ((TextView) findViewById(R.id.player_activity_player_card_heading_six))
                )
        );

		seasonBarGraph = (VerticalBarStatView) findViewById(R.id.season_bar_stat_view);
		careerBarGraph = (VerticalBarStatView) findViewById(R.id.career_bar_stat_view);
		segLeft = (TextView) findViewById(R.id.button_seg_left);
		segRight = (TextView) findViewById(R.id.button_seg_right);
		statsFrame = (LinearLayout) findViewById(R.id.player_activity_stats_frame);

		// Both segment buttons route to this activity's onClick; the left one, the season graph,
		// starts selected.
		if (segRight != null)
		{
			segRight.setOnClickListener(this);
		}
		
		if (segLeft != null)
		{
			segLeft.setOnClickListener(this);
			segLeft.setSelected(true);
		}

		// A caller-supplied image is shown before loading finishes.
		if (!TextUtils.isEmpty(imageUrl))
		{
			Picasso
					.with(this)
					.load(imageUrl)
					.into(playerCardImage);
		}

	}

	@Override
	protected String getLoadingId()
	{
		return playerId;
	}

	/**
	 * Builds PlayerData from the loaded node and looks for the optional TwitterKit child under
	 * PlayerCard.
	 */
	@Override
	protected void loadWithNode(Node node)
	{
		data = new PlayerData(node);

		if(node.hasChildWithName("PlayerCard")) {
			if (node.getChildWithName("PlayerCard").hasChildWithName("TwitterKit")) {
				twitterKitData = new TwitterKitData(node.getChildWithName("PlayerCard").getChildWithName("TwitterKit"));
			}
		}
	}

	/**
	 * Fills every view from data after loading; runs after populateViews, so the cached views are
	 * set.
	 */
	@Override
	protected void populate()
	{
		super.populate();

		if (Config.isNBADLeagueApp()){
			final android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
			boolean hasAcknowledgedOverlay = prefs.getBoolean(OVERLAY_ACK, false);

			// On phones in that app only, a full-screen image is laid over the content until
			// tapped once; the tap stores the flag and removes the overlay.
			if (!com.belravel.nba.mobile.util.config.Config.isTABLET && !hasAcknowledgedOverlay) {
				final ViewGroup mViewGroup = (ViewGroup) superFindViewById(android.R.id.content);
				final ImageView mImageView = new ImageView(this);
				mViewGroup.addView(mImageView, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
				mImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.my_feed_player_page_overlay));
				mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mImageView.setClickable(true);
				mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						prefs.edit().putBoolean(OVERLAY_ACK, true).apply();
						mViewGroup.removeView(mImageView);
						mViewGroup.invalidate();
					}
				});
				mViewGroup.invalidate();
			}
		}

        // The read-more label shows only when there is a long bio for the dialog to display.
        if (playerReadMoreLabel != null){
            if (TextUtils.isEmpty(data.player_card.long_bio)){
                playerReadMoreLabel.setVisibility(View.GONE);
            } else {
                playerReadMoreLabel.setVisibility(View.VISIBLE);
            }
        }

		// The related-media frame follows the full media list, before the hide-video filter below.
		if (data.mediaItems.isEmpty())
		{
			relatedMediaButtonFrame.setVisibility(View.GONE);
		}
		else
		{
			relatedMediaButtonFrame.setVisibility(View.VISIBLE);
		}

        if (playerTwitterLabel != null){
            if (twitterKitData != null && twitterKitData.getDefault() != null) {
                playerTwitterLabel.setVisibility(View.VISIBLE);
                // Tapping opens the social feed screen with the parsed TwitterKit data as an
                // extra.
                playerTwitterLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TabletPlayerActivity.this, TwitterKitActivity.class);
                        intent.putExtra("twitter kit data extra data", twitterKitData);
                        startActivity(intent);
                    }
                });
            } else {
                playerTwitterLabel.setVisibility(View.GONE);
            }
        }

        if (playerActivityBioCardText != null){
            if (TextUtils.isEmpty(data.player_card.bio)){
                playerActivityBioCardText.setVisibility(View.GONE);
            } else {
                playerActivityBioCardText.setVisibility(View.VISIBLE);
            }
        }

		if (relatedMediaButton != null)
		{
			relatedMediaButton.setOnClickListener(this);
		}

		playerCardName.setText(data.player_card.name);

		// One builder shared by every stylePlayerCardInfo call, which clears it after each use.
		SpannableStringBuilder ssb = new SpannableStringBuilder();

		// One app gets position plus draft, birth, height and weight in the four info rows; note
		// the views are reused for other fields than their names.
		if (Config.isAFLApp())
		{
			playerCardBasicInfo.setText(data.player_card.position);

			stylePlayerCardInfo(ssb, playerCardCollege, R.string.draft, data.player_card.draft);
			stylePlayerCardInfo(ssb, playerCardBirthday, R.string.born, data.player_card.birth);
			stylePlayerCardInfo(ssb, playerCardAge, R.string.height, data.player_card.height);
			stylePlayerCardInfo(ssb, playerCardExperience, R.string.weight, data.player_card.weight);
		}
		else
		{
			// Position, number, height and weight, e.g. "G", "23", "6-6", "215" give "G-23 6-6,
			// 215".
			playerCardBasicInfo.setText(String.format("%s-%s %s, %s", data.player_card.position, data.player_card.number, data.player_card.height, data.player_card.weight));

			if (Config.isAHLApp())
			{
				stylePlayerCardInfo(ssb, playerCardCollege, R.string.hometown, data.player_card.hometown);
			}
			else
			{
				stylePlayerCardInfo(ssb, playerCardCollege, R.string.college, data.player_card.college);
			}
			// The college row is hidden when college is empty, even in the branch above that
			// filled it with hometown.
			if(TextUtils.isEmpty(data.player_card.college)){
				playerCardCollege.setVisibility(View.GONE);
			}

			stylePlayerCardInfo(ssb, playerCardBirthday, R.string.born, data.player_card.birthDate);
			stylePlayerCardInfo(ssb, playerCardAge, R.string.age, data.player_card.age);

			if (Config.isAHLApp())
			{
				playerCardExperience.setVisibility(View.GONE);
			}
			else
			{
				stylePlayerCardInfo(ssb, playerCardExperience, R.string.experience, data.player_card.exp);
			}
			if(TextUtils.isEmpty(data.player_card.exp)){
				playerCardExperience.setVisibility(View.GONE);
			}

			// The card image is loaded here only when no image URL came with the intent.
			if (imageUrl == null && !TextUtils.isEmpty(data.player_card.image_url))
			{
				Picasso
						.with(this)
						.load(data.player_card.image_url)
						.into(playerCardImage);
			}

			// Each leader stat fills the slot at the same index among the six prepared in
			// populateViews.
			for (int i = 0; i < data.leaderStats.size(); i++)
			{
				PlayerCardStat pcs = stats.get(i);
				pcs.heading.setText(data.leaderStats.get(i).statAbbreviation);
				pcs.stat.setText(data.leaderStats.get(i).statValueShort);
			}

			if (Config.isTABLET)
			{
				// On tablets the long bio goes into the card, and a posted runnable runs after
				// layout so the view height is known.
				String long_bio = data.player_card.long_bio;

				if (long_bio != null && playerActivityBioCardText != null && playerActivityBioCardLayout != null)
				{
                    if (playerBioCard != null){
                        playerBioCard.setVisibility(View.VISIBLE);
                    }
					playerActivityBioCardText.setText(long_bio);
					playerActivityBioCardLayout.post(new Runnable() {
						public void run() {
							if (TextUtils.isEmpty(playerActivityBioCardText.getText()))
							{
								TextPaint textPaint = playerActivityBioCardText.getPaint();
								// Line height is font bottom minus top; e.g. a 300 px tall view
								// with 20 px lines gives 15 max lines.
								float step = ((textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top));
								int textViewLines = (int) (playerActivityBioCardText.getHeight() / step);

								playerActivityBioCardText.setMaxLines(textViewLines);
							}
						}
					});
				}
			}
			else
			{

				// On phones the short bio is shown instead, and only when it is non-empty.
				if (!TextUtils.isEmpty(data.player_card.bio) && playerActivityBioCardText != null)
				{
                    if (playerBioCard != null) {
                        playerBioCard.setVisibility(View.VISIBLE);
                    }
					playerActivityBioCardText.setText(data.player_card.bio);
				}
			}

			GridLayout mediaItemsTablet = ((GridLayout) findViewById(R.id.player_activity_media_items_tablet));
            LinearLayout mediaItemsMobile = ((LinearLayout) findViewById(R.id.player_activity_media_items_mobile));

            // Media is sorted with MediaItem's own ordering before it is capped, so the first six
            // after sorting are kept.
            Collections.sort(data.mediaItems);

            ArrayList<com.belravel.common.android.model.MediaItem> mediaItems;

            // When hiding is on, VIDEO items of VideoType TURNER are dropped and the rest
            // collected until six; otherwise the list is cut to its first six.
            if (getAppCustomizations().hideTurnerVideos()) {
                mediaItems = new ArrayList<>();
                for (com.belravel.common.android.model.MediaItem item : data.mediaItems) {
                    if (!(item.type == com.belravel.common.android.model.MediaItem.Type.VIDEO && item.video_type == com.belravel.common.android.model.MediaItem.VideoType.TURNER)) {
                        mediaItems.add(item);

                        if (mediaItems.size() == 6) {
                            break;
                        }
                    }
                }
            } else if (data.mediaItems.size() > 6) {
                mediaItems = new ArrayList<>(data.mediaItems.subList(0, 6));
            } else {
                mediaItems = data.mediaItems;
            }

            // With no media, the button and both containers are hidden.
            if (mediaItems == null || mediaItems.size() == 0) {
                relatedMediaButton.setVisibility(View.GONE);
                if (mediaItemsTablet != null) {
                    mediaItemsTablet.setVisibility(View.GONE);
                }

                if (mediaItemsMobile != null) {
                    mediaItemsMobile.setVisibility(View.GONE);
                }
            } else if (mediaItemsTablet != null && mediaItemsMobile != null) {
                mediaItemsTablet.removeAllViews();

				if (Config.isTABLET) {
					int columnCount;

					// Rows are ceil(items / columns) from the full sorted list, e.g. 5 items in 2
					// columns give 3 rows; zero items would give 0, so at least 1 row is set.
					if (isPortraitOrientation()) {
						mediaItemsTablet.setColumnCount(2);
						columnCount = 2;
						int rowCount = (int) Math.ceil((double) (data.mediaItems.size()) / columnCount);

						if (rowCount == 0) {
							mediaItemsTablet.setRowCount(1);
						} else {
							mediaItemsTablet.setRowCount(rowCount);
						}
					} else {
						mediaItemsTablet.setColumnCount(3);
						columnCount = 3;
						int rowCount = (int) Math.ceil((double) (data.mediaItems.size()) / columnCount);

						if (rowCount == 0) {
							mediaItemsTablet.setRowCount(1);
						} else {
							mediaItemsTablet.setRowCount(rowCount);
						}
					}

					// Cards are placed by index, so row and column follow from the index in
					// addMediaItem.
					for (int i = 0; i < mediaItems.size(); i++) {
						addMediaItem(mediaItemsTablet, mediaItems, columnCount, i);
					}

					mediaItemsTablet.setVisibility(View.VISIBLE);
				} else {
                    mediaItemsMobile.removeAllViews();
                    // Only the first card shows the most-recent label; the flag turns false after
                    // the first pass.
                    boolean newMedia = true;
                    for (final com.belravel.common.android.model.MediaItem item : mediaItems) {
                        View cardView = getLayoutInflater().inflate(R.layout.tablet_player_activity_mobile_media_item, mediaItemsMobile, false);
                        cardView.findViewById(R.id.card_most_recent_label).setVisibility(newMedia ? View.VISIBLE : View.GONE);
                        TextView title = ((TextView) cardView.findViewById(R.id.media_card_title));
                        if (title != null) {
                            title.setText(item.title);
                        }
                        TextView date = ((TextView) cardView.findViewById(R.id.media_card_date));
                        if (date != null) {
                            date.setText(item.date_string);
                        }
                        ImageView image = ((ImageView) cardView.findViewById(R.id.media_card_image));
                        if (image != null && !TextUtils.isEmpty(item.featureImageUrl)) {
                            Picasso.with(this)
                                    .load(item.featureImageUrl)
                                    .into(image);
                        }
                        cardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Videos are played with the "VOD" argument, other media with
                                // null.
                                com.belravel.nba.mobile.media.MediaActivity.playMediaItem(TabletPlayerActivity.this, item, item.type == com.belravel.common.android.model.MediaItem.Type.VIDEO ? "VOD" : null);
                            }
                        });
                        mediaItemsMobile.addView(cardView);
                        newMedia = false;
                    }
                    mediaItemsMobile.setVisibility(View.VISIBLE);
                }
			}

			// Both graphs get their data and segment titles together, and the shared frame is
			// shown only when the data has graphs.
			if (data.hasGraphs)
			{
				segLeft.setText(data.seasonBarGraphData.heading);
				seasonBarGraph.setData(data.seasonBarGraphData, VerticalBarStatView.Type.PLAYER_SEASON);
				segRight.setText(data.careerBarGraphData.heading);
				careerBarGraph.setData(data.careerBarGraphData, VerticalBarStatView.Type.PLAYER_CAREER);

				View v = findViewById(R.id.bar_stats_frame);
				if (v != null)
					v.setVisibility(View.VISIBLE);
			}

			// The stats frame is emptied first so a second populate does not duplicate the tables.
			statsFrame.removeAllViews();

			for (com.belravel.nba.mobile.statistics.player.data.RecentGameStats r : data.recent_game_stats)
			{
				// Each non-empty recent-games group gets a header and a table; empty groups are
				// skipped.
				if (r.size() > 0)
				{
					View recentGamesHeaderContainer = inflate.inflate(R.layout.header_in_page_trans, statsFrame, false);
					TextView recentGamesHeader = ((TextView) recentGamesHeaderContainer.findViewById(R.id.header_in_page_text));
					recentGamesHeader.setText(String.format("RECENT GAMES - %s", r.heading));

					com.belravel.nba.mobile.gamestats.player.fragment.StatsGroupView recentGames = new com.belravel.nba.mobile.gamestats.player.fragment.StatsGroupView(this);
					recentGames.setData(com.belravel.common.android.ui.tablet.StatsGroupStatRow.StatType.SEASON, r, r.games, false, false);
					statsFrame.addView(recentGamesHeaderContainer);
					statsFrame.addView(recentGames);
				}
			}

			for (com.belravel.nba.mobile.statistics.player.data.PlayerStatSection p : data.stat_sections)
			{
				// Sections without seasons are skipped so no header appears with an empty table.
				if (p.seasons.size() == 0)
				{
					continue;
				}

				View headerContainer = inflate.inflate(R.layout.header_in_page_trans, statsFrame, false);
				TextView header = ((TextView) headerContainer.findViewById(R.id.header_in_page_text));
				header.setText(p.heading);

				com.belravel.nba.mobile.gamestats.player.fragment.StatsGroupView statsList = new StatsGroupView(this);
				statsList.setData(com.belravel.common.android.ui.tablet.StatsGroupStatRow.StatType.SEASON, p, p.seasons, false, false);
				statsFrame.addView(headerContainer);
				statsFrame.addView(statsList);
			}

			// This app overwrites the info rows set above with age, birth, height and weight, and
			// shows the experience row again.
			if (Config.isNRLApp())
			{
				playerCardBasicInfo.setText(data.player_card.position);
				stylePlayerCardInfo(ssb, playerCardCollege, R.string.age, data.player_card.age);
				stylePlayerCardInfo(ssb, playerCardBirthday, R.string.born, data.player_card.birth);
				stylePlayerCardInfo(ssb, playerCardAge, R.string.height, data.player_card.height);
				playerCardExperience.setVisibility(View.VISIBLE);
				stylePlayerCardInfo(ssb, playerCardExperience, R.string.weight, data.player_card.weight);
			}
		}

		if (com.belravel.common.android.analytics.MSGAdobeManager.ADOBE_ENABLED)
		{
			loadedAdobeExtraVarsReady();
		}
	}

	/**
	 * Adds the card at index to the grid; the row is index / columnCount and the column is index %
	 * columnCount, e.g. index 4 with 3 columns is row 1, column 1, and each card is width /
	 * columnCount wide.
	 */
	private void addMediaItem(GridLayout mediaItems, ArrayList<MediaItem> l, int columnCount, final int index)
	{
		final MediaItem item = l.get(index);

		View mediaItemContainer = getLayoutInflater().inflate(R.layout.card_view_media, mediaItems, false);

		TextView desc = ((TextView) mediaItemContainer.findViewById(R.id.media_card_title));
		desc.setText(item.title);

		ImageView image = ((ImageView) mediaItemContainer.findViewById(R.id.media_card_image));

		if (!TextUtils.isEmpty(item.thumbUrl))
		{
			Picasso
					.with(this)
					.load(item.thumbUrl)
					.into(image);
		}

		TextView date = ((TextView) mediaItemContainer.findViewById(R.id.media_card_date));
		date.setText(item.date_string);

		GridLayout.LayoutParams param = new GridLayout.LayoutParams(GridLayout.spec((int) Math.floor(index / columnCount), android.widget.GridLayout.CENTER), GridLayout.spec(index % columnCount, android.widget.GridLayout.CENTER));
		param.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		param.width = width / columnCount;

		mediaItemContainer.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				com.belravel.nba.mobile.media.MediaActivity.playMediaItem(TabletPlayerActivity.this, item, item.type == com.belravel.common.android.model.MediaItem.Type.VIDEO ? "VOD" : null);
			}
		});

		View share = mediaItemContainer.findViewById(R.id.card_view_media_share_button);
		share.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The share launcher is shared by all cards, so its minor string and share data
				// are set from the tapped item just before the popup opens.
				mShareLauncher.setAnalyticsMinor(item.id);
				mShareLauncher.setShareData(item);
				com.belravel.common.android.util.Popup.sharePopup(TabletPlayerActivity.this, mShareLauncher);
			}
		});

		mediaItems.addView(mediaItemContainer, param);
	}

	/**
	 * Sets tv to the bold heading text, a colon and space, then content; the builder is cleared
	 * afterwards so the next call starts empty.
	 */
	private void stylePlayerCardInfo(SpannableStringBuilder ssb, TextView tv, @StringRes int heading, String content)
	{
		ssb.append(Html.fromHtml("<b>" + getResources().getString(heading) + ": </b>"));
		ssb.append(content);
		tv.setText(ssb);
		ssb.clear();
	}

	/**
	 * Handles the related-media button and the season and career segments, then passes every click
	 * to the base class.
	 */
	@Override
	public void onClick(View arg0)
	{
		if (arg0.equals(relatedMediaButton))
		{
			Intent intent = new Intent(this, com.belravel.nba.mobile.media.MediaActivity.class);
			// The media screen path is the player news loading path string with the player id
			// appended.
			intent.putExtra("Media Activity extra path", getString(R.string.LOADING_PATH_PLAYER_NEWS) + data.id);
			startActivity(intent);
		}
		else if (arg0.equals(segLeft))
		{
			segLeft.setSelected(true);
			segRight.setSelected(false);
			// The hidden graph becomes INVISIBLE rather than GONE, so both graphs keep their space
			// and the frame does not resize.
			careerBarGraph.setVisibility(View.INVISIBLE);
			seasonBarGraph.setVisibility(View.VISIBLE);
		}
		else if (arg0.equals(segRight))
		{
			segLeft.setSelected(false);
			segRight.setSelected(true);
			careerBarGraph.setVisibility(View.VISIBLE);
			seasonBarGraph.setVisibility(View.INVISIBLE);
		}

		super.onClick(arg0);
	}

    @Optional
	@OnClick(R.id.player_activity_bio_card)
	public void PlayerBioButtonClick(View v) {
        android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
        if (manager != null) {
            android.support.v4.app.FragmentTransaction ft = manager.beginTransaction();
            PlayerBioDialogFragment bioFrag = PlayerBioDialogFragment.newInstance(data.player_card.long_bio);

            bioFrag.show(ft, "Bio");
        }
	}

	/**
	 * Pairs one stat value view with its heading view.
	 */
	private class PlayerCardStat
	{
		public PlayerCardStat(TextView s, TextView h)
		{
			stat = s;
			heading = h;
		}

		public TextView stat;
		public TextView heading;
	}

	/**
	 * Converts dp to pixels using the horizontal dpi over the 160 dpi baseline, e.g. 5 dp at 320
	 * xdpi gives 10 px.
	 */
	private int dpToPx(int dp)
	{
		return Math.round(dp * (getResources().getDisplayMetrics().xdpi / android.util.DisplayMetrics.DENSITY_DEFAULT));
	}

	@Override
	public String getAnalyticsMinorString()
	{
		return playerId;
	}

	@Override
	protected int getAnalyticsMajorResource()
	{
		return R.string.analytics_res_major_player;
	}

	@Override
	protected int getLoadingPath()
	{
		return R.string.LOADING_PATH_PLAYER;
	}

	/**
	 * Reads the player name, so it needs data to be loaded.
	 */
	@Override
	protected String getAdobePageDetail()
	{
		return data.player_card.name;
	}

	@Override
	public HashMap<String, Object> getLoadedAdobeExtraVars()
	{
		return new HashMap<>();
	}

	/**
	 * Both settings update callbacks only log and hide the spinner.
	 */
	@Override
	public void onSettingsUpdateSuccess() {
		com.belravel.common.android.util.DLog.v("DLeague", "Update Success");
		postHideSpinner();
	}

	@Override
	public void onSettingsUpdateError() {
		com.belravel.common.android.util.DLog.v("DLeague", "Update Failure");
		postHideSpinner();
	}

	/**
	 * Forwards every result to the share launcher and does not call the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mShareLauncher.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRegistrationError(BetterC2DMManager.C2DMCode cmd) {

	}

	@Override
	public void onRegistrationSuccess(BetterC2DMManager.C2DMCode cmd) {

	}
}
