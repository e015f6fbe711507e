/*
 * Retrofit GET declarations for venue data: nearby venues, events, vendors, items, seat levels,
 * dorms, food groups and day parts. Each method returns an unsent Call and passes api_key as a
 * query parameter. Vendor and item lookups come in two forms: a venue-wide path, and a seat-scoped
 * path that nests level, section and row ids. Some paths are declared twice with different result
 * types, and the server reply must fit the type of the method that is called.
 */
package com.valtetro.android.rest.api;

import com.valtetro.android.data.CombineAuthStadium;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.DayPartsResult;
import com.valtetro.android.data.Dorm;
import com.valtetro.android.data.Event;
import com.valtetro.android.data.EventDetail;
import com.valtetro.android.data.FoodType;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.Level;
import com.valtetro.android.data.LevelParent;
import com.valtetro.android.data.LevelParentCombined;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.SectionSeatRowParent;
import com.valtetro.android.data.Venue;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface VenueApi {

  /**
   * Latitude and longitude are strings sent as given; a null value is dropped from the query
   * rather than sent empty.
   */
  @GET("welcome")
  Call<CombineAuthStadium> getVenues(
          @Query("api_key") String apiKey,
          @Query("latitude") String lat,
          @Query("longitude") String lon);


  /**
   * Events are looked up by venue id plus the caller's position, all as query parameters on one
   * fixed path.
   */
  @GET("eventwelcome")
  Call<ArrayList<Event>> getEvents(
          @Query("venue_id") String venueId,
          @Query("api_key") String apiKey,
          @Query("latitude") String lat,
          @Query("longitude") String lon
  );

  /**
   * event_id is an int, written into the path as decimal text.
   */
  @GET("eventdetails/{event_id}")
  Call<EventDetail> getEventDetail(
          @Path("event_id") int event_id,
          @Query("api_key") String apiKey
  );

  /**
   * The venue-wide form: vendors for the whole venue, with no seat ids.
   */
  @GET("venues/{venue_id}/vendors")
  Call<ArrayList<Counter>> getVendorsWithoutSeat(
          @Path("venue_id") String venueId,
          @Query("api_key") String apiKey
  );

  /**
   * The seat-scoped form: all four ids go into the path in the order venue, level, section, row,
   * and a null one fails when the request is built.
   */
  @GET("venues/{venue_id}/levels/{level_id}/sections/{section_id}/rows/{row_id}/vendors")
  Call<ArrayList<Counter>> getVendorsWithSeat(
          @Path(value = "venue_id") String venue_id,
          @Path(value = "level_id") String level_id,
          @Path(value = "section_id") String section_id,
          @Path(value = "row_id") String row_id,
          @Query("api_key") String api_key
  );

  /**
   * Items of one vendor without a seat context; compare getAllItemsWithSeat, which adds the seat
   * path segments.
   */
  @GET("venues/{venue_id}/vendors/{vendor_id}/all_items")
  Call<ArrayList<Item>> getAllItemsWithoutSeat(
          @Path("venue_id") String venue_id,
          @Path("vendor_id") String vendor_id,
          @Query("api_key") String api_key
  );

  /**
   * Same nesting as getVendorsWithSeat, with the vendor id appended after the row.
   */
  @GET("venues/{venue_id}/levels/{level_id}/sections/{section_id}/rows/{row_id}/vendors/{vendor_id}/all_items")
  Call<ArrayList<Item>> getAllItemsWithSeat(
          @Path(value = "venue_id") String venue_id,
          @Path(value = "level_id") String level_id,
          @Path(value = "section_id") String section_id,
          @Path(value = "row_id") String row_id,
          @Path(value = "vendor_id") String vendor_id,
          @Query("api_key") String api_key
  );

  /**
   * Same path as getSectionSeatRowForVendor but parsed as one LevelParentCombined object, so the
   * reply must be an object for this method.
   */
  @GET("venues/{venue_id}/vendors/{vendor_id}/seats")
  Call<LevelParentCombined> getLevelsForVendor(
          @Path("venue_id") String venue_id,
          @Path("vendor_id") String vendor_id,
          @Query("api_key") String api_key
  );

  /**
   * Same path as getLevelsForVendor but parsed as a list, so the reply must be an array for this
   * method.
   */
  @GET("venues/{venue_id}/vendors/{vendor_id}/seats")
  Call<ArrayList<Level>> getSectionSeatRowForVendor(
          @Path("venue_id") String venue_id,
          @Path("vendor_id") String vendor_id,
          @Query("api_key") String api_key
  );

  /**
   * getLevelsV3 shares this path; this one expects a single LevelParent wrapper object.
   */
  @GET("venues/{venue_id}/levels")
  Call<LevelParent> getLevels(
          @Path("venue_id") String venue_id, @Query("api_key") String api_key);

  /**
   * Parses the same levels path straight into a list instead of a wrapper object.
   */
  @GET("venues/{venue_id}/levels")
  Call<ArrayList<Level>> getLevelsV3(@Path("venue_id") String venue_id, @Query("api_key") String api_key);

  /**
   * Seats of one level, parsed into a SectionSeatRowParent object.
   */
  @GET("venues/{venue_id}/levels/{level_id}/seats")
  Call<SectionSeatRowParent> getSectionSeatRow(@Path("venue_id") String venue_id, @Path("level_id") String level_id, @Query("api_key") String api_key);

  /**
   * Fetches a single venue by id, with only api_key in the query.
   */
  @GET("venues/{venue_id}")
  Call<Venue> getVenue(@Path("venue_id") String venue_id, @Query("api_key") String api_key);

  /**
   * Reads the venue's all_item_groups path into a list of FoodType.
   */
  @GET("venues/{venue_id}/all_item_groups")
  Call<ArrayList<FoodType>> getAvailableFoodTypesForCampus(@Path("venue_id") String venue_id, @Query("api_key") String api_key);

  /**
   * Fetches one vendor of a venue by both ids, with no seat context.
   */
  @GET("venues/{venue_id}/vendors/{vendor_id}")
  Call<Counter> getVendorWithoutSeats(
          @Path("venue_id") String venue_id,
          @Path("vendor_id") String vendor_id,
          @Query("api_key") String api_key);

  /**
   * Lists the venue's dorms; both ids that miniCheckout sends for dorms are strings.
   */
  @GET("venues/{venue_id}/dorms")
  Call<ArrayList<Dorm>> getDormitoriesForCampus(@Path("venue_id") String venue_id, @Query("api_key") String api_key);

  /**
   * Unlike the other venue lookups, the id is a long and goes in a query parameter named venueId,
   * not in the path.
   */
  @GET("dayparts")
  Call<DayPartsResult> getDaypartsForVenue(@Query("venueId") long venue_id, @Query("api_key") String api_key);

  /**
   * The free seat text is sent as a query parameter, which Retrofit URL-encodes, and the reply is
   * one SeatInfo.
   */
  @GET("venues/{venue_id}/seats")
  Call<SeatInfo> getSeatObjectFromSuggestedSeatText(
          @Path("venue_id") String venue_id,
          @Query("seat_text") String seat_text,
          @Query("api_key") String api_key
  );
}
