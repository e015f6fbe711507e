/*
 * Describes one cart line for JSON exchange. Venue, food, name, quantity, cost, lane and group are
 * all held as strings, alongside a list of add-on strings and an alcohol flag. Only
 * additional_item is bound to an explicit JSON name, on both its field and its setter. equals,
 * hashCode and toString all walk the same nine fields.
 */
package com.valtetro.android.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class BasicCartItem {

    @JsonProperty("additional_item")
    private ArrayList<String> additional_item;

    private String venue_id;

    /**
     * Quantity and cost are kept as text, so comparison is textual: quantities "1" and "01"
     * differ, and so do costs "2.5" and "2.50".
     */
    private String quantity;

    private String food_id;

    private String name;

    private String cost;

    private String fast_pass_lane;

    private String group_id;

    private boolean is_alcohol;

    /**
     * Leaves every reference field null; all of them must be set before equals or hashCode is used
     * on this item.
     */
    public BasicCartItem() {
    }

    /**
     * Parameter order differs from field order: name comes before food_id, and fast_pass_lane
     * before cost. Positional arguments must follow this signature, not the field list.
     */
    public BasicCartItem(ArrayList<String> additional_item, String venue_id, String quantity,
                         String name, String food_id, String fast_pass_lane, String cost, String group_id, boolean is_alcohol) {
        this.additional_item = additional_item;
        this.venue_id = venue_id;
        this.quantity = quantity;
        this.name = name;
        this.fast_pass_lane = fast_pass_lane;
        this.food_id = food_id;
        this.cost = cost;
        this.group_id = group_id;
        this.is_alcohol = is_alcohol;
    }

    public boolean isIsalcohol() { return is_alcohol; }

    public void setIsalcohol(boolean is_alcohol) { this.is_alcohol = is_alcohol; }

    public ArrayList<String> getAdditionalItems() {
        return additional_item;
    }

    @JsonProperty("additional_item")
    public void setAdditionalItems(ArrayList<String> additional_item) {
        this.additional_item = additional_item;
    }

    public String getVenueId() {
        return venue_id;
    }

    public void setVenueId(String venue_id) {
        this.venue_id = venue_id;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getFoodId() {
        return food_id;
    }

    public void setFoodId(String food_id) {
        this.food_id = food_id;
    }

    public String getFastPassLane() {
        return fast_pass_lane;
    }

    public void setFastPassLane(String fast_pass_lane) {
        this.fast_pass_lane = fast_pass_lane;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getGroupId() {
        return group_id;
    }

    public void setGroupId(String group_id) {
        this.group_id = group_id;
    }

    /**
     * Calls equals directly on each field of this item, so every reference field here must be
     * non-null or a NullPointerException is thrown. The other item's fields may be null, which
     * simply compares unequal. The add-on list compares element by element, in order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BasicCartItem that = (BasicCartItem) o;

        if (is_alcohol != that.is_alcohol) return false;
        if (!additional_item.equals(that.additional_item)) return false;
        if (!venue_id.equals(that.venue_id)) return false;
        if (!quantity.equals(that.quantity)) return false;
        if (!food_id.equals(that.food_id)) return false;
        if (!name.equals(that.name)) return false;
        if (!cost.equals(that.cost)) return false;
        if (!fast_pass_lane.equals(that.fast_pass_lane)) return false;
        return group_id.equals(that.group_id);

    }

    /**
     * Same precondition as equals: any null reference field throws. Hashes combine in declaration
     * order, multiplying by 31 at each step, so reordering these lines changes the values.
     */
    @Override
    public int hashCode() {
        int result = additional_item.hashCode();
        result = 31 * result + venue_id.hashCode();
        result = 31 * result + quantity.hashCode();
        result = 31 * result + food_id.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + cost.hashCode();
        result = 31 * result + fast_pass_lane.hashCode();
        result = 31 * result + group_id.hashCode();
        result = 31 * result + (is_alcohol ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BasicCartItem{" +
                "additional_item=" + additional_item +
                ", venue_id='" + venue_id + '\'' +
                ", quantity='" + quantity + '\'' +
                ", food_id='" + food_id + '\'' +
                ", name='" + name + '\'' +
                ", cost='" + cost + '\'' +
                ", fast_pass_lane='" + fast_pass_lane + '\'' +
                ", group_id='" + group_id + '\'' +
                ", is_alcohol=" + is_alcohol +
                '}';
    }
}
