package com.synoza.document;

import android.content.Context;
import android.net.Uri;

import com.synoza.utils.FastScannerUtils;
import com.synoza.utils.PDFUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the documents chosen for sharing together, for SharingMultipleItemsActivity.
 */
public class SharingManager {
	private static SharingManager instance = null;
	private ArrayList<ScanDoc> listOfDocs = new ArrayList<ScanDoc>();

	public static SharingManager getInstance() {
		if (instance == null) {
			instance = new SharingManager();
		}
		return instance;
	}

	/**
	 * The live list: the caller fills it before starting the sharing screen.
	 */
	public ArrayList<ScanDoc> getListOfDocs() {
		return listOfDocs;
	}

	/**
	 * Makes one PDF per chosen document, at the attachment size setting, and returns their file
	 * Uris in the same order.
	 */
	public ArrayList<Uri> getUrisListForSharing(Context context) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		int attachmentFileSize = FastScannerUtils.getAttachmentFileSize(context);
		for (ScanDoc doc : listOfDocs) {
			String pdfFilePath = PDFUtils.createPdf(doc, context.getContentResolver(), attachmentFileSize);
			if (pdfFilePath != null) {
				uris.add(Uri.fromFile(new File(pdfFilePath)));
			}
		}
		return uris;
	}
}
