package com.synoza.fastscannerfree;

/**
 * Keys shared by the screens. SKU_REMOVEADS is both the Remove Ads product and the preference
 * that records its purchase.
 */
public class FastScannerConst {
	public static final String SKU_REMOVEADS = "remove_ads";
	public static final String NUMBER_OF_SCANNED_PAGES = "NUMBER_OF_SCANNED_PAGES";
}
