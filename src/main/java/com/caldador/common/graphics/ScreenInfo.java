package com.caldador.common.graphics;

import android.content.res.Resources;

public class ScreenInfo {
	/**
	 * The display's density factor (1.0 at mdpi).
	 */
	public static float density = Resources.getSystem().getDisplayMetrics().density;
}
