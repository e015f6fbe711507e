/* Stand-in for the IMA ad SDK (not served by any registry): a plain ad service that serves no ads. */
package com.google.ads.interactivemedia.v3.api;

public class AdError extends RuntimeException {
    public AdError(String message) {
        super(message);
    }
}
