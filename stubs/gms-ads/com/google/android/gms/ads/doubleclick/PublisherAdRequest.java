// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served at a usable version.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A DoubleClick (publisher) banner request with its targeting. */
public class PublisherAdRequest {

	public final List<String> testDevices;
	public final Map<String, List<String>> customTargeting;
	public final List<NetworkExtras> networkExtras;

	PublisherAdRequest(Builder b) {
		testDevices = b.testDevices;
		customTargeting = b.customTargeting;
		networkExtras = b.networkExtras;
	}

	public static class Builder {
		private final List<String> testDevices = new ArrayList<String>();
		private final Map<String, List<String>> customTargeting = new HashMap<String, List<String>>();
		private final List<NetworkExtras> networkExtras = new ArrayList<NetworkExtras>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public Builder addCustomTargeting(String key, String value) {
			List<String> values = new ArrayList<String>();
			values.add(value);
			customTargeting.put(key, values);
			return this;
		}

		public Builder addCustomTargeting(String key, List<String> values) {
			customTargeting.put(key, values);
			return this;
		}

		public Builder addNetworkExtras(NetworkExtras extras) {
			networkExtras.add(extras);
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest(this);
		}
	}
}
