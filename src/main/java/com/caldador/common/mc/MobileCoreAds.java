package com.caldador.common.mc;

import android.app.Activity;

import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

import java.util.Random;

/**
 * Small helpers over MobileCore. MobileCore.init must have run for the activity first.
 */
public class MobileCoreAds {

	/** Shows the stickee; may be called from any thread, the call is moved to the UI thread. */
	public static void showStickee(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					MobileCore.showStickee(activity);
				}
			}
		});
	}

	/**
	 * Shows the offerwall with the given probability (0..1). Returns true if it was shown.
	 * listener may be null.
	 */
	public static boolean showAdWithChance(Activity activity, float chance, CallbackResponse listener) {
		if (new Random().nextFloat() < chance) {
			MobileCore.showOfferWall(activity, listener);
			return true;
		}
		return false;
	}
}
