/*
 * A VenueApi that wraps another VenueApi. Each method except getVenues forwards its arguments
 * unchanged and returns the delegate's Call. getVenues returns a Call decorator around the
 * delegate's call. On each successful response, from execute or enqueue, it builds a University
 * list from the venues in the body and stores it in VenueApiCache on a background thread.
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
import com.valtetro.android.data.University;
import com.valtetro.android.data.Venue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class VenueApiWrapper implements VenueApi{

  /**
   * Every request comes from this delegate; the wrapper never builds a request itself.
   */
  private final VenueApi delegate;

  public VenueApiWrapper(VenueApi delegate) {
    this.delegate = delegate;
  }

  @GET("/venues/{venue_id}/vendors/{vendor_id}/all_items")
  @Override
  public Call<ArrayList<Item>> getAllItemsWithoutSeat(@Path("venue_id") String venue_id, @Path("vendor_id") String vendor_id, @Query("api_key") String api_key) {
    return delegate.getAllItemsWithoutSeat(venue_id, vendor_id, api_key);
  }

  @GET("/venues/{venue_id}/levels/{level_id}/sections/{section_id}/rows/{row_id}/vendors/{vendor_id}/all_items")
  @Override
  public Call<ArrayList<Item>> getAllItemsWithSeat(@Path("venue_id") String venue_id, @Path("level_id") String level_id, @Path("section_id") String section_id, @Path("row_id") String row_id, @Path("vendor_id") String vendor_id, @Query("api_key") String api_key) {
    return delegate.getAllItemsWithSeat(venue_id, level_id, section_id, row_id, vendor_id, api_key);
  }

  @GET("/venues/{venue_id}/dorms")
  @Override
  public Call<ArrayList<Dorm>> getDormitoriesForCampus(@Path("venue_id") String venue_id, @Query("api_key") String api_key) {
    return delegate.getDormitoriesForCampus(venue_id, api_key);
  }

  @Override
  public Call<ArrayList<FoodType>> getAvailableFoodTypesForCampus(@Path("venue_id") String venue_id, @Query("api_key") String api_key) {
    return delegate.getAvailableFoodTypesForCampus(venue_id, api_key);
  }

  @GET("/eventdetails/{event_id}")
  @Override
  public Call<EventDetail> getEventDetail(@Path("event_id") int event_id, @Query("api_key") String apiKey) {
    return delegate.getEventDetail(event_id, apiKey);
  }

  @GET("/eventwelcome")
  @Override
  public Call<ArrayList<Event>> getEvents(@Query("venue_id") String venue_id, @Query("api_key") String api_key, @Query("latitude") String latitude, @Query("longitude") String longitude) {
    return delegate.getEvents(venue_id, api_key, latitude, longitude);
  }

  @GET("/venues/{venue_id}/levels")
  @Override
  public Call<LevelParent> getLevels(@Path("venue_id") String venue_id, @Query("api_key") String api_key) {
    return delegate.getLevels(venue_id, api_key);
  }

  @GET("/venues/{venue_id}/vendors/{vendor_id}/seats")
  @Override
  public Call<LevelParentCombined> getLevelsForVendor(@Path("venue_id") String venue_id, @Path("vendor_id") String vendor_id, @Query("api_key") String api_key) {
    return delegate.getLevelsForVendor(venue_id, vendor_id, api_key);
  }

  @GET("/venues/{venue_id}/levels")
  @Override
  public Call<ArrayList<Level>> getLevelsV3(@Path("venue_id") String venue_id, @Query("api_key") String api_key) {
    return delegate.getLevelsV3(venue_id, api_key);
  }

  @GET("/venues/{venue_id}/seats")
  @Override
  public Call<SeatInfo> getSeatObjectFromSuggestedSeatText(@Path("venue_id") String venue_id, @Query("seat_text") String suggested_text, @Query("api_key") String api_key) {
    return delegate.getSeatObjectFromSuggestedSeatText(venue_id, suggested_text, api_key);
  }

  @GET("/venues/{venue_id}/levels/{level_id}/seats")
  @Override
  public Call<SectionSeatRowParent> getSectionSeatRow(@Path("venue_id") String venue_id, @Path("level_id") String level_id, @Query("api_key") String api_key) {
    return delegate.getSectionSeatRow(venue_id, level_id, api_key);
  }

  @GET("/venues/{venue_id}/vendors/{vendor_id}/seats")
  @Override
  public Call<ArrayList<Level>> getSectionSeatRowForVendor(@Path("venue_id") String venue_id, @Path("vendor_id") String vendor_id, @Query("api_key") String api_key) {
    return delegate.getSectionSeatRowForVendor(venue_id, vendor_id, api_key);
  }

  @GET("/venues/{venue_id}/vendors")
  @Override
  public Call<ArrayList<Counter>> getVendorsWithoutSeat(@Path("venue_id") String venue_id, @Query("api_key") String apiKey) {
    return delegate.getVendorsWithoutSeat(venue_id, apiKey);
  }

  @GET("/venues/{venue_id}/levels/{level_id}/sections/{section_id}/rows/{row_id}/vendors")
  @Override
  public Call<ArrayList<Counter>> getVendorsWithSeat(@Path("venue_id") String venue_id, @Path("level_id") String level_id, @Path("section_id") String section_id, @Path("row_id") String row_id, @Query("api_key") String apiKey) {
    return delegate.getVendorsWithSeat(venue_id, level_id, section_id, row_id, apiKey);
  }

  @GET("/venues/{venue_id}/vendors/{vendor_id}")
  @Override
  public Call<Counter> getVendorWithoutSeats(@Path("venue_id") String venue_id, @Path("vendor_id") String vendor_id, @Query("api_key") String api_key) {
    return delegate.getVendorWithoutSeats(venue_id, vendor_id, api_key);
  }

  @GET("/venues/{venue_id}")
  @Override
  public Call<Venue> getVenue(@Path("venue_id") String venue_id, @Query("api_key") String api_key) {
    return delegate.getVenue(venue_id, api_key);
  }

  @GET("/welcome")
  @Override
  public Call<CombineAuthStadium> getVenues(@Query("api_key") String apiKey, @Query("latitude") String lat, @Query("longitude") String lon) {
    // The underlying call is created right away, and every method of the decorator below forwards
    // to this one instance.
    final Call<CombineAuthStadium> origin = delegate.getVenues(apiKey, lat, lon);
    // Forwards to the original call and caches the universities from every successful result
    return new Call<CombineAuthStadium>() {
      @Override
      public Response<CombineAuthStadium> execute() throws IOException {
        Response<CombineAuthStadium> response = origin.execute();
        // Only successful responses update the cache. The response is returned before the
        // background caching finishes, so an immediate getUniversities may still return the
        // earlier list or null.
        if(response.isSuccessful()) {
          parseUniversities(response.body());
        }
        return response;
      }

      @Override
      public void enqueue(final Callback<CombineAuthStadium> callback) {
        origin.enqueue(new Callback<CombineAuthStadium>() {
          @Override
          public void onResponse(Call<CombineAuthStadium> call, Response<CombineAuthStadium> response) {
            // The caller's callback runs before caching is scheduled, so inside onResponse the
            // cache still holds the previous list.
            callback.onResponse(call, response);
            if(response.isSuccessful()) {
              CombineAuthStadium data = response.body();
              parseUniversities(data);
            }
          }

          @Override
          public void onFailure(Call<CombineAuthStadium> call, Throwable t) {
            // Failures go straight to the caller and leave the cache untouched.
            callback.onFailure(call, t);
          }
        });
      }

      @Override
      public boolean isExecuted() {
        // Executed and cancel state come from the underlying call, so cancelling the decorator
        // cancels the real request.
        return origin.isExecuted();
      }

      @Override
      public void cancel() {
        origin.cancel();
      }

      @Override
      public boolean isCanceled() {
        return origin.isCanceled();
      }

      @Override
      public Call<CombineAuthStadium> clone() {
        // The copy is the delegate's own call, not a decorator, so running the copy does not
        // update the cache.
        return origin.clone();
      }

      @Override
      public Request request() {
        return origin.request();
      }

      @Override
      public okio.Timeout timeout() {
        // The timeout object is the underlying call's own.
        return origin.timeout();
      }

      // Each successful response gets its own single-thread executor, so the list building and the
      // synchronized cache write run off the thread that delivered the response.
      private void parseUniversities(final CombineAuthStadium data) {
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(new Runnable() {
          @Override
          public void run() {
            // The venues from the response body become a University list, which the cache then
            // sorts and stores; when several successes overlap, the last write wins.
            List<University> universities = University.universitiesFromVenuesList(data.getVenues());
            VenueApiCache.INSTANCE.setCachedUniversities(universities);
          }
        });
      }
    };
  }

  @Override
  public Call<DayPartsResult> getDaypartsForVenue(@Query("venueId") long venue_id, @Query("api_key") String api_key) {
    // Forwards the long venue id and the key unchanged to the delegate.
    return delegate.getDaypartsForVenue(venue_id, api_key);
  }
}
