package com.synoza.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.synoza.ImageProcessing;
import com.synoza.document.DocManager;

/**
 * The scanning settings, kept in the default shared preferences. The auto-detect and attachment
 * size keys are those of the settings screen (R.xml.prefs).
 */
public class FastScannerUtils {
	private static final String CONTRAST_LEVEL_KEY = "CONTRAST_LEVEL";
	private static final String DOCUMENT_SCAN_MODE_KEY = "DOCUMENT_SCAN_MODE";
	private static final String AUTO_DETECT_BORDERS_KEY = "autoDetectBordersKey";
	private static final String ATTACH_FILE_SIZE_KEY = "attachFileSizeKey";
	private static final String DEFAULT_ATTACH_FILE_SIZE = "1280";

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getSelectedContrastLevel(Context context) {
		return getPreferences(context).getInt(CONTRAST_LEVEL_KEY, ImageProcessing.CONTRAST_BASE_INDEX);
	}

	public static void setContrastLevel(int level, Context context) {
		getPreferences(context).edit().putInt(CONTRAST_LEVEL_KEY, level).commit();
	}

	public static int getDocumentScanMode(Context context) {
		return getPreferences(context).getInt(DOCUMENT_SCAN_MODE_KEY, DocManager.BW_TYPE);
	}

	public static void setDocumentScanMode(int scanMode, Context context) {
		getPreferences(context).edit().putInt(DOCUMENT_SCAN_MODE_KEY, scanMode).commit();
	}

	public static boolean isAutoDetectBorders(Context context) {
		return getPreferences(context).getBoolean(AUTO_DETECT_BORDERS_KEY, true);
	}

	/**
	 * The longest side, in pixels, of a page in a shared PDF; 0 keeps the pages' own size.
	 */
	public static int getAttachmentFileSize(Context context) {
		return Integer.parseInt(getPreferences(context).getString(ATTACH_FILE_SIZE_KEY, DEFAULT_ATTACH_FILE_SIZE));
	}
}
