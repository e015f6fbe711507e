/*
 * Builds the URLs and HTTP headers the SDK uses to open web views, reading settings from the
 * shared ExperienceSDK config. getUrl(WebViewRequest) merges the configured base URL, the
 * request's path and fragment, default app and tracking parameters, and the request's own
 * parameters. getUrl(String) only adds the account-editing flag to a given URL. buildHeaders turns
 * a UserInfo into headers, skipping null values, and adds an SSO token when the required fields
 * and the signing key are all present. getAppUrl reduces a URL to its origin and uses a fixed
 * fallback when the URL is malformed.
 */
package com.zenritor.android.utils;

import android.util.Log;

import com.zenritor.android.ExperienceSDK;
import com.zenritor.android.model.ExpappConfig;
import com.zenritor.android.model.TicketSystem;
import com.zenritor.android.model.UserInfo;
import com.zenritor.android.requests.WebViewRequest;

import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.utils.URIBuilder;

public class ExpRequestUtil {

    public static String getUrl(String url) {
        try {
            URIBuilder builder = new URIBuilder(url);
            // Unlike getDefaultQueryParams, this does not check the SDK or its config for null.
            // Any exception, including a null dereference, reaches the catch and returns the url
            // unchanged.
            if (!ExperienceSDK.sharedExperienceSDK().getExpappConfig().getCanEditAccount()) {
                builder.addParameter("hideAccountEditing", "true");
            }
            return builder.build().toString();
        } catch(Exception e) {
            Log.e("ExpappSDK", "Could not build URL using one passed in");
            return url;
        }
    }

    public static String getUrl(WebViewRequest webViewRequest) {

        // Read outside the try, so a missing SDK or config throws here instead of falling back to
        // a URL.
        String baseUrl = ExperienceSDK.sharedExperienceSDK().getExpappConfig().getBaseUrl();

        try {
            URIBuilder uriBuilder = new URIBuilder(baseUrl);
            uriBuilder.setPath(webViewRequest.getPath());
            uriBuilder.setFragment(webViewRequest.getFragment());

            Map<String, String> queryParams = new HashMap<>();
            queryParams.putAll(ExpRequestUtil.getDefaultQueryParams());
            // Request parameters go in second, so they replace defaults with the same key. For
            // example, a request utm_medium of email overrides the default app.
            queryParams.putAll(webViewRequest.getQueryParams());

            Iterator it = queryParams.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                uriBuilder.addParameter((String) pair.getKey(), (String) pair.getValue());
                // Removal only empties this merged copy; the request's own map is left as it was.
                it.remove();
            }

            return uriBuilder.build().toString();

        } catch (URISyntaxException exception) {
            Log.e("ExpappSDK", "Could not build URL using one passed in");
            // Only URISyntaxException is caught here, and the result is the bare base URL without
            // the path or any parameters.
            return baseUrl;
        }
    }

    private static Map<String, String> getDefaultQueryParams() {
        Map<String, String> queryParams = new HashMap<>();

        // Add the default parameters
        queryParams.put("app", "true");
        queryParams.put("utm_medium", "app");

        // Add any experience SDK or host app specific parameters
        if (ExperienceSDK.sharedExperienceSDK() != null
                && ExperienceSDK.sharedExperienceSDK().getExpappConfig() != null) {
            ExpappConfig expappConfig = ExperienceSDK.sharedExperienceSDK().getExpappConfig();
            // A null app id or source is stored as a null value and still passed to addParameter.
            queryParams.put("appId", expappConfig.getAppId());
            queryParams.put("utm_source", expappConfig.getAppSource());

            // Hide account editing when the host app doesn't allow it
            if (!expappConfig.getCanEditAccount()) {
                queryParams.put("hideAccountEditing", "true");
            }
        }

        return queryParams;
    }

    public static HashMap<String, String> buildHeaders(UserInfo userInfo) {

        HashMap<String, String> headers = new HashMap<String, String>();

        if (userInfo != null) {
            setHeader(headers, "X-EXP-NAME", userInfo.getName());
            setHeader(headers, "X-EXP-EMAIL", userInfo.getEmail());
            setHeader(headers, "X-EXP-PHONENUM", userInfo.getPhone());
            setHeader(headers, "X-EXP-EXTERNAL-ORDER-ID", userInfo.getOrderId());
            setHeader(headers, "X-EXP-EXTERNAL-EVENT-ID", userInfo.getEventId());
            setHeader(headers, "X-EXP-EXTERNAL-FAN-ID", userInfo.getUserAccountId());

            // EMPTY counts as no ticket system, so it sends no header; any other value is sent as
            // its enum constant name.
            if (null != userInfo.getTicketSystem() && TicketSystem.EMPTY != userInfo.getTicketSystem()) {
                setHeader(headers, "X-EXP-EXTERNAL-TICKET-SYSTEM", userInfo.getTicketSystem().name());
            }

            if (null != userInfo.getPaymentProcessor()) {
                setHeader(headers, "X-EXP-PAYMENT-PROCESSOR-ID", userInfo.getPaymentProcessor().getValue());
            }
            setHeader(headers, "X-EXP-PAYMENT-PROCESSOR-USER-ID", userInfo.getPaymentProcessorUserId());

            // The nonce and token are created only when email, account id, signing key and nonce
            // all pass ExpUtils.hasValue. The same client nonce is both sent as a header and
            // passed into the token.
            if (ExpRequestUtil.areSsoFieldsValid(userInfo)) {
                String cnonce = ExpSecurityUtils.generateClientNonce();
                setHeader(headers, "X-EXP-CNONCE", cnonce);
                setHeader(headers, "X-EXP-SSO-TOKEN", ExpSecurityUtils.generateSsoToken(userInfo, cnonce));
            }
        }

        // Added even when userInfo is null.
        setHeader(headers, "expSdkVersion", ExperienceSDK.getSdkVersion());

        return headers;
    }

    private static boolean areSsoFieldsValid(UserInfo userInfo) {
        return ExpUtils.hasValue(userInfo.getEmail()) &&
                ExpUtils.hasValue(userInfo.getUserAccountId()) &&
                ExpUtils.hasValue(ExperienceSDK.getSsoSigningKey()) &&
                ExpUtils.hasValue(userInfo.getNonce());
    }

    /**
     * Null values are skipped, so an absent field produces no header at all rather than an empty
     * one.
     */
    private static void setHeader(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    // Reduce a URL to its protocol, host and port
    public static String getAppUrl(String baseUrl) {
        try {
            URL rawUrl = new URL(baseUrl);
            String appUrl = rawUrl.getProtocol() + "://" + rawUrl.getHost();
            if (rawUrl.getPort() > 0) {
                appUrl += ":" + rawUrl.getPort();
            }

            return appUrl;
        } catch (Exception e) {
            Log.e("ExpappSDK", "Malformed URL " + baseUrl);
            // Malformed input yields this fixed origin instead of null.
            return "https://m.ticketapp.example";
        }
    }
}
