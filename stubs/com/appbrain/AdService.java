// Stand-in for AppBrain's ads service: showInterstitial(Context) reports whether an ad was shown.
package com.appbrain;

import android.content.Context;

public interface AdService {
	boolean showInterstitial(Context context);
}
