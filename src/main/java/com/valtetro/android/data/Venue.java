/*
 * Holds one venue record that Jackson fills from JSON through the field and accessor annotations,
 * and that Android passes between components as a Parcelable. The raw "event" string is split on
 * hyphens by several getters to give a date part and a title part. checkMobileOrderingIsAvailable
 * combines a Counter's status, this venue's type and either pickup times or parsed open hours.
 * readFromParcel and writeToParcel must handle the same fields in the same order, since a Parcel
 * is read by position. compareTo sorts venues by name in reverse alphabetical order.
 */
package com.valtetro.android.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.valtetro.android.Preferences;
import com.valtetro.android.configuration.MyBooleanDeserializer;
import com.valtetro.android.fragments.RestaurantInfoFragment;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Comparable ordering is by name, reversed: see compareTo, where the other venue's name is the
 * receiver of the String comparison.
 */
public class Venue implements Comparable<Venue>, Parcelable {

    @JsonProperty("id")
    private long id;
    @JsonProperty("admin_id")
    private long admin_id;
    @JsonProperty("text_number")
    private String text_number;
    @JsonProperty("tweet")
    private String tweet;
    @JsonProperty("twitter_rss")
    private String twitter_rss;
    private String eventDateAndTitle;
    @JsonProperty("links")
    private String links;
    @JsonProperty("ticket_url")
    private String ticket_url;
    @JsonProperty("info")
    private String info;
    @JsonProperty("name")
    private String name;
    @JsonProperty("welcome_text")
    private String welcome_text;
    @JsonProperty("call_number")
    private String call_number;
    @JsonProperty("drink_limit")
    private String drink_limit;
    @JsonProperty("is_open")
    private int is_open;
    @JsonProperty("fee")
    private int fee;
    @JsonProperty("fee_in_percent")
    private int fee_in_percent;
    @JsonProperty("tax_percentage")
    private double tax_percentage;
    @JsonProperty("convince_fee")
    private double convince_fee;
    @JsonProperty("tip_status")
    private String tip_status;
    @JsonProperty("status")
    private int status;
    @JsonProperty("receipt_text")
    private String receipt_text;
    @JsonProperty("fee_text")
    private String fee_text;
    /**
     * Defaults to 1, so a JSON document without "seat_required" leaves isSeatRequired() returning
     * true.
     */
    @JsonProperty("seat_required")
    private int seat_required = 1;
    @JsonProperty("first_screen")
    private String first_screen;
    @JsonProperty("pickup_text")
    private String pickup_text;
    @JsonProperty("pickup_location")
    private String pickup_location;
    @JsonProperty("seat_geek")
    private String seat_geek;
    @JsonProperty("vendor_count")
    private int vendor_count;
    @JsonProperty("default_vendor_id")
    private long default_vendor_id;
    @JsonProperty("food_count")
    private int food_count;
    @JsonProperty("drink_count")
    private int drink_count;
    @JsonProperty("mixer_count")
    private int mixer_count;
    @JsonProperty("merch_count")
    private int merch_count;
    @JsonProperty("status_description")
    private String status_description;
    @JsonProperty("created_on")
    private String created_on;
    @JsonProperty("image_url")
    private String image_url;
    @JsonProperty("tel")
    private String tel;
    @JsonProperty("notification_check_interval")
    private String notification_check_interval;
    @JsonProperty("latitude")
    private double latitude;
    @JsonProperty("longitude")
    private double longitude;
    @JsonProperty("distance")
    private String distance;
    /**
     * Explicit default of 0 applies when the JSON omits "promo_enabled".
     */
    @JsonProperty("promo_enabled")
    private int promo_enabled = 0;
    @JsonProperty("venue_id")
    private long venue_id;
    @JsonProperty("bundle_count")
    private int bundle_count;
    @JsonProperty("default_vendor")
    private String default_vendor;
    @JsonProperty("use_braintree")
    private int use_braintree;
    @JsonProperty("is_drink_limit_per_event")
    private int is_drink_limit_per_event;
    @JsonProperty("type")
    private int type;
    @JsonProperty("city_name")
    private String city_name;
    @JsonProperty("short_state")
    private String short_state;
    @JsonProperty("campus_icon")
    private String campusIconUrl;
    /**
     * Integer flag that getAdCampaignEnabled turns into a boolean with "> 0". This field is not
     * written to the Parcel, so it reads back as 0 after parceling.
     */
    @JsonProperty("enableAdCampaign")
    private int adCampaignEnabled;
    @JsonProperty("adCampaignImageUrl")
    private String adCampaignImageUrl;
    @JsonProperty("adCampaignUrl")
    private String adCampaignUrl;
    /**
     * Integer flag read by isEmailOptInEnabled with "> 0". Neither this field nor
     * emailOptInDisplayText is parceled, so both come back as 0 and null after a Parcel round
     * trip.
     */
    @JsonProperty("emailOptInEnabled")
    private int emailOptInEnabled;
    @JsonProperty("emailOptInDisplayText")
    private String emailOptInDisplayText;
    /**
     * Read through MyBooleanDeserializer instead of Jackson's default boolean handling. It is
     * stored in the Parcel as an int, 1 or 0.
     */
    @JsonProperty("use_sandbox_gateway")
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean usesSandboxGateway;
    /**
     * Never filled from JSON. It is set only through setAvailableFoodTypes or restored from a
     * Parcel, so it stays null until one of those runs.
     */
    @JsonIgnore
    private ArrayList<FoodType> availableFoodTypes;
    @JsonProperty("timezone")
    private String timezone;
    @JsonProperty("showLiveNationPromo")
    private int showLiveNationPromo;
    /**
     * Read by useGradients with "> 0". It is not parceled, so it reads back as 0 after a Parcel
     * round trip.
     */
    @JsonProperty("shouldUseGradients")
    private int shouldUseGradients;
    @JsonProperty("itemTabSortPriority")
    private String itemTabSortPriority;

    /**
     * Value of the type field that marks a venue as a campus.
     */
    public static final int CAMPUS_TYPE = 4;
    public static final String STADIUM = "stadium";

    public static final String VENUE_LIST = "venue_list";

    /**
     * Jackson needs this no-argument constructor. It leaves every field at its default, including
     * seat_required = 1 and promo_enabled = 0, until the setters and annotated fields are
     * populated.
     */
    public Venue() {

    }

    /**
     * The event parameter is stored in eventDateAndTitle. Fields that are not in this parameter
     * list keep their defaults: venue_id, use_braintree, bundle_count, default_vendor,
     * is_drink_limit_per_event, the ad campaign, email opt-in and gradient flags, and
     * availableFoodTypes.
     */
    public Venue(long id, long admin_id, String text_number, String tweet, String twitter_rss, String event,
                 String links, String ticket_url, String info, String name, String welcome_text,
                 String call_number, String drink_limit, int is_open, int fee, int fee_in_percent, double tax_percentage,
                 double convince_fee, String tip_status, int status, String receipt_text, String fee_text,
                 int seat_required, String first_screen, String pickup_text, String pickup_location,
                 String seat_geek, int vendor_count, long default_vendor_id, int food_count,
                 int drink_count, int mixer_count, int merch_count, String status_description, String created_on,
                 String image_url, String tel, String notification_check_interval, double latitude, double longitude,
                 String distance, int promo_enabled, String timezone, int type, String city_name, String short_state, String campusIconUrl,
                 boolean usesSandboxGateway, int showLiveNationPromo, String itemTabSortPriority) {
        this.id = id;
        this.admin_id = admin_id;
        this.text_number = text_number;
        this.tweet = tweet;
        this.twitter_rss = twitter_rss;
        this.eventDateAndTitle = event;
        this.links = links;
        this.ticket_url = ticket_url;
        this.info = info;
        this.name = name;
        this.welcome_text = welcome_text;
        this.call_number = call_number;
        this.drink_limit = drink_limit;
        this.is_open = is_open;
        this.fee = fee;
        this.fee_in_percent = fee_in_percent;
        this.tax_percentage = tax_percentage;
        this.convince_fee = convince_fee;
        this.tip_status = tip_status;
        this.status = status;
        this.receipt_text = receipt_text;
        this.fee_text = fee_text;
        this.seat_required = seat_required;
        this.first_screen = first_screen;
        this.pickup_text = pickup_text;
        this.pickup_location = pickup_location;
        this.seat_geek = seat_geek;
        this.vendor_count = vendor_count;
        this.default_vendor_id = default_vendor_id;
        this.food_count = food_count;
        this.drink_count = drink_count;
        this.mixer_count = mixer_count;
        this.merch_count = merch_count;
        this.status_description = status_description;
        this.created_on = created_on;
        this.image_url = image_url;
        this.tel = tel;
        this.notification_check_interval = notification_check_interval;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.promo_enabled = promo_enabled;
        this.timezone = timezone;
        this.type = type;
        this.city_name = city_name;
        this.short_state = short_state;
        this.campusIconUrl = campusIconUrl;
        this.usesSandboxGateway = usesSandboxGateway;
        this.showLiveNationPromo = showLiveNationPromo;
        this.itemTabSortPriority = itemTabSortPriority;
    }

    /**
     * Used by CREATOR. Field initializers such as seat_required = 1 run first, then readFromParcel
     * overwrites every parceled field in Parcel order.
     */
    public Venue(Parcel in) {
        readFromParcel(in);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAdminId() {
        return admin_id;
    }

    public void setAdminId(long admin_id) {
        this.admin_id = admin_id;
    }

    public String getTextNumber() {
        return text_number;
    }

    public void setTextNumber(String text_number) {
        this.text_number = text_number;
    }

    public String getTweet() {
        return tweet;
    }

    public void setTweet(String tweet) {
        this.tweet = tweet;
    }

    public String getTwitterRss() {
        return twitter_rss;
    }

    public void setTwitterRss(String twitter_rss) {
        this.twitter_rss = twitter_rss;
    }

    @JsonIgnore
    public String getEvent() {
        // Null or empty event strings give null instead of an empty string, unlike
        // getEventDescription.
        if (eventDateAndTitle != null && eventDateAndTitle.length() > 0) {
            // Logs the raw string only when Preferences.DEBUG is set.
            if (Preferences.DEBUG) Log.d("", "" + eventDateAndTitle);
            String[] split = eventDateAndTitle.split("- ");
            // Without a "- " separator there is one piece and the result is null. With several
            // separators only the second piece is returned: "A - B - C" gives "B ".
            if (split.length > 1) {
                return split[1];
            }
            return null;
        }
        else {
            return null;
        }

    }

    /**
     * Returns the text before the first hyphen, minus one character, which is expected to be the
     * space before it. For "Sat 5/4 - Home Game" the first "-" is at index 8, so substring(0, 7)
     * gives "Sat 5/4".
     */
    public String getDate() {
        if (eventDateAndTitle != null && eventDateAndTitle.indexOf("-") != -1) {
            // A hyphen inside the date moves the cut: "5-4 - Game" has its first "-" at index 1
            // and yields "". A hyphen at index 0 makes the end index -1, and substring throws
            // StringIndexOutOfBoundsException.
            return eventDateAndTitle.substring(0, eventDateAndTitle.indexOf("-") - 1);
        } else return null;
    }

    public int getUseBraintree() {
        return use_braintree;
    }

    public void setUseBraintree(int use_braintree) {
        this.use_braintree = use_braintree;
    }

    public void setIsDrinkLimitPerEvent(int is_drink_limit_per_event) {
        this.is_drink_limit_per_event = is_drink_limit_per_event;
    }

    public int getIsDrinkLimitPerEvent() {
        return is_drink_limit_per_event;
    }

    /**
     * This assumes the event date and place is contained in the text before the first hyphen
     */
    public String getEventDateAndPlace() {
        // Splits on a bare "-", so surrounding spaces are kept: "Sat 5/4 - Home Game" gives "Sat
        // 5/4 ". A null event gives "" rather than null. An event starting with "-" gives the
        // empty first piece.
        String[] components = getEventComponents();
        if (components != null && components.length > 0) {
            return components[0];
        } else return "";
    }

    /**
     * This assumes the event title is contained in the text after the first hyphen
     */
    public String getEventDescription() {
        // Uses the same bare-hyphen split, so the result keeps a leading space (" Home Game").
        // Only the second piece is returned, so "A - B - C" gives " B ". Returns "" when there is
        // no hyphen or the event is null.
        String[] components = getEventComponents();
        if (components != null && components.length > 1) {
            return components[1];
        } else return "";
    }

    /**
     * Shared by getEventDateAndPlace and getEventDescription. It returns null for a null event so
     * each caller can fall back to "".
     */
    private String[] getEventComponents() {
        String eventString = getEventDateAndTitle();
        if (eventString != null) {
            return eventString.split("-");
        } else return null;
    }

    /**
     * Serializes the raw field under the JSON key "event", matching the setter below.
     */
    @JsonGetter("event")
    public String getEventDateAndTitle() {
        return eventDateAndTitle;
    }

    @JsonSetter("event")
    public void setEventDateAndTitle(String event) {
        this.eventDateAndTitle = event;
    }

    public String getLinks() {
        return links;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public String getTicketUrl() {
        return ticket_url;
    }

    public void setTicketUrl(String ticket_url) {
        this.ticket_url = ticket_url;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWelcomeText() {
        return welcome_text;
    }

    public void setWelcomeText(String welcome_text) {
        this.welcome_text = welcome_text;
    }

    public String getCallNumber() {
        return call_number;
    }

    public void setCallNumber(String call_number) {
        this.call_number = call_number;
    }

    public String getDrinkLimit() {
        return drink_limit;
    }

    public void setDrinkLimit(String drink_limit) {
        this.drink_limit = drink_limit;
    }

    public int getIsOpen() {
        return is_open;
    }

    /**
     * This check encapsulates the logic regarding whether a venue can be ordered
     * from according to the status and open close times
     *
     * @param context The context used for pickup times and open hours
     * @param counter The counter to check open close time for
     * @return true if the venue can be ordered from
     */
    public boolean checkMobileOrderingIsAvailable(Context context, Counter counter) {

        // A counter status of 0 closes ordering for every venue type before any hours are looked
        // at.
        if (counter.getStatus() == 0) {
            return false;
        }

        // Only campus venues (type 4) are time-gated. Any other type with an active counter
        // returns true at once.
        if (getType() == CAMPUS_TYPE) {

            // When the counter offers pickup-time selection, ordering is allowed if at least one
            // pickup time is returned for this context. An empty or null list falls through to the
            // final false.
            if (counter.isPickupTimeSelectionEnabled()) {
                List<Calendar> pickupTimes = counter.getPickupTimes(context);
                if (pickupTimes != null && pickupTimes.size() > 0) {
                    return true;
                }
            } else {
                // Without pickup-time selection, the counter's campus open-hours text is parsed,
                // and the parser's view of the current time decides the result.
                RestaurantInfoFragment.OpenHoursParser parser = new RestaurantInfoFragment.OpenHoursParser(context);
                parser.parseOpenHours(counter.getCampus_info().getOpenHours());
                return parser.isNowOpen();
            }
        } else {
            return true;
        }

        // Reached only for a campus venue whose counter has pickup-time selection enabled but no
        // pickup times.
        return false;
    }

    public void setIsOpen(int is_open) {
        this.is_open = is_open;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public int getFeeInPercent() {
        return fee_in_percent;
    }

    public void setFeeInPercent(int fee_in_percent) {
        this.fee_in_percent = fee_in_percent;
    }

    public double getTaxPercentage() {
        return tax_percentage;
    }

    public void setTaxPercentage(double tax_percentage) {
        this.tax_percentage = tax_percentage;
    }

    public double getConvinceFee() {
        return convince_fee;
    }

    public void setConvinceFee(double convince_fee) {
        this.convince_fee = convince_fee;
    }

    public String getTipStatus() {
        return tip_status;
    }

    public void setTipStatus(String tip_status) {
        this.tip_status = tip_status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReceiptText() {
        return receipt_text;
    }

    public void setReceiptText(String receipt_text) {
        this.receipt_text = receipt_text;
    }

    public String getFeeText() {
        return fee_text;
    }

    public void setFeeText(String fee_text) {
        this.fee_text = fee_text;
    }

    public int getSeatRequired() {
        return seat_required;
    }

    public void setSeatRequired(int seat_required) {
        this.seat_required = seat_required;
    }

    /**
     * Treats the first 2 enumerated seating modes as "true"; any other mode is "false".
     */
    @JsonIgnore
    public boolean isSeatRequired() {
        // seat_required values 1 and 2 give true. 0, 3 or any other value gives false. The field
        // default of 1 makes a missing JSON value count as required.
        if (getSeatRequired() == 1) return true;
        return getSeatRequired() == 2;
    }

    public String getFirstScreen() {
        return first_screen;
    }

    public void setFirstScreen(String first_screen) {
        this.first_screen = first_screen;
    }

    public String getPickupText() { return pickup_text; }

    public void setPickupText(String pickup_text) { this.pickup_text = pickup_text; }

    public String getPickupLocation() {
        return pickup_location;
    }

    public void setPickupLocation(String pickup_location) {
        this.pickup_location = pickup_location;
    }

    public String getSeatGeek() {
        return seat_geek;
    }

    public void setSeatGeek(String seat_geek) {
        this.seat_geek = seat_geek;
    }

    public int getVendorCount() {
        return vendor_count;
    }

    public void setVendorCount(int vendor_count) {
        this.vendor_count = vendor_count;
    }

    public long getDefaultVendorId() {
        return default_vendor_id;
    }

    public void setDefaultVendorId(long default_vendor_id) {
        this.default_vendor_id = default_vendor_id;
    }

    public int getFoodCount() {
        return food_count;
    }

    public void setFoodCount(int food_count) {
        this.food_count = food_count;
    }

    public int getDrinkCount() {
        return drink_count;
    }

    public void setDrinkCount(int drink_count) {
        this.drink_count = drink_count;
    }

    public int getMixerCount() {
        return mixer_count;
    }

    public void setMixerCount(int mixer_count) {
        this.mixer_count = mixer_count;
    }

    public int getMerchCount() {
        return merch_count;
    }

    public void setMerchCount(int merch_count) {
        this.merch_count = merch_count;
    }

    public String getStatusDescription() {
        return status_description;
    }

    public void setStatusDescription(String status_description) {
        this.status_description = status_description;
    }

    public String getCreatedOn() {
        return created_on;
    }

    public void setCreatedOn(String created_on) {
        this.created_on = created_on;
    }

    public String getImageUrl() {
        return image_url;
    }

    public void setImageUrl(String image_url) {
        this.image_url = image_url;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getNotification_check_interval() {
        return notification_check_interval;
    }

    public void setNotification_check_interval(String notification_check_interval) {
        this.notification_check_interval = notification_check_interval;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getPromo_enabled() {
        return promo_enabled;
    }

    public void setPromo_enabled(int promo_enabled) {
        this.promo_enabled = promo_enabled;
    }

    public long getVenue_id() {
        return venue_id;
    }

    public void setVenue_id(long venue_id) {
        this.venue_id = venue_id;
    }

    public int getBundle_count() {
        return bundle_count;
    }

    public void setBundle_count(int bundle_count) {
        this.bundle_count = bundle_count;
    }

    public String getDefault_vendor() {
        return default_vendor;
    }

    public void setDefault_vendor(String default_vendor) {
        this.default_vendor = default_vendor;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getShort_state() {
        return short_state;
    }

    public void setShort_state(String short_state) {
        this.short_state = short_state;
    }

    public String getCampusIconUrl() {
        return campusIconUrl;
    }

    public void setCampusIconUrl(String campusIconUrl) {
        this.campusIconUrl = campusIconUrl;
    }

    @JsonIgnore
    public boolean isEmailOptInEnabled() {
        // Any positive value enables the opt-in. Zero and negative values disable it.
        return emailOptInEnabled > 0;
    }

    public String getEmailOptInDisplayText() {
        return emailOptInDisplayText;
    }

    public boolean useGradients() {
        // Positive values enable gradients. The field is not parceled, so a Venue rebuilt from a
        // Parcel always returns false here.
        return shouldUseGradients > 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written values is a file descriptor.
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, because a Parcel is read by
     * position. A field added, removed or reordered on one side must change on the other, or every
     * later value shifts and is read into the wrong field.
     */
    private void readFromParcel(Parcel in) {
        id = in.readLong();
        admin_id = in.readLong();
        text_number = in.readString();
        tweet = in.readString();
        twitter_rss = in.readString();
        eventDateAndTitle = in.readString();
        links = in.readString();
        ticket_url = in.readString();
        info = in.readString();
        name = in.readString();
        welcome_text = in.readString();
        call_number = in.readString();
        drink_limit = in.readString();
        is_open = in.readInt();
        fee = in.readInt();
        fee_in_percent = in.readInt();
        tax_percentage = in.readDouble();
        convince_fee = in.readDouble();
        tip_status = in.readString();
        status = in.readInt();
        receipt_text = in.readString();
        fee_text = in.readString();
        seat_required = in.readInt();
        first_screen = in.readString();
        pickup_text = in.readString();
        pickup_location = in.readString();
        seat_geek = in.readString();
        vendor_count = in.readInt();
        default_vendor_id = in.readLong();
        food_count = in.readInt();
        drink_count = in.readInt();
        mixer_count = in.readInt();
        merch_count = in.readInt();
        status_description = in.readString();
        created_on = in.readString();
        image_url = in.readString();
        tel = in.readString();
        notification_check_interval = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        distance = in.readString();
        promo_enabled = in.readInt();
        venue_id = in.readLong();
        use_braintree = in.readInt();
        bundle_count = in.readInt();
        default_vendor = in.readString();
        is_drink_limit_per_event = in.readInt();
        type = in.readInt();
        city_name = in.readString();
        short_state = in.readString();
        campusIconUrl = in.readString();
        // The boolean travels as an int, so anything other than 1 reads back as false.
        usesSandboxGateway = (in.readInt() == 1);
        // Rebuilds each element with FoodType.CREATOR. A null list written by writeTypedList reads
        // back as null rather than an empty list.
        availableFoodTypes = in.createTypedArrayList(FoodType.CREATOR);
        timezone = in.readString();
        showLiveNationPromo = in.readInt();
        itemTabSortPriority = in.readString();
    }

    /**
     * The flags argument is ignored, and every parceled field is written unconditionally. The ad
     * campaign, email opt-in and gradient fields are not written at all.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(admin_id);
        dest.writeString(text_number);
        dest.writeString(tweet);
        dest.writeString(twitter_rss);
        dest.writeString(eventDateAndTitle);
        dest.writeString(links);
        dest.writeString(ticket_url);
        dest.writeString(info);
        dest.writeString(name);
        dest.writeString(welcome_text);
        dest.writeString(call_number);
        dest.writeString(drink_limit);
        dest.writeInt(is_open);
        dest.writeInt(fee);
        dest.writeInt(fee_in_percent);
        dest.writeDouble(tax_percentage);
        dest.writeDouble(convince_fee);
        dest.writeString(tip_status);
        dest.writeInt(status);
        dest.writeString(receipt_text);
        dest.writeString(fee_text);
        dest.writeInt(seat_required);
        dest.writeString(first_screen);
        dest.writeString(pickup_text);
        dest.writeString(pickup_location);
        dest.writeString(seat_geek);
        dest.writeInt(vendor_count);
        dest.writeLong(default_vendor_id);
        dest.writeInt(food_count);
        dest.writeInt(drink_count);
        dest.writeInt(mixer_count);
        dest.writeInt(merch_count);
        dest.writeString(status_description);
        dest.writeString(created_on);
        dest.writeString(image_url);
        dest.writeString(tel);
        dest.writeString(notification_check_interval);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(distance);
        dest.writeInt(promo_enabled);
        dest.writeLong(venue_id);
        dest.writeInt(use_braintree);
        dest.writeInt(bundle_count);
        dest.writeString(default_vendor);
        dest.writeInt(is_drink_limit_per_event);
        dest.writeInt(type);
        dest.writeString(city_name);
        dest.writeString(short_state);
        dest.writeString(campusIconUrl);
        // Encodes the boolean as 1 or 0 to match the read side.
        dest.writeInt(usesSandboxGateway ? 1 : 0);
        // Written between campusIconUrl and timezone. readFromParcel reads the list at the same
        // position.
        dest.writeTypedList(availableFoodTypes);
        dest.writeString(timezone);
        dest.writeInt(showLiveNationPromo);
        dest.writeString(itemTabSortPriority);
    }

    /**
     * Android uses this static CREATOR to rebuild Venue objects and arrays from a Parcel. It
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Venue> CREATOR = new Parcelable.Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel in) {
            return new Venue(in);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };

    @Override
    public int compareTo(Venue other) {

        // A null argument compares as smaller than this venue, so nulls sort ahead of real venues.
        if (other == null) {
            return 1;
        }

        // Reversed, case-sensitive name order. For this = "Arena" and other = "Ballpark",
        // "Ballpark".compareTo("Arena") is positive, so Arena sorts after Ballpark. A null name on
        // either venue throws NullPointerException.
        return other.name.compareTo(name);
    }

    /**
     * Gets the array of {@link FoodType}s available at this venue.
     *
     * @return The {@link ArrayList} of food types.
     */
    public ArrayList<FoodType> getAvailableFoodTypes() {
        return availableFoodTypes;
    }

    public void setAvailableFoodTypes(ArrayList<FoodType> availableFoodTypes) {
        this.availableFoodTypes = availableFoodTypes;
    }

    public boolean usesSandboxGateway() {
        return usesSandboxGateway;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * This indicates that we can show promo banners for Live Nation at this venue
     */
    public boolean canShowLiveNationPromo() {
        // Any non-zero value, including a negative one, allows the promo, unlike the "> 0" checks
        // used by the other flags.
        return showLiveNationPromo != 0;
    }

    @JsonIgnore
    public boolean getAdCampaignEnabled() {
        // Kept out of JSON by @JsonIgnore. It is true only for positive values, and it reads false
        // after parceling because the flag is not written to the Parcel.
        return adCampaignEnabled > 0;
    }

    public String getAdCampaignImageUrl() {
        return adCampaignImageUrl;
    }

    public String getAdCampaignUrl() {
        return adCampaignUrl;
    }

    /**
     * Returned as the raw string from JSON. It is parceled as the last field, after
     * showLiveNationPromo.
     */
    public String getItemTabSortPriority() {
        return itemTabSortPriority;
    }
}
