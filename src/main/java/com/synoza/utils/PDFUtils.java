package com.synoza.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.synoza.document.DocManager;
import com.synoza.document.ScanDoc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Writes a document's pages into a PDF, one page image per PDF page, to the file that DocManager
 * names for it.
 */
public class PDFUtils {

	/**
	 * The whole document. Pages larger than attachmentFileSize pixels on their longer side are
	 * scaled down to it; 0 keeps their size. Returns the PDF's path, or null when it failed.
	 */
	public static String createPdf(ScanDoc doc, ContentResolver resolver, int attachmentFileSize) {
		File pdfFile = DocManager.getPDFFileForScannedDocument(doc);
		return writePdf(pdfFile, doc.getListOfPages(), resolver, attachmentFileSize);
	}

	/**
	 * One page of the document, at its own size. Returns the PDF's path, or null when it failed.
	 */
	public static String createPdfOnePage(ScanDoc doc, int page, ContentResolver resolver) {
		File pdfFile = DocManager.getPDFFileForScannedDocument(doc, page);
		return writePdf(pdfFile, Collections.singletonList(doc.getPagePath(page)), resolver, 0);
	}

	// The pages are given by path, so the document's directory is listed only once.
	private static String writePdf(File pdfFile, List<String> pagePaths, ContentResolver resolver, int maxSize) {
		if (pdfFile == null) {
			return null;
		}
		Document document = new Document();
		document.setMargins(0, 0, 0, 0);
		try {
			PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
			for (String pagePath : pagePaths) {
				Image image = Image.getInstance(pageAsJpeg(pagePath, resolver, maxSize));
				image.setAbsolutePosition(0, 0);
				// Each PDF page takes the size of its image.
				document.setPageSize(new Rectangle(image.getWidth(), image.getHeight()));
				if (document.isOpen()) {
					document.newPage();
				} else {
					document.open();
				}
				document.add(image);
			}
			document.close();
			return pdfFile.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] pageAsJpeg(String pagePath, ContentResolver resolver, int maxSize) {
		Bitmap bitmap = ImageUtils.getBitmap(Uri.fromFile(new File(pagePath)), 1, resolver);
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (maxSize > 0 && longSide > maxSize) {
			float ratio = (float) maxSize / longSide;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
					Math.round(bitmap.getHeight() * ratio), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		bitmap.recycle();
		return out.toByteArray();
	}
}
