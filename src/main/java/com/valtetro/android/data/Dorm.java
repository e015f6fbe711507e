package com.valtetro.android.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A dormitory of a campus venue that orders can be delivered to.
 */
public class Dorm {
    @JsonProperty("id")
    private long id;

    @JsonProperty("name")
    private String name;

    /**
     * Kept as the raw integer from the JSON, not turned into a boolean.
     */
    @JsonProperty("is_active")
    private int isActive;

    public Dorm() {}

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIsActive() {
        return isActive;
    }

    /**
     * Returns the bare name, so the object displays as its name; null when the name is absent.
     */
    @Override
    public String toString() {
        return name;
    }
}
