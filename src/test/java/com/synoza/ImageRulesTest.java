package com.synoza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageRulesTest {

	/** A light tilted page on a dark table is found within 3 px of its corners; a uniform photo gives the whole image. */
	@Test
	public void detectEdgesFindsPage() {
		int[] page = {30, 20, 170, 35, 160, 130, 40, 120};
		int[] found = new JniBitmapHolder(TestSupport.pagePhoto(200, 150, page)).detectEdges();
		for (int i = 0; i < 8; i++) assertEquals(page[i], found[i], 3);
		assertArrayEquals(new int[] {0, 0, 90, 0, 90, 60, 0, 60}, new JniBitmapHolder(TestSupport.pagePhoto(90, 60, 0, 0, 0, 0, 0, 0, 0, 0)).detectEdges());
	}

	/** The crop of a trapezoid page is max(top,bottom) x max(left,right) and all page; degenerate corners keep the image. */
	@Test
	public void cropStraightensQuadrilateral() {
		int[] page = {20, 10, 120, 10, 140, 90, 0, 90};
		JniBitmapHolder h = new JniBitmapHolder(TestSupport.pagePhoto(160, 100, page));
		h.cropImage(page);
		Bitmap b = h.getBitmap();
		assertEquals(140, b.getWidth());
		assertEquals(82, b.getHeight());
		for (int y = 2; y < 80; y++) for (int x = 2; x < 138; x++) assertEquals(0xFFEBEBEB, b.getPixel(x, y));
		h.cropImage(new int[] {5, 5, 5, 5, 5, 5, 5, 5});
		assertEquals(140, h.getImageWidth());
		assertEquals(82, h.getImageHeight());
	}

	/** Black and white against the local mean keeps a shaded page white and a dark line black, with no other values. */
	@Test
	public void blackAndWhiteIsAdaptive() {
		int[] px = new int[60 * 20];
		for (int i = 0; i < px.length; i++) {
			int x = i % 60, g = 100 + 2 * x - (x == 45 || x == 46 ? 70 : 0);
			px[i] = 0xFF000000 | g * 0x010101;
		}
		Bitmap bw = new JniBitmapHolder(Bitmap.createBitmap(px, 60, 20, Bitmap.Config.ARGB_8888)).getBlackAndWhiteBitmapWithBlurSize(11);
		for (int i = 0; i < px.length; i++) {
			int x = i % 60;
			assertEquals(x == 45 || x == 46 ? 0xFF000000 : 0xFFFFFFFF, bw.getPixel(x, i / 60));
		}
	}

	/** Clockwise rotations move the pixels to their turned places; resizing halves keep their colours. */
	@Test
	public void rotateAndResize() {
		Bitmap b = Bitmap.createBitmap(new int[] {0xFF000001, 2, 0xFF000003, 4, 5, 6}, 3, 2, Bitmap.Config.ARGB_8888);
		int[][] cases = {{90, 1, 0, 1, 2}, {180, 2, 1, 0, 1}, {270, 0, 2, 0, 0}};
		for (int[] c : cases) {
			JniBitmapHolder h = new JniBitmapHolder(b);
			h.rotateImage(c[0]);
			Bitmap r = h.getBitmap();
			assertEquals(c[0] == 180 ? 3 : 2, r.getWidth());
			assertEquals(0xFF000001, r.getPixel(c[1], c[2]));
			assertEquals(0xFF000003, r.getPixel(c[3], c[4]));
		}
		int[] px = new int[8 * 4];
		for (int i = 0; i < px.length; i++) px[i] = i % 8 < 4 ? 0xFFFF0000 : 0xFF0000FF;
		JniBitmapHolder h = new JniBitmapHolder(Bitmap.createBitmap(px, 8, 4, Bitmap.Config.ARGB_8888));
		h.resizeImage(2, 1);
		Bitmap r = h.getBitmap();
		assertEquals(1, r.getHeight());
		assertEquals(0xFFFF0000, r.getPixel(0, 0));
		assertEquals(0xFF0000FF, r.getPixel(1, 0));
	}
}
