/*
 * Adds identifying and signing headers to every outgoing request. intercept takes the current Unix
 * time in seconds and computes an HMAC-SHA256 signature over the method, full URL, sorted query
 * parameters plus that time, and the text body. It then copies the original headers and appends
 * the build's version values, API key, time, a fresh request id, the signature, a JSON Accept and
 * an English Accept-Language. Without a secret token the Signature header is sent as an empty
 * string.
 */
package com.valtetro.android.rest;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.valtetro.android.BuildConfig;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class SdkInfoInterceptor implements Interceptor {

    private static final String TAG = "SdkInfoInterceptor";

    private static final String HEADER_ACCEPT = "Accept";
    private static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    private static final String HEADER_API_KEY = "Api-Key";
    private static final String HEADER_API_VERSION = "Api-Version";
    private static final String HEADER_APP_TYPE = "App-Type";
    private static final String HEADER_APP_VERSION = "App-Version";
    private static final String HEADER_SIGNATURE = "Signature";
    private static final String HEADER_REQUEST_TIME = "Request-Time";
    private static final String HEADER_REQUEST_ID = "Request-Id";
    private static final String QUERY_PARAMETER_REQUEST_TIME = "requestTime";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String TYPE_APPLICATION_JSON = "application/json";

    private static final String HMAC_ALGORITHM = "HmacSHA256";

    private final String apiKey;
    /**
     * Null or empty means no signature is computed; the array is kept as given, not copied.
     */
    private final byte[] secretToken;

    /**
     * Initialize SdkInfoInterceptor.
     *
     * @param context application context
     * @param apiKey api key
     * @param secretToken Account's secret token, can be null.
     */
    public SdkInfoInterceptor(Context context,
                              String apiKey,
                              @Nullable byte[] secretToken) {
        this.apiKey = apiKey;
        this.secretToken = secretToken;
    }

    private static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    private static String currentUnixTime() {
        // Integer division truncates to whole seconds; the same string goes into the Request-Time
        // header and the signed text, so both match.
        return Long.toString(System.currentTimeMillis() / 1000);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        okhttp3.Request originalRequest = chain.request();

        final String requestTime = currentUnixTime();
        // Signed from the original request before any headers are added; headers are not part of
        // the signed text.
        final String signature = buildRequestSignature(requestTime, secretToken, originalRequest);

        // add appends to any existing value instead of replacing it. Each pass through this
        // interceptor gets a new UUID as its Request-Id.
        final Headers.Builder headersBuilder = originalRequest.headers().newBuilder()
                .add(HEADER_API_VERSION, BuildConfig.API_VERSION)
                .add(HEADER_APP_TYPE, BuildConfig.APP_TYPE)
                .add(HEADER_APP_VERSION, BuildConfig.APP_VERSION)
                .add(HEADER_API_KEY, apiKey)
                .add(HEADER_REQUEST_TIME, requestTime)
                .add(HEADER_ACCEPT, TYPE_APPLICATION_JSON)
                .add(HEADER_REQUEST_ID, generateUUID())
                .add(HEADER_SIGNATURE, signature)
                .add(HEADER_ACCEPT_LANGUAGE, "en");
        // Copies the body's media type into an explicit Content-Type header when the body declares
        // one; bodies without a type get none.
        if (originalRequest.body() != null && originalRequest.body().contentType() != null) {
            headersBuilder.add(HEADER_CONTENT_TYPE, originalRequest.body().contentType().toString());
        }
        Headers headers = headersBuilder.build();
        // Only the headers change; URL, method and body are reused.
        okhttp3.Request request = originalRequest.newBuilder()
                .headers(headers)
                .build();
        return chain.proceed(request);
    }

    private String buildRequestSignature(String requestTime, @Nullable byte[] secretToken, okhttp3.Request request) {
        // An empty result is also returned when the MAC can't be set up below.
        if (secretToken == null || secretToken.length == 0) {
            return "";
        }

        // TreeSet sorts names in case-sensitive natural order and drops duplicates. A URL
        // parameter already named requestTime is therefore merged with the added one and signed
        // with the current time, not its URL value.
        SortedSet<String> sortedQueryParameterNames = new TreeSet<>(request.url().queryParameterNames());
        sortedQueryParameterNames.add(QUERY_PARAMETER_REQUEST_TIME);

        StringBuilder fullQueryParamsString = new StringBuilder();
        for (String queryParam : sortedQueryParameterNames) {
            if (fullQueryParamsString.length() > 0) {
                fullQueryParamsString.append('&');
            }

            fullQueryParamsString.append(queryParam).append('=');

            if (QUERY_PARAMETER_REQUEST_TIME.equals(queryParam)) {
                fullQueryParamsString.append(requestTime);
            } else {
                // Repeated parameters are joined by commas in URL order. Example: ?b=2&a=1&a=3
                // gives a=1,3&b=2&requestTime=<time>.
                List<String> queryParamValues = request.url().queryParameterValues(queryParam);
                for (int i = 0; i < queryParamValues.size(); i++) {
                    if (i > 0) {
                        fullQueryParamsString.append(',');
                    }
                    fullQueryParamsString.append(queryParamValues.get(i));
                }
            }
        }

        StringBuilder signatureBuilder = new StringBuilder();
        // The signed text is METHOD&encodedURL&encodedParams& followed by the body text; the URL
        // still includes its query, so parameters appear in both parts.
        signatureBuilder.append(request.method().toUpperCase()).append('&')
                .append(Uri.encode(request.url().toString())).append('&')
                .append(Uri.encode(fullQueryParamsString.toString())).append('&');

        RequestBody body = request.body();
        if (body != null) {
            try {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);

                Charset charset = RestClient.UTF8;
                MediaType contentType = body.contentType();
                if (contentType != null) {
                    charset = contentType.charset(RestClient.UTF8);
                }
                // Binary bodies, or bodies that fail to serialise, add nothing after the trailing
                // &.
                if (RestClient.isPlaintext(buffer)) {
                    signatureBuilder.append(buffer.readString(charset));
                }
            } catch (IOException ignored) { /* no-op */ }
        }

        try {
            Mac sha256_HMAC = Mac.getInstance(HMAC_ALGORITHM);
            SecretKeySpec secret_key = new SecretKeySpec(secretToken, HMAC_ALGORITHM);
            sha256_HMAC.init(secret_key);
            byte[] hash = sha256_HMAC.doFinal(signatureBuilder.toString().getBytes(RestClient.UTF8));
            // NO_WRAP keeps the Base64 digest on one line so it fits in a single header value.
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            Log.w(TAG, "buildRequestSignature: " + e.getClass().getName());
        } catch (InvalidKeyException e) {
            Log.w(TAG, "buildRequestSignature: " + e.getClass().getName());
        }

        return "";
    }
}
