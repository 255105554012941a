/*
 * Tests FinishImageActivity over a current document of two pages made by currentDocWithPages.
 * start resets the app, builds the screen through setup and returns the controller, so a test can
 * pause, resume and destroy it. click presses a view and returns the intent of the activity it
 * started. count reads the page-count label.
 */
package com.synoza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.synoza.activity.common.PageActivity;
import com.synoza.activity.common.SharingActivity;
import com.synoza.camera.CameraActivity;
import com.synoza.document.DocManager;
import com.synoza.fastscannerfree.FinishImageActivity;

import honey.appstuners.scanner.seven.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FinishTest {

	/** Page count; starts camera, page view and sharing; leaving it ends the document. */
	@Test
	public void finishScreen() throws Exception {
		var c = start();
		var a = c.get();
		assertEquals("2 page(s)", count(a));
		assertEquals(CameraActivity.class.getName(), click(a, R.id.finish_add_page).getComponent().getClassName());
		Intent page = click(a, R.id.finish_view_pages);
		assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(0, page.getIntExtra("CURRENT_PAGE_INDEX", -1));
		SharingActivity.currentPage = 1;
		assertEquals(SharingActivity.class.getName(), click(a, R.id.finish_share).getComponent().getClassName());
		// Sharing from this screen resets a leftover page index of 1 to -1 before the sharing
		// screen starts.
		assertEquals(-1, SharingActivity.currentPage);
		a.finish();
		c.destroy();
		// Destroying the finished screen clears the current document.
		assertNull(DocManager.getInstance().getCurrentDoc());
	}

	/** Back from a new page it shows the new count; with the document gone it closes. */
	@Test
	public void resumeRefreshesOrCloses() throws Exception {
		var c = start();
		DocManager.getInstance().getCurrentDoc().addPage(TestSupport.pagePhoto(9, 9, 1, 1, 8, 1, 8, 8, 1, 8), 90);
		// A pause and resume redraws the label from the document, which now has 3 pages.
		c.pause().resume();
		assertEquals("3 page(s)", count(c.get()));
		DocManager.getInstance().setCurrentDoc(null);
		// With no current document, resuming finishes the screen.
		c.pause().resume();
		assertTrue(c.get().isFinishing());
	}

	private static ActivityController<FinishImageActivity> start() throws Exception {
		TestSupport.resetApp();
		TestSupport.currentDocWithPages(2);
		return Robolectric.buildActivity(FinishImageActivity.class).setup();
	}

	private static String count(FinishImageActivity a) {
		return ((TextView) a.findViewById(R.id.finish_page_count)).getText().toString();
	}

	private static Intent click(FinishImageActivity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}
}
