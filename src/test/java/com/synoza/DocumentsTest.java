/*
 * Tests the document store under DocManager.APP_NAME on external storage. Loose documents live in
 * DATA, and named folders live under Folders. Each test first builds ScanDoc directories on disk,
 * then asks the DocManager.getInstance() singleton to list, move, delete or name them, and checks
 * the lists and files that result.
 */
package com.synoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.synoza.document.DocManager;
import com.synoza.document.FolderDocs;
import com.synoza.document.ScanDoc;
import com.synoza.fastscannerfree.ScannedDocument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
	private File app;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		app = new File(Environment.getExternalStorageDirectory(), DocManager.APP_NAME);
	}

	/**
	 * A null path puts the document in the default location. The directory's modified time is set
	 * after the page writes, so those writes cannot change it, and the load order follows the
	 * value given.
	 */
	private static ScanDoc doc(String folderPath, int pages, long modified) {
		ScanDoc doc = folderPath == null ? new ScanDoc() : new ScanDoc(folderPath);
		for (int i = 0; i < pages; i++) doc.addPage(TestSupport.pagePhoto(20, 30, 2, 2, 18, 2, 18, 28, 2, 28), 90);
		dir(doc).setLastModified(modified);
		return doc;
	}

	private static File dir(ScanDoc doc) {
		// A document's directory is taken as the parent of its first page, so the document needs
		// at least one page.
		return new File(doc.getPagePath(0)).getParentFile();
	}

	/** Loading lists the DATA documents that have pages, oldest first, and each folder's documents. */
	@Test
	public void loadsDocumentsAndFolders() {
		// Modified times of 5,000,000 and 1,000,000 ms put older first in the list, although it
		// was created second.
		ScanDoc newer = doc(null, 1, 5000000);
		ScanDoc older = doc(null, 2, 1000000);
		// This directory has no pages, and the count of 2 shows that it is skipped.
		new File(app, "DATA/empty").mkdirs();
		String folder = new File(app, "Folders/Bills").getPath();
		doc(folder, 1, 1000000).setDocName("Gas");

		DocManager manager = DocManager.getInstance();
		assertEquals(2, manager.getListOfDocs().size());
		assertEquals(older.getPagePath(1), manager.getListOfDocs().get(0).getPagePath(1));
		assertEquals(newer.getPagePath(0), manager.getListOfDocs().get(1).getPagePath(0));
		assertEquals(1, manager.getListOfFolders().size());
		assertEquals(folder, manager.getListOfFolders().get(0).getFolderPath());
		assertEquals("Gas", manager.getListOfFolders().get(0).getListOfDocs().get(0).getDocName());
	}

	/** A document's pages come and go in order; its name survives a reload; deleting removes it. */
	@Test
	public void documentPagesNameAndDate() throws Exception {
		ScanDoc doc = new ScanDoc();
		assertEquals("Scan", doc.getDocName());
		doc.addPage(TestSupport.pagePhoto(40, 60, 0, 0, 40, 0, 40, 60, 0, 60), 100);
		// Page 0 is copied as a new page, so index 1 has the same 40 pixel width.
		doc.addPageFromFilePath(doc.getPagePath(0));
		doc.addPage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 100);
		assertEquals(3, doc.getListOfPages().size());
		assertEquals(40, doc.getPage(1).getWidth());
		doc.deletePage(0);
		assertEquals(Arrays.asList(40, 10), Arrays.asList(doc.getPage(0).getWidth(), doc.getPage(1).getWidth()));

		doc.setDocName("Bill: A/B");
		// Reloading from the directory alone reads the stored name back, including its ':' and '/'
		// characters.
		ScanDoc reloaded = new ScanDoc(dir(doc));
		assertEquals("Bill: A/B", reloaded.getDocName());
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
		// The directory name is the creation time in milliseconds; the comparison is at minute
		// precision.
		assertEquals(format.format(new Date(Long.parseLong(dir(doc).getName()))), reloaded.getCreatedDate(format));
		File d = dir(doc);
		reloaded.delete();
		assertFalse(d.exists());
	}

	/** Moving copies pages into the destination and deletes the originals; deletes find folder documents. */
	@Test
	public void moveAndDelete() {
		ScanDoc a = doc(null, 2, 1000), b = doc(null, 1, 2000);
		a.setDocName("A");
		new File(app, "Folders/Work").mkdirs();
		DocManager manager = DocManager.getInstance();
		FolderDocs work = manager.getListOfFolders().get(0);
		File aDir = dir(a);

		// a, modified at 1000, sorts before b at 2000, so the first entry is a. The list is copied
		// because a subList view breaks once the manager's own list changes under it, which the
		// size of 1 afterwards shows it does.
		manager.moveDocumentsToFolder(null, new ArrayList<ScanDoc>(manager.getListOfDocs().subList(0, 1)), work);
		assertFalse(aDir.exists());
		assertEquals(1, manager.getListOfDocs().size());
		ScanDoc moved = work.getListOfDocs().get(0);
		assertEquals("A", moved.getDocName());
		assertEquals(2, moved.getListOfPages().size());
		assertTrue(moved.getPagePath(0).startsWith(work.getFolderPath()));

		manager.moveDocumentsToRoot(work, new ArrayList<ScanDoc>(work.getListOfDocs()));
		assertTrue(work.getListOfDocs().isEmpty());
		assertEquals(2, manager.getListOfDocs().size());
		// The returned document is last in the root list and keeps both pages.
		assertEquals(2, manager.getListOfDocs().get(1).getListOfPages().size());

		ScanDoc inFolder = doc(work.getFolderPath(), 1, 3000);
		// The document is added by hand because the folder's list was read before this document
		// existed.
		work.getListOfDocs().add(inFolder);
		manager.deleteDocument(inFolder);
		assertTrue(work.getListOfDocs().isEmpty());
		assertEquals(0, new File(work.getFolderPath()).list().length);
		// Deletes the root entry at position 0, leaving one of the two.
		manager.deleteDocumentOrFolder(0);
		assertEquals(1, manager.getListOfDocs().size());

		// The name gets the smallest free "(n)" suffix: Work exists, so Work(1); once Work(1)
		// exists, Work(2). Home is unused and kept as is.
		assertEquals("Work(1)", DocManager.generateFolderName("Work"));
		new File(app, "Folders/Work(1)").mkdirs();
		assertEquals("Work(2)", DocManager.generateFolderName("Work"));
		assertEquals("Home", DocManager.generateFolderName("Home"));
	}

	/** PDF names lose the characters file systems refuse and get "(1)" on a clash; a page's says "Page N". */
	@Test
	public void pdfFileNames() throws Exception {
		ScanDoc doc = doc(null, 1, 1000);
		String stamp = doc.getCreatedDate(new SimpleDateFormat("dd-MMM-yyyy HH-mm-ss"));
		// Page index 2 is named "Page 3", and the default name "Scan" leads the file name.
		assertEquals("Scan " + stamp + " Page 3.pdf", DocManager.getPDFFileForScannedDocument(doc, 2).getName());
		doc.setDocName("Bill: A/B");
		File pdf = DocManager.getPDFFileForScannedDocument(doc);
		// ':' and '/' each become '-', so "Bill: A/B" turns into "Bill- A-B".
		assertEquals("Bill- A-B " + stamp + ".pdf", pdf.getName());
		assertEquals("Bill- A-B " + stamp + " Page 3.pdf", DocManager.getPDFFileForScannedDocument(doc, 2).getName());
		assertTrue(pdf.createNewFile());
		// Once the first name exists on disk, "(1)" goes before the extension.
		assertEquals("Bill- A-B " + stamp + "(1).pdf", DocManager.getPDFFileForScannedDocument(doc).getName());
		DocManager.deleteAllPDFFiles();
		assertEquals(0, new File(app, "PDFs").list().length);
	}

	/** At start the app reads documents.ser once, deletes it, and the old document keeps its name. */
	@Test
	public void migratesLegacyDocuments() throws Exception {
		File old = new File(app, "DATA/legacy");
		ScanDoc doc = doc(null, 1, 1000);
		assertTrue(dir(doc).renameTo(old));
		File ser = new File(app, "documents.ser");
		ArrayList<Object> list = new ArrayList<Object>();
		// The old entry points at the moved directory, with a name other than the default "Scan",
		// so the loaded name proves the migration ran.
		list.add(new ScannedDocument("Old contract", new Date(), old.getPath()));
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(ser));
		out.writeObject(list);
		out.close();

		RuntimeEnvironment.getApplication().onCreate();
		assertFalse(ser.exists());
		ScanDoc loaded = DocManager.getInstance().getListOfDocs().get(0);
		assertEquals("Old contract", loaded.getDocName());
	}
}
