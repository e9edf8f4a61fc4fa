// Stand-in for the maker's cross-promotion list: opens the store search for the maker's apps,
// taking the maker from the app's package name (com.<maker>.<app>).
package com.caldador.common.more;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class MoreApps {
	public static void show(Activity activity) {
		String[] parts = activity.getPackageName().split("\\.");
		String maker = parts.length > 1 ? parts[1] : parts[0];
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + maker)));
		} catch (ActivityNotFoundException e) {
			Log.w("MoreApps", "No store app to open", e);
		}
	}
}
