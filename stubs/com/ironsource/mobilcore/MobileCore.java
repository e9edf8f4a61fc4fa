// Stand-in for ironSource MobileCore: init and the offerwall/stickee calls do nothing and show
// nothing.
package com.ironsource.mobilcore;

import android.app.Activity;

public class MobileCore {
	public enum LOG_TYPE { PRODUCTION }

	public enum AD_UNITS { OFFERWALL, STICKEEZ }

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... units) {
	}

	public static void showStickee(Activity activity) {
	}

	/** Nothing is shown; callback may be null. */
	public static void showOfferWall(Activity activity, CallbackResponse callback) {
	}
}
