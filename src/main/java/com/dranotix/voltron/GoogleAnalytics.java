/*
 * Unit that sends tracking parameters to Google Analytics. trackData turns the map into a Retrofit
 * call through the API provider and wraps it in a NetworkCall. That call's executor reports
 * success without mapping the response body. getInstance looks the unit up through Voltron instead
 * of creating one, and declares InitializationException.
 */
package com.dranotix.voltron;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.dranotix.voltron.exception.InitializationException;
import com.dranotix.voltron.internal.MapperProvider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import retrofit2.Call;

/**
 * Voltron unit for sending tracking data to Google Analytics.
 */
public class GoogleAnalytics implements VoltronUnit {
    private final GoogleAnalyticsApiProvider apiProvider = new GoogleAnalyticsApiProvider();
    private final MapperProvider mapperProvider = new MapperProvider();
    /**
     * Only ENDPOINT_PRODUCTION is defined; the stored value is exposed by getEndpoint but
     * trackData does not read it.
     */
    private final int endpoint;

    public GoogleAnalytics(@Endpoint int endpoint) {
        this.endpoint = endpoint;
    }

    @Endpoint
    int getEndpoint() {
        return endpoint;
    }

    @NonNull
    public static GoogleAnalytics getInstance() throws InitializationException {
        return Voltron.getUnit(GoogleAnalytics.class);
    }

    public NetworkCall<Object> trackData(Map<String, String> params) {
        Call call = apiProvider.getGoogleAnalyticsApi().trackData(params);
        // withOutMapper passes a null mapper, so a successful call yields only a placeholder
        // object.
        return new NetworkCall<>(GoogleAnalyticsRetrofitExecutor.withOutMapper(call));
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Endpoint.ENDPOINT_PRODUCTION})
    public @interface Endpoint {
        int ENDPOINT_PRODUCTION = 0;
    }
}
