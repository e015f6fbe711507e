/*
 * Models one piece of media content, mostly parsed from an XML item node into public fields. These
 * cover type and bitmask, URLs, dates with preformatted display strings, video and ad settings,
 * social share data, filter tags and taxonomy tags. The node constructor is the full path; the
 * other constructors fill only a few fields for ads, recaps, cards or simple links and leave the
 * rest at Java defaults. Type codes are single letters, and a multi-letter code combines several
 * types into one mask. Items sort newest first by parsed timestamp and are equal when their ids
 * match.
 */
package com.belravel.common.android.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belravel.common.android.ads.AdData;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

public class MediaItem implements Serializable, Comparable<MediaItem>, ShareData
{
    private static final String NODE_ID = "Id";
    private static final String ATTR_TYPE = "Type";
    private static final String NODE_URL = "MediaUrl";
    private static final String NODE_DATE = "Date";
    private static final String NODE_TITLE = "Title";
    private static final String NODE_DESCR = "Description";
    private static final String NODE_THUMB = "ImageUrl";
    private static final String NODE_SOCIAL = "Social";
    private static final String NODE_SOCIAL_URL = "SocialUrl";
    private static final String NODE_TAXONOMY = "Taxonomy";
    private static final String NODE_TAXONOMY_TAGS = "Tags";
    private static final String NODE_SPONSOR_TAG = "SponsorTag";

    /**
     * Placeholders in a Turner media URL, replaced with the best known latitude and longitude
     * during parsing.
     */
    public static final String LAT_SLUG = "?LAT?";
    public static final String LONG_SLUG = "?LNG?";

    public enum VideoType{
        NATIVE, YOUTUBE, TURNER, OOYALA, FACEBOOK;
        /**
         * Maps the video Type attribute letter; any letter other than Y, T, O or F means NATIVE.
         */
        public static VideoType fromString(String s)
        {
            if (s.equals("Y"))
                return YOUTUBE;
            if (s.equals("T"))
                return TURNER;
            if (s.equals("O"))
                return OOYALA;
            if (s.equals("F"))
                return FACEBOOK;
            return NATIVE;
        }
    }

    public static enum ThumbnailType{
        SMALL, LARGE;
        public static ThumbnailType fromString(String s)
        {
            // Only "S" gives SMALL; any other text gives LARGE.
            if (s.equals("S"))
                return SMALL;

            return LARGE;
        }
    }

    public enum Type{
        /**
         * Single types use distinct bits so they can be ORed together; MULTIPLE and CARD start
         * with no bits.
         */
        NEWS(0x01), VIDEO(0x02), AUDIO(0x04), PHOTOS(0x08), BLOG(0x10), MULTIPLE(0), CARD(0);
        private int bitmask;
        private String types;

        Type(int mask){
            this.bitmask = mask;
        }

        public void setMask(int mask){
            this.bitmask = mask;
        }

        public int getBitmask(){
            return this.bitmask;
        }

        public void setTypes(String types){
            this.types = types;
        }

        public String getTypes(){
            return types;
        }

        public static synchronized Type fromString(String s)
        {
            // A code longer than one letter is split into letters and their bits combined, e.g.
            // "NV" gives 0x01 | 0x02 = 0x03; an unknown letter counts as NEWS.
            if(s.length() > 1){
                // MULTIPLE is a single shared constant, so each call overwrites its types and mask
                // for every holder of it; a parsed item keeps its own mask in typeMask.
                MediaItem.Type multiples = MediaItem.Type.MULTIPLE;
                multiples.setTypes(s);
                int mask = 0;
                for (int i = 0; i < s.length(); i++){
                    mask |= MediaItem.Type.fromString(new String(new char[]{s.charAt(i)})).getBitmask();
                }
                multiples.setMask(mask);
                return multiples;
            }
            // Unknown single letters fall back to NEWS.
            switch (s){
                case "N":
                    return MediaItem.Type.NEWS;
                case "V":
                    return MediaItem.Type.VIDEO;
                case "A":
                    return MediaItem.Type.AUDIO;
                case "G":
                    return MediaItem.Type.PHOTOS;
                case "B":
                    return MediaItem.Type.BLOG;
                default:
                    return MediaItem.Type.NEWS;
            }
        }

        /**
         * Any type not listed, including MULTIPLE and CARD, reads as a news article.
         */
        public static String toReadableType(MediaItem.Type type){
            switch(type){
                case VIDEO:
                    return "Video";
                case AUDIO:
                    return "Audio";
                case PHOTOS:
                    return "Photo Gallery";
                case BLOG:
                    return "Blog Entry";
                default:
                    return "News Article";
            }
        }

        public static char toChar(MediaItem.Type type){
            switch (type){
                case NEWS:
                    return 'N';
                case VIDEO:
                    return 'V';
                case AUDIO:
                    return 'A';
                case PHOTOS:
                    return 'P';
                case BLOG:
                    return 'B';
                // For a combined type, the first letter of the last parsed code is used, as held
                // on the shared constant.
                case MULTIPLE:
                    if(!TextUtils.isEmpty(type.getTypes())){
                        return type.getTypes().charAt(0);
                    }
                    else {
                        return 'N';
                    }
                default:
                    return 'N';
            }
        }

        /**
         * Audio ads become AUDIO; every other ad type becomes VIDEO.
         */
        public static Type fromAdType(AdData.Type type){
            switch (type) {
                case AUDIO: return Type.AUDIO;
                case VIDEO: return Type.VIDEO;
                case YOUTUBE: return Type.VIDEO;
                default: return Type.VIDEO;
            }
        }
    }

    public enum Subtype{
        NATIVE, WEBSITE, YCURL;

        /**
         * Letter code to subtype; any other letter gives NATIVE.
         */
        public static Subtype fromString(String s){
            switch (s){
                case "N":
                    return NATIVE;
                case "W":
                    return WEBSITE;
                case "Y":
                    return YCURL;
                default:
                    return NATIVE;
            }
        }
    }

    /**
     * Pattern for date_string: short month, day, 12-hour time and AM/PM marker, formatted in US
     * English where it is used.
     */
    public static String DATE_STRING_FORMAT = "MMM d, h:mm a";

    public String id;
    public String title;
    public String description;
    public MediaItem.Type type;
    /**
     * Bits of this item's type, copied at parse time; it stays 0 for items built by the other
     * constructors.
     */
    public int typeMask;
    public MediaItem.Subtype subtype;
    public String url;
    public String sponsorUrl;
    public boolean inMarketAd;
    public String thumbUrl;
    public String fullImageUrl;
    public String featureImageUrl;
    public boolean live_event;
    public boolean live_now;
    public boolean is_feature;
    public boolean exclusive;
    public boolean shouldRestrictSize;
    public SocialShareData social;
    public String socialUrl;
    public String contentId;
    public String date;
    public Date dateObject;
    public String time_formatted;
    public String date_formatted;
    public String date_string;
    public String timestamp;
    public ThumbnailType thumbnailType;
    public VideoType video_type;
    public String video_id;
    public String ad_channel;
    public String ad_tag_url;
    public boolean showingSponsor;
    public MediaItem prevItem;
    public MediaItem nextItem;
    public String groupId;
    public String CMSId;
    /**
     * Tag texts grouped by their Filter attribute, in document order; a repeated tag is stored
     * again.
     */
    public HashMap<String, LinkedList<String>> filterItems;
    public ArrayList<String> taxonomyTags;
    /**
     * Set only when the card constructor gets type CARD.
     */
    private String cardXML;

    public AdsData.Ad ad;
    public boolean isInlineAd;
    public boolean typeNoMedia;

    public MediaItem(Node mediaItemNode)
    {
        // The mask is read under fromString's lock, before another item's parse overwrites it.
        synchronized (MediaItem.Type.class) {
            this.type = MediaItem.Type.fromString(mediaItemNode.getAttributeWithName(MediaItem.ATTR_TYPE));
            this.typeMask = this.type.getBitmask();
        }
        this.subtype = MediaItem.Subtype.fromString(mediaItemNode.getAttributeWithName("Subtype"));
        this.filterItems = new HashMap<String, LinkedList<String>>();
        this.taxonomyTags = new ArrayList<>();
        this.id = mediaItemNode.getTextForChild(MediaItem.NODE_ID);
        this.url = mediaItemNode.getTextForChild(MediaItem.NODE_URL);
        // Sponsor URL and in-market flag stay null and false when the item has no SponsorTag.
        if (mediaItemNode.hasChildWithName(NODE_SPONSOR_TAG)) {
            Node sponsorTagNode = mediaItemNode.getChildWithName(NODE_SPONSOR_TAG);
            this.sponsorUrl = sponsorTagNode.getTextForChild("Url");
            this.inMarketAd = sponsorTagNode.getBooleanAttributeWithName("InMarketOnly");
        }
        this.date = mediaItemNode.getTextForChild(MediaItem.NODE_DATE);
        this.title = mediaItemNode.getTextForChild(MediaItem.NODE_TITLE);
        this.thumbUrl = mediaItemNode.getTextForChild(MediaItem.NODE_THUMB);
        this.featureImageUrl = mediaItemNode.getTextForChild("FullImageUrl");
        this.socialUrl = mediaItemNode.getTextForChild(MediaItem.NODE_SOCIAL_URL);
        this.social = new SocialShareData(mediaItemNode.getChildWithName(MediaItem.NODE_SOCIAL));
        // Without its own share URL, and outside the NBA feature config, sharing falls back to the
        // media URL. This runs before the Turner slug replacement below, so it gets the URL as
        // read, slugs included.
        if (TextUtils.isEmpty(this.socialUrl) && !BaseConfig.isNBAFeature()) {
            this.social.url = url;
        }
        this.description = mediaItemNode.getTextForChild(MediaItem.NODE_DESCR);
        this.exclusive = mediaItemNode.getBooleanChildWithName("Exclusive");
        // True only when the RestrictSize text is exactly "7".
        this.shouldRestrictSize = "7".equals(mediaItemNode.getTextForChild("RestrictSize"));

        if (mediaItemNode.hasChildWithName("ThumbnailType")) {
            this.thumbnailType = MediaItem.ThumbnailType.fromString(mediaItemNode.getTextForChild("ThumbnailType"));
        }

        this.timestamp = mediaItemNode.getTextForChild("Timestamp");
        // Only a ParseException is handled: time_formatted becomes empty, date_formatted falls
        // back to the raw Date text and date_string stays null.
        try{
            dateObject = DateFormatter.parseIso8601(timestamp);
            this.time_formatted = DateFormatter.formatTime(dateObject, false);
            this.date_formatted = DateFormatter.formatNumericDate(dateObject);
            this.date_string = DateFormatter.formatDate(dateObject, new SimpleDateFormat(DATE_STRING_FORMAT, Locale.US));
        }catch (ParseException e){
            this.time_formatted = "";
            this.date_formatted = this.date;
        }

        this.live_event = mediaItemNode.getBooleanChildWithName("LiveEvent");
        this.live_now = mediaItemNode.getBooleanChildWithName("LiveNow");
        // is_feature comes from an attribute, unlike the live flags read from child elements.
        this.is_feature = mediaItemNode.getBooleanAttributeWithName("Featured");

        Node videoNode = mediaItemNode.getChildWithName("Video");
        // The video type comes from the Video child's Type attribute, and its Id attribute becomes
        // video_id.
        this.video_type = MediaItem.VideoType.fromString(videoNode.getAttributeWithName("Type"));
        // fullImageUrl stays null without a FullImageUrl child, while featureImageUrl above takes
        // whatever getTextForChild gives for it.
        if (mediaItemNode.hasChildWithName("FullImageUrl")) {
            this.fullImageUrl = mediaItemNode.getTextForChild("FullImageUrl");
        }
        video_id = videoNode.getAttributeWithName("Id");
        //Grab Turner Params and set them
        if (this.video_type == MediaItem.VideoType.TURNER) {
            String templat = formatLocationValue(BaseConfig.BEST_LAT);
            String templong = formatLocationValue(BaseConfig.BEST_LONG);
            this.url = this.url.replace(LAT_SLUG, templat);
            this.url = this.url.replace(LONG_SLUG, templong);
            this.contentId = mediaItemNode.getTextForChild("ContentId");
        }

        if(mediaItemNode.hasChildWithName("Tags")){
            Node tagHolder = mediaItemNode.getChildWithName("Tags");
            ArrayList<Node> tags = tagHolder.getChildrenWithName("Tag");
            for(Node tagNode : tags){
                // Creates the list the first time a Filter value is seen, then appends the tag
                // text.
                if(!filterItems.containsKey(tagNode.getAttributeWithName("Filter"))){
                    filterItems.put(tagNode.getAttributeWithName("Filter"), new LinkedList<String>());
                }
                filterItems.get(tagNode.getAttributeWithName("Filter")).add(tagNode.text);
            }
        }

        Node adsNode = mediaItemNode.getChildWithName("Ads");
        Node prerollNode = adsNode.getChildWithName("Preroll");
        this.ad_channel = prerollNode.getTextForChild("Channel");
        this.ad_tag_url = prerollNode.getTextForChild("AdTagURL");
		
		// groupId stays null unless a Group child is present.
		if (mediaItemNode.hasChildWithName("Group")) {
			this.groupId = mediaItemNode.getTextForChild("Group");
		}

        this.CMSId = mediaItemNode.getTextForChild("Guid");

        //read tags from taxonomy
        Node taxonomyNode = mediaItemNode.getChildWithName(NODE_TAXONOMY);
        Node taxonomyTagsNode = taxonomyNode.getChildWithName(NODE_TAXONOMY_TAGS);
        // Every child of Tags counts, whatever its element name, and only its text is kept.
        if(taxonomyTagsNode != null && taxonomyTagsNode.hasChildren()){
            ArrayList<Node> tags = taxonomyTagsNode.getAllChildren();
            for(Node tagNode : tags){
                this.taxonomyTags.add(tagNode.text);
            }
        }
    }

    @Override
    public int compareTo(@NonNull MediaItem mediaItem) {
        // The reversed comparison puts later dates first; if either item lacks a parsed date the
        // result is -1, whatever the order of arguments.
        return (dateObject != null && mediaItem.dateObject != null) ? mediaItem.dateObject.compareTo(dateObject) : -1;
    }

    /**
     * Builds a clickable item from an ad: only title, click-through URL, id and a type derived
     * from the ad's type string are set.
     */
    public MediaItem(AdsData.Ad ad){
        this.title = ad.title;
        this.url = ad.clickthrough_url;
        this.id = ad.id;
        this.type = MediaItem.Type.fromAdType(AdData.Type.fromString(ad.type));
    }

    /**
     * Wraps an ad for inline display without copying any of its fields.
     */
    public MediaItem(AdsData.Ad ad, boolean isInlineAd){
        this.ad = ad;
        this.isInlineAd = isInlineAd;
    }

    public MediaItem(String one, MediaItem.Type type){
        this.id = one;
        this.type = type;
    }

    public MediaItem(VideoRecap video){
        this.url = video.video_url;
        this.id = video.id;
        this.type = MediaItem.Type.VIDEO;
    }

    /**
     * For CARD the string is kept as card XML; any other type stores it as the URL.
     */
    public MediaItem(MediaItem.Type type, String cardXML){
        this.type = type;
        if(type.equals(MediaItem.Type.CARD)){
            this.cardXML = cardXML;
        }
        else {
            this.url = cardXML;
        }
    }

    public MediaItem(String one, String two){
        this.id = one;
        this.title = two;
    }

    public MediaItem(String one){
        this.url = one;
    }

    /**
     * Formats with '.' as the decimal separator whatever the device locale, with up to four
     * fraction digits and no trailing zeros, e.g. -73.0 gives "-73".
     */
    private static String formatLocationValue(double value) {
        DecimalFormatSymbols s = new DecimalFormatSymbols();
        s.setDecimalSeparator('.');
        DecimalFormat f = new DecimalFormat("#.####");
        f.setDecimalFormatSymbols(s);
        return f.format(value);
    }

    @Override
    public String getImageUrl() {
        return thumbUrl;
    }

    @Override
    public SocialShareData getSocial() {
        return social;
    }

    @Override
    public String getHeadline() {
        return title;
    }

    @Override
    public String getId() {
        return id;
    }
	
	/**
	 * Major and minor resource names are set only through the setters below; parsing leaves them
	 * null.
	 */
	private String mResourceMajor, mResourceMinor;

    public String getResourceMajor() {
        return mResourceMajor;
    }

    public void setResourceMajor(String mResourceMajor) {
        this.mResourceMajor = mResourceMajor;
    }

    public String getResourceMinor() {
        return mResourceMinor;
    }

    public void setResourceMinor(String mResourceMinor) {
        this.mResourceMinor = mResourceMinor;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) return false;
        if (!(other instanceof MediaItem))return false;

        MediaItem mediaItem = (MediaItem) other;
        // Items with a null id are equal to each other.
        if (mediaItem.id == null) {
            return this.id == null;
        } else {
            return mediaItem.id.equals(this.id);
        }
    }

    /**
     * With a null id returns 0, since equals treats all null-id items as equal.
     */
    @Override
    public int hashCode() {
        if (id != null) return id.hashCode();

        return 0;
    }
}
