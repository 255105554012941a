/*
 * Shows one page of the current scanned document in a zoomable image view, where the user can step
 * between pages, delete the page, share it, or email it as a PDF or JPEG. The page index arrives
 * as the "CURRENT_PAGE_INDEX" extra and is kept in currentPageIndex. Every action reads the
 * document from the DocManager singleton's current document, so that document must be set before
 * this screen starts. The navigation methods move the index, load the bitmap and refresh the
 * title, and their callers then refresh the arrow icons with updateNextPrevious. Sharing passes
 * the index to SharingActivity through that class's static currentPage field, not through the
 * intent.
 */
package com.synoza.activity.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.synoza.document.DocManager;
import com.synoza.document.ScanDoc;
import com.synoza.utils.PDFUtils;

import honey.appstuners.scanner.seven.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.text.SimpleDateFormat;

public class PageActivity extends Activity {

	ImageViewTouch mImage;
	private Bitmap bitmap = null;
	/**
	 * Starts null and is only ever replaced by a new identity Matrix, so isIdentity() stays true
	 * and every display call passes null as the base matrix.
	 */
	Matrix imageMatrix;
	private int currentPageIndex = 0;
	float initialX;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.page_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle b = getIntent().getExtras();
		// getExtras() is dereferenced without a check, so the launching intent must carry extras;
		// a missing key makes getInt return 0, the first page.
		currentPageIndex = b.getInt("CURRENT_PAGE_INDEX");
		// Needs only the index and the page count, so it can run before the bitmap is loaded;
		// index 2 of a five-page document gives "Page 3 of 5 page(s)".
		updateTitle();
		mImage = (ImageViewTouch) findViewById(R.id.page_image);
		mImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
		DocManager doc_manager = DocManager.getInstance();
		ScanDoc currentScannedDoc = doc_manager.getCurrentDoc();
		bitmap = currentScannedDoc.getPage(this.currentPageIndex);

		if (imageMatrix == null)
			imageMatrix = new Matrix();

		// ZOOM_INVALID for both zoom bounds leaves the view to use its own minimum and maximum
		// zoom.
		mImage.setImageBitmap(
				bitmap,
				imageMatrix.isIdentity() ? null : imageMatrix,
				ImageViewTouchBase.ZOOM_INVALID,
				ImageViewTouchBase.ZOOM_INVALID
				);

		ImageButton mPrevPage = (ImageButton)findViewById(R.id.details_page_prev);
		mPrevPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				gotoPreviousImage();
				// The goto methods refresh only the image and the title, so each click handler
				// refreshes the arrow icons afterwards.
				updateNextPrevious();
			}
		}); 

		ImageButton mNextPage = (ImageButton)findViewById(R.id.details_page_next);
		mNextPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				gotoNextImage();
				updateNextPrevious();
			}
		});
		updateNextPrevious();

		ImageButton actionButton = (ImageButton)findViewById(R.id.details_page_share);
		actionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startSharing();
			}
		});

		ImageButton deleteButton = (ImageButton)findViewById(R.id.details_page_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {    	  
			@Override
			public void onClick(View view) {    		 	
				AlertDialog.Builder builder = new AlertDialog.Builder(PageActivity.this);
				builder.setTitle("Delete");
				builder.setMessage("Do you want to delete this page?");
				builder.setPositiveButton("YES", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DocManager doc_manager = DocManager.getInstance();
						ScanDoc currentScannedDoc = doc_manager.getCurrentDoc();

						// Deleting the last remaining page removes the whole document, clears the
						// current document and closes the screen; the updateTitle call below is
						// then covered by its null check.
						if(currentScannedDoc.getListOfPages().size() == 1){
							doc_manager.deleteDocument(currentScannedDoc);
							doc_manager.setCurrentDoc(null);
							dialog.dismiss();

							finish();
						} else {
							doc_manager.delelePageFromDocument(currentScannedDoc, currentPageIndex);
							// After a page is removed, the view steps back one page when one
							// exists, so deleting index 3 shows index 2. Deleting index 0 keeps
							// the index and reloads whatever page now sits at index 0.
							if( currentPageIndex-1>=0 ) {
								gotoPreviousImage();
								updateNextPrevious();
							} else {
								bitmap = currentScannedDoc.getPage(currentPageIndex);
								if (imageMatrix == null)
									imageMatrix = new Matrix();
								mImage.setImageBitmap(
										bitmap,
										imageMatrix.isIdentity() ? null : imageMatrix,
												ImageViewTouchBase.ZOOM_INVALID,
												ImageViewTouchBase.ZOOM_INVALID
										);
								updateNextPrevious();
								dialog.dismiss();
							}
						}
						// Runs after every branch so that the title shows the new page count.
						updateTitle();
					}
				});

				builder.setNegativeButton("NO", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {    					
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	private void startSharing() {      
		Intent sharingIntent = new Intent(this, SharingActivity.class);
		// Must be set before startActivity because SharingActivity reads it instead of an extra; a
		// page index here makes it share only this page rather than the whole document.
		SharingActivity.currentPage = currentPageIndex;
		startActivity(sharingIntent);
	}

	private void updateTitle() {
		DocManager doc_manager = DocManager.getInstance();
		if( doc_manager.getCurrentDoc()!=null && doc_manager.getCurrentDoc().getListOfPages()!=null)
			setTitle("Page " + (currentPageIndex+1) + " of " + doc_manager.getCurrentDoc().getListOfPages().size() + " page(s)");
	}

	/**
	 * Changes only the icons. The buttons stay clickable, and the bounds checks in
	 * gotoPreviousImage and gotoNextImage keep the index in range.
	 */
	private void updateNextPrevious() {
		ImageButton mPrevPage = (ImageButton)findViewById(R.id.details_page_prev);
		ImageButton mNextPage = (ImageButton)findViewById(R.id.details_page_next);

		mPrevPage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_previous_item));
		mNextPage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_next_item));

		DocManager doc_manager = DocManager.getInstance();
		ScanDoc currentScannedDoc = doc_manager.getCurrentDoc();    	

		// Both checks run independently, so a one-page document (index 0 equals size-1) shows both
		// arrows disabled.
		if (currentPageIndex==0) {
			mPrevPage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_previous_item_disable));	
		}
		if (currentPageIndex==currentScannedDoc.getListOfPages().size()-1) {
			mNextPage.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_next_item_disable));
		}
	}

	private void showToast(String msg, int length) {
		Toast.makeText(this, msg, length).show();
	}

	/**
	 * Opens the send menu anchored to v. Each known item shows a short toast and then builds its
	 * email intent, and returning true consumes every item, unknown ones included.
	 */
	public void showPopupMenuAction(View v){
		PopupMenu popup = new PopupMenu(PageActivity.this, v);

		MenuInflater menu_inflata = popup.getMenuInflater();
		menu_inflata.inflate(R.menu.popup_menu_page_detail, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.SendPagePDF:
					showToast("Send page as PDF", Toast.LENGTH_SHORT);
					emailAsPDF();
					break;
				case R.id.SendPageJPEG:
					showToast("SendPageJPEG", Toast.LENGTH_SHORT);
					emailAsJPEG();
					break;				
				default:					
					break;
				} 

				return true;
			}
		});
		popup.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {       
		// Up finishes this screen instead of going to a declared parent.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@SuppressLint("SimpleDateFormat")
	private String createEmailSubject() {
		DocManager doc_manager = DocManager.getInstance();
		ScanDoc scannedDocument = doc_manager.getCurrentDoc();
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy, HH:mm");
		// Subject is the document name, then " - ", then its creation date in the day-month-year,
		// hour:minute pattern above.
		String subject = scannedDocument.getDocName() + " - " + scannedDocument.getCreatedDate(formatter);
		
		return subject;
	}
	
	private void emailAsPDF() {
		Intent email = new Intent(Intent.ACTION_SEND);  
		email.putExtra(Intent.EXTRA_TEXT, "Scanned by " + getResources().getString(R.string.app_name) + " app!");
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, createEmailSubject());
		email.setType("application/pdf");  
		DocManager doc_manager = DocManager.getInstance();		
		// The one-page PDF is built on the calling thread before the send intent starts, and its
		// returned path is wrapped as a file Uri.
		String pdfFilePath = PDFUtils.createPdfOnePage(doc_manager.getCurrentDoc(), currentPageIndex, getContentResolver() );
		email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pdfFilePath)));   
		startActivity(email); 
	}

	private void emailAsJPEG() {
		Intent email = new Intent(Intent.ACTION_SEND);  
		email.putExtra(Intent.EXTRA_TEXT, "Scanned by " + getResources().getString(R.string.app_name) + " app!");
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, createEmailSubject());
		email.setType("image/jpg");  
		DocManager doc_manager = DocManager.getInstance();
		ScanDoc currentScannedDoc = doc_manager.getCurrentDoc();
		// JPEG sending attaches the page's existing file as it is, with no conversion.
		Uri uri = Uri.fromFile(new File(currentScannedDoc.getPagePath(currentPageIndex)));
		email.putExtra(Intent.EXTRA_STREAM, uri);   
		startActivity(email); 
	}

	/**
	 * At index 0 the index stays the same, but the title is still refreshed.
	 */
	private void gotoPreviousImage(){
		if( currentPageIndex-1>=0 ) {
			currentPageIndex--;	    
			DocManager doc_manager = DocManager.getInstance();
			ScanDoc currentScannedDoc = doc_manager.getCurrentDoc();
			bitmap = currentScannedDoc.getPage(currentPageIndex);
			if (imageMatrix == null)
				imageMatrix = new Matrix();	
			mImage.setImageBitmap(
					bitmap,
					imageMatrix.isIdentity() ? null : imageMatrix,
							ImageViewTouchBase.ZOOM_INVALID,
							ImageViewTouchBase.ZOOM_INVALID
					);    	    
		}
		updateTitle();
	}

	private void gotoNextImage(){
		DocManager doc_manager = DocManager.getInstance();
		ScanDoc currentScannedDoc = doc_manager.getCurrentDoc();
		// The bound is the page count read now, so deletions made earlier are taken into account.
		if( currentPageIndex+1 < currentScannedDoc.getListOfPages().size() ) {
			currentPageIndex++;
			bitmap = currentScannedDoc.getPage(currentPageIndex);
			if (imageMatrix == null)
				imageMatrix = new Matrix();
			mImage.setImageBitmap(
					bitmap,
					imageMatrix.isIdentity() ? null : imageMatrix,
							ImageViewTouchBase.ZOOM_INVALID,
							ImageViewTouchBase.ZOOM_INVALID
					);
		}
		updateTitle();
	}

	/**
	 * Back does the same as Up: it finishes this screen.
	 */
	@Override
	public void onBackPressed() {	
		finish();
	}

}
