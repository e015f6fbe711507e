package com.belravel.nba.mobile.home;

import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.model.MediaItem;
import com.belravel.nba.mobile.gamestats.plays.data.Play;
import com.belravel.nba.mobile.schedule.data.ScheduleGame;
import com.belravel.nba.mobile.gamestats.scores.ScoresGame;
import com.belravel.nba.mobile.gamestats.scores.Team;
import com.belravel.nba.mobile.live.highlights.data.Highlight;
import com.belravel.nba.mobile.live.highlights.data.HighlightSection;
import com.belravel.nba.mobile.media.data.MediaGroup;
import com.belravel.nba.mobile.social.hub.SocialHubItem;
import com.belravel.nba.mobile.statistics.team.data.TeamData;
import com.belravel.nba.mobile.util.SubMenuEntry;
import com.belravel.nba.mobile.util.config.Config;

/*
 Class containing all the data that makes up a single row of information in the home screen
 */

public class HomeRow
{
    public HomeRow.Type type; //The type of data that this row contains
    public String header; //Used in Type.HEADER to display the row's header
    public ScheduleGame game; //Used in Type.SCHEDULE to display the row's game
    public com.belravel.nba.mobile.schedule.data.Team team; //Used in Type.SCHEDULE to display club-branded games
    public ScoresGame scoresGame; //Used in Type.SCORES_GAME to display the row's score
    public Highlight highlight; //Used in Type.HIGHLIGHT to display the row's highlight
    public SocialHubItem tweet; //Used in Type.TWEET to display the row's tweet
    public boolean twitter_thumb = false;
    public MediaItem mediaItem; //Used in Type.AUDIO/VIDEO/PHOTOS/NEWS to display the row's media item
    public boolean top_crop_image;
    public Play play; //Used in Type.AWAY/HOME/NEUTRAL_PLAY to display the row's play
    public AdsData.Ad ad; //Used in Type.INLINE_AD to display the row's ad
    public String unavailableText;
    public String unavailableImageUrl;
    public TeamData teamData;
    public SubMenuEntry menuEntry;

    /*
    The different types of information that can be contained in a row
     */
    public enum Type
    {
        TWEET,
        TWEET_THUMB,
        NEWS,
        NEWS_LG,
        AUDIO,
        AUDIO_LG,
        PHOTOS,
        PHOTOS_LG,
        VIDEO,
        VIDEO_LG,
        HEADER,
        HIGHLIGHT,
        NO_HIGLIGHTS,
        REPLAYS_UNAVAILABLE,
        DRIVES,
        HOME_PLAY,
        AWAY_PLAY,
        NEUTRAL_PLAY,
        NO_PLAYS,
        PLAY_HEADER,
        SCHEDULE,
        SCORES_GAME,
        PADDING,
        TEAM_FEATURE,
        SUBMENU_ITEM,
        CAMERAS,
        REWIND,
        INLINE_AD
    }

    public HomeRow(TeamData data)
    {
        teamData = data;
        type = Type.TEAM_FEATURE;
    }

    public HomeRow(SubMenuEntry newEntry) {
        menuEntry = newEntry;
        type = Type.SUBMENU_ITEM;
    }

    public HomeRow(String header)
    {
        this.header = header;
        type = Type.HEADER;
    }

    /**
     * Sets only the type and leaves every data field null, so it fits only row types that draw
     * nothing from the row, such as PADDING.
     */
    public HomeRow(Type type)
    {
        this.type = type;
    }

    public HomeRow(Type type, String s)
    {
        this.type = type;
        header = s;
    }

    /**
     * The text and image are shown in place of missing content, such as with REPLAYS_UNAVAILABLE
     * or NO_PLAYS.
     */
    public HomeRow(Type type, String text, String imageUrl)
    {
        this.type = type;
        this.unavailableText = text;
        this.unavailableImageUrl = imageUrl;
    }

    public HomeRow(Highlight newHighlight)
    {
        this.highlight = newHighlight;
        type = Type.HIGHLIGHT;
    }

    public HomeRow(SocialHubItem newTweet, boolean twitter_thumb)
    {
        this.tweet = newTweet;
        // Only the row type records the thumbnail choice; the twitter_thumb field stays false.
        this.type = twitter_thumb ? HomeRow.Type.TWEET_THUMB : Type.TWEET;
    }

    public HomeRow(MediaItem mediaItem, boolean large, boolean top_crop_image)
    {
        this.mediaItem = mediaItem;
        this.top_crop_image = top_crop_image;

        // mediaItem must be non-null here. BLOG shares the news layouts, and any other media type
        // falls back to the small NEWS row no matter what large is.
        switch (mediaItem.type)
        {
            case NEWS:
            case BLOG:
                type = large ? Type.NEWS_LG : Type.NEWS;
                break;
            case VIDEO:
                type = large ? Type.VIDEO_LG : Type.VIDEO;
                break;
            case AUDIO:
                type = large ? Type.AUDIO_LG : Type.AUDIO;
                break;
            case PHOTOS:
                type = large ? Type.PHOTOS_LG : Type.PHOTOS;
                break;
            default:
                type = Type.NEWS;
                break;
        }
    }

    public HomeRow(Play newPlay)
    {
        this.play = newPlay;
        // Any play type other than AWAY or HOME, including null, is drawn as a neutral play.
        if (newPlay.type == Play.PlayType.AWAY)
        {
            type = Type.AWAY_PLAY;
        }
        else if (newPlay.type == Play.PlayType.HOME)
        {
            type = Type.HOME_PLAY;
        }
        else
        {
            type = Type.NEUTRAL_PLAY;
        }
    }

    public HomeRow(ScheduleGame newgame)
    {
        this.game = newgame;
        type = Type.SCHEDULE;
    }

    public HomeRow(ScheduleGame newgame, com.belravel.nba.mobile.schedule.data.Team team)
    {
        this.game = newgame;
        this.team = team;
        type = Type.SCHEDULE;
    }

    /**
     * Only the heading is kept, so this row is a plain HEADER and holds no highlights.
     */
    public HomeRow(HighlightSection highlight_section)
    {
        header = highlight_section.heading;
        type = Type.HEADER;
    }

    /**
     * Only the group's heading is kept; the group's items have to be added as separate rows.
     */
    public HomeRow(com.belravel.nba.mobile.media.data.MediaGroup media_group)
    {
        header = media_group.heading;
        type = Type.HEADER;
    }

    public HomeRow(ScoresGame score)
    {
        this.scoresGame = score;
        type = Type.SCORES_GAME;

        // Flip home & away teams
        if(Config.isNRLApp() || Config.isNBLApp()) {
            // This swaps the teams on the passed ScoresGame itself, not on a copy, so every other
            // holder of that object sees the flipped order, and building a second row from the
            // same game flips it back.
            Team awayTeam = this.scoresGame.away_team;
            Team homeTeam = this.scoresGame.home_team;
            this.scoresGame.away_team = homeTeam;
            this.scoresGame.home_team = awayTeam;
        }
    }

    public HomeRow(AdsData.Ad ad)
    {
        this.type = Type.INLINE_AD;
        this.ad = ad;
    }
}
