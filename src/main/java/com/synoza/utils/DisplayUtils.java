/*
 * Static screen-geometry helpers: the default display's size in pixels, and a dp-to-pixel
 * conversion from the screen density.
 */
package com.synoza.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

	/**
	 * The screen's size in pixels.
	 */
	public static Point getScreenResolution(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);
		return size;
	}

	public static float convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 160 dpi is the dp baseline, so at xhdpi (320 dpi) 50dp gives 50 × 2 = 100 pixels.
		return dp * (metrics.densityDpi / 160f);
	}
}
