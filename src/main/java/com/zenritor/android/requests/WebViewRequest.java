/*
 * Describes a web-view page request: query parameters, headers, a path and a fragment, which
 * ExpRequestUtil turns into a URL. This class always targets /upgrade with no fragment.
 */
package com.zenritor.android.requests;

import java.util.HashMap;
import java.util.Map;

public class WebViewRequest {
    private Map<String, String> queryParams = new HashMap<>();
    public Map<String, String> headers;

    public void addQueryParam(String key, String value, boolean overrideValue) {
        // With overrideValue false, an existing key keeps its first value. The two-argument form
        // always overwrites.
        if (!queryParams.containsKey(key) || overrideValue) {
            queryParams.put(key, value);
        }
    }

    public void addQueryParam(String key, String value) {
        addQueryParam(key, value, true);
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public String getFragment() {
        return null;
    }

    public String getPath() {
        return "/upgrade";
    }
}
