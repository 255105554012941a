package com.synoza.fastscannerfree;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.util.ArrayList;

@SuppressLint("SimpleDateFormat") 
public class DocumentManager {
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
			instance.loadFromFile();
		}
		return instance;
	}
	
	public void addDoc(ScannedDocument currentDocument) {
		listManager.add(currentDocument);
	}

	// Reads the serialized document list once, then deletes the file.
	public void loadFromFile() {
		File appPathHD = new File(Environment.getExternalStorageDirectory(),
				APP_NAME);
		File file = new File(appPathHD.getPath() + File.separator
				+ fileNameToSave);
		if (file.exists()) {
			try {
				InputStream in = new FileInputStream(appPathHD.getPath()
						+ File.separator + fileNameToSave);
				if (in != null) {
					InputStream buffer = new BufferedInputStream(in);
					ObjectInput input = new ObjectInputStream(buffer);

					listManager = (ArrayList<Object>) input.readObject();

					// Close the ObjectInput stream
					input.close();
					dataRefactory();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				file.delete();
			}
		}
	}

	private void dataRefactory(){
		for (int i = 0; i < listManager.size(); i++) {
			Object object = listManager.get(i);
			if(object instanceof ScannedDocument){
				ScannedDocument doc = (ScannedDocument) object;
				doc.matchDocNameAndFolderName();
			}
		}
	}
	
}
