package com.synoza.document;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A folder of documents: a directory under "Folders" whose subdirectories are documents.
 */
public class FolderDocs {
	private File folderDir;
	private ArrayList<ScanDoc> listOfDocs = new ArrayList<ScanDoc>();

	/**
	 * Reads the folder's documents as DocManager.loadDocs reads the root: only those with a page,
	 * oldest first.
	 */
	public FolderDocs(File dir) {
		folderDir = dir;
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File object1, File object2) {
					return Long.compare(object1.lastModified(), object2.lastModified());
				}
			});
			for (File f : files) {
				if (f.isDirectory()) {
					ScanDoc scanDoc = new ScanDoc(f);
					if (scanDoc.getListOfPages().size() > 0) listOfDocs.add(scanDoc);
				}
			}
		}
	}

	public String getFolderPath() {
		return folderDir.getPath();
	}

	/**
	 * The live list, changed in place by DocManager's delete and move methods.
	 */
	public ArrayList<ScanDoc> getListOfDocs() {
		return listOfDocs;
	}
}
