/* Stand-in for the IMA ad SDK (not served by any registry): a plain ad service that serves no ads. */
package com.google.ads.interactivemedia.v3.api;

import java.util.ArrayList;
import java.util.List;

/** Every request ends in an ad error: no ad is served here. */
public class AdsLoader {
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void requestAds(AdsRequest request) {
        AdErrorEvent event = new AdErrorEvent(new AdError("No ad served for " + request.getAdTagUrl()));
        // Listeners hear the error inside requestAds; the SDK reports errors asynchronously.
        for (AdErrorEvent.AdErrorListener l : errorListeners)
            l.onAdError(event);
    }
}
