/*
 * Tests PreviewImageActivity, which renders the picture in ImageManagerJNI.originalImage with the
 * saved scan mode and contrast level, then saves it as a page. start() must put a fresh holder of
 * the test photo in that static before each screen is built. The screen processes the image on a
 * worker thread behind a progress dialog, and the helpers wait for that dialog to close. Mode,
 * level and the scanned-page count live in default shared preferences, so tests set them before
 * start() and read them back after clicks.
 */
package com.synoza;

import static com.synoza.fastscannerfree.FastScannerConst.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;

import com.synoza.activity.common.ImageManagerJNI;
import com.synoza.document.DocManager;
import com.synoza.document.FolderDocs;
import com.synoza.document.ScanDoc;
import com.synoza.fastscannerfree.FinishImageActivity;
import com.synoza.fastscannerfree.PreviewImageActivity;
import com.synoza.utils.FastScannerUtils;

import honey.appstuners.scanner.seven.R;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private Bitmap photo;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		// A 40 x 60 page photo whose red top-left pixel makes rotation and gray conversion
		// traceable.
		photo = TestSupport.pagePhoto(40, 60, 5, 5, 35, 8, 33, 55, 4, 50);
		photo.setPixel(0, 0, Color.RED);
	}

	/** Renders the saved mode and level, cycles the mode, picks a level, rotates, and discards unsaved. */
	@Test
	public void previewModesLevelsRotateDiscard() throws Exception {
		FastScannerUtils.setDocumentScanMode(DocManager.COLOR_TYPE, app);
		// Colour mode at level 0 leaves the photo untouched, so the first render equals it.
		FastScannerUtils.setContrastLevel(0, app);
		PreviewImageActivity a = start();
		assertTrue(shown(a).sameAs(photo));
		click(a, R.id.preview_rotate);
		assertEquals(60, shown(a).getWidth());
		// Width 60 is the old height, and red moves from (0,0) to (59,0): x' = 60 - 1 - 0 = 59 and
		// y' = old x = 0, a clockwise quarter turn.
		assertEquals(Color.RED, shown(a).getPixel(59, 0));
		click(a, R.id.preview_doctype);
		assertEquals("Gray", ((Button) a.findViewById(R.id.preview_doctype)).getText());
		assertEquals(DocManager.GRAYSCALE_TYPE, FastScannerUtils.getDocumentScanMode(app));
		// Pure red at level 0 becomes gray 76, which is 0.299 × 255 = 76.2 rounded down.
		assertEquals(Color.rgb(76, 76, 76), shown(a).getPixel(0, 0));
		// b5 is the fifth level button, stored as zero-based level 4; at that level the same pixel
		// darkens from 76 to 50.
		click(a, R.id.b5);
		assertEquals(4, FastScannerUtils.getSelectedContrastLevel(app));
		assertEquals(Color.rgb(50, 50, 50), shown(a).getPixel(0, 0));
		click(a, R.id.preview_doctype);
		assertEquals("B&W", ((Button) a.findViewById(R.id.preview_doctype)).getText());
		// The B&W mode shows exactly the adaptive black-and-white conversion with blur size 51.
		assertTrue(shown(a).sameAs(new JniBitmapHolder(photo).getBlackAndWhiteBitmapWithBlurSize(51)));
		click(a, R.id.preview_doctype);
		// A third click returns to colour, so the mode cycles Color, Gray, B&W.
		assertEquals(DocManager.COLOR_TYPE, FastScannerUtils.getDocumentScanMode(app));
		a.findViewById(R.id.preview_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the confirm button posted before the discard is checked.
		shadowOf(a.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertNull(DocManager.getInstance().getCurrentDoc());
		// No DATA folder exists because nothing was saved before the discard.
		assertFalse(new File(root(), "DATA").exists());
	}

	/** Save makes a new document (in DATA, or in the current folder) and opens the finish screen; a second page joins it. */
	@Test
	public void saveNewDocumentThenNextPage() throws Exception {
		// With no current document, the save creates one under DATA, lists it and makes it
		// current.
		PreviewImageActivity a = save(start());
		ScanDoc doc = DocManager.getInstance().getCurrentDoc();
		assertEquals(1, doc.getListOfPages().size());
		assertTrue(doc.getPagePath(0).startsWith(root() + "/DATA/"));
		assertTrue(DocManager.getInstance().getListOfDocs().contains(doc));
		assertEquals(FinishImageActivity.class.getName(), next(a));
		// A second save with that document still current adds the page to it, starts no screen and
		// just finishes.
		a = save(start());
		assertSame(doc, DocManager.getInstance().getCurrentDoc());
		assertEquals(2, doc.getListOfPages().size());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());

		File dir = new File(root(), "Folders/Work");
		dir.mkdirs();
		FolderDocs folder = new FolderDocs(dir);
		DocManager.getInstance().setCurrentFolder(folder);
		// Clearing the current document while a folder is current makes the next save create a new
		// document inside that folder.
		DocManager.getInstance().setCurrentDoc(null);
		a = save(start());
		doc = DocManager.getInstance().getCurrentDoc();
		assertTrue(doc.getPagePath(0).startsWith(dir + "/"));
		assertEquals(doc, folder.getListOfDocs().get(0));
		assertEquals(FinishImageActivity.class.getName(), next(a));
	}

	/** The preview after the third saved page loads an interstitial and saving shows it, unless remove-ads is bought. */
	@Test
	public void interstitialAfterThirdPage() throws Exception {
		// A count of 2 makes this save the third page; it must not load the interstitial itself.
		prefs.edit().putInt(NUMBER_OF_SCANNED_PAGES, 2).commit();
		save(start());
		assertFalse(ShadowToast.showedToast("Ad loaded"));
		PreviewImageActivity a = start();
		// The next preview finds the count reached and resets it to 0.
		assertEquals(0, prefs.getInt(NUMBER_OF_SCANNED_PAGES, -1));
		save(a);
		assertTrue(ShadowToast.showedToast("Ad opened"));
		assertEquals("Ad closed", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		prefs.edit().putInt(NUMBER_OF_SCANNED_PAGES, 3).putBoolean(SKU_REMOVEADS, true).commit();
		// Without a current document the save makes a new one, so the finish screen is expected
		// rather than a plain finish.
		DocManager.getInstance().setCurrentDoc(null);
		a = save(start());
		assertEquals("Ad loaded", ShadowToast.getTextOfLatestToast());
		assertEquals(FinishImageActivity.class.getName(), next(a));
	}

	private PreviewImageActivity start() throws Exception {
		// A fresh holder each time, because the holder's rotate and crop change it in place.
		ImageManagerJNI.originalImage = new JniBitmapHolder(photo);
		PreviewImageActivity a = Robolectric.buildActivity(PreviewImageActivity.class).setup().get();
		// Building the screen starts the worker and its progress dialog; waiting until the dialog
		// closes means the rendered bitmap is already on screen.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** While the worker makes the new bitmap, the view must not hold the one it recycled. */
	private static void click(PreviewImageActivity a, int id) throws Exception {
		Field bitmap = PreviewImageActivity.class.getDeclaredField("bitmap");
		// The private "bitmap" field is read by reflection to see when the worker has replaced it.
		bitmap.setAccessible(true);
		Object before = bitmap.get(a);
		a.findViewById(id).performClick();
		// Polls with 1 ms sleeps, at most 20000 times, until the field changes, then checks that
		// the view does not still show the bitmap the screen recycled.
		for (int i = 0; i < 20000 && bitmap.get(a) == before; i++) Thread.sleep(1);
		Drawable d = ((ImageView) a.findViewById(R.id.zoomImageView)).getDrawable();
		assertFalse(d instanceof FastBitmapDrawable && ((FastBitmapDrawable) d).getBitmap().isRecycled());
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static PreviewImageActivity save(PreviewImageActivity a) {
		// Save is an action bar menu item, not a button.
		shadowOf(a).clickMenuItem(R.id.preview_action_save);
		return a;
	}

	private static Bitmap shown(PreviewImageActivity a) {
		// The zoom view must hold a FastBitmapDrawable, otherwise the cast throws.
		return ((FastBitmapDrawable) ((ImageView) a.findViewById(R.id.zoomImageView)).getDrawable()).getBitmap();
	}

	private static String next(PreviewImageActivity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static String root() {
		// The app's folder on external storage, under which DATA and Folders are created.
		return Environment.getExternalStorageDirectory() + "/HD Document Scanner";
	}
}
