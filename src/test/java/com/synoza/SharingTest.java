/*
 * Tests the sharing screens: SharingActivity for the current document or one of its pages, and
 * SharingMultipleItemsActivity for the documents in SharingManager's list. install registers a
 * receiving app for one action and MIME type, so the screen's app list has a row at position 0.
 * pick clicks that row and runs the main looper until the export worker starts the send intent.
 * SharingActivity.currentPage is a static that the screen reads: -1 means the whole document, and
 * any other value is a zero-based page. The last test holds the export thread on a latch while the
 * screen is recreated.
 */
package com.synoza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;

import com.lowagie.text.pdf.PdfReader;
import com.synoza.activity.common.SharingActivity;
import com.synoza.activity.common.SharingGuideActivity;
import com.synoza.activity.common.SharingMultipleItemsActivity;
import com.synoza.document.DocManager;
import com.synoza.document.ScanDoc;
import com.synoza.document.SharingManager;

import honey.appstuners.scanner.seven.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
	}

	private static void install(String action, String type) {
		// Each action and type pair a test expects to send needs its own registered app, such as
		// ACTION_SEND with application/pdf.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.mail";
		info.activityInfo.name = "com.mail.Send";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = "com.mail";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(action).setType(type), info);
	}

	private static SharingActivity share(int page, int fileType) {
		// The static is set before the screen is built, so the screen already sees it when it
		// starts.
		SharingActivity.currentPage = page;
		SharingActivity a = Robolectric.buildActivity(SharingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SharingActivity.class)).setup().get();
		((Spinner) a.findViewById(R.id.fileTypeSpinner)).setSelection(fileType);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static Intent pick(Activity a, String action, Runnable... meanwhile) throws Exception {
		ListView list = a.findViewById(R.id.listSharingApps);
		// A row view from the adapter is passed because performItemClick needs one; position 0 is
		// the installed app.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Runs after the click, while the export is under way, so a test can act in the middle of
		// it.
		for (Runnable r : meanwhile) r.run();
		// peekNextStartedActivity leaves the intent in place, so the following
		// getNextStartedActivity still returns it.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals("com.mail.Send", sent.getComponent().getClassName());
		assertEquals(action, sent.getAction());
		return sent;
	}

	/** A one-page document whose pages an export thread waits for until go opens. */
	private static ScanDoc held(CountDownLatch go) {
		ScanDoc doc = new ScanDoc() {
			@Override
			public ArrayList<String> getListOfPages() {
				// Only threads other than the main one wait. The screen can still read pages on
				// the main thread, while the export worker blocks until go opens.
				if (Looper.myLooper() != Looper.getMainLooper()) {
					try { go.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
				}
				return super.getListOfPages();
			}
		};
		doc.addPage(TestSupport.pagePhoto(60, 80, 5, 5, 55, 5, 55, 75, 5, 75), 90);
		return doc;
	}

	private static void sendsAfterRecreate(Class<? extends Activity> c, CountDownLatch go, String action) throws Exception {
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(c,
				new Intent(RuntimeEnvironment.getApplication(), c)).setup();
		// The screen is recreated before the latch opens, so the export ends after its first
		// instance is gone; pick still looks for the intent on that first instance.
		pick(screen.get(), action, () -> { screen.recreate(); go.countDown(); });
	}

	private static PdfReader pdf(Uri uri) throws Exception {
		return new PdfReader(uri.getPath());
	}

	private static Uri page(ScanDoc doc, int i) {
		return Uri.fromFile(new File(doc.getPagePath(i)));
	}

	/** The current document as a PDF of all its pages, as one JPEG a page, and the help. */
	@Test
	public void sharesCurrentDocument() throws Exception {
		ScanDoc doc = TestSupport.currentDocWithPages(3);
		install(Intent.ACTION_SEND, "application/pdf");
		install(Intent.ACTION_SEND_MULTIPLE, "image/jpg");
		// -1 with type 0 shares the whole document as one PDF.
		SharingActivity a = share(-1, 0);
		Intent sent = pick(a, Intent.ACTION_SEND);
		assertEquals(3, pdf(sent.getParcelableExtra(Intent.EXTRA_STREAM)).getNumberOfPages());

		a = share(-1, 1);
		List<Uri> pages = new ArrayList<>();
		for (int i = 0; i < 3; i++) pages.add(page(doc, i));
		// As JPEG, the whole document goes as one stream per page, in page order, each being the
		// page's own file.
		assertEquals(pages, pick(a, Intent.ACTION_SEND_MULTIPLE).getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		shadowOf(a).clickMenuItem(R.id.help);
		assertEquals(SharingGuideActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** With a page set, only that page is sent, as a one-page PDF or its own JPEG. */
	@Test
	public void sharesOnePage() throws Exception {
		ScanDoc doc = TestSupport.currentDocWithPages(3);
		install(Intent.ACTION_SEND, "application/pdf");
		install(Intent.ACTION_SEND, "image/jpg");
		// With page 1 set, the PDF holds only that page.
		Intent sent = pick(share(1, 0), Intent.ACTION_SEND);
		assertEquals(1, pdf(sent.getParcelableExtra(Intent.EXTRA_STREAM)).getNumberOfPages());
		assertEquals(page(doc, 1), pick(share(1, 1), Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Several documents go as one PDF each, pages scaled to the attachment size setting. */
	@Test
	public void sharesSeveralDocumentsAsPdfs() throws Exception {
		// Stored as the string "800", the attachment size setting.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("attachFileSizeKey", "800").commit();
		ScanDoc big = new ScanDoc();
		big.addPage(TestSupport.pagePhoto(1000, 900, 50, 50, 950, 50, 950, 850, 50, 850), 90);
		SharingManager.getInstance().getListOfDocs().add(TestSupport.currentDocWithPages(2));
		SharingManager.getInstance().getListOfDocs().add(big);
		install(Intent.ACTION_SEND_MULTIPLE, "application/pdf");
		SharingMultipleItemsActivity a = Robolectric.buildActivity(SharingMultipleItemsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SharingMultipleItemsActivity.class)).setup().get();
		List<Uri> pdfs = pick(a, Intent.ACTION_SEND_MULTIPLE).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, pdfs.size());
		// The first document's two pages stay together in one PDF.
		assertEquals(2, pdf(pdfs.get(0)).getNumberOfPages());
		PdfReader scaled = pdf(pdfs.get(1));
		assertEquals(1, scaled.getNumberOfPages());
		assertEquals(800, scaled.getPageSize(1).getWidth(), 0.5);
		// The 1000 x 900 picture is scaled by 800 / 1000 = 0.8, giving a height of 900 × 0.8 =
		// 720.
		assertEquals(720, scaled.getPageSize(1).getHeight(), 0.5);
	}

	/** The screen turned while its PDFs are made: the one that asked still sends them. */
	@Test
	public void exportOutlivesRecreatedScreen() throws Exception {
		// Separate latches let each screen's export be released only inside its own recreate step.
		CountDownLatch one = new CountDownLatch(1), several = new CountDownLatch(1);
		// The held document is current for the single-document screen; the second one fills
		// SharingManager's list for the multiple screen.
		DocManager.getInstance().setCurrentDoc(held(one));
		SharingManager.getInstance().getListOfDocs().add(held(several));
		install(Intent.ACTION_SEND, "application/pdf");
		install(Intent.ACTION_SEND_MULTIPLE, "application/pdf");
		sendsAfterRecreate(SharingActivity.class, one, Intent.ACTION_SEND);
		sendsAfterRecreate(SharingMultipleItemsActivity.class, several, Intent.ACTION_SEND_MULTIPLE);
	}
}
