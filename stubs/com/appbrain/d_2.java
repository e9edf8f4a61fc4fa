// Stand-in for AppBrain's SDK entry point: a(Context) initialises it, a() returns the ads object
// whose c(Activity) would show an interstitial; here it shows nothing.
package com.appbrain;

import android.app.Activity;
import android.content.Context;

public class d_2 {
	private static final d_2 instance = new d_2();

	public static void a(Context context) {
	}

	public static d_2 a() {
		return instance;
	}

	public void c(Activity activity) {
	}
}
