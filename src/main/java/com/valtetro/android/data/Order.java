/*
 * Holds one order as read from JSON and passes it between Android components through a Parcel.
 * Jackson fills the public fields from the snake_case keys named in each @JsonProperty, and plain
 * getters and setters give direct access. Three helpers parse order_date with the DATE_FORMAT
 * pattern and reformat it for display, returning null when parsing fails. equals and hashCode
 * cover the same data fields, and writeToParcel and readFromParcel move those fields in one fixed
 * order, so a new field has to be added in all four places.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Order implements Parcelable {

    /**
     * Public string keys offered to other code; nothing in this class reads them.
     */
    public static final String CURRENT_ORDER_LIST = "current_order_list";
    public static final String PAST_ORDER_LIST = "past_order_list";
    public static final String CURRENT_POS = "position";
    public static final String SELECTED_POS = "pos";

    @JsonProperty("order_id")
    public long order_id;
    @JsonProperty("order_date")
    public String order_date;
    @JsonProperty("order_date_tz")
    public String order_date_tz;
    @JsonProperty("order_total")
    public double order_total;
    @JsonProperty("order_subtotal")
    public double order_subtotal;
    @JsonProperty("order_original_subtotal")
    public double order_original_subtotal;
    @JsonProperty("order_tip")
    public double order_tip;
    @JsonProperty("order_tax")
    public double order_tax;
    @JsonProperty("order_tax_percentage")
    public int order_tax_percentage;
    @JsonProperty("order_fee")
    public double order_fee;
    @JsonProperty("order_status")
    public String order_status;
    @JsonProperty("order_mode")
    public String order_mode;
    @JsonProperty("quick_checkout")
    public int quick_checkout;
    @JsonProperty("delayed_charge_status")
    public String delayed_charge_status;
    @JsonProperty("training_mode")
    public int training_mode;
    @JsonProperty("payment_type")
    public int payment_type;
    @JsonProperty("confirmation_code")
    public String confirmation_code;
    @JsonProperty("venue_id")
    public long venue_id;
    @JsonProperty("tab_id")
    public long tab_id;
    @JsonProperty("customer_name")
    public String customer_name;
    @JsonProperty("wait_time")
    public int wait_time;
    /**
     * Kept as the concrete ArrayList type because readFromParcel always fills a fresh ArrayList.
     */
    @JsonProperty("cart")
    public ArrayList<ItemCart> cart;
    @JsonProperty("seat_info")
    public SeatInfo seat_info;
    @JsonProperty("venue")
    public Venue venue;

    /**
     * Pattern that order_date must match for the three date helpers; each helper builds a new
     * SimpleDateFormat from it on every call instead of sharing one.
     */
    private final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Each Order creates its own output formatters with the device's default locale, so month
     * names and the AM/PM marker follow the device language. They are not parcelled; the field
     * initialisers recreate them in every constructor, including the Parcel one.
     */
    private final SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("MMMM dd, yyyy");
    private final SimpleDateFormat DATE_FORMAT3 = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * 12-hour clock with a marker: a stored time of 14:05:00 comes out as 02:05 PM in an English
     * locale.
     */
    private final SimpleDateFormat DATE_FORMAT4 = new SimpleDateFormat("hh:mm a");
    
    /**
     * Jackson uses this no-argument constructor and then sets the annotated fields one at a time.
     */
    public Order() {}
    
    /**
     * Takes every data field in declaration order. The cart list, seat info and venue are stored
     * by reference, so later changes made through the caller's references show up in this order.
     */
    public Order(long order_id, String order_date, String order_date_tz, double order_total, double order_subtotal, double order_original_subtotal,
    		double order_tip, double order_tax, int order_tax_percentage, double order_fee, String order_status, String order_mode, int quick_checkout, 
    		String delayed_charge_status, int training_mode, int payment_type, String confirmation_code, long venue_id, long tab_id, 
    		String customer_name, int wait_time, ArrayList<ItemCart> cart, SeatInfo seat_info, Venue venue) {
    	this.order_id = order_id;
		this.order_date = order_date;
		this.order_date_tz = order_date_tz;
		this.order_total = order_total;
		this.order_subtotal = order_subtotal;
		this.order_original_subtotal = order_original_subtotal;
		this.order_tip = order_tip;
		this.order_tax = order_tax;
		this.order_tax_percentage = order_tax_percentage;
		this.order_fee = order_fee;
		this.order_status = order_status;
		this.order_mode = order_mode;
		this.quick_checkout = quick_checkout;
		this.delayed_charge_status = delayed_charge_status;
		this.training_mode = training_mode;
		this.payment_type = payment_type;
		this.confirmation_code = confirmation_code;
		this.venue_id = venue_id;
		this.tab_id = tab_id;
		this.customer_name = customer_name;
		this.wait_time = wait_time;
		this.cart = cart;
		this.seat_info = seat_info;
		this.venue = venue;
    }

    public long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }
    
    public String getOrder_date_tz() {
        return order_date_tz;
    }

    public void setOrder_date_tz(String order_date_tz) {
        this.order_date_tz = order_date_tz;
    }

    public double getOrder_total() {
        return order_total;
    }

    public void setOrder_total(double order_total) {
        this.order_total = order_total;
    }

    public double getOrder_subtotal() {
        return order_subtotal;
    }

    public void setOrder_subtotal(double order_subtotal) {
        this.order_subtotal = order_subtotal;
    }

    public double getOrder_original_subtotal() {
        return order_original_subtotal;
    }

    public void setOrder_original_subtotal(double order_original_subtotal) {
        this.order_original_subtotal = order_original_subtotal;
    }

    public double getOrder_tip() {
        return order_tip;
    }

    public void setOrder_tip(double order_tip) {
        this.order_tip = order_tip;
    }

    public double getOrder_tax() {
        return order_tax;
    }

    public void setOrder_tax(double order_tax) {
        this.order_tax = order_tax;
    }

    public int getOrder_tax_percentage() {
        return order_tax_percentage;
    }

    public void setOrder_tax_percentage(int order_tax_percentage) {
        this.order_tax_percentage = order_tax_percentage;
    }

    public double getOrder_fee() {
        return order_fee;
    }

    public void setOrder_fee(double order_fee) {
        this.order_fee = order_fee;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getOrder_mode() {
        return order_mode;
    }

    public void setOrder_mode(String order_mode) {
        this.order_mode = order_mode;
    }

    public int getQuick_checkout() {
        return quick_checkout;
    }

    public void setQuick_checkout(int quick_checkout) {
        this.quick_checkout = quick_checkout;
    }

    public String getDelayed_charge_status() {
        return delayed_charge_status;
    }

    public void setDelayed_charge_status(String delayed_charge_status) {
        this.delayed_charge_status = delayed_charge_status;
    }

    public int getTraining_mode() {
        return training_mode;
    }

    public void setTraining_mode(int training_mode) {
        this.training_mode = training_mode;
    }

    public int getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(int payment_type) {
        this.payment_type = payment_type;
    }

    public String getConfirmation_code() {
        return confirmation_code;
    }

    public void setConfirmation_code(String confirmation_code) {
        this.confirmation_code = confirmation_code;
    }

    public long getVenue_id() {
        return venue_id;
    }

    public void setVenue_id(long venue_id) {
        this.venue_id = venue_id;
    }

    public long getTab_id() {
        return tab_id;
    }

    public void setTab_id(long tab_id) {
        this.tab_id = tab_id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public ArrayList<ItemCart> getCart() {
        return cart;
    }

    public void setCart(ArrayList<ItemCart> cart) {
        this.cart = cart;
    }

    public SeatInfo getSeat_info() {
        return seat_info;
    }

    public void setSeat_info(SeatInfo seat_info) {
        this.seat_info = seat_info;
    }

    public Venue getVenue() {
        return venue;
    }

    public void setVenue(Venue venue) {
        this.venue = venue;
    }

    public int getWait_time() {
        return wait_time;
    }

    public void setWait_time(int wait_time) {
        this.wait_time = wait_time;
    }

    /* Date Function */
    public String getOrderPlacedAt(){
        // The text is read as year-month-day hours:minutes:seconds in the device's default time
        // zone, and order_date_tz is not consulted. Parsing stops after the seconds, so extra
        // trailing text is ignored rather than rejected. A null or unmatched order_date throws
        // inside the try, is logged as a warning and leaves the result null, so callers must
        // handle null.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        String placedAt = null;
        try {
            final Date originalDate = format.parse(order_date);
            // Reformats the parsed value as the full month name, a two-digit day and a four-digit
            // year.
            placedAt = DATE_FORMAT2.format(originalDate);
        } catch (Exception e) {
            Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
        }
        return placedAt;
    }

    public Date getDate(){
        // Same parse as getOrderPlacedAt, but it returns the Date itself, or null when order_date
        // is null or does not match DATE_FORMAT.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        Date thisDate = null;
        try {
            thisDate = format.parse(order_date);
        } catch (Exception e) {
            Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
        }
        return thisDate;
    }

    public String getTime(){
        // Same parse again, formatted with DATE_FORMAT4 so only the time of day is shown; the
        // result is null on failure.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        String thisDate = null;
        try {
            final Date originalDate = format.parse(order_date);
            thisDate = DATE_FORMAT4.format(originalDate);
        } catch (Exception e) {
            Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
        }
        return thisDate;
    }

    /**
     * Compares every data field and leaves out the formatter fields, which hold no order data.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Order order = (Order) o;

        // Primitive fields are checked first, so the string and object comparisons below run only
        // once all the numbers match.
        if (order_id != order.order_id) return false;
        // Double.compare treats two NaN values as equal and 0.0 and -0.0 as different. That
        // matches the bit patterns hashed in hashCode, a pairing a plain == would break.
        if (Double.compare(order.order_total, order_total) != 0) return false;
        if (Double.compare(order.order_subtotal, order_subtotal) != 0) return false;
        if (Double.compare(order.order_original_subtotal, order_original_subtotal) != 0)
            return false;
        if (Double.compare(order.order_tip, order_tip) != 0) return false;
        if (Double.compare(order.order_tax, order_tax) != 0) return false;
        if (order_tax_percentage != order.order_tax_percentage) return false;
        if (Double.compare(order.order_fee, order_fee) != 0) return false;
        if (quick_checkout != order.quick_checkout) return false;
        if (training_mode != order.training_mode) return false;
        if (payment_type != order.payment_type) return false;
        if (venue_id != order.venue_id) return false;
        if (tab_id != order.tab_id) return false;
        if (wait_time != order.wait_time) return false;
        if (order_date != null ? !order_date.equals(order.order_date) : order.order_date != null)
            return false;
        if (order_date_tz != null ? !order_date_tz.equals(order.order_date_tz) : order.order_date_tz != null)
            return false;
        // order_status and confirmation_code may be null, so they are compared null-safely like
        // the other object fields.
        if (order_status != null ? !order_status.equals(order.order_status) : order.order_status != null)
            return false;
        if (order_mode != null ? !order_mode.equals(order.order_mode) : order.order_mode != null)
            return false;
        if (delayed_charge_status != null ? !delayed_charge_status.equals(order.delayed_charge_status) : order.delayed_charge_status != null)
            return false;
        if (confirmation_code != null ? !confirmation_code.equals(order.confirmation_code) : order.confirmation_code != null)
            return false;
        if (customer_name != null ? !customer_name.equals(order.customer_name) : order.customer_name != null)
            return false;
        // The carts are equal when they have the same size and pairwise equal elements in the same
        // order.
        if (cart != null ? !cart.equals(order.cart) : order.cart != null) return false;
        if (seat_info != null ? !seat_info.equals(order.seat_info) : order.seat_info != null)
            return false;
        // The last null-safe check returns its result directly instead of falling through to true.
        return venue != null ? venue.equals(order.venue) : order.venue == null;

    }

    /**
     * Folds the same fields that equals compares, in a fixed order, with the multiply-by-31
     * scheme. A field added to equals must be added here too, or equal orders could hash
     * differently.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        // A long is folded to an int by XOR-ing its upper and lower 32 bits. For order_id 5 this
        // gives 5, and a null order_date on the next line then gives 31 * 5 + 0 = 155.
        result = (int) (order_id ^ (order_id >>> 32));
        result = 31 * result + (order_date != null ? order_date.hashCode() : 0);
        result = 31 * result + (order_date_tz != null ? order_date_tz.hashCode() : 0);
        // Doubles are hashed through their raw bit pattern, the same basis Double.compare uses in
        // equals.
        temp = Double.doubleToLongBits(order_total);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(order_subtotal);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(order_original_subtotal);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(order_tip);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(order_tax);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + order_tax_percentage;
        temp = Double.doubleToLongBits(order_fee);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // A null order_status or confirmation_code hashes as 0, matching the behaviour of equals.
        result = 31 * result + (order_status != null ? order_status.hashCode() : 0);
        result = 31 * result + (order_mode != null ? order_mode.hashCode() : 0);
        result = 31 * result + quick_checkout;
        result = 31 * result + (delayed_charge_status != null ? delayed_charge_status.hashCode() : 0);
        result = 31 * result + training_mode;
        result = 31 * result + payment_type;
        result = 31 * result + (confirmation_code != null ? confirmation_code.hashCode() : 0);
        result = 31 * result + (int) (venue_id ^ (venue_id >>> 32));
        result = 31 * result + (int) (tab_id ^ (tab_id >>> 32));
        result = 31 * result + (customer_name != null ? customer_name.hashCode() : 0);
        result = 31 * result + wait_time;
        result = 31 * result + (cart != null ? cart.hashCode() : 0);
        result = 31 * result + (seat_info != null ? seat_info.hashCode() : 0);
        result = 31 * result + (venue != null ? venue.hashCode() : 0);
        return result;
    }

    // Methods required for Parcelability
    public Order(Parcel in){
        // Rebuilds an order from a Parcel written by writeToParcel; the formatter fields are set
        // by their initialisers before this body runs.
        readFromParcel(in);
    }

    /**
     * Android finds this static field by its name to create Orders from a Parcel, and newArray
     * lets it allocate typed arrays.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel stores no field names,
     * so any reordering or type mismatch shifts every later read and corrupts the rest of the
     * object.
     */
    private void readFromParcel(Parcel in) {
        order_id = in.readLong();
        order_date = in.readString();
        order_date_tz = in.readString();
        order_total = in.readDouble();
        order_subtotal = in.readDouble();
        order_original_subtotal = in.readDouble();
        order_tip = in.readDouble();
        order_tax = in.readDouble();
        order_tax_percentage = in.readInt();
        order_fee = in.readDouble();
        order_status = in.readString();
        order_mode = in.readString();
        quick_checkout = in.readInt();
        delayed_charge_status = in.readString();
        training_mode = in.readInt();
        payment_type = in.readInt();
        confirmation_code = in.readString();
        venue_id = in.readLong();
        tab_id = in.readLong();
        customer_name = in.readString();
        wait_time = in.readInt();
        // A fresh list is created before readList, which only appends into it, so cart is never
        // null after unparcelling.
        cart = new ArrayList<ItemCart>();
        // ItemCart's class loader lets the framework resolve the element classes recorded by
        // writeList.
        in.readList(cart, ItemCart.class.getClassLoader());
        // readParcelable restores the class recorded by writeParcelable, or null if a null was
        // written.
        seat_info = in.readParcelable(SeatInfo.class.getClassLoader());
        venue = in.readParcelable(Venue.class.getClassLoader());
    }

    /**
     * 0 means the parcelled data carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror readFromParcel field for field. Strings may be null, since writeString and
     * readString carry nulls through.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(order_id);
        dest.writeString(order_date);
        dest.writeString(order_date_tz);
        dest.writeDouble(order_total);
        dest.writeDouble(order_subtotal);
        dest.writeDouble(order_original_subtotal);
        dest.writeDouble(order_tip);
        dest.writeDouble(order_tax);
        dest.writeInt(order_tax_percentage);
        dest.writeDouble(order_fee);
        dest.writeString(order_status);
        dest.writeString(order_mode);
        dest.writeInt(quick_checkout);
        dest.writeString(delayed_charge_status);
        dest.writeInt(training_mode);
        dest.writeInt(payment_type);
        dest.writeString(confirmation_code);
        dest.writeLong(venue_id);
        dest.writeLong(tab_id);
        dest.writeString(customer_name);
        dest.writeInt(wait_time);
        // Elements go through Parcel's generic value encoding, so each ItemCart must be a type
        // Parcel can write.
        dest.writeList(cart);
        dest.writeParcelable(seat_info, flags);
        dest.writeParcelable(venue, flags);
    }

}
