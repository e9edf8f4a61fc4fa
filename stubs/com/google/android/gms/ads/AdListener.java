// Stand-in for Google Mobile Ads' AdListener: ad event callbacks (never called, nothing loads).
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
