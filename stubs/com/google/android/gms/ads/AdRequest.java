/*
 * Stand-in for Google Mobile Ads' AdRequest (an ad service, not served here): a request with
 * no options, made by its Builder.
 */
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
