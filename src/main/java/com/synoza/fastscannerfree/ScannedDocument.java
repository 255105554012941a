package com.synoza.fastscannerfree;

import com.synoza.document.ScanDoc;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * A document as older versions serialised it in documents.ser: its name, creation date and the
 * directory holding its pages. It is only read back for the migration in DocumentManager.
 */
public class ScannedDocument implements Serializable {
	private static final long serialVersionUID = 1L;

	private String docName;
	private Date createdDate;
	private String folderPath;

	public ScannedDocument(String docName, Date createdDate, String folderPath) {
		this.docName = docName;
		this.createdDate = createdDate;
		this.folderPath = folderPath;
	}

	/**
	 * Writes the old name into the document's directory the way ScanDoc keeps it, so the
	 * document is listed under that name. A directory that no longer exists is skipped.
	 */
	public void matchDocNameAndFolderName() {
		File dir = new File(folderPath);
		if (docName != null && dir.isDirectory()) {
			new ScanDoc(dir).setDocName(docName);
		}
	}
}
