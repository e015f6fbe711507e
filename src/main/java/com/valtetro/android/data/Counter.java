/*
 * Holds one counter's settings as read from JSON by Jackson, each field bound to its snake_case
 * key, and carries them between Android components as a Parcelable. Beyond plain accessors it
 * derives values for display: getPickupTimes turns the campus open hours plus wait_m and
 * pickup_increment into a list of rounded pickup slots, getWaitTime joins the nonzero wait parts
 * into one localized string, and getFoodTypes caches the sorted, de-duplicated names of the nested
 * CounterGroup array. readFromParcel and writeToParcel must handle the fields in the same order,
 * and compareTo orders counters by name in reverse of String order.
 */
package com.valtetro.android.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.valtetro.android.R;
import com.valtetro.android.configuration.MyBooleanDeserializer;
import com.valtetro.android.fragments.RestaurantInfoFragment;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

public class Counter implements Comparable<Counter>, Parcelable {

    public final static String COUNTER = "counter";
    public static final int COUNTER_CONCESSIONS_TYPE = 0;
    public static final int COUNTER_MERCHANDISE_TYPE = 1;
    public static final String DeliveryTypeDelivery = "DELIVERY";
    public static final String DeliveryTypePickup = "PICKUP";
    @JsonProperty("id")
    private long id;
    @JsonProperty("username")
    private String username;
    @JsonProperty("printer_ip")
    private String printer_ip;
    @JsonProperty("venue_id")
    private long venue_id;
    @JsonProperty("name")
    private String name;

    @JsonProperty("staff_members")
    private String staff_members;
    @JsonProperty("order_capacity")
    private int order_capacity;
    @JsonProperty("fast_pass_lane")
    private int fast_pass_lane;

    @JsonProperty("status")
    private int status;
    @JsonProperty("status_description")
    private String status_description;
    @JsonProperty("promo_enabled")
    private int promo_enabled;
    @JsonProperty("drink_limit")
    private int drink_limit;
    @JsonProperty("fee")
    private int fee;
    @JsonProperty("fee_in_percent")
    private int fee_in_percent;
    @JsonProperty("convince_fee")
    private double convince_fee;

    // wait times
    @JsonProperty("wait_h")
    private int wait_h;
    /**
     * Used by getPickupTimes as the preparation minutes added both to the nearest open hour and to
     * the current time; wait_h and wait_s play no part there.
     */
    @JsonProperty("wait_m")
    private int wait_m;
    @JsonProperty("wait_s")
    private int wait_s;

    @JsonProperty("welcome_text")
    private String welcome_text;

    @JsonProperty("pickup_location")
    private String pickup_location;
    @JsonProperty("first_screen")
    private String first_screen;
    @JsonProperty("login_required")
    private int login_required;

    @JsonProperty("tip_enabled")
    private int tip_enabled;

    @JsonProperty("image_url")
    private String image_url;

    @JsonProperty("vendor_type")
    private int vendor_type = -1;

    @JsonProperty("seat_confirmation")
    private int seat_confirmation;

    @JsonProperty("food_count")
    private int food_count;

    @JsonProperty("drink_count")
    private int drink_count;

    @JsonProperty("mixer_count")
    private int mixer_count;

    @JsonProperty("mixer_built_count")
    private int mixer_built_count;

    @JsonProperty("merch_count")
    private int merch_count;

    @JsonProperty("bundle_count")
    private int bundle_count;

    @JsonProperty("fee_text")
    private String fee_text;

    @JsonProperty("collected_tax_rate")
    private double collected_tax_rate;

    @JsonProperty("tax_on_total")
    private int tax_on_total;

    @JsonProperty("tax_on_fee")
    private int tax_on_fee;

    @JsonProperty("tax_on_tip")
    private int tax_on_tip;
    @JsonProperty("tax_charge_after_discount")
    private int tax_charge_after_discount;
    @JsonProperty("quick_order_view")
    private int quick_order_view;
    @JsonProperty("quick_order_image")
    private String quick_order_image;
    /**
     * Source for getFoodTypes; parceled as a typed array behind a length marker.
     */
    @JsonProperty("groups")
    private CounterGroup[] groups;

    @JsonProperty("alcohol")
    private AlcoholInfo alcohol;

    @JsonProperty("campus_info")
    private CampusInfo campus_info;
    @JsonProperty("pickupTimeSelectionEnabled")
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean pickupTimeSelectionEnabled = false;

    @JsonProperty("additional_info")
    private String additionalInfo;

    /**
     * A stored 0, which is also what an absent key leaves, is reported as 15 by
     * getPickup_increment.
     */
    @JsonProperty("pickup_increment")
    private int pickup_increment;

    public final static String FIRST_SCREEN_FOOD = "FOOD";
    public final static String FIRST_SCREEN_MERCH = "MERCH";

    private TreeSet<String> parsedFoodTypes;

    public CampusInfo getCampus_info() {
        return campus_info;
    }

    public Counter() {

    }

    /**
     * Rebuilds a counter from a Parcel written by writeToParcel; CREATOR calls this.
     */
    public Counter(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Method for retrieving and formatting available open hours (available pickup times)
     */
    public List<Calendar> getPickupTimes(Context context)
    {
        // Each early exit below returns this empty list: no campus info, or no open or close hour
        // found by the parser.
        List<Calendar> res = new ArrayList<>();
        RestaurantInfoFragment.OpenHoursParser op = new RestaurantInfoFragment.OpenHoursParser(context);
        if (op == null) {
            return res;
        }
        CampusInfo campusInfo = getCampus_info();
        if (campusInfo == null) {
            return res;
        }
        // The parser's nearest open and close hours bound the slot window; the open-hour Calendar
        // is then mutated in place as the running slot.
        op.parseOpenHours(campusInfo.getOpenHours());
        Calendar rightBoundDate = op.getNearestCloseHour();
        Calendar leftBoundDate = op.getNearestOpenHour();


        if (rightBoundDate == null || leftBoundDate == null) {
            return res;
        }

        int prepareTime = getWait_m(); // import prep time from the Counter class
        // The getter turns a stored 0 into 15, so the modulo below never divides by zero.
        int increment = getPickup_increment(); // import interval for time slots from the Counter

        // Seconds and milliseconds are zeroed so every slot falls on a whole minute and compares
        // cleanly against the close hour.
        leftBoundDate.add(Calendar.MINUTE, prepareTime);
        leftBoundDate.set(Calendar.SECOND, 0);
        leftBoundDate.set(Calendar.MILLISECOND, 0);
        int mod = leftBoundDate.get(Calendar.MINUTE) % increment;

        // Rounds to the nearest increment, with half taken by integer division: for increment 15,
        // half is 7; minute 06 gives mod 6, below 7, so it moves back 6 to :00; minute 07 gives
        // mod 7, not below 7, so it moves forward 8 to :15. Rounding down can put the start before
        // open plus prep; the filter in the loop decides which slots are kept.
        leftBoundDate.add(Calendar.MINUTE, mod < increment / 2 ? -mod : increment - mod);

        // Earliest time an order placed now could be ready: the device clock in the default time
        // zone plus the same prep minutes.
        Calendar currentVenueTime = Calendar.getInstance(TimeZone.getDefault());
        currentVenueTime.add(Calendar.MINUTE, prepareTime);

        // Steps from the rounded start up to and including the close hour. A slot is kept only
        // when now-plus-prep is before the close hour and the slot is not earlier than
        // now-plus-prep. For example, with close at 22:00, now-plus-prep at 20:40 and 15-minute
        // slots from 18:00, the result runs from 20:45 through 22:00.
        while (leftBoundDate.getTimeInMillis() <= rightBoundDate.getTimeInMillis()) {
            if (currentVenueTime.compareTo(rightBoundDate) < 0 && leftBoundDate.compareTo(currentVenueTime) >= 0) {
                // A clone is needed because leftBoundDate keeps advancing; adding it directly
                // would make every entry the same Calendar, ending past the close hour.
                res.add((Calendar) leftBoundDate.clone());
            }
            leftBoundDate.add(Calendar.MINUTE, increment);
        }
        return res;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPrinter_ip() {
        return printer_ip;
    }

    public void setPrinter_ip(String printer_ip) {
        this.printer_ip = printer_ip;
    }

    public long getVenue_id() {
        return venue_id;
    }

    public void setVenue_id(long venue_id) {
        this.venue_id = venue_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFee_text() {
        return fee_text;
    }

    public void setFee_text(String feeText) {
        this.fee_text = feeText;
    }

    public String getStaff_members() {
        return staff_members;
    }

    public void setStaff_members(String staffMembers) {
        this.staff_members = staffMembers;
    }

    public int getOrder_capacity() {
        return order_capacity;
    }

    public void setOrder_capacity(int orderCapacity) {
        this.order_capacity = orderCapacity;
    }

    public int getFast_pass_lane() {
        return fast_pass_lane;
    }

    public void setFast_pass_lane(int fastPassLane) {
        this.fast_pass_lane = fastPassLane;
    }

    public double getCollected_tax_rate() {
        return collected_tax_rate;
    }

    public void setCollected_tax_rate(double collectedTaxRate) {
        this.collected_tax_rate = collectedTaxRate;
    }

    public int getTax_on_total() {
        return tax_on_total;
    }

    public void setTax_on_total(int taxOnTotal) {
        this.tax_on_total = taxOnTotal;
    }

    public int getTax_on_tip() {
        return tax_on_tip;
    }

    public void setTax_on_tip(int taxOnTip) {
        this.tax_on_tip = taxOnTip;
    }

    public int getTax_on_fee() {
        return tax_on_fee;
    }

    public void setTax_on_fee(int taxOnFee) {
        this.tax_on_fee = taxOnFee;
    }

    public int getTax_charge_after_discount() {
        return tax_charge_after_discount;
    }

    public void setTax_charge_after_discount(int taxChageAfterDiscount) {
        this.tax_charge_after_discount = taxChageAfterDiscount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatus_description() {
        return status_description;
    }

    public void setStatus_description(String status_description) {
        this.status_description = status_description;
    }

    public int getPromo_enabled() {
        return promo_enabled;
    }

    public void setPromo_enabled(int promo_enabled) {
        this.promo_enabled = promo_enabled;
    }

    public int getDrink_limit() {
        return drink_limit;
    }

    public void setDrink_limit(int drink_limit) {
        this.drink_limit = drink_limit;
    }

    public int getFee_in_percent() {
        return fee_in_percent;
    }

    public void setFee_in_percent(int fee_in_percent) {
        this.fee_in_percent = fee_in_percent;
    }

    public double getConvince_fee() {
        return convince_fee;
    }

    public void setConvince_fee(double convince_fee) {
        this.convince_fee = convince_fee;
    }

    public int getWait_h() {
        return wait_h;
    }

    public void setWait_h(int wait_h) {
        this.wait_h = wait_h;
    }

    public int getWait_m() {
        return wait_m;
    }

    public void setWait_m(int wait_m) {
        this.wait_m = wait_m;
    }

    public int getWait_s() {
        return wait_s;
    }

    public void setWait_s(int wait_s) {
        this.wait_s = wait_s;
    }

    /**
     * Any nonzero value, negative included, is returned unchanged.
     */
    public int getPickup_increment() {
        if (pickup_increment == 0)
            return 15;
        return pickup_increment;
    }

    public void setPickup_increment(int pickupIncrement) {
        this.pickup_increment = pickupIncrement;
    }

    /**
     * Appends the hour, minute and second parts that are above zero, each formatted by its string
     * resource and followed by ", ", then cuts off the last two characters. With 0 h, 5 m and 30 s
     * the result is the wait_min text, a comma and a space, then the wait_sec text. When every
     * part is zero or negative the builder is empty, and Math.max keeps the end index at 0, giving
     * an empty string.
     */
    public String getWaitTime(Context context) {
        StringBuilder wait = new StringBuilder();
        int hours = getWait_h();
        if (hours > 0) {
            wait.append(context.getString(R.string.wait_hour, hours));
            wait.append(", ");
        }
        int min = getWait_m();
        if (min > 0) {
            wait.append(context.getString(R.string.wait_min, min));
            wait.append(", ");
        }
        int sec = getWait_s();
        if (sec > 0) {
            wait.append(context.getString(R.string.wait_sec, sec));
            wait.append(", ");
        }
        return wait.substring(0, Math.max(0, wait.length() - 2));
    }

    public String getWelcome_text() {
        return welcome_text;
    }

    public void setWelcome_text(String welcome_text) {
        this.welcome_text = welcome_text;
    }

    public String getPickup_location() {
        return pickup_location;
    }

    public void setPickup_location(String pickuP_location) {
        this.pickup_location = pickuP_location;
    }

    public String getFirst_screen() {
        return first_screen;
    }

    public void setFirst_screen(String firstScreen) {
        this.first_screen = firstScreen;
    }

    public int getLogin_required() {
        return login_required;
    }

    /**
     * Only exactly 1 counts; 0, 2 or any negative value gives false.
     */
    public boolean isLoginRequired() {
        return login_required == 1;
    }

    public void setLogin_required(int login_required) {
        this.login_required = login_required;
    }

    public int getTip_enabled() {
        return tip_enabled;
    }

    public void setTip_enabled(int tip_enabled) {
        this.tip_enabled = tip_enabled;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public int getVendor_type() {
        return vendor_type;
    }

    public void setVendor_type(int vendor_type) {
        this.vendor_type = vendor_type;
    }

    public int getSeat_confirmation() {
        return seat_confirmation;
    }

    public void setSeat_confirmation(int seatConfirmation) {
        this.seat_confirmation = seatConfirmation;
    }

    public int getFood_count() {
        return food_count;
    }

    public void setFood_count(int foodCount) {
        this.food_count = foodCount;
    }

    public int getDrink_count() {
        return drink_count;
    }

    public void setDrink_count(int drinkCount) {
        this.drink_count = drinkCount;
    }

    public int getMixer_count() {
        return mixer_count;
    }

    public void setMixer_count(int mixerCount) {
        this.mixer_count = mixerCount;
    }

    public int getMixer_built_count() {
        return mixer_built_count;
    }

    public void setMixer_built_count(int mixerBuiltCount) {
        this.mixer_built_count = mixerBuiltCount;
    }

    public int getMerch_count() {
        return merch_count;
    }

    public void setMerch_count(int merchCount) {
        this.merch_count = merchCount;
    }

    public int getBundle_count() {
        return bundle_count;
    }

    public void setBundle_count(int bundleCount) {
        this.bundle_count = bundleCount;
    }

    public AlcoholInfo getAlcohol() {
        return alcohol;
    }

    public void setAlcohol(AlcoholInfo alcohol_info) {
        this.alcohol = alcohol_info;
    }

    public int getQuick_order_view() {
        return quick_order_view;
    }

    public void setQuick_order_view(int quick_order_view) {
        this.quick_order_view = quick_order_view;
    }

    public String getQuick_order_image() {
        return quick_order_image;
    }

    public void setQuick_order_image(String quick_order_image) {
        this.quick_order_image = quick_order_image;
    }

    public boolean isPickupTimeSelectionEnabled() {
        return pickupTimeSelectionEnabled;
    }

    public void setPickupTimeSelectionEnabled(boolean pickupTimeSelectionEnabled) {
        this.pickupTimeSelectionEnabled = pickupTimeSelectionEnabled;
    }

    public CounterGroup[] getGroups() {
        return groups;
    }

    public void setGroups(CounterGroup[] groups) {
        this.groups = groups;
    }

    /**
     * The first call fills the cache with each group's name, sorted and with duplicates dropped,
     * or leaves it empty when groups is null. Later calls return the same set, so a later
     * setGroups does not change it, and changes a caller makes to the returned set stay in the
     * cache.
     */
    public final SortedSet<String> getFoodTypes() {
        if (parsedFoodTypes == null) {
            parsedFoodTypes = new TreeSet<>();
            if (groups != null)
                for (CounterGroup counterGroup : groups) {
                    parsedFoodTypes.add(counterGroup.getName());
                }
        }
        return parsedFoodTypes;
    }

    //region Parcelable implementation
    private void readFromParcel(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them, since a Parcel holds no
        // field names. A field added, removed or moved in one method must change in the other at
        // the same position, or every later read picks up the wrong value.
        id = in.readLong();
        username = in.readString();
        printer_ip = in.readString();
        venue_id = in.readLong();
        name = in.readString();
        staff_members = in.readString();
        order_capacity = in.readInt();
        fast_pass_lane = in.readInt();
        status = in.readInt();
        status_description = in.readString();
        promo_enabled = in.readInt();
        drink_limit = in.readInt();
        fee = in.readInt();
        fee_in_percent = in.readInt();
        convince_fee = in.readDouble();
        wait_h = in.readInt();
        wait_m = in.readInt();
        wait_s = in.readInt();

        welcome_text = in.readString();
        pickup_location = in.readString();
        first_screen = in.readString();
        login_required = in.readInt();
        tip_enabled = in.readInt();

        image_url = in.readString();
        vendor_type = in.readInt();

        seat_confirmation = in.readInt();

        food_count = in.readInt();
        drink_count = in.readInt();
        mixer_count = in.readInt();
        mixer_built_count = in.readInt();
        merch_count = in.readInt();
        bundle_count = in.readInt();

        fee_text = in.readString();

        collected_tax_rate = in.readDouble();

        tax_on_total = in.readInt();
        tax_on_fee = in.readInt();
        tax_on_tip = in.readInt();
        tax_charge_after_discount = in.readInt();

        quick_order_view = in.readInt();
        quick_order_image = in.readString();

        // readParcelable needs a class loader to find the concrete class; a null written by
        // writeParcelable comes back as null.
        alcohol = in.readParcelable(AlcoholInfo.class.getClassLoader());

        campus_info = in.readParcelable(CampusInfo.class.getClassLoader());

        // groups is read only when the written length is above zero, so an empty array comes back
        // as null rather than as a zero-length array.
        if (in.readInt() > 0)
            groups = in.createTypedArray(CounterGroup.CREATOR);

        // The boolean travels as an int, written as 1 or 0.
        pickupTimeSelectionEnabled = in.readInt() > 0;
        additionalInfo = in.readString();
        // The raw stored value is parceled, so a 0 stays 0 and the getter's fallback to 15 still
        // applies after unparceling.
        pickup_increment = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parceled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order is the contract readFromParcel depends on. parsedFoodTypes is left out,
        // so the receiving copy rebuilds it from groups on demand.
        out.writeLong(id);
        out.writeString(username);
        out.writeString(printer_ip);
        out.writeLong(venue_id);
        out.writeString(name);
        out.writeString(staff_members);
        out.writeInt(order_capacity);
        out.writeInt(fast_pass_lane);
        out.writeInt(status);
        out.writeString(status_description);
        out.writeInt(promo_enabled);
        out.writeInt(drink_limit);
        out.writeInt(fee);
        out.writeInt(fee_in_percent);
        out.writeDouble(convince_fee);
        out.writeInt(wait_h);
        out.writeInt(wait_m);
        out.writeInt(wait_s);

        out.writeString(welcome_text);
        out.writeString(pickup_location);
        out.writeString(first_screen);
        out.writeInt(login_required);
        out.writeInt(tip_enabled);

        out.writeString(image_url);
        out.writeInt(vendor_type);

        out.writeInt(seat_confirmation);

        out.writeInt(food_count);
        out.writeInt(drink_count);
        out.writeInt(mixer_count);
        out.writeInt(mixer_built_count);
        out.writeInt(merch_count);
        out.writeInt(bundle_count);

        out.writeString(fee_text);

        out.writeDouble(collected_tax_rate);

        out.writeInt(tax_on_total);
        out.writeInt(tax_on_fee);
        out.writeInt(tax_on_tip);
        out.writeInt(tax_charge_after_discount);

        out.writeInt(quick_order_view);
        out.writeString(quick_order_image);

        // writeParcelable stores the object's class name, or a null marker, ahead of its data, and
        // readParcelable reads that back.
        out.writeParcelable(alcohol, flags);

        out.writeParcelable(campus_info, flags);

        // The length acts as a presence marker for readFromParcel. Nothing is written after it
        // when groups is null or empty.
        out.writeInt(groups != null ? groups.length : 0);
        if (groups != null && groups.length > 0)
            out.writeTypedArray(groups, flags);

        // Written as 1 or 0 because readFromParcel tests it with > 0.
        out.writeInt(pickupTimeSelectionEnabled ? 1 : 0);
        out.writeString(additionalInfo);
        out.writeInt(pickup_increment);
    }

    /**
     * Android finds this static field by name to rebuild counters, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<Counter> CREATOR = new Creator<Counter>() {
        @Override
        public Counter createFromParcel(Parcel in) {
            return new Counter(in);
        }

        @Override
        public Counter[] newArray(int size) {
            return new Counter[size];
        }
    };

    //endregion

    //region CounterGroupType POJO
    public static class CounterGroup implements Parcelable {
        /**
         * A group holding an id and a name. Its names feed Counter.getFoodTypes, and an array of
         * groups is parceled inside Counter.
         */
        public CounterGroup(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public CounterGroup() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        @JsonProperty("id")
        private long id;

        @JsonProperty("name")
        private String name;

        /**
         * Reads the id and then the name, in the order writeToParcel below writes them.
         */
        protected CounterGroup(Parcel in) {
            id = in.readLong();
            name = in.readString();
        }

        @Override
        public void writeToParcel(@NonNull Parcel out, int flags) {
            out.writeLong(id);
            out.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Counter.readFromParcel passes this to createTypedArray to rebuild the groups array.
         */
        public static final Creator<CounterGroup> CREATOR = new Creator<CounterGroup>() {
            @Override
            public CounterGroup createFromParcel(Parcel in) {
                return new CounterGroup(in);
            }

            @Override
            public CounterGroup[] newArray(int size) {
                return new CounterGroup[size];
            }
        };
    }
    //endregion

    @Override
    public int compareTo(Counter another) {
        // Compares the other name against this one, which reverses String order, so sorting puts
        // "b" before "a". A null argument gives 1, placing this counter after it. For a non-null
        // argument both names must be non-null.
        return another == null ? 1 : another.name.compareTo(name);
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
