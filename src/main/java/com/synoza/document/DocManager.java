/*
 * Keeps the app's documents and folders in one shared object and maps them onto directories under
 * external storage. getInstance builds that object once: it fills the root document list from the
 * DATA directory and then the folder list from the Folders directory. Callers then read and change
 * those live lists, along with the current document, folder, colour mode and contrast the object
 * holds. Static helpers hand out paths for scratch images in TEMP and for exported PDFs in PDFs,
 * creating the directories on the way and returning null when they cannot. Deleting and moving
 * call ScanDoc's own delete, then drop the entry from the list that held it.
 */
package com.synoza.document;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import com.synoza.ImageProcessing;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * SimpleDateFormat is built below with only a pattern, so it uses the device's default locale, and
 * the month part of PDF file names follows that locale.
 */
@SuppressLint("SimpleDateFormat")
public class DocManager {

	/**
	 * APP_NAME is the top directory under the external storage root. DATA holds one subdirectory
	 * per root document, and TEMP holds the scratch images from the get...TempImageFile methods.
	 */
	public static String APP_NAME = "HD Document Scanner", DATA_FOLDER_NAME = "DATA", TEMP_FOLDER_NAME = "TEMP";
	/**
	 * The getPDFFile methods return paths inside this directory, and deleteAllPDFFiles empties it.
	 */
	public static String PDF_FOLDER_NAME = "PDFs";
	/**
	 * Each subdirectory of this directory is loaded as one FolderDocs.
	 */
	public static String FOLDER_NAME = "Folders";
	/**
	 * Values meant for documentType; setDocumentType stores whatever int it is given.
	 */
	public static int  COLOR_TYPE = 0, GRAYSCALE_TYPE = 1, BW_TYPE = 2;
	/**
	 * Stays null until the first getInstance call builds and loads it.
	 */
	private static DocManager instance = null;
	/**
	 * Shared selection, null until set; getPDFFileForCurrentDocument reads this field.
	 */
	private ScanDoc currentDoc = null;
	private FolderDocs currentFolder = null;
	private int documentType = BW_TYPE;
	/**
	 * Starts at ImageProcessing's base contrast index until setContrastLevel changes it.
	 */
	private int contrastLevel = ImageProcessing.CONTRAST_BASE_INDEX; 
	/**
	 * After loading, the root documents are ordered oldest first, and later additions are appended
	 * at the end.
	 */
	private ArrayList<ScanDoc> listOfDocs = new ArrayList<ScanDoc>();
	private ArrayList<FolderDocs> listOfFolders = new ArrayList<FolderDocs>();
	
	protected DocManager(){
		
	}
	
    /**
     * Creates the object on the first call only, so the lists reflect the disk as it was then;
     * later calls return the same object with whatever changes callers made.
     */
    public static DocManager getInstance(){
        if(instance == null){
            instance = new DocManager();  
            // Documents are loaded before folders; each load catches its own exceptions, so a
            // failure in one still lets the other run.
            instance.loadDocs();
            instance.loadFolders();
        }
        return instance;
    }
    
    /**
     * Appends without a duplicate check; nothing is written to disk here.
     */
    public void addDoc(ScanDoc scannedDoc){
    	listOfDocs.add(scannedDoc);
    }
    
    /**
     * Appends to listOfDocs without clearing it first; getInstance runs it once when the object is
     * created.
     */
    public void loadDocs(){
    	try{
			File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), APP_NAME);
	    	File folder = new File(mediaStorageDir.getPath()+File.separator+DATA_FOLDER_NAME);
	    	
	    	if(folder != null){
	    		if(folder.isDirectory()){
	    			File[] listOfFiles = folder.listFiles();
	    			ArrayList<File> myFiles = new ArrayList<File>();
	    			for(int i=0;i< listOfFiles.length; i++){
	    				// Plain files in DATA are skipped; only subdirectories can become
	    				// documents.
	    				if(listOfFiles[i].isDirectory()) myFiles.add(listOfFiles[i]);
	    			}
	    			Collections.sort(myFiles,new Comparator<File>() {
	    				@Override
						public int compare(File object1, File object2) {
							// Orders by last-modified time, oldest first: for times 100 and 200,
							// compare returns -1, so the 100 directory comes first.
							return object1.lastModified() > object2.lastModified() ? 1 : (object1.lastModified() < object2.lastModified() ? -1 : 0);
						}
	    			});
	    			for(int i=0;i< myFiles.size(); i++){
	    				File f = myFiles.get(i);
	    				ScanDoc scanDoc = new ScanDoc(f);
	    				// A directory whose ScanDoc has no pages is left out of the list but stays
	    				// on disk.
	    				if(scanDoc.getListOfPages().size() > 0) listOfDocs.add(scanDoc);
	    			}
	    		}	    		    		
    		}
			
		} catch (Exception e) {
		    // Any exception ends the load; documents added before it stay in the list.
		    e.printStackTrace();
		}
    }
    
    /**
     * Works like loadDocs, but over the Folders directory.
     */
    public void loadFolders(){
    	try{
			File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), APP_NAME);
	    	File folder = new File(mediaStorageDir.getPath()+File.separator+FOLDER_NAME);
	    	
	    	if(folder != null){
	    		if(folder.isDirectory()){
	    			File[] listOfFiles = folder.listFiles();
	    			ArrayList<File> myFiles = new ArrayList<File>();
	    			for(int i=0;i< listOfFiles.length; i++){
	    				if(listOfFiles[i].isDirectory()) myFiles.add(listOfFiles[i]);
	    			}
	    			Collections.sort(myFiles,new Comparator<File>() {
	    				@Override
						public int compare(File object1, File object2) {
							return object1.lastModified() > object2.lastModified() ? 1 : (object1.lastModified() < object2.lastModified() ? -1 : 0);
						}
	    			});
	    			for(int i=0;i< myFiles.size(); i++){
	    				File f = myFiles.get(i);
	    				FolderDocs folderDocs = new FolderDocs(f);
	    				// Every subdirectory becomes a folder, even one with no documents.
	    				listOfFolders.add(folderDocs);
	    			}
	    		}
    		}
			
		} catch (Exception e) {
		    e.printStackTrace();
		}
    }
    
    /**
     * Returns only a free name, not a path, and creates nothing. If "Scan" and "Scan(1)" exist,
     * count 1 finds "Scan(1)" taken, count 2 finds "Scan(2)" free, and "Scan(2)" is returned; the
     * number always follows defaultName itself.
     */
    public static String generateFolderName(String defaultName){
    	String foldersPath = Environment.getExternalStorageDirectory().getPath() + File.separator+ DocManager.APP_NAME +  File.separator + DocManager.FOLDER_NAME;
    	
		String folderName = defaultName;
		File f = new File(foldersPath, folderName);
		int count = 0;
		while (f.exists()) {
			count++;
			String tmpName = folderName + "(" + count + ")";
			f = new File(foldersPath, tmpName);
			// Setting folderName only when the candidate is free means the loop condition, which
			// checks that same candidate, ends the loop right after.
			if(!f.exists()) folderName = tmpName;		
		}
    	return folderName;
    }
    
    /**
     * Returns the live list, so callers' adds and removes change this object's state directly.
     */
    public ArrayList<ScanDoc> getListOfDocs(){
    	return listOfDocs;
    }
    
    public ArrayList<FolderDocs> getListOfFolders(){
    	return listOfFolders;
    }
    
   public ScanDoc getCurrentDoc(){
    	return currentDoc;
    }
   
   public FolderDocs getCurrentFolder(){
   	return currentFolder;
   }
   
   public void setCurrentFolder(FolderDocs folder){
	   currentFolder = folder;
   }
    
    public void setCurrentDoc(ScanDoc currentDoc){
    	this.currentDoc = currentDoc;
    }

	public int getDocumentType() {
		return documentType;
	}

	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}

	public int getContrastLevel() {
		return contrastLevel;
	}

	public void setContrastLevel(int contrastLevel) {
		this.contrastLevel = contrastLevel;
	}
	
	/**
	 * Each of these temp helpers makes sure APP_NAME and then TEMP exist, and returns a fixed path
	 * inside TEMP without creating the file; every call returns the same path.
	 */
	public static File getOriginalTempImageFile(){
		File f = null;
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),APP_NAME);
	    // When APP_NAME is missing it is created first; TEMP is then checked the same way in both
	    // branches.
	    if (! mediaStorageDir.exists()){
	        if (! mediaStorageDir.mkdirs()){
	            // A failed mkdirs leaves f null, so callers get null instead of a path.
	            Log.d(APP_NAME, "failed to create directory");
	        }else{
	        	File mediaStorageDir1 = new File(mediaStorageDir.getPath()+File.separator+TEMP_FOLDER_NAME);
	        	if (! mediaStorageDir1.exists()){
			        if (! mediaStorageDir1.mkdirs()){
			            Log.d(TEMP_FOLDER_NAME, "failed to create directory");
			        }else{
			        	f = new File(mediaStorageDir1.getPath()+File.separator+"original.jpg");
			        }
	        	}else{
	        		f = new File(mediaStorageDir1.getPath()+File.separator+"original.jpg");
	        	}	        		        	
	        }
	    }else{
	    	File mediaStorageDir1 = new File(mediaStorageDir.getPath()+File.separator+TEMP_FOLDER_NAME);
	    	if (! mediaStorageDir1.exists()){
		        if (! mediaStorageDir1.mkdirs()){
		            Log.d(TEMP_FOLDER_NAME, "failed to create directory");
		        }else{
		        	f = new File(mediaStorageDir1.getPath()+File.separator+"original.jpg");
		        }
	    	}else{
	    		f = new File(mediaStorageDir1.getPath()+File.separator+"original.jpg");
	    	}	    	
	    }	
	    
	    return f;
	}

	/**
	 * Same directory steps as getOriginalTempImageFile, with the fixed name temp.jpg.
	 */
	public static File getTempImageFile(){
		File f = null;
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),APP_NAME);
	    if (! mediaStorageDir.exists()){
	        if (! mediaStorageDir.mkdirs()){
	            Log.d(APP_NAME, "failed to create directory");
	        }else{
	        	File mediaStorageDir1 = new File(mediaStorageDir.getPath()+File.separator+TEMP_FOLDER_NAME);
	        	if (! mediaStorageDir1.exists()){
			        if (! mediaStorageDir1.mkdirs()){
			            Log.d(TEMP_FOLDER_NAME, "failed to create directory");
			        }else{
			        	f = new File(mediaStorageDir1.getPath()+File.separator+"temp.jpg");
			        }
	        	}else{
	        		f = new File(mediaStorageDir1.getPath()+File.separator+"temp.jpg");
	        	}	        		        	
	        }
	    }else{
	    	File mediaStorageDir1 = new File(mediaStorageDir.getPath()+File.separator+TEMP_FOLDER_NAME);
	    	if (! mediaStorageDir1.exists()){
		        if (! mediaStorageDir1.mkdirs()){
		            Log.d(TEMP_FOLDER_NAME, "failed to create directory");
		        }else{
		        	f = new File(mediaStorageDir1.getPath()+File.separator+"temp.jpg");
		        }
	    	}else{
	    		f = new File(mediaStorageDir1.getPath()+File.separator+"temp.jpg");
	    	}	    	
	    }
	    
	    return f;
	}
	
	/**
	 * Same directory steps as getOriginalTempImageFile, with the fixed name bw.jpg.
	 */
	public static File getBWTempImageFile(){
		File f = null;
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),APP_NAME);
	    if (! mediaStorageDir.exists()){
	        if (! mediaStorageDir.mkdirs()){
	            Log.d(APP_NAME, "failed to create directory");
	        }else{
	        	File mediaStorageDir1 = new File(mediaStorageDir.getPath()+File.separator+TEMP_FOLDER_NAME);
	        	if (! mediaStorageDir1.exists()){
			        if (! mediaStorageDir1.mkdirs()){
			            Log.d(TEMP_FOLDER_NAME, "failed to create directory");
			        }else{
			        	f = new File(mediaStorageDir1.getPath()+File.separator+"bw.jpg");
			        }
	        	}else{
	        		f = new File(mediaStorageDir1.getPath()+File.separator+"bw.jpg");
	        	}	        		        	
	        }
	    }else{
	    	File mediaStorageDir1 = new File(mediaStorageDir.getPath()+File.separator+TEMP_FOLDER_NAME);
	    	if (! mediaStorageDir1.exists()){
		        if (! mediaStorageDir1.mkdirs()){
		            Log.d(TEMP_FOLDER_NAME, "failed to create directory");
		        }else{
		        	f = new File(mediaStorageDir1.getPath()+File.separator+"bw.jpg");
		        }
	    	}else{
	    		f = new File(mediaStorageDir1.getPath()+File.separator+"bw.jpg");
	    	}	    	
	    }
	    
	    return f;
	}

	/**
	 * Same directory steps as getOriginalTempImageFile, with the fixed name grayscale.jpg.
	 */
	public static File getGrayscaleTempImageFile(){
		File f = null;
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),APP_NAME);
	    if (! mediaStorageDir.exists()){
	        if (! mediaStorageDir.mkdirs()){
	            Log.d(APP_NAME, "failed to create directory");
	        }else{
	        	File mediaStorageDir1 = new File(mediaStorageDir.getPath()+File.separator+TEMP_FOLDER_NAME);
	        	if (! mediaStorageDir1.exists()){
			        if (! mediaStorageDir1.mkdirs()){
			            Log.d(TEMP_FOLDER_NAME, "failed to create directory");
			        }else{
			        	f = new File(mediaStorageDir1.getPath()+File.separator+"grayscale.jpg");
			        }
	        	}else{
	        		f = new File(mediaStorageDir1.getPath()+File.separator+"grayscale.jpg");
	        	}	        		        	
	        }
	    }else{
	    	File mediaStorageDir1 = new File(mediaStorageDir.getPath()+File.separator+TEMP_FOLDER_NAME);
	    	if (! mediaStorageDir1.exists()){
		        if (! mediaStorageDir1.mkdirs()){
		            Log.d(TEMP_FOLDER_NAME, "failed to create directory");
		        }else{
		        	f = new File(mediaStorageDir1.getPath()+File.separator+"grayscale.jpg");
		        }
	    	}else{
	    		f = new File(mediaStorageDir1.getPath()+File.separator+"grayscale.jpg");
	    	}	    	
	    }
	    
	    return f;
	}
	
	/**
	 * Does nothing if the PDFs directory is missing; it removes the entries but leaves the
	 * directory itself in place.
	 */
	public static void deleteAllPDFFiles(){
		String pdfFolderPath = Environment.getExternalStorageDirectory().getPath() + File.separator+ DocManager.APP_NAME + File.separator + DocManager.PDF_FOLDER_NAME;
    	File pdfFolder = new File(pdfFolderPath);
    	
    	if(pdfFolder.exists() && pdfFolder.isDirectory()){
    		File[] fileList = pdfFolder.listFiles();
    		for(int i=0; i < fileList.length; i++){
    			File f = fileList[i];
    			// The result of delete is ignored, and File.delete fails on a non-empty directory,
    			// so such entries stay.
    			f.delete(); 
    		}
    	}
	}
	
	/**
	 * Reads the shared current document, so setCurrentDoc has to be called first.
	 */
	public static File getPDFFileForCurrentDocument(){
		ScanDoc scannedDocument = DocManager.getInstance().getCurrentDoc();
		return getPDFFileForScannedDocument(scannedDocument);
	}
	
	/**
	 * Builds "docName timestamp", replaces characters that cannot appear in a file name, and adds
	 * "(n)" until the path is free. It returns null if APP_NAME or PDFs cannot be created. The
	 * file is not created here, so two calls made before anything is written return the same path.
	 */
	public static File getPDFFileForScannedDocument(ScanDoc scannedDoc){
		File mediaFile = null;
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),APP_NAME);
	    if (! mediaStorageDir.exists()){
	        if (! mediaStorageDir.mkdirs()){
	            Log.d(APP_NAME, "failed to create directory");
	        }else{
	        	File mediaStorageDir1 = new File(mediaStorageDir.getPath()+File.separator+PDF_FOLDER_NAME);
	        	if (! mediaStorageDir1.exists()){
			        if (! mediaStorageDir1.mkdirs()){
			            Log.d(PDF_FOLDER_NAME, "failed to create directory");
			        }else{
			        	// Create a media file name
						SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH-mm-ss");
						// The timestamp pattern uses '-' between hours, minutes and seconds, so
						// the time adds no ':' to the name.
						String timeStamp = scannedDoc.getCreatedDate(formatter);
				
						String fileName = scannedDoc.getDocName()+" "+timeStamp;
						
						// The replacement runs on the whole name, timestamp included, before any
						// clash suffix is added.
						fileName = toFileName(fileName);
						
				    	int count = 0;
				    	mediaFile = new File(mediaStorageDir1.getPath(), fileName + ".pdf");            	
						// If "X.pdf" and "X(1).pdf" exist, count 1 finds "X(1).pdf" taken and
						// count 2 gives "X(2).pdf"; each candidate is built from the base name, so
						// suffixes never stack.
						while (mediaFile.exists()) {
							count++;
							String tmpName = fileName + "(" + count + ")";
							mediaFile = new File(mediaStorageDir1.getPath(), tmpName + ".pdf");            	
						}
			        }
	        	}else{
	        		// Create a media file name
					SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH-mm-ss");
					String timeStamp = scannedDoc.getCreatedDate(formatter);
			
					String fileName = scannedDoc.getDocName()+" "+timeStamp;
					
					fileName = toFileName(fileName);
					
			    	int count = 0;
			    	mediaFile = new File(mediaStorageDir1.getPath(), fileName + ".pdf");            	
					while (mediaFile.exists()) {
						count++;
						String tmpName = fileName + "(" + count + ")";
						mediaFile = new File(mediaStorageDir1.getPath(), tmpName + ".pdf");            	
					}
	        	}	        		        	
	        }
	    }else{
	    	File mediaStorageDir1 = new File(mediaStorageDir.getPath()+File.separator+PDF_FOLDER_NAME);
	    	if (! mediaStorageDir1.exists()){
		        if (! mediaStorageDir1.mkdirs()){
		            Log.d(PDF_FOLDER_NAME, "failed to create directory");
		        }else{
		       	 // Create a media file name
					SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH-mm-ss");
					String timeStamp = scannedDoc.getCreatedDate(formatter);
			
					String fileName = scannedDoc.getDocName()+" "+timeStamp;
					fileName = toFileName(fileName);
			
			    	int count = 0;
			    	mediaFile = new File(mediaStorageDir1.getPath(), fileName + ".pdf");            	
					while (mediaFile.exists()) {
						count++;
						String tmpName = fileName + "(" + count + ")";
						mediaFile = new File(mediaStorageDir1.getPath(), tmpName + ".pdf");            	
					}
		        }
	    	}else{
	    		// Create a media file name
				SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH-mm-ss");
				String timeStamp = scannedDoc.getCreatedDate(formatter);
				
				String fileName = scannedDoc.getDocName()+" "+timeStamp;
				fileName = toFileName(fileName);
				
		    	int count = 0;
		    	mediaFile = new File(mediaStorageDir1.getPath(), fileName + ".pdf");            	
				while (mediaFile.exists()) {
					count++;
					String tmpName = fileName + "(" + count + ")";
					mediaFile = new File(mediaStorageDir1.getPath(), tmpName + ".pdf");            	
				}
	    	}
	    }
		
		return mediaFile;
	}
	
	// A '/' in a document's name would point into a missing directory, so the PDF could not be
	// written.
	private static String toFileName(String name){
		// Each of these eight characters becomes '-': "Q/A: v2?" becomes "Q-A- v2-".
		return name.replace('/', '-').replace('\\', '-').replace('?', '-').replace('*', '-').replace('<', '-')
				.replace('>', '-').replace(':', '-').replace('|', '-');
	}
	
	/**
	 * page is zero-based and shown one-based, so page 0 becomes "Page 1". The name gets the
	 * character replacement of the overload above, but not its clash suffix.
	 */
	public static File getPDFFileForScannedDocument(ScanDoc scannedDoc, int page){
		File f = null;
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),APP_NAME);
	    if (! mediaStorageDir.exists()){
	        if (! mediaStorageDir.mkdirs()){
	            Log.d(APP_NAME, "failed to create directory");
	        }else{
	        	File mediaStorageDir1 = new File(mediaStorageDir.getPath()+File.separator+PDF_FOLDER_NAME);
	        	if (! mediaStorageDir1.exists()){
			        if (! mediaStorageDir1.mkdirs()){
			            Log.d(TEMP_FOLDER_NAME, "failed to create directory");
			        }else{
			        	// Create a media file name
						SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH-mm-ss");
						String timeStamp = scannedDoc.getCreatedDate(formatter);
				
						// With document name "Q/A" and page 2, the name is "Q-A", a space, the
						// timestamp, then " Page 3.pdf".
						String fileName = toFileName(scannedDoc.getDocName())+" "+timeStamp+" Page "+(page+1)+".pdf";
						
						f = new File(mediaStorageDir1.getPath()+File.separator+fileName);
	
			        }
	        	}else{
	        		// Create a media file name
					SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH-mm-ss");
					String timeStamp = scannedDoc.getCreatedDate(formatter);
			
					String fileName = toFileName(scannedDoc.getDocName())+" "+timeStamp+" Page "+(page+1)+".pdf";
					
					f = new File(mediaStorageDir1.getPath()+File.separator+fileName);
	        	}	        		        	
	        }
	    }else{
	    	File mediaStorageDir1 = new File(mediaStorageDir.getPath()+File.separator+PDF_FOLDER_NAME);
	    	if (! mediaStorageDir1.exists()){
		        if (! mediaStorageDir1.mkdirs()){
		            Log.d(TEMP_FOLDER_NAME, "failed to create directory");
		        }else{
		       	 	// Create a media file name
					SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH-mm-ss");
					String timeStamp = scannedDoc.getCreatedDate(formatter);
					String fileName = toFileName(scannedDoc.getDocName())+" "+timeStamp+" Page "+(page+1)+".pdf";
					
					f = new File(mediaStorageDir1.getPath()+File.separator+fileName);
		        }
	    	}else{
	    		// Create a media file name
				SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH-mm-ss");
				String timeStamp = scannedDoc.getCreatedDate(formatter);
				
				String fileName = toFileName(scannedDoc.getDocName())+" "+timeStamp+" Page "+(page+1)+".pdf";
				
				f = new File(mediaStorageDir1.getPath()+File.separator+fileName);
	    	}
	    }
		
		return f;
	}
	
	/**
	 * index refers to the root document list only; an out-of-range index makes ArrayList throw
	 * before anything is deleted.
	 */
	public void deleteDocument(int index){
		ScanDoc doc = instance.getListOfDocs().get(index);
		doc.delete();
		instance.getListOfDocs().remove(index);
	}
	
	public void deleteDocumentOrFolder(int index){
		// Reads only the root document list; a null entry fails the instanceof test and is removed
		// without a delete call.
		Object object = instance.getListOfDocs().get(index);
		if(object instanceof ScanDoc){
			ScanDoc doc = (ScanDoc) object;
			doc.delete();
		}
		instance.getListOfDocs().remove(index);
	}
	
	public void deleteDocument(ScanDoc scannedDoc){
		// The root list is checked first; otherwise only the first folder that contains the
		// document is changed. If no list contains it, nothing is deleted.
		if(!instance.getListOfDocs().contains(scannedDoc)){
			int numberOfFolders = instance.getListOfFolders().size();
			for(int i=0; i < numberOfFolders; i++){
				FolderDocs folder = instance.listOfFolders.get(i);
				if(folder.getListOfDocs().contains(scannedDoc)){
					scannedDoc.delete();
					folder.getListOfDocs().remove(scannedDoc);
					break;
				}
			}
		}else{
			// Both branches call delete on the document before removing it from its list.
			scannedDoc.delete();
			instance.getListOfDocs().remove(scannedDoc);
		}
	}
	
	/**
	 * Passes straight to ScanDoc; pageIndex is used as ScanDoc.deletePage expects it.
	 */
	public void delelePageFromDocument(ScanDoc scannedDoc, int pageIndex){
		scannedDoc.deletePage(pageIndex);
	}

	public void moveDocumentsToFolder(FolderDocs sourceFolder, ArrayList<ScanDoc> docs, FolderDocs destFolder){
		// Compares references, so passing the same folder, or null twice, does nothing. destFolder
		// is dereferenced below, so moves to the root go through moveDocumentsToRoot instead.
		if(sourceFolder != destFolder){
			for(int i=0; i < docs.size(); i++){
				ScanDoc doc = docs.get(i);
				// Each document is copied into a new ScanDoc at the destination with the same name
				// and its pages taken from the old page paths; this happens before doc.delete()
				// runs on the old one.
				ScanDoc newDoc = new ScanDoc(destFolder.getFolderPath());
				newDoc.setDocName(doc.getDocName());
				for(int j=0; j < doc.getListOfPages().size(); j++){
					String pagePath = doc.getPagePath(j);
					newDoc.addPageFromFilePath(pagePath);
				}
				destFolder.getListOfDocs().add(newDoc);
				doc.delete();
				// A null sourceFolder means the documents came from the root list.
				if(sourceFolder != null){
					if(sourceFolder.getListOfDocs().contains(doc)) sourceFolder.getListOfDocs().remove(doc);
				}else{
					if(this.listOfDocs.contains(doc)) this.listOfDocs.remove(doc);
				}
			}
		}
	}
	
	public void moveDocumentsToRoot(FolderDocs sourceFolder, ArrayList<ScanDoc> docs){
		// A null sourceFolder means the documents are already at the root, so nothing is moved.
		if(sourceFolder != null){
			for(int i=0; i < docs.size(); i++){
				ScanDoc doc = docs.get(i);
				ScanDoc newDoc = new ScanDoc();
				newDoc.setDocName(doc.getDocName());
				for(int j=0; j < doc.getListOfPages().size(); j++){
					String pagePath = doc.getPagePath(j);
					newDoc.addPageFromFilePath(pagePath);
				}
				// The copy is appended at the end of the root list, after the documents loaded
				// oldest first.
				this.listOfDocs.add(newDoc);
				doc.delete();
				if(sourceFolder.getListOfDocs().contains(doc)) sourceFolder.getListOfDocs().remove(doc);
			}
		}
	}
	
}
