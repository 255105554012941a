package com.synoza.activity.common;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.synoza.fastscannerfree.DocumentManager;
import com.synoza.fastscannerfree.FastScannerConst;
import com.synoza.fastscannerfree.ToastAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AppController extends Application {
    /**
     * Pixel cap for loaded images. The adjust screens shrink larger images by sqrt(cap / pixels)
     * on each side.
     */
    public static final int MAX_RESOLUTION_SUPPORT = 5000000;
    /**
     * Degrees read by AdjustImageNativeCameraActivity. There, 90 and 270 swap the sides and 0
     * skips rotation. The value lives as long as the process.
     */
    private int cameraRotation = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Migrates the documents.ser of older versions once, before DocManager first loads.
		DocumentManager.getInstance();
	}
	
	public int getCameraRotation() {
		return cameraRotation;
	}
	public void setCameraRotation(int cameraRotation) {
		this.cameraRotation = cameraRotation;
	}
	
	 /**
	   * Check Remove Ads In-App purchase is bought
	   * @return 
	   *    True : if it bought already
	   *    False: if it doesn't bought
	   */
	  public boolean isBoughtRemoveAdsProduct() {
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// False when the key was never written.
		boolean isBoughtRemoveAdsProduct =  mPrefs.getBoolean(FastScannerConst.SKU_REMOVEADS,
				false);
		
		return isBoughtRemoveAdsProduct;
	  }
	
	/**
	 * Convenient function that directly removes the banner from a particular view
	 * @param adsView
	 */
	public void removeBannerFromView(AdView adsView) {
		//Ignore ads view if Remove Ads is bought
		if (isBoughtRemoveAdsProduct()) {
			// Only hides the view. Any ad loading already started is left as is.
			if (adsView != null) {
				adsView.setVisibility(View.GONE);
			}
		}
	}
	
    /**
     * Load Ad for ads view
     * @param adView
     */
    public void loadAd(AdView adView) {
        // Loads regardless of the Remove Ads purchase, unlike showBanner.
        if (adView != null) {
			adView.setAdListener(new ToastAdListener(this));
			AdRequest adRequest = new AdRequest.Builder()
				.build();
			adView.loadAd(adRequest);
		}
    }

    /**
     * Show Ads
     * If Remove Ads IAP is bought, It will not be shown
     * Otherwise, it will be shown
     * @param adsView
     */
	public void showBanner(AdView adsView) {
		//if Remove Ads is bought, ignore this view
		if ((isBoughtRemoveAdsProduct() == false) &&
			(adsView != null)) {
			adsView.setAdListener(new ToastAdListener(this));
			AdRequest adRequest = new AdRequest.Builder()
				.build();
			adsView.loadAd(adRequest);
		}
	}
	
	/**
	 * Check if it is FastScanner pro version (not free)
	 * @return true if it is pro version (not free)
	 */
	public boolean isFastScannerProVersion() {
		return !isFastScannerFreeAndroidVersion();
	}
	
	/**
	 * Check if it is free android version
	 * free android version is identified by its package name
	 */
	public boolean isFastScannerFreeAndroidVersion() {
		String packageName = getPackageName();
		// Exact, case-insensitive match. Every other package name, including store variants,
		// counts as pro.
		return "honey.appstuners.scanner.seven".equalsIgnoreCase(packageName);
	}
	
	/**
	 * Check if it is available on Amazon store
	 * @return true: if it is published on amazon store. otherwise, false
	 */
	public boolean isAmazonStore() {
		String packageName = getPackageName();
		// Case-sensitive substring match on the package name.
		return packageName.contains("amazon");
	}
	
	/**
	 * Check if it is available on blackberry store
	 * @return true: if it is available on blackberry store,
	 * otherwise, false
	 */
	public boolean isBlackBerryStore() {
		String packageName = getPackageName();
		return packageName.contains("blackberry");
	}
 }
