/*
 * Keeps only test device IDs; the library's request also carries keywords and content URLs.
 */
package com.google.android.gms.ads;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the ad network's request, which can't be had here: it only keeps the test devices
 * it is built with.
 */
public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	public final Set<String> testDevices;

	private AdRequest(Set<String> testDevices) {
		this.testDevices = testDevices;
	}

	public static class Builder {
		private final Set<String> testDevices = new LinkedHashSet<String>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(testDevices);
		}
	}
}
