/*
 * Builds each row of the home list from its HomeRow, inflating a layout only when no view is
 * recycled. Media, tweet, submenu, schedule and score rows are tagged with an id. Their images go
 * through setImage, which shows a cached thumbnail at once or asks ThumbnailCache, with the stored
 * handler and listener, to fetch it. Schedule and score rows share one layout but fill its left
 * and right sides by different rules.
 */
package com.belravel.nba.mobile.home;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.nba.mobile.gamestats.scores.Team;
import com.belravel.nba.mobile.schedule.data.ScheduleGame;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The rows of the older home's filter-tab list. Each row type is its own view type. Rows whose
 * images arrive later are tagged with their item's id (a submenu entry by its title), and the
 * image request carries the item, so the cache listener (HomeActivity) finds the row again;
 * other images carry their ImageView.
 */
public class HomeListAdapter extends ArrayListAdapter<HomeRow> {

    /**
     * Times of the scores rows, such as "7:30 PM", always in US style.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("h:mm a", Locale.US);

    /**
     * Both fields are handed to every uncached image request, so setCacheListener has to come
     * before rows with uncached images are drawn.
     */
    private Handler handler;
    private ImageCache.ImageCacheListener imageListener;

    public HomeListAdapter(Context context, ArrayList<HomeRow> rows) {
        super(context, rows);
    }

    public void setCacheListener(ImageCache.ImageCacheListener imageListener, Handler handler) {
        this.imageListener = imageListener;
        this.handler = handler;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per HomeRow.Type, so a recycled view always comes from a row of the same
        // type and already has that type's layout.
        return HomeRow.Type.values().length;
    }

    @Override
    public int getItemViewType(HomeRow row) {
        // A null row falls back to type 0, the first Type constant.
        return row == null ? 0 : row.type.ordinal();
    }

    @Override
    protected View getView(View view, HomeRow row, int position) {
        switch (row.type) {
            case SCHEDULE:
                return getScheduleView(view, row);
            case SCORES_GAME:
                return getScoresView(view, row);
            case NEWS:
            case NEWS_LG:
            case AUDIO:
            case AUDIO_LG:
            case PHOTOS:
            case PHOTOS_LG:
            case VIDEO:
            case VIDEO_LG:
                // All eight media types share the item layout and differ only in their data.
                view = getItemView(view, row.mediaItem.title, row.mediaItem.date);
                view.setTag(row.mediaItem.id);
                setImage(view, R.id.media_item_image, row.mediaItem.thumbUrl, row.mediaItem);
                return view;
            case TWEET:
            case TWEET_THUMB:
                if (view == null)
                    view = inflate.inflate(R.layout.twitter_row, null);
                view.setTag(row.tweet.id);
                format.formatTextView(view, R.id.twitter_item_name, "@" + row.tweet.user);
                format.formatTextView(view, R.id.twitter_item_date, row.tweet.time);
                format.formatTextView(view, R.id.twitter_item_text, row.tweet.content);
                // A plain TWEET passes a null url, so its thumb view is hidden.
                setImage(view, R.id.social_item_thumb, row.type == HomeRow.Type.TWEET_THUMB ? row.tweet.imageUrl : null, row.tweet);
                return view;
            case SUBMENU_ITEM:
                if (view == null)
                    view = inflate.inflate(R.layout.home_submenu_row, null);
                view.setTag(row.menuEntry.title);
                format.formatTextView(view, R.id.submenu_item_title, row.menuEntry.title);
                setImage(view, R.id.submenu_item_image, row.menuEntry.image_url, row.menuEntry);
                return view;
            case HIGHLIGHT:
                view = getItemView(view, row.highlight.title, row.highlight.time);
                // No item is passed, so the image request carries the ImageView itself.
                setImage(view, R.id.media_item_image, row.highlight.thumbUrl, null);
                return view;
            case TEAM_FEATURE:
                return getItemView(view, row.teamData.name, row.teamData.description);
            case NO_HIGLIGHTS:
            case NO_PLAYS:
            case REPLAYS_UNAVAILABLE:
                view = getItemView(view, row.unavailableText, null);
                setImage(view, R.id.media_item_image, row.unavailableImageUrl, null);
                return view;
            case INLINE_AD:
                view = getItemView(view, row.ad.title, null);
                setImage(view, R.id.media_item_image, row.ad.image_url, null);
                return view;
            default:
                if (view == null)
                    view = inflate.inflate(R.layout.header_in_page, null);
                // Header text first. Otherwise PADDING shows an empty line and any other type
                // shows its enum name; a row of type SCHEDULE without a header would read
                // "SCHEDULE".
                format.formatTextView(view, R.id.header_in_page_text, row.header != null ? row.header
                        : row.type == HomeRow.Type.PADDING ? "" : row.type.name());
                return view;
        }
    }

    private View getItemView(View view, String title, String line2) {
        if (view == null)
            view = inflate.inflate(R.layout.item_media_item_in_list, null);
        format.formatTextView(view, R.id.title, title);
        format.formatTextView(view, R.id.date, line2, true);
        return view;
    }

    /**
     * A game of the club's schedule: the home team on the right, the club's name, record and logo
     * on its side, the opponent's on the other.
     */
    private View getScheduleView(View view, HomeRow row) {
        if (view == null)
            view = inflate.inflate(R.layout.schedule_item_view, null);
        view.setTag(row.game.id);
        // When the club is at home it goes on the right and the opponent on the left; otherwise
        // the sides swap.
        boolean home = row.game.home;
        String teamLogo = LogoFactory.logoUrl(row.team.tricode, LogoFactory.BackgroundType.LIGHT);
        String opponentLogo = LogoFactory.logoUrl(row.game.opponent.tricode, LogoFactory.BackgroundType.LIGHT);
        format.formatTextView(view, R.id.schedule_item_right_team, home ? row.team.name : row.game.opponent.name);
        format.formatTextView(view, R.id.schedule_item_left_team, home ? row.game.opponent.name : row.team.name);
        format.formatTextView(view, R.id.schedule_item_right_team_record, home ? row.team.record : row.game.opponent.record);
        format.formatTextView(view, R.id.schedule_item_left_team_record, home ? row.game.opponent.record : row.team.record);
        // Scores are not swapped with the teams: the home score is always on the right and the
        // away score on the left.
        format.formatTextView(view, R.id.schedule_item_right_team_score, row.game.home_score);
        format.formatTextView(view, R.id.schedule_item_left_team_score, row.game.away_score);
        format.formatTextView(view, R.id.schedule_item_left_time, row.game.date_formatted);
        format.formatTextView(view, R.id.schedule_item_right_time, row.game.time_formatted);
        // A scheduled game shows the two records instead of scores; any other game shows scores
        // and hides the records.
        boolean scheduled = row.game.type == ScheduleGame.Type.SCHEDULED;
        format.setViewVisibility(view, R.id.schedule_item_right_team_score, scheduled ? View.GONE : View.VISIBLE);
        format.setViewVisibility(view, R.id.schedule_item_left_team_score, scheduled ? View.GONE : View.VISIBLE);
        format.setViewVisibility(view, R.id.schedule_item_right_team_record, scheduled ? View.VISIBLE : View.GONE);
        format.setViewVisibility(view, R.id.schedule_item_left_team_record, scheduled ? View.VISIBLE : View.GONE);
        format.setViewVisibility(view, R.id.tickets_button_wrapper, View.GONE);
        // Both logo requests carry the same game, so the listener can match either image to this
        // row.
        setImage(view, R.id.schedule_item_logo_right, home ? teamLogo : opponentLogo, row.game);
        setImage(view, R.id.schedule_item_logo_left, home ? opponentLogo : teamLogo, row.game);
        return view;
    }

    /** A game of the league's scores: away team left, home team right, with their scores. */
    private View getScoresView(View view, HomeRow row) {
        if (view == null)
            view = inflate.inflate(R.layout.schedule_item_view, null);
        view.setTag(row.scoresGame.id);
        Team away = row.scoresGame.away_team;
        Team home = row.scoresGame.home_team;
        format.formatTextView(view, R.id.schedule_item_left_team, away.name);
        format.formatTextView(view, R.id.schedule_item_right_team, home.name);
        format.formatTextView(view, R.id.schedule_item_left_team_score, away.score);
        format.formatTextView(view, R.id.schedule_item_right_team_score, home.score);
        format.formatTextView(view, R.id.schedule_item_left_team_record, away.record);
        format.formatTextView(view, R.id.schedule_item_right_team_record, home.record);
        // The game's start time goes on the left and the right time field is blanked.
        format.formatTextView(view, R.id.schedule_item_left_time, TIME_FORMAT.format(row.scoresGame.timestamp_cal.getTime()));
        format.formatTextView(view, R.id.schedule_item_right_time, "");
        format.setViewVisibility(view, R.id.tickets_button_wrapper, View.GONE);
        setImage(view, R.id.schedule_item_logo_left, logoUrl(away), row.scoresGame);
        setImage(view, R.id.schedule_item_logo_right, logoUrl(home), row.scoresGame);
        return view;
    }

    private static String logoUrl(Team team) {
        // The Big East build uses the logo url from the feed; every other build derives it from
        // the tricode on a light background.
        return Config.isBigEastApp() ? team.logo_url : LogoFactory.logoUrl(team.tricode, LogoFactory.BackgroundType.LIGHT);
    }

    /**
     * Shows a cached image at once; otherwise hides the view until the cache listener gets the
     * image, with the given item (or else the ImageView) as the request's extra.
     */
    private void setImage(View view, int id, String url, Object item) {
        ImageView image = (ImageView) view.findViewById(id);
        // An empty url hides the image with GONE, so the row takes no space for it.
        if (TextUtils.isEmpty(url)) {
            image.setVisibility(View.GONE);
        } else if (ThumbnailCache.containsImageForUrl(url)) {
            format.formatImageView(image, ThumbnailCache.cachedImageForUrl(url));
            image.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the image's space while it loads, so the row does not jump when the
            // listener later shows it.
            image.setVisibility(View.INVISIBLE);
            // The extra is the row's item when given, otherwise the ImageView, so the listener can
            // find what to update.
            ThumbnailCache.retreiveImage(handler, url, imageListener, item != null ? item : image);
        }
    }
}
