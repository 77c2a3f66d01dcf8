/*
 * Reads the default display's width and height in pixels through the window service, for callers
 * that need screen dimensions.
 */
package com.lanrevik.bail.fund.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class AppUtil {
	public static int[] getScreenDispaly(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();

		wm.getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// Index 0 always holds the width and index 1 the height, both as reported for the default
		// display.
		return new int[]{width, height};
	}
}
