/*
 * Stand-in for Google Mobile Ads' AdListener (an ad service, not served here): the callbacks
 * that the app's listeners override, empty by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
