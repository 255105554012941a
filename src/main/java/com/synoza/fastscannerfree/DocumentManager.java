/*
 * Holds one shared in-memory list of scanned documents, created on the first getInstance call and
 * filled from a serialized list in the app's folder on external storage. Loading replaces the list
 * wholesale, then each ScannedDocument entry has matchDocNameAndFolderName called on it; addDoc
 * appends to that same list afterward.
 */
package com.synoza.fastscannerfree;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@SuppressLint("SimpleDateFormat") 
public class DocumentManager {
	/**
	 * Typed as Object, so entries that are not ScannedDocument can sit in the list; dataRefactory
	 * passes over them.
	 */
	private ArrayList<Object> listManager;
	private static String fileNameToSave = "documents.ser";
	

	private static DocumentManager instance = null;

	public static String APP_NAME = "HD Document Scanner";
	public static String DATA_FOLDER_NAME = "DATA";
	public static String TEMP_FOLDER_NAME = "TEMP";
	public static String PDF_FOLDER_NAME =  "PDFs";
	protected DocumentManager() {
		listManager = new ArrayList<Object>();
	}

	public static DocumentManager getInstance() {
		if (instance == null) {
			instance = new DocumentManager();
			// Loading runs right after construction, so the first caller already sees the saved
			// documents.
			instance.loadFromFile();
		}
		return instance;
	}
	
	public void addDoc(ScannedDocument currentDocument) {
		listManager.add(currentDocument);
	}

	// Reads the serialized document list once, then deletes the file. The file lies on shared
	// storage, so only the classes that the saved list holds are read back.
	public void loadFromFile() {
		File appPathHD = new File(Environment.getExternalStorageDirectory(),
				APP_NAME);
		File file = new File(appPathHD.getPath() + File.separator
				+ fileNameToSave);
		if (file.exists()) {
			InputStream in = null;
			try {
				in = new FileInputStream(appPathHD.getPath()
						+ File.separator + fileNameToSave);
				if (in != null) {
					InputStream buffer = new BufferedInputStream(in);
					ObjectInput input = new ObjectInputStream(buffer) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							// resolveClass is called for every class descriptor in the stream,
							// including the outer list's, so ArrayList must be allowed for
							// readObject to get past the top object.
							if (!Arrays.asList(ArrayList.class.getName(), ScannedDocument.class.getName(),
									Date.class.getName()).contains(desc.getName())) {
								throw new InvalidClassException(desc.getName(), "not a saved document");
							}
							return super.resolveClass(desc);
						}
					};

					// If the top object is not an ArrayList, the cast throws and is caught below;
					// listManager then keeps its empty list.
					listManager = (ArrayList<Object>) input.readObject();

					// Close the ObjectInput stream
					input.close();
					dataRefactory();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Runs even after a failed read, so a rejected or corrupt file is discarded rather
				// than retried on the next launch.
				file.delete();
			}
		}
	}

	private void dataRefactory(){
		// Entries are changed in place and none are removed, so the index loop sees each one once.
		for (int i = 0; i < listManager.size(); i++) {
			Object object = listManager.get(i);
			if(object instanceof ScannedDocument){
				ScannedDocument doc = (ScannedDocument) object;
				doc.matchDocNameAndFolderName();
			}
		}
	}
	
}
