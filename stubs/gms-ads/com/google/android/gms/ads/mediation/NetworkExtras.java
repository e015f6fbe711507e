// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served at a usable version.
package com.google.android.gms.ads.mediation;

/** Extra parameters for one ad network. */
public interface NetworkExtras {
}
