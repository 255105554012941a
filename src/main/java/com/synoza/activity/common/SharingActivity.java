/*
 * Lists the installed apps that can receive the current document and sends the document to the app
 * the user taps. The spinner chooses PDF or JPEG images, and the static currentPage chooses the
 * whole document or one page. loadApps rebuilds shareIntent for the chosen type and scope, then
 * queries the package manager for matching activities. A tap on a row pins the intent to that app.
 * PDF export runs on a worker thread, which sets pdfFilePath and then signals handler; on the main
 * thread the handler dismisses the progress dialog, adds the text, subject and file, and starts
 * the app. JPEG sharing attaches the existing page files directly.
 */
package com.synoza.activity.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.synoza.document.DocManager;
import com.synoza.document.ScanDoc;
import com.synoza.utils.FastScannerUtils;
import com.synoza.utils.PDFUtils;

import honey.appstuners.scanner.seven.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SharingActivity extends Activity {

	
	/**
	 * Holds the matches for the current shareIntent and is replaced on each loadApps; a row's
	 * position indexes into it.
	 */
	List<ResolveInfo> mApps;
	String  pdfFilePath;
	Intent shareIntent;
	 
	ProgressDialog progress;
	
	Spinner fileTypeSpinner;
	/**
	 * The spinner position: 0 means PDF and any other position means JPEG.
	 */
	int selectedFileType = 0;
	
	/**
	 * handler belongs to this instance, so an export reports to the screen that started it.
	 * currentPage is static and shared by every instance: -1 for the whole document or a page index
	 * set before launch, and it keeps its last value for later launches.
	 */
	public Handler handler;
	public static int currentPage = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_sharing);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		fileTypeSpinner = (Spinner) findViewById(R.id.fileTypeSpinner);
		fileTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				
				// The receiving apps depend on the MIME type, so each selection rebuilds both the
				// intent and the list.
				selectedFileType = position;
				loadApps();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		loadApps();
		
		DocManager.deleteAllPDFFiles();
		
		// Created on the main thread, so handleMessage runs there, and shareIntent is still the
		// intent pinned by the tap that started the export.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				
				super.handleMessage(msg);
				
				progress.dismiss();
				
				shareIntent.putExtra(Intent.EXTRA_TEXT, "Scanned by " + getResources().getString(R.string.app_name) + " app!");
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, createEmailSubject());
				// The worker sets pdfFilePath before it sends the message, so the path is ready
				// here.
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pdfFilePath)));   
							
				startActivity(shareIntent);
			}
		};
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.sharing_menu, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {       
        case android.R.id.home:
        	finish();
        	// falls through to the default handling
        default:
            result = super.onOptionsItemSelected(item);
            break;
        // The order of case labels does not affect matching, so help is still handled here even
        // though it comes after default.
        case R.id.help:
        	openHelp();
            break;
        }
        return result;
    }

	private void openHelp() {	  
		Intent intent = new Intent(this, SharingGuideActivity.class);
		startActivity( intent );
    }

	private void loadApps() {		
		if(selectedFileType == 0) {
			shareIntent = new Intent(Intent.ACTION_SEND);			
			shareIntent.setType("application/pdf");  			
		} else {
			if (currentPage == -1) {
				// A whole set of JPEGs puts a list of Uris in EXTRA_STREAM, which needs
				// ACTION_SEND_MULTIPLE; a single page uses ACTION_SEND.
				shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);		
			} else {
				shareIntent = new Intent(Intent.ACTION_SEND);
			}		
			shareIntent.setType("image/jpg");			
		}
		
		// Flags 0 apply no MATCH_DEFAULT_ONLY filter, so activities without the default category
		// are listed too.
		mApps = getPackageManager().queryIntentActivities(shareIntent, 0);
        
		ListView listView = (ListView) findViewById(R.id.listSharingApps);
		listView.setAdapter(new AppsAdapter(this, mApps));
		listView.setOnItemClickListener (new AdapterView.OnItemClickListener() {        	
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long id) {	        	 
				ResolveInfo launchable = mApps.get(pos);				
				// Targeting the exact activity sends the intent straight to the chosen app.
				shareIntent.setClassName(launchable.activityInfo.packageName, launchable.activityInfo.name);

				if(selectedFileType == 0) {
					sharingAsPDF();
				} else {
					sharingAsJPEGs();
				}				
			}
		});
	}

	/**
	 * Maps the URL's extension to a MIME type through MimeTypeMap, for example "scan.pdf" to
	 * "application/pdf", and returns null when no type is known.
	 */
	public static String getMimeType(String url) {
	    String type = null;
	    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	    if (extension != null) {	        
	        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	    }
	    return type;
	}
	
	private void sharingAsPDF() {	
		// Cleared before the worker starts, so the handler only ever sees the path from this
		// export.
		pdfFilePath = null;
		// The dialog is indeterminate and has no progress updates; the handler or onDestroy
		// dismisses it.
		progress = ProgressDialog.show(this, "Sharing", "Exporting to PDF...", true);			
		new Thread(new Runnable() {
			public void run() {		
									
				DocManager doc_manager = DocManager.getInstance();
				
				if (currentPage == -1) {
					// Whole-document export passes the attachment file size setting; single-page
					// export does not take it.
					pdfFilePath = PDFUtils.createPdf(doc_manager.getCurrentDoc(), getContentResolver(), FastScannerUtils.getAttachmentFileSize(SharingActivity.this));	
				} else {
					pdfFilePath = PDFUtils.createPdfOnePage(doc_manager.getCurrentDoc(), currentPage, getContentResolver() );	
				}						
				
				// The message carries no data, so the handler reads pdfFilePath from the field.
				handler.sendEmptyMessage(0);
			}
		}).start();		
	}

	private void sharingAsJPEGs() {
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Scanned by " + getResources().getString(R.string.app_name) + " app!");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, createEmailSubject());
		DocManager doc_manager = DocManager.getInstance();
		ScanDoc currentScannedDoc = doc_manager.getCurrentDoc();
		
		if (currentPage == -1) {		
			ArrayList<Uri> uris = new ArrayList<Uri>();
			// Adds one file Uri per page, in page order.
			for(int i=0; i<currentScannedDoc.getListOfPages().size(); i++){
				Uri uri = Uri.fromFile(new File(currentScannedDoc.getPagePath(i)));  
				uris.add(uri);
			}		
			shareIntent.putExtra(Intent.EXTRA_STREAM, uris);
		} else {
			Uri uri = Uri.fromFile(new File(currentScannedDoc.getPagePath(currentPage)));
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		}					
		
		startActivity(shareIntent); 
	}
	
	@Override
	protected void onDestroy() {
		// A dialog left showing would outlive this screen's window and fail when the export ends.
		if (progress != null) progress.dismiss();
		super.onDestroy();
	}

	@SuppressLint("SimpleDateFormat")
	private String createEmailSubject() {
		DocManager doc_manager = DocManager.getInstance();
		ScanDoc scannedDocument = doc_manager.getCurrentDoc();
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy, HH:mm");
		String subject = scannedDocument.getDocName() + " - " + scannedDocument.getCreatedDate(formatter);
		
		return subject;
	}
    
    class ViewHolder {
		TextView  textLabel;
		ImageView iconImage;

	}
    
    /**
     * Rows reuse recycled views, and the ViewHolder in the tag holds the row's label and icon.
     */
    @SuppressLint("InflateParams")
    public class AppsAdapter extends BaseAdapter {     
    	private LayoutInflater inflater;
    	/**
    	 * Keeps the list it was given, so the rows stay the same until loadApps sets a new
    	 * adapter.
    	 */
    	private List<ResolveInfo> mApps;
    	
    	public AppsAdapter(Context context, List<ResolveInfo> apps) {
    		 inflater = LayoutInflater.from(context);
    		 mApps = apps;
    	}
    	
    	@Override
    	public final int getCount() {
		
    		return mApps.size();
    	}

    	@Override
    	public final Object getItem(int position) {		
    		return mApps.get(position);
    	}

    	@Override
    	public final long getItemId(int position) {
    		// Uses the row position as its id, because the entries have no ids of their own.
    		return position;
    	}
       
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder holder;
    		
    		// Inflates only when no recycled row is available; a reused row already holds its
    		// ViewHolder in the tag.
    		if (convertView == null) {
    			  convertView = inflater.inflate(R.layout.sharing_item, null);
    			  holder = new ViewHolder();
    			  holder.textLabel = (TextView) convertView.findViewById(R.id.title);
    			  holder.iconImage = (ImageView) convertView.findViewById(R.id.image);
    			  convertView.setTag(holder);
    			 } else {
    				 holder = (ViewHolder) convertView.getTag();
    			 }
    			 
    			 ResolveInfo entry = mApps.get(position);
    			 
    			 // set the data to be displayed
    			 holder.iconImage.setImageDrawable(entry.loadIcon(getPackageManager()));
    			 // Loads the icon and label from the package manager every time a row is bound.
    			 holder.textLabel.setText(entry.loadLabel(getPackageManager()));
    			 
    			 return convertView;
    		}
    	}	
	
}
