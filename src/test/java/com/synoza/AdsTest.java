/*
 * Checks AppController's banner handling against the remove-ads flag kept in the default
 * preferences. While the flag is unset, showBanner loads an ad, seen through its "Ad loaded"
 * toast, and removeBannerFromView leaves the view visible. Once SKU_REMOVEADS is stored as true,
 * no new load toast appears and the view is hidden. The test also pins the edition flags this
 * build reports.
 */
package com.synoza;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.synoza.activity.common.AppController;
import com.synoza.fastscannerfree.FastScannerConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/** The banner loads and stays until remove-ads is bought; this package is the free Google Play edition. */
	@Test
	public void bannerFollowsRemoveAdsAndEdition() throws Exception {
		TestSupport.resetApp();
		AppController app = (AppController) RuntimeEnvironment.getApplication();
		AdView ad = new AdView(app);
		app.showBanner(ad);
		assertEquals("Ad loaded", ShadowToast.getTextOfLatestToast());
		app.removeBannerFromView(ad);
		assertEquals(View.VISIBLE, ad.getVisibility());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(FastScannerConst.SKU_REMOVEADS, true).commit();
		app.showBanner(ad);
		// Still one toast, from the first load, so the second showBanner loaded nothing.
		assertEquals(1, ShadowToast.shownToastCount());
		app.removeBannerFromView(ad);
		assertEquals(View.GONE, ad.getVisibility());
		assertTrue(app.isFastScannerFreeAndroidVersion());
		assertFalse(app.isFastScannerProVersion() || app.isAmazonStore() || app.isBlackBerryStore());
	}
}
