/*
 * Builds the app's shared HTTP stack and hands out the resulting Retrofit service proxies through
 * static getters. setupRestClient creates a plain OkHttpClient, with a verbose logger in debug
 * builds, that also backs the image loader. It then derives a second client that also signs every
 * request with SdkInfoInterceptor, and binds one Jackson-configured Retrofit instance to it. The
 * venue, user and config APIs all come from that single Retrofit instance and are kept in static
 * fields, so setupRestClient must run before any getter, which otherwise returns null. isPlaintext
 * and UTF8 are also used by the signing interceptor.
 */
package com.valtetro.android.rest;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.valtetro.android.BuildConfig;
import com.valtetro.android.R;
import com.valtetro.android.configuration.AppetizeException;
import com.valtetro.android.configuration.MyBooleanDeserializer;
import com.valtetro.android.configuration.TimestampDeserializer;
import com.valtetro.android.rest.api.ConfigApi;
import com.valtetro.android.rest.api.UserApi;
import com.valtetro.android.rest.api.VenueApi;
import com.valtetro.android.rest.api.VenueApiWrapper;
import com.valtetro.android.widget.MImageLoader;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.EOFException;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class RestClient {
    private static final String PROD = "https://api.production.example/v5/";
    private static final String STAGE = "https://api.staging.example/v5/";
    private static final String TEST_API = "https://api.test.example/v5/";

    private static final String HEADER_AUTH_TOKEN = "X-AUTH-TOKEN";

    /**
     * Set only by setupRestClient; each getter returns whatever the latest setup call stored, and
     * a second call replaces the earlier instances.
     */
    private static VenueApi mVenueApi;
    private static UserApi mUserApi;
    private static ConfigApi mConfigApi;

    private static Context mContext;
    /**
     * Compile-time constant exposed through isUsingV4API(); it is always true.
     */
    private static final boolean isUsingV4API = true;

    private RestClient() { /* no-op */ }

    /**
     * Returns the cached proxy without reading apiKey or shouldUseStage, so its key and base URL
     * are the ones given to setupRestClient; only the context is recorded.
     */
    public static ConfigApi getConfigApi(Context context, String apiKey, boolean shouldUseStage) {
        mContext = context;
        return mConfigApi;
    }

    public static VenueApi getVenueApi(Context context) throws AppetizeException {
        mContext = context;
        return mVenueApi;
    }

    public static UserApi getUserApi(Context context) throws AppetizeException  {
        mContext = context;
        return mUserApi;
    }

    /**
     * Must run before the getters; calling it again rebuilds all three proxies and passes a new
     * plain client to the image loader.
     */
    public static void setupRestClient(Context context, String apiKey, boolean shouldUserStage, @Nullable byte[] secretToken) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (BuildConfig.DEBUG) {
            // As a network interceptor it sees each request as actually sent, including redirects
            // and headers added by interceptors ahead of it.
            builder.addNetworkInterceptor(new CustomHttpLoggingInterceptor());
        }
        final OkHttpClient immediateClient = builder.build();
        // Init image loader, reusing our OkHttpClient
        MImageLoader.initImageLoader(context, immediateClient);

        // newBuilder copies the plain client's configuration, including the debug logger, and
        // shares its connection pool and dispatcher.
        OkHttpClient.Builder longTimeOutClientBuilder = immediateClient.newBuilder();
        // Index 0 makes the signer the first network interceptor: it adds its headers and then
        // proceeds into the logger, so debug logs show the signed headers. The image loader's
        // client has no signer, so image requests carry none of these headers.
        longTimeOutClientBuilder.networkInterceptors().add(0, new SdkInfoInterceptor(context, apiKey, secretToken));

        ObjectMapper objectMapper = new ObjectMapper();
        // Response fields with no matching model property are skipped instead of failing the whole
        // call.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        SimpleModule module = new SimpleModule();
        // Boolean and Calendar values are read through the project's own deserializers; the
        // timestamp one is given the context.
        module.addDeserializer(Boolean.class, new MyBooleanDeserializer());
        module.addDeserializer(Calendar.class, new TimestampDeserializer(context));
        objectMapper.registerModule(module);
        final JacksonConverterFactory jacksonConverterFactory = JacksonConverterFactory.create(objectMapper);
        final OkHttpClient longTimeOutClient = longTimeOutClientBuilder.build();

        // One Retrofit instance, base URL, converter and signed client serve all three APIs.
        final Retrofit venueRetrofit = new Retrofit.Builder()
                .baseUrl(productionOrStageUrl(context, shouldUserStage))
                .addConverterFactory(jacksonConverterFactory)
                .client(longTimeOutClient).build();

        VenueApi venueApi = venueRetrofit.create(VenueApi.class);
        // Callers of getVenueApi get this wrapper, not the raw Retrofit proxy.
        mVenueApi = new VenueApiWrapper(venueApi);


        mUserApi = venueRetrofit.create(UserApi.class);

        mConfigApi = venueRetrofit.create(ConfigApi.class);
    }

    /**
     * Returns {@code true} if the first 16 code points within the first 64 bytes of this buffer
     * contain no control characters other than whitespace.
     */
    static boolean isPlaintext(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            // Only peeks, because copyTo leaves the source buffer unread and the caller can still
            // read the full body. Example: a 200-byte body copies 64 bytes, and a 10-byte body
            // copies all 10.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            // At most 16 code points are checked; an empty or short prefix stops early and counts
            // as plaintext.
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // Tabs, newlines and carriage returns pass as whitespace; a NUL or any other
                // control character marks the data as binary.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    public static boolean isUsingV4API() {
        return isUsingV4API;
    }

    /**
     * The backend's address is the "ordering_api_base_url" setting (its default in resources), for
     * production and staging alike.
     */
    private static String productionOrStageUrl(Context context, boolean shouldUseStage) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("ordering_api_base_url",
                context.getString(R.string.ordering_api_base_url));
    }

    /**
     * Fallback charset for bodies whose Content-Type names none; SdkInfoInterceptor uses it too.
     */
    static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Debug-only interceptor that logs method, URL, headers and text bodies at verbose level,
     * times the exchange, and pretty-prints JSON responses without consuming the body the caller
     * reads.
     */
    private static class CustomHttpLoggingInterceptor implements Interceptor {
        private static final String TAG = "AppetizeHttp";
        /**
         * printBody cuts longer lines into pieces of this many characters.
         */
        private static final int MAX_LOG_LENGTH = 4000;

        @Override
        public Response intercept(Chain chain) throws IOException {
            okhttp3.Request request = chain.request();

            Log.v(TAG, "Request: " + request.method() + " " + request.url());
            Headers headers = request.headers();
            Log.v(TAG, "Request headers:");
            if (headers.size() == 0) {
                Log.v(TAG, "none");
            } else {
                for (String header : headers.names()) {
                    Log.v(TAG, "\t" + header + ": " + headers.get(header));
                }
            }

            RequestBody requestBody = request.body();
            if (requestBody != null) {
                // Compressed bodies such as gzip are not logged because their bytes are not text.
                if (bodyEncoded(request.headers())) {
                    Log.v(TAG, "*** encoded body omitted ***");
                } else {
                    Buffer buffer = new Buffer();
                    // The body is serialised into a scratch buffer only for logging; the request
                    // is passed on unchanged.
                    requestBody.writeTo(buffer);

                    Charset charset = UTF8;
                    MediaType contentType = requestBody.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(UTF8);
                    }
                    if (isPlaintext(buffer)) {
                        Log.v(TAG, "Request body:");
                        String raw = buffer.readString(charset);
                        String body;
                        try {
                            // Decoding makes form bodies readable: a=1&b=x%20y logs as two lines,
                            // a=1 and b=x y. A malformed percent escape throws
                            // IllegalArgumentException, and then the raw text is logged.
                            body = URLDecoder.decode(raw, charset.name()).replace('&', '\n');
                        } catch (IllegalArgumentException e) {
                            body = raw;
                        }
                        printBody(body);
                    }
                }
            }

            long startNs = System.nanoTime();
            Response response;
            try {
                response = chain.proceed(request);
            } catch (Exception e) {
                // The failure is logged and rethrown unchanged, so callers see the same exception.
                Log.e(TAG, "HTTP FAILED: " + e.getMessage());
                throw e;
            }
            // The time covers proceed, which returns once response headers arrive; the body is
            // read later.
            long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

            ResponseBody responseBody = response.body();
            long contentLength = responseBody.contentLength();
            // contentLength is -1 when the server sends no length, for example a chunked response.
            String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
            Log.v(TAG, "Got response for " + request.url() + " after " + tookMs + "ms. Content size: " + bodySize);

            BufferedSource source = responseBody.source();
            // This reads the whole body into the source's own buffer; the response keeps reading
            // from that buffer, so nothing is lost.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    // If the platform can't load the named charset, this throws and the response
                    // is returned with neither its headers nor its body logged.
                    charset = contentType.charset(UTF8);
                } catch (UnsupportedCharsetException e) {
                    Log.v(TAG, "Couldn't decode the response body; charset is likely malformed.");
                    return response;
                }
            }

            headers = response.headers();
            Log.v(TAG, "Response headers:");
            if (headers.size() == 0) {
                Log.v(TAG, "none");
            } else {
                for (String header : headers.names()) {
                    Log.v(TAG, "\t" + header + ": " + headers.get(header));
                }
            }

            // Binary responses such as images are returned after only their headers are logged.
            if (!isPlaintext(buffer)) {
                return response;
            }

            // Zero means an empty body; an unknown length (-1) is still logged.
            if (contentLength != 0) {
                // Reading a clone leaves the shared buffer intact for the real consumer.
                String body = buffer.clone().readString(charset);
                try {
                    // Tries an object first, then an array, each indented by 2; if neither parses,
                    // the text is logged as received.
                    JSONObject json = new JSONObject(body);
                    body = json.toString(2);
                } catch (Exception e) {
                    try {
                        JSONArray jsonArray = new JSONArray(body);
                        body = jsonArray.toString(2);
                    } catch (JSONException ignored) { /* no-op; can't parse json */ }
                }
                Log.v(TAG, "Response body:");
                printBody(body);
            }

            return response;
        }

        /**
         * Logs each newline-separated line and splits lines longer than MAX_LOG_LENGTH. Example: a
         * 9000-character line with no newline logs 4000, 4000 and 1000 characters; an empty line
         * between two newlines logs an empty entry.
         */
        private void printBody(String body) {
            int i = 0;
            int length = body.length();
            while (i < length) {
                int newline = body.indexOf('\n', i);
                newline = newline != -1 ? newline : length;
                do {
                    int end = Math.min(newline, i + MAX_LOG_LENGTH);
                    Log.v(TAG, body.substring(i, end));
                    i = end;
                } while (i < newline);
                // Steps over the newline itself, or past the end when the last line had none.
                i++;
            }
        }

        private boolean bodyEncoded(Headers headers) {
            String contentEncoding = headers.get("Content-Encoding");
            // A missing header or identity means plain bytes; any other value, such as gzip,
            // counts as encoded.
            return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
        }
    }

}
