package com.synoza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.synoza.activity.common.ImageManagerJNI;
import com.synoza.activity.common.SharingActivity;
import com.synoza.document.DocManager;
import com.synoza.document.ScanDoc;
import com.synoza.document.SharingManager;
import com.synoza.fastscannerfree.DocumentManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Shared test helpers: a fresh process's statics, page pictures and documents, and waiting for the
 * screens' worker threads.
 */
public class TestSupport {

	/** Clears the app's singletons and shared statics, which outlive a test in Robolectric. */
	public static void resetApp() throws Exception {
		for (Class<?> c : new Class<?>[] { DocManager.class, DocumentManager.class, SharingManager.class }) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		ImageManagerJNI.originalImage = null;
		SharingActivity.currentPage = -1;
	}

	/**
	 * A photo of a light page (the convex quadrilateral x0,y0 .. x3,y3, clockwise) on a dark table,
	 * set pixel by pixel: Robolectric's default graphics draw nothing on a Canvas.
	 */
	public static Bitmap pagePhoto(int w, int h, int... c) {
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++) {
			boolean in = true;
			for (int k = 0; k < 8; k += 2) {
				in &= (c[(k + 2) % 8] - c[k]) * (i / w + .5 - c[k + 1]) >= (c[(k + 3) % 8] - c[k + 1]) * (i % w + .5 - c[k]);
			}
			px[i] = in ? 0xFFEBEBEB : 0xFF282828;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(px, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** A document in DATA with the given number of pages, listed by DocManager and current. */
	public static ScanDoc currentDocWithPages(int pages) {
		DocManager manager = DocManager.getInstance();
		ScanDoc doc = new ScanDoc();
		for (int i = 0; i < pages; i++) {
			doc.addPage(pagePhoto(60, 80, 5, 5, 55, 5, 55, 75, 5, 75), 90);
		}
		manager.getListOfDocs().add(doc);
		manager.setCurrentDoc(doc);
		return doc;
	}

	/** Runs the main looper until the condition holds, while the screens' worker threads run. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}
}
