/*
 * Exercises CameraActivity under Robolectric on a 360x640dp xhdpi screen, which is 720x1280
 * pixels. The Device shadow replaces the camera hardware: open throws while broken is set, and
 * takePicture hands the stored jpeg bytes straight to the final callback. A click on the capture
 * button therefore runs the whole picture path synchronously. setUp registers camera 0 with
 * orientation 90, and the capture test expects to find that as the app's camera rotation.
 */
package com.synoza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.View;

import com.synoza.activity.common.AdjustImageNativeCameraActivity;
import com.synoza.activity.common.AppController;
import com.synoza.activity.common.ImageManagerJNI;
import com.synoza.camera.CameraActivity;

import honey.appstuners.scanner.seven.R;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.Device.class, qualifiers = "w360dp-h640dp-xhdpi")
public class CameraTest {

	@Implements(Camera.class)
	public static class Device extends ShadowCamera {
		/**
		 * These are static, so a test sets them before starting the activity; setUp clears broken
		 * but not jpeg.
		 */
		static boolean broken;
		static byte[] jpeg;

		@Implementation
		protected static Camera open(int id) {
			if (broken) throw new RuntimeException("in use");
			return ShadowCamera.open(id);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback cb) {
			// The shutter and raw callbacks are never called, and a null jpeg reaches the app as
			// null.
			cb.onPictureTaken(jpeg, null);
		}
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		Device.broken = false;
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
	}

	private CameraActivity start() {
		return Robolectric.buildActivity(CameraActivity.class).setup().get();
	}

	/** A capture hands the picture and its rotation to the adjust screen. */
	@Test
	public void captureOpensAdjustScreen() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TestSupport.pagePhoto(64, 48, 8, 6, 56, 6, 56, 42, 8, 42).compress(Bitmap.CompressFormat.JPEG, 90, out);
		Device.jpeg = out.toByteArray();
		// The expected pixels come from a decode of the same bytes rather than from the source
		// bitmap, because JPEG is lossy.
		Bitmap expected = BitmapFactory.decodeByteArray(Device.jpeg, 0, Device.jpeg.length);
		CameraActivity activity = start();
		activity.findViewById(R.id.cameraCapture).performClick();
		assertEquals(AdjustImageNativeCameraActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		Bitmap held = ImageManagerJNI.originalImage.getBitmap();
		assertEquals(64, held.getWidth());
		assertEquals(48, held.getHeight());
		assertEquals(expected.getPixel(2, 2), held.getPixel(2, 2));
		assertEquals(expected.getPixel(32, 24), held.getPixel(32, 24));
		assertEquals(90, ((AppController) activity.getApplication()).getCameraRotation());
	}

	/** The saved flash mode is applied at start ("on" if none), a tap toggles and saves it; no flash, no change. */
	@Test
	public void flashFollowsSavedModeAndTaps() {
		// The test keeps this parameters object for camera 0 and reads back the flash mode the
		// activity sets on it.
		Camera.Parameters p = Camera.open(0).getParameters();
		shadowOf(p).setSupportedFlashModes("on", "off");
		p.setFlashMode("off");
		CameraActivity activity = start();
		assertEquals("on", p.getFlashMode());
		activity.findViewById(R.id.cameraFlash).performClick();
		assertEquals("off", p.getFlashMode());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals("off", prefs.getString("CAMERA_FLASH_MODE", null));
		// The mode is set to "on" by hand, so the next start must bring back the saved "off".
		p.setFlashMode("on");
		start();
		assertEquals("off", p.getFlashMode());
		// With no supported modes, the tap leaves the mode null and does not overwrite the saved
		// value.
		shadowOf(p).setSupportedFlashModes();
		start().findViewById(R.id.cameraFlash).performClick();
		assertNull(p.getFlashMode());
		assertEquals("off", prefs.getString("CAMERA_FLASH_MODE", null));
	}

	/** A camera that cannot open, or a picture that cannot be decoded, toasts and closes the screen. */
	@Test
	public void cameraErrorToastsAndFinishes() {
		Device.broken = true;
		CameraActivity activity = start();
		assertEquals("Camera Error", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		Device.broken = false;
		Device.jpeg = null;
		activity = start();
		activity.findViewById(R.id.cameraCapture).performClick();
		// Two toasts: the open failure from the first start and the decode failure from the
		// second.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The bar fills the strip under the preview, or is 50dp and half transparent over it. */
	@Test
	public void surfaceChangeSizesBar() {
		CameraActivity activity = start();
		View bar = activity.findViewById(R.id.camera_action_bar);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.camera_fragment)).getFakeSurfaceHolder();
		// Each case gives the surface height, the expected bar height in pixels and the alpha in
		// percent, with the surface 720 wide. A height of 1280 fills the screen and gets 50dp =
		// 100 px at alpha 0.5. A height of 1000 leaves 1280 − 1000 = 280 px below and is opaque. A
		// height of 1240 gets 100 px, opaque.
		int[][] cases = { { 1280, 100, 50 }, { 1000, 280, 100 }, { 1240, 100, 100 } };
		for (int[] c : cases) {
			holder.emitSurfaceChanged(0, 720, c[0]);
			assertEquals(c[1], bar.getLayoutParams().height);
			assertEquals(c[2] / 100f, bar.getAlpha(), 0);
		}
	}
}
