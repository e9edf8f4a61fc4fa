// Stand-in for StartApp's interstitial: nothing loads (loadAd reports onFailedToReceiveAd at once),
// isReady is false and showing does nothing.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd extends Ad {
	public static void init(Context context, String developerId, String appId) {
	}

	public StartAppAd(Context context) {
	}

	public void loadAd(AdEventListener listener) {
		listener.onFailedToReceiveAd(this);
	}

	public boolean isReady() {
		return false;
	}

	public void showAd() {
	}

	public void onBackPressed() {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
