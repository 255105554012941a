/*
 * Drives PageActivity under Robolectric on documents that TestSupport builds, clicking the paging,
 * share, send and delete buttons. Each check reads the screen title, the next started intent or
 * the document's page list. The helpers follow the order a user would take: send opens a popup
 * menu and answers its latest item, and deletePage confirms the latest alert dialog, then idles
 * the main looper so posted work runs before any assert.
 */
package com.synoza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupMenu;

import com.lowagie.text.pdf.PdfReader;
import com.synoza.activity.common.PageActivity;
import com.synoza.activity.common.SharingActivity;
import com.synoza.document.DocManager;
import com.synoza.document.ScanDoc;

import honey.appstuners.scanner.seven.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class PageViewTest {

	@Before
	public void setUp() throws Exception {
		// Singletons and statics outlive a test in one Robolectric process, so without this reset
		// an earlier test's current document would leak into this one.
		TestSupport.resetApp();
	}

	private static PageActivity open() {
		// Index 0 under "CURRENT_PAGE_INDEX" starts the screen on its first page; setup() runs
		// create, start and resume, so the views exist before any click.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class);
		intent.putExtra("CURRENT_PAGE_INDEX", 0);
		return Robolectric.buildActivity(PageActivity.class, intent).setup().get();
	}

	/**
	 * Returns the title after the click, because the title is what shows which page is on screen;
	 * a paging step and its check then fit in one line.
	 */
	private static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		return a.getTitle().toString();
	}

	private static void deletePage(Activity a) {
		click(a, R.id.details_page_delete);
		// The positive button carries out the delete; idling the main looper lets what it posted
		// finish before the caller checks files, lists and the title.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Uri send(Activity a, int item, String type) {
		click(a, R.id.details_page_send);
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The listener of the latest popup is called with the chosen item directly, instead of
		// clicking through the menu's views.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
		// getNextStartedActivity removes the intent it returns, so each send call reads its own
		// ACTION_SEND and not an earlier one.
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(type, sent.getType());
		return sent.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	/** Pages through three pages, shares and sends the second one, then deletes it. */
	@Test
	public void pageViewOfThreePages() throws Exception {
		ScanDoc doc = TestSupport.currentDocWithPages(3);
		PageActivity a = open();
		assertEquals("Page 1 of 3 page(s)", a.getTitle().toString());
		// Prev on the first page keeps "Page 1": the index does not go below zero.
		assertEquals("Page 1 of 3 page(s)", click(a, R.id.details_page_prev));
		click(a, R.id.details_page_next);
		click(a, R.id.details_page_next);
		// From page 1, three next clicks reach page 3 on the second click and stay there on the
		// third, so next stops at the last page instead of wrapping.
		assertEquals("Page 3 of 3 page(s)", click(a, R.id.details_page_next));
		assertEquals("Page 2 of 3 page(s)", click(a, R.id.details_page_prev));

		click(a, R.id.details_page_share);
		assertEquals(SharingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// currentPage holds the zero-based index, so "Page 2" is 1.
		assertEquals(1, SharingActivity.currentPage);
		Uri pdf = send(a, R.id.SendPagePDF, "application/pdf");
		// The PDF holds one page, the shown one, not all three.
		assertEquals(1, new PdfReader(pdf.getPath()).getNumberOfPages());
		// The JPEG sent is the page's own stored file, with the type given as "image/jpg".
		assertEquals(Uri.fromFile(new File(doc.getPagePath(1))), send(a, R.id.SendPageJPEG, "image/jpg"));

		// Paths are taken before the delete because afterwards index 1 holds what was the third
		// page.
		String first = doc.getPagePath(0), last = doc.getPagePath(2);
		deletePage(a);
		assertEquals(Arrays.asList(first, last), doc.getListOfPages());
		assertEquals("Page 1 of 2 page(s)", a.getTitle().toString());
		assertFalse(a.isFinishing());
	}

	/** Deleting the only page deletes the document and closes the screen. */
	@Test
	public void deletingOnlyPageDeletesDocument() throws Exception {
		ScanDoc doc = TestSupport.currentDocWithPages(1);
		// The page file's parent directory is the document's folder; its removal shows the whole
		// document went, not just the page.
		File dir = new File(doc.getPagePath(0)).getParentFile();
		PageActivity a = open();
		deletePage(a);
		assertFalse(dir.exists());
		assertFalse(DocManager.getInstance().getListOfDocs().contains(doc));
		assertNull(DocManager.getInstance().getCurrentDoc());
		assertTrue(a.isFinishing());
	}

	/** A page of a document whose name holds '/' and ':' is still sent as a PDF. */
	@Test
	public void sendsPageOfDocumentNamedWithSlash() throws Exception {
		// '/' is the path separator, so a name holding it cannot be used as it stands in a file
		// name; the test checks that a readable one-page PDF is still produced.
		TestSupport.currentDocWithPages(1).setDocName("Bill: 1/2");
		Uri pdf = send(open(), R.id.SendPagePDF, "application/pdf");
		assertEquals(1, new PdfReader(pdf.getPath()).getNumberOfPages());
	}
}
