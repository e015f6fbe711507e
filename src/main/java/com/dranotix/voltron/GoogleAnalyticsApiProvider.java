/*
 * Each getGoogleAnalyticsApi call builds a new Retrofit from the current Voltron.getBaseUrl(), so
 * a later initialize changes where new instances post.
 */
package com.dranotix.voltron;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Builds the Measurement Protocol API on the analytics endpoint at {@link Voltron#getBaseUrl()}.
 */
class GoogleAnalyticsApiProvider {

    interface GoogleAnalyticsApi {
        /**
         * Posts the map as form fields to "collect", resolved against the base URL.
         */
        @FormUrlEncoded
        @POST("collect")
        Call<ResponseBody> trackData(@FieldMap Map<String, String> params);
    }

    GoogleAnalyticsApi getGoogleAnalyticsApi() {
        return new Retrofit.Builder().baseUrl(Voltron.getBaseUrl()).build().create(GoogleAnalyticsApi.class);
    }
}
