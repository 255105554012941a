package com.synoza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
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

	/** A photo of a light page (the quadrilateral x0,y0 .. x3,y3) on a dark table. */
	public static Bitmap pagePhoto(int width, int height, int... corners) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(40, 40, 40));
		Path page = new Path();
		page.moveTo(corners[0], corners[1]);
		for (int i = 2; i < 8; i += 2) {
			page.lineTo(corners[i], corners[i + 1]);
		}
		page.close();
		Paint paint = new Paint();
		paint.setColor(Color.rgb(235, 235, 235));
		canvas.drawPath(page, paint);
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
