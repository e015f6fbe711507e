/*
 * Turns a feature link into an Intent that opens FishWebActivity. The link's hostname,
 * scanEndpoint and token query parameters override the values given to the constructor, and the
 * matched feature picks the action extra. Hostname and endpoint get a trailing slash so the
 * activity can append paths to them directly.
 */
package com.belravel.nba.mobile.fish;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

/**
 *  Resolves fish feature urls into FishWebActivity intents.
 *
 */
public class FishResolver extends AbstractYcUrlResolver {

    /**
     * Fallback values, used only when the resolved link leaves the matching query parameter empty.
     */
    private String baseUrl;
    private String scanEndpoint;
    private String authToken;

    public FishResolver(String baseUrl, String scanEndpoint, String authToken) {
        this.baseUrl = baseUrl;
        this.scanEndpoint = scanEndpoint;
        this.authToken = authToken;
    }

    @Override
    public Intent resolve(YCUrl url, Context context) {
        // Runs before anything else; the switch below reads feature, a field this class never sets
        // itself.
        parseYCUrl(url);

        Intent i = new Intent(context, FishWebActivity.class);
        String urlFishApi = url.getQueryParameter("hostname");
        // Example: hostname "api/v1" becomes "api/v1/", so the activity's "qrcode/" and "landing/"
        // paths join cleanly; an empty or missing value keeps the constructor's baseUrl.
        if (!TextUtils.isEmpty(urlFishApi) && !urlFishApi.endsWith("/")) {
            urlFishApi = urlFishApi + "/";
        }
        String urlScanEndpoint = url.getQueryParameter("scanEndpoint");
        if (!TextUtils.isEmpty(urlScanEndpoint) && !urlScanEndpoint.endsWith("/")) {
            urlScanEndpoint = urlScanEndpoint + "/";
        }
        String urlAuthToken = url.getQueryParameter("token");

        i.putExtra(FishWebActivity.EXTRA_BASE_URL, TextUtils.isEmpty(urlFishApi) ? baseUrl : urlFishApi);
        i.putExtra(FishWebActivity.EXTRA_FISH_SCAN_ENDPOINT, TextUtils.isEmpty(urlScanEndpoint) ? scanEndpoint : urlScanEndpoint);
        // A token on the link always wins. Without one, the constructor token is sent only when
        // the link also gave no hostname. So a link with a hostname but no token yields a null
        // token rather than the default one.
        i.putExtra(FishWebActivity.EXTRA_FISH_AUTH_TOKEN, TextUtils.isEmpty(urlAuthToken) ? (TextUtils.isEmpty(urlFishApi) ? authToken : null) : urlAuthToken);

        // Unmatched features add no action extra, and the activity then falls back to
        // FISH_ACTION_QR.
        switch (feature) {
            case "FISH_QR_READER":
                i.putExtra(FishWebActivity.EXTRA_FISH_ACTION, FishWebActivity.FISH_ACTION_SCAN);
                break;

            case "FISH_SHOW_BADGES":
                i.putExtra(FishWebActivity.EXTRA_FISH_ACTION, FishWebActivity.FISH_ACTION_BADGES);
                break;

            case "FISH_SHOW_QR":
                i.putExtra(FishWebActivity.EXTRA_FISH_ACTION, FishWebActivity.FISH_ACTION_QR);
                break;

            default:
                break;
        }


        return i;
    }

    @Override
    public String[] getFeatures() {
        // Same three names the switch in resolve handles; a new feature needs a case there as
        // well.
        return new String[]{"FISH_QR_READER",
                "FISH_SHOW_BADGES",
                "FISH_SHOW_QR"};
    }


}
