/*
 * Builds a ride-share descriptor from the RideShareInfo child of the given node. It maps the
 * Service and Direction attributes onto the class's string constants, and reads venue coordinates,
 * name, id and address from the Location child. All parsing happens once, in the constructor,
 * which fills the public fields.
 */
package com.belravel.nba.mobile.home.cards.view_extension;

import com.belravel.common.android.xml.Node;

public class RideShareInfo
{
    /**
     * The direction and service fields only ever hold one of these constants or null, because
     * attribute values are compared against the same literals.
     */
    public static final String FROM_VENUE = "FromVenue";
    public static final String TO_VENUE = "ToVenue";
    public static final String UBER = "Uber";

    public String
            style,
            id,
            name,
            address;
    public double lat,lon;
    @Service
    public String service;
    @Direction
    public String direction;

    /**
     * Both annotations are empty marker annotations with no members and no declared retention, so
     * they carry no values.
     */
    public @interface Service {}

    public @interface Direction {}

    public RideShareInfo(Node node)
    {
        Node rideShareNode = node.getChildWithName("RideShareInfo");
        // Any service other than the exact, case-sensitive "Uber" leaves service null.
        if(rideShareNode.hasAttributeWithName("Service") && rideShareNode.getAttributeWithName("Service").equals("Uber"))
        {
            this.service = UBER;
        }

        // An unrecognised value such as "toVenue" or a missing attribute leaves direction null.
        if(rideShareNode.hasAttributeWithName("Direction"))
        {
            String direction = rideShareNode.getAttributeWithName("Direction");
            if(direction.equals("ToVenue"))
            {
                this.direction = TO_VENUE;
            }
            else if(direction.equals("FromVenue"))
            {
                this.direction = FROM_VENUE;
            }
        }

        // Without a Location child, lat and lon keep their default 0.0 and name, id and address
        // stay null.
        if(rideShareNode.hasChildWithName("Location"))
        {
            Node vennueLocationNode = rideShareNode.getChildWithName("Location");
            // Missing or malformed coordinates leave lat and lon at 0.0.
            try
            {
                // Latitude and longitude are parsed in separate try blocks, so a malformed
                // longitude does not discard a valid latitude.
                this.lat = Double.valueOf(vennueLocationNode.getChildWithName("Geo").getAttributeWithName("Latitude"));
            }
            catch (NumberFormatException | NullPointerException e)
            {
                this.lat = 0.0;
            }
            try
            {
                this.lon = Double.valueOf(vennueLocationNode.getChildWithName("Geo").getAttributeWithName("Longitude"));
            }
            catch (NumberFormatException | NullPointerException e)
            {
                this.lon = 0.0;
            }
            this.name = vennueLocationNode.getTextForChild("Name");
            this.id = vennueLocationNode.getTextForChild("Id");
            this.address = vennueLocationNode.getTextForChild("Address");
        }

        // Style is read whether or not a Location child exists.
        this.style = rideShareNode.getTextForChild("Style");

    }

}
