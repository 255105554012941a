/*
 * Drives the two crop-adjust screens under Robolectric. One gets an image file whose EXIF
 * orientation asks for a turn. The other gets a camera picture held in
 * ImageManagerJNI.originalImage, with a rotation stored on AppController. Each test waits in load
 * for the dialog to close and reads the corner points from the DrawView. It then presses Next in
 * next, which waits for the preview screen to start, and checks the cropped result left in
 * originalImage.
 */
package com.synoza;

import static com.synoza.activity.common.ImageManagerJNI.originalImage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.synoza.activity.common.AdjustImageActivity;
import com.synoza.activity.common.AdjustImageNativeCameraActivity;
import com.synoza.activity.common.AppController;
import com.synoza.activity.common.DrawView;
import com.synoza.fastscannerfree.PreviewImageActivity;

import honey.appstuners.scanner.seven.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyBitmap;

@RunWith(RobolectricTestRunner.class)
public class AdjustTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
	}

	/** A JPEG with EXIF ROTATE_90 is shown upright with the detected page; Next crops to it and opens the preview. */
	@Test
	public void adjustImageFile() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "in.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The picture is 120x80 and its page spans x 20–100 and y 10–60. Turned a quarter
			// clockwise it becomes 80x120, with the page at x 20–70 and y 20–100, which gives the
			// want array below.
			TestSupport.pagePhoto(120, 80, 20, 10, 100, 10, 100, 60, 20, 60).compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		Activity a = Robolectric.buildActivity(AdjustImageActivity.class,
				new Intent().putExtra("imageUri", Uri.fromFile(file))).setup().get();
		int[] p = load(a).getPoints(), want = {20, 20, 70, 20, 70, 100, 20, 100};
		for (int i = 0; i < 8; i++) assertEquals(want[i], p[i], 2);
		next(a);
		// The crop is 70 − 20 = 50 wide and 100 − 20 = 80 high, within 2 pixels.
		assertEquals(50, originalImage.getImageWidth(), 2);
		assertEquals(80, originalImage.getImageHeight(), 2);
		assertTrue((originalImage.getBitmap().getPixel(2, 2) & 255) > 200);
	}

	/** A captured 3000x2000 picture at rotation 90 is turned and capped under 5 MP; detection off selects it all. */
	@Test
	@Config(shadows = ScalingBitmap.class)
	public void adjustCapturedImage() throws Exception {
		AppController app = (AppController) RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoDetectBordersKey", false).commit();
		app.setCameraRotation(90);
		// At 6 MP the picture is above the cap checked below. Its page covers the left half, which
		// after the quarter turn lands in the top half of a 2:3 image, where the pixel at (w/2,
		// h/4) is read.
		originalImage = new JniBitmapHolder(TestSupport.pagePhoto(3000, 2000, 0, 0, 1500, 0, 1500, 2000, 0, 2000));
		Activity a = Robolectric.buildActivity(AdjustImageNativeCameraActivity.class).setup().get();
		int[] p = load(a).getPoints();
		int w = originalImage.getImageWidth(), h = originalImage.getImageHeight();
		// The picture is scaled down to fit the limit but stays above 4.9 MP, with the 2:3 aspect
		// of the turned picture.
		assertTrue(w * h <= AppController.MAX_RESOLUTION_SUPPORT && w * h > 4900000);
		assertEquals(2 / 3.0, (double) w / h, 0.002);
		assertEquals(0xFFEBEBEB, originalImage.getBitmap().getPixel(w / 2, h / 4));
		assertArrayEquals(new int[] {0, 0, w, 0, w, h, 0, h}, p);
		next(a);
		assertEquals(w * h, originalImage.getImageWidth() * originalImage.getImageHeight());
	}

	@Implements(Bitmap.class)
	public static class ScalingBitmap extends ShadowLegacyBitmap {
		@Implementation
		protected static Bitmap createBitmap(Bitmap src, int x, int y, int w, int h, Matrix m, boolean f) {
			RectF r = new RectF(0, 0, w, h);
			m.mapRect(r);
			return Bitmap.createScaledBitmap(src, Math.round(r.width()), Math.round(r.height()), f);
		}
	}

	private static DrawView load(Activity a) throws Exception {
		// waitFor polls until the latest dialog is no longer showing; only then is the first child
		// of the content view taken as the DrawView.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return (DrawView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void next(Activity a) throws Exception {
		shadowOf(a).clickMenuItem(R.id.next);
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(PreviewImageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
