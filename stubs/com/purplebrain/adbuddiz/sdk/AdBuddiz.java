// Stand-in for the AdBuddiz interstitial ad SDK (an ad service, not rebuilt): it shows no ad and
// only records the calls, so the screens that use it run.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

public final class AdBuddiz {
	public static String publisherKey;
	public static int cacheCalls, showCalls, destroyCalls;

	private AdBuddiz() {
	}

	public static void setPublisherKey(String key) {
		publisherKey = key;
	}

	public static void cacheAds(Activity activity) {
		cacheCalls++;
	}

	public static void showAd(Activity activity) {
		showCalls++;
	}

	public static void onDestroy() {
		destroyCalls++;
	}
}
