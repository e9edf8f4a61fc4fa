// Stand-in for AppBrain's SDK entry point: init(Context) initialises it, getAds() returns the ads
// service whose showInterstitial(Context) would show an interstitial; here it shows nothing.
package com.appbrain;

import android.content.Context;

public class AppBrain {
	private static final AdService ads = new AdService() {
		@Override
		public boolean showInterstitial(Context context) {
			return false;
		}
	};

	public static void init(Context context) {
	}

	public static AdService getAds() {
		return ads;
	}
}
