// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served at a usable version.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/** A banner request. */
public class AdRequest {
	/** No ad to show: the only answer of the stand-in ad network. */
	public static final int ERROR_CODE_NO_FILL = 3;

	public final List<String> testDevices;

	AdRequest(List<String> testDevices) {
		this.testDevices = testDevices;
	}

	public static class Builder {
		private final List<String> testDevices = new ArrayList<String>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(testDevices);
		}
	}
}
