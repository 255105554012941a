package com.synoza.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * A scanned document is a directory of JPEG pages. The directory is named by its creation time in
 * milliseconds, and so is each page, so names sort in the order they were added. The document's
 * name is kept in a small text file in the directory, because it may hold characters such as '/'
 * or ':' that a directory name cannot.
 */
public class ScanDoc {
	private static final String NAME_FILE = "name.txt";
	private static final String DEFAULT_NAME = "Scan";
	private static final String PAGE_EXTENSION = ".jpg";

	private File docDir;
	private String docName;

	/**
	 * A new, empty document in the DATA folder.
	 */
	public ScanDoc() {
		this(Environment.getExternalStorageDirectory().getPath() + File.separator + DocManager.APP_NAME
				+ File.separator + DocManager.DATA_FOLDER_NAME);
	}

	/**
	 * A new, empty document inside the given folder's directory.
	 */
	public ScanDoc(String folderPath) {
		File parent = new File(folderPath);
		parent.mkdirs();
		docDir = newTimeNamedFile(parent, "");
		docDir.mkdirs();
		setDocName(DEFAULT_NAME);
	}

	/**
	 * An existing document read from its directory; without a name file it is called "Scan".
	 */
	public ScanDoc(File dir) {
		docDir = dir;
		docName = DEFAULT_NAME;
		File nameFile = new File(dir, NAME_FILE);
		if (nameFile.exists()) {
			try {
				docName = new String(readAll(new FileInputStream(nameFile)), "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// Time-named files are unique: a name already taken moves on to the next millisecond.
	private static File newTimeNamedFile(File parent, String extension) {
		long time = System.currentTimeMillis();
		File f = new File(parent, time + extension);
		while (f.exists()) {
			time++;
			f = new File(parent, time + extension);
		}
		return f;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String name) {
		docName = name;
		try {
			OutputStream out = new FileOutputStream(new File(docDir, NAME_FILE));
			out.write(name.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The creation time comes from the directory's name; a directory not named by a time, as
	 * older versions made, gives its last-modified time instead.
	 */
	public String getCreatedDate(SimpleDateFormat formatter) {
		long time;
		try {
			time = Long.parseLong(docDir.getName());
		} catch (NumberFormatException e) {
			time = docDir.lastModified();
		}
		return formatter.format(new Date(time));
	}

	/**
	 * The paths of the pages, in page order.
	 */
	public ArrayList<String> getListOfPages() {
		ArrayList<String> pages = new ArrayList<String>();
		File[] files = docDir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isFile() && f.getName().toLowerCase().endsWith(PAGE_EXTENSION)) {
					pages.add(f.getPath());
				}
			}
		}
		return pages;
	}

	public String getPagePath(int index) {
		return getListOfPages().get(index);
	}

	public Bitmap getPage(int index) {
		return BitmapFactory.decodeFile(getPagePath(index));
	}

	/**
	 * Appends the bitmap as a JPEG page of the given quality.
	 */
	public void addPage(Bitmap bitmap, int jpgQuality) {
		try {
			OutputStream out = new FileOutputStream(newTimeNamedFile(docDir, PAGE_EXTENSION));
			bitmap.compress(Bitmap.CompressFormat.JPEG, jpgQuality, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends a copy of the given JPEG file as a page.
	 */
	public void addPageFromFilePath(String path) {
		try {
			byte[] data = readAll(new FileInputStream(path));
			OutputStream out = new FileOutputStream(newTimeNamedFile(docDir, PAGE_EXTENSION));
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void deletePage(int index) {
		new File(getPagePath(index)).delete();
	}

	/**
	 * Deletes the document's directory with everything in it.
	 */
	public void delete() {
		File[] files = docDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		docDir.delete();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}
}
