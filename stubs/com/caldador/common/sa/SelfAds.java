// Stand-in for the maker's self-promotion ads: init loads nothing and showAds leaves the
// ImageView as it is.
package com.caldador.common.sa;

import android.content.Context;
import android.widget.ImageView;

public class SelfAds {
	public static void init(Context context) {
	}

	public static void showAds(ImageView view) {
	}
}
