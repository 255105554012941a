/*
 * Shows a scanned page for review and rebuilds a filtered bitmap from the native original held in
 * ImageManagerJNI.originalImage, using the scan mode and contrast level stored in preferences. The
 * contrast, doc type and rotate actions each show a progress dialog, detach the view's bitmap and
 * start a worker thread that recycles and replaces the shared bitmap field. The worker then
 * messages handler, which dismisses the dialog and puts the bitmap back into the zoom view. Saving
 * adds the bitmap as a page of the current DocManager document, creating one if needed, and bumps
 * a persisted page counter. It then shows a loaded interstitial or goes straight to the finish
 * flow.
 */
package com.synoza.fastscannerfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.synoza.ImageProcessing;
import com.synoza.JniBitmapHolder;
import com.synoza.activity.common.ImageManagerJNI;
import com.synoza.document.DocManager;
import com.synoza.document.ScanDoc;
import com.synoza.utils.FastScannerUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import honey.appstuners.scanner.seven.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;

public class PreviewImageActivity extends Activity {
	/**
	 * Threshold for the persisted scanned-page counter. For example, after three saves the counter
	 * is 3, so the next onCreate requests an ad and resets the counter to 0.
	 */
	private static int REACH_SHOW_ADS_NUMBER_OF_PAGES = 3;
	
	ImageViewTouch mImage;
	/**
	 * Current processed page, written by worker threads and read by handler, save and rotate; each
	 * writer recycles the old one before replacing it.
	 */
	private Bitmap bitmap = null;
	/**
	 * In this class it is only set to a new Matrix in handler, so isIdentity holds there and null
	 * is passed to the view.
	 */
	Matrix imageMatrix;
	/**
	 * Each action replaces this with a new dialog; handler dismisses whichever dialog was shown
	 * last.
	 */
	ProgressDialog barProgressDialog;
	
	// Save button already clicked
	private boolean isSaved = false;
	
	/**
	 * Requested only in onCreate, when the page counter has reached the threshold; save shows it
	 * only if loading has finished.
	 */
	private InterstitialAd mInterstitial;
	
	/**
	 * Deletes leftover temp images, starts the first render from the stored mode and level,
	 * restores the contrast button state and wires the action buttons, then sets up the ad.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_image_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Clean temporary files
		File tempImage = DocManager.getBWTempImageFile();
		if(tempImage.exists()) {
			tempImage.delete();
		}
		tempImage = DocManager.getGrayscaleTempImageFile();
		if(tempImage.exists()) {
			tempImage.delete();
		}
		tempImage = DocManager.getTempImageFile();
		if(tempImage.exists()) {
			tempImage.delete();
		}
		
		mImage = (ImageViewTouch)findViewById(R.id.zoomImageView);
		mImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
		
		
		try {
			// The last argument makes the dialog indeterminate; it stays up until handler runs.
			barProgressDialog = ProgressDialog.show(PreviewImageActivity.this, null,
					"Processing Image ...", true);
			new Thread(new Runnable() {
				public void run() {
					// On a fresh activity bitmap is still null, so nothing is recycled on this
					// first run.
					if (bitmap != null) {
						bitmap.recycle();
						System.gc();
					}
					
					// The level, 0 to 4 to match the five buttons, indexes BLUR_SIZE_PARAMS in B&W
					// mode and CONTRAST_PARAMS in the other two modes.
					int level = FastScannerUtils.getSelectedContrastLevel(PreviewImageActivity.this);
					int scanMode = FastScannerUtils.getDocumentScanMode(PreviewImageActivity.this);
					if (scanMode == DocManager.GRAYSCALE_TYPE) {
						bitmap = ImageManagerJNI.originalImage.getGrayscaleBitmapWithContrast(
								ImageProcessing.CONTRAST_PARAMS[level]);
					} else if (scanMode == DocManager.BW_TYPE) {
						bitmap = ImageManagerJNI.originalImage.getBlackAndWhiteBitmapWithBlurSize(
								ImageProcessing.BLUR_SIZE_PARAMS[level]);
					} else if (scanMode == DocManager.COLOR_TYPE) {
						bitmap = ImageManagerJNI.originalImage.getOriginalBitmapWithContrast(
								ImageProcessing.CONTRAST_PARAMS[level]);
					}
					
					// handler was created on the UI thread, so the view update runs on the main
					// thread and not on this worker.
					handler.sendEmptyMessage(0);
				}
			}).start();
		} catch (Exception e) {
			// This only catches failures while showing the dialog or starting the thread;
			// exceptions inside run are not caught here.
			e.printStackTrace();
		}
		
		// Load previous selected status
		int selectedContrastLevel = FastScannerUtils.getSelectedContrastLevel(PreviewImageActivity.this);
		// Only the stored level's button gets its selected image; the other four keep the images
		// set by the layout.
		if (selectedContrastLevel == 0) {
			((ImageButton) findViewById(R.id.b1)).setImageResource(R.drawable.ic_dark_button_1_selected);
		} else if (selectedContrastLevel == 1) {
			((ImageButton) findViewById(R.id.b2)).setImageResource(R.drawable.ic_dark_button_2_selected);
		} else if (selectedContrastLevel == 2) {
			((ImageButton) findViewById(R.id.b3)).setImageResource(R.drawable.ic_dark_button_3_selected);
		} else if (selectedContrastLevel == 3) {
			((ImageButton) findViewById(R.id.b4)).setImageResource(R.drawable.ic_dark_button_4_selected);
		} else if (selectedContrastLevel == 4) {
			((ImageButton) findViewById(R.id.b5)).setImageResource(R.drawable.ic_dark_button_5_selected);
		}
		
		// Setup buttons
		setContrastButtonsListener();
		
		ImageButton rotate = (ImageButton) findViewById(R.id.preview_rotate);
		rotate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rotate();
			}
		});
		
		// Show currently selected doctype
		updateScanModeStatus();
		
		Button docTypeButton = (Button) findViewById(R.id.preview_doctype);
		docTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Get current state
				int scanMode = FastScannerUtils.getDocumentScanMode(PreviewImageActivity.this);
				// Determine the next state
				if (scanMode == DocManager.COLOR_TYPE) {
					scanMode = DocManager.GRAYSCALE_TYPE;
				} else if (scanMode == DocManager.GRAYSCALE_TYPE) {
					scanMode = DocManager.BW_TYPE;
				} else if (scanMode == DocManager.BW_TYPE) {
					scanMode = DocManager.COLOR_TYPE;
				}
				// Update to preferences
				FastScannerUtils.setDocumentScanMode(scanMode, PreviewImageActivity.this);
				// Update UI
				updateScanModeStatus();

				// Change bitmap
				barProgressDialog = ProgressDialog.show(PreviewImageActivity.this, null,
						"Processing Image ...", true);
				// The view lets go of the bitmap that the worker recycles.
				mImage.setImageBitmap(null, null, ImageViewTouchBase.ZOOM_INVALID, ImageViewTouchBase.ZOOM_INVALID);
				// changeDocType reads the mode back from preferences, so it must run after
				// setDocumentScanMode above.
				new Thread(new Runnable() {
					public void run() {
						changeDocType();
						handler.sendEmptyMessage(0);
					}
				}).start();
			}
		});
		
		ImageButton discardButton = (ImageButton) findViewById(R.id.preview_delete);
		discardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PreviewImageActivity.this);
				builder.setTitle("Discard");
				builder.setMessage("Do you want to discard this page?");
				// Finishing without saving leaves the document untouched; onDestroy then frees the
				// bitmap and the native original.
				builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						PreviewImageActivity.this.finish();
					}
				});
				builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		// Create the interstitial.
        mInterstitial = new InterstitialAd(getApplicationContext());
        mInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Only onAdClosed adds behaviour: once the user closes the ad shown by save, the finish
        // flow continues. The other overrides just defer to ToastAdListener.
        mInterstitial.setAdListener(new ToastAdListener(this) {
        	
        	@Override
        	public void onAdLoaded() {
        		super.onAdLoaded();
        	}

        	@Override
        	public void onAdFailedToLoad(int errorCode) {
        		super.onAdFailedToLoad(errorCode);
        		
        	}

        	@Override
        	public void onAdClosed() {
        		super.onAdClosed();
        		gotoFinishPage();
        	}

        	@Override
        	public void onAdOpened() {
        		super.onAdOpened();
        		
        	}
        	
        });
        
        
        // The counter is reset as soon as loading is requested, so another three saves are needed
        // before the next ad request.
        if (getNumberOfScannedPages() >= REACH_SHOW_ADS_NUMBER_OF_PAGES) {
        	AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitial.loadAd(adRequest);
            
            // Reset number of pages
            setNumberOfScannedPages(0);
        }
	}
	
	/**
	 * Opens FinishImageActivity only when the current document has exactly one page, which is the
	 * case just after save created it. For an existing document this activity just closes. It
	 * expects save to have set a current document.
	 */
	private void gotoFinishPage() {
		DocManager docManager = DocManager.getInstance();
		if (docManager.getCurrentDoc().getListOfPages().size() == 1) {
			Intent finishImageIntent = new Intent(PreviewImageActivity.this, FinishImageActivity.class);
			startActivity(finishImageIntent);
		}

		PreviewImageActivity.this.finish();
	}
	
	/**
	 * Reads the persisted counter from default preferences, or 0 if it was never written.
	 */
	private int getNumberOfScannedPages() {
		SharedPreferences defaultSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
		int numberOfScanned = defaultSharedPreference.getInt(FastScannerConst.NUMBER_OF_SCANNED_PAGES, 0);
		
		return numberOfScanned;
	}
	
	/**
	 * commit writes synchronously, so the new count is stored before this method returns.
	 */
	private void setNumberOfScannedPages(int numberOfPages) {
		SharedPreferences defaultSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = defaultSharedPreference.edit();
		editor.putInt(FastScannerConst.NUMBER_OF_SCANNED_PAGES, numberOfPages);
		editor.commit();
	}

	/**
	 * Runs on a worker thread and picks the same mode and level mapping as the first render in
	 * onCreate.
	 */
	private void changeDocType() {
		if (bitmap != null) {
			bitmap.recycle();
			System.gc();
		}
		
		int level = FastScannerUtils.getSelectedContrastLevel(PreviewImageActivity.this);
		int scanMode = FastScannerUtils.getDocumentScanMode(PreviewImageActivity.this);
		if (scanMode == DocManager.GRAYSCALE_TYPE) {
			bitmap = ImageManagerJNI.originalImage.getGrayscaleBitmapWithContrast(
					ImageProcessing.CONTRAST_PARAMS[level]);
		} else if (scanMode == DocManager.BW_TYPE) {
			bitmap = ImageManagerJNI.originalImage.getBlackAndWhiteBitmapWithBlurSize(
					ImageProcessing.BLUR_SIZE_PARAMS[level]);
		} else if (scanMode == DocManager.COLOR_TYPE) {
			bitmap = ImageManagerJNI.originalImage.getOriginalBitmapWithContrast(
					ImageProcessing.CONTRAST_PARAMS[level]);
		}
	}

	/**
	 * Each button shows its own selected image, resets the other four and renders with its index,
	 * 0 for b1 through 4 for b5.
	 */
	private void setContrastButtonsListener() {
		final ImageButton b1 = (ImageButton) findViewById(R.id.b1);
		final ImageButton b2 = (ImageButton) findViewById(R.id.b2);
		final ImageButton b3 = (ImageButton) findViewById(R.id.b3);
		final ImageButton b4 = (ImageButton) findViewById(R.id.b4);
		final ImageButton b5 = (ImageButton) findViewById(R.id.b5);

		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				b1.setImageResource(R.drawable.ic_dark_button_1_selected);
				b2.setImageResource(R.drawable.ic_dark_button_2);
				b3.setImageResource(R.drawable.ic_dark_button_3);
				b4.setImageResource(R.drawable.ic_dark_button_4);
				b5.setImageResource(R.drawable.ic_dark_button_5);
				
				processImage(0);
			}
		});

		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				b2.setImageResource(R.drawable.ic_dark_button_2_selected);
				b1.setImageResource(R.drawable.ic_dark_button_1);
				b3.setImageResource(R.drawable.ic_dark_button_3);
				b4.setImageResource(R.drawable.ic_dark_button_4);
				b5.setImageResource(R.drawable.ic_dark_button_5);
				
				processImage(1);
			}
		});

		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				b3.setImageResource(R.drawable.ic_dark_button_3_selected);
				b1.setImageResource(R.drawable.ic_dark_button_1);
				b2.setImageResource(R.drawable.ic_dark_button_2);
				b4.setImageResource(R.drawable.ic_dark_button_4);
				b5.setImageResource(R.drawable.ic_dark_button_5);
				
				processImage(2);
			}
		});

		b4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				b4.setImageResource(R.drawable.ic_dark_button_4_selected);
				b1.setImageResource(R.drawable.ic_dark_button_1);
				b2.setImageResource(R.drawable.ic_dark_button_2);
				b3.setImageResource(R.drawable.ic_dark_button_3);
				b5.setImageResource(R.drawable.ic_dark_button_5);
				
				processImage(3);
			}
		});

		b5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				b5.setImageResource(R.drawable.ic_dark_button_5_selected);
				b1.setImageResource(R.drawable.ic_dark_button_1);
				b2.setImageResource(R.drawable.ic_dark_button_2);
				b3.setImageResource(R.drawable.ic_dark_button_3);
				b4.setImageResource(R.drawable.ic_dark_button_4);
				
				processImage(4);
			}
		});
	}

	/**
	 * Uses the mode stored in preferences, so call it after setDocumentScanMode to keep the label
	 * in step.
	 */
	private void updateScanModeStatus() {
		// Get current state
		int scanMode = FastScannerUtils.getDocumentScanMode(PreviewImageActivity.this);
		// Set UI
		Button docTypeButton = (Button) findViewById(R.id.preview_doctype);
		if (scanMode == DocManager.BW_TYPE) {
			docTypeButton.setText("B&W");
		} else if (scanMode == DocManager.COLOR_TYPE) {
			docTypeButton.setText("Color");
		} else if (scanMode == DocManager.GRAYSCALE_TYPE) {
			docTypeButton.setText("Gray");
		}
	}

	/**
	 * The level is stored first because the worker reads it back from preferences rather than from
	 * the argument.
	 */
	private void processImage(int selectedLevel) {
		FastScannerUtils.setContrastLevel(selectedLevel, PreviewImageActivity.this);
		
		try {
			barProgressDialog = ProgressDialog.show(PreviewImageActivity.this, null,
					"Processing Image ...", true);
			// The view lets go of the bitmap that the worker recycles.
			mImage.setImageBitmap(null, null, ImageViewTouchBase.ZOOM_INVALID, ImageViewTouchBase.ZOOM_INVALID);
			// Same flow as the first render: recycle the old bitmap, build a new one for the
			// stored mode and level, then notify handler.
			new Thread(new Runnable() {
				public void run() {
					if (bitmap != null) {
						bitmap.recycle();
						System.gc();
					}
					
					int scanMode = FastScannerUtils.getDocumentScanMode(PreviewImageActivity.this);
					int level = FastScannerUtils.getSelectedContrastLevel(PreviewImageActivity.this);
					if (scanMode == DocManager.BW_TYPE) {
						bitmap = ImageManagerJNI.originalImage.getBlackAndWhiteBitmapWithBlurSize(
								ImageProcessing.BLUR_SIZE_PARAMS[level]);
					} else if (scanMode == DocManager.COLOR_TYPE) {
						bitmap = ImageManagerJNI.originalImage.getOriginalBitmapWithContrast(
								ImageProcessing.CONTRAST_PARAMS[level]);
					} else if (scanMode == DocManager.GRAYSCALE_TYPE) {
						bitmap = ImageManagerJNI.originalImage.getGrayscaleBitmapWithContrast(
								ImageProcessing.CONTRAST_PARAMS[level]);
					}
					
					handler.sendEmptyMessage(0);
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.preview_image_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Home closes without saving; the save item calls save; any other item goes to the default
		// handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.preview_action_save:
			save();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Rotates the current displayed bitmap by 90 degrees clockwise in native code rather than
	 * rebuilding it from the original.
	 */
	private void rotate() {
		try {
			barProgressDialog = ProgressDialog.show(PreviewImageActivity.this, null, "Rotating Image ...",
					true);
			// The view lets go of the bitmap that the worker recycles.
			mImage.setImageBitmap(null, null, ImageViewTouchBase.ZOOM_INVALID, ImageViewTouchBase.ZOOM_INVALID);
			new Thread(new Runnable() {
				public void run() {
					// The holder is built before the recycle below, because a recycled bitmap's
					// pixels can no longer be read.
					JniBitmapHolder rotateBitmap = new JniBitmapHolder(bitmap);
					if (bitmap != null) {
						bitmap.recycle();
						System.gc();
					}
					rotateBitmap.rotateBitmapCw90();
					// getBitmapAndFree hands back the rotated result as a new bitmap, which
					// becomes the shared bitmap.
					bitmap = rotateBitmap.getBitmapAndFree();
					handler.sendEmptyMessage(0);
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses JPEG quality 100 for colour and gray pages and 85 for B&W pages.
	 */
	private void save() {
		if (!isSaved) {
			DocManager docManager = DocManager.getInstance();
			int jpgQuality = 100;
			int scanMode = FastScannerUtils.getDocumentScanMode(PreviewImageActivity.this);
			if (scanMode == DocManager.BW_TYPE) {
				jpgQuality = 85;
			}
			// With no current document, a new ScanDoc goes into the current folder if one is set,
			// or else into the top-level list. In both cases it becomes the current document, so
			// gotoFinishPage sees exactly one page.
			if (docManager.getCurrentDoc() == null) {
				if (docManager.getCurrentFolder() == null) {
					// Create new Scan Document					
					ScanDoc scannedDoc = new ScanDoc();
					scannedDoc.addPage(bitmap, jpgQuality);
					docManager.getListOfDocs().add(scannedDoc);
					docManager.setCurrentDoc(scannedDoc);
				} else {
					// Create new Scan Document					
					ScanDoc scannedDoc = new ScanDoc(docManager.getCurrentFolder().getFolderPath());
					scannedDoc.addPage(bitmap, jpgQuality);
					docManager.getCurrentFolder().getListOfDocs().add(scannedDoc);
					docManager.setCurrentDoc(scannedDoc);
				}				
			} else {
				ScanDoc scannedDoc = docManager.getCurrentDoc();
				scannedDoc.addPage(bitmap, jpgQuality);
			}
			
			// Set before the ad is shown, so a later save only continues to the finish flow.
			isSaved = true;
			
			// Each saved page adds one; onCreate compares the total to
			// REACH_SHOW_ADS_NUMBER_OF_PAGES.
			int numberOfPages = getNumberOfScannedPages();
			numberOfPages ++;
			setNumberOfScannedPages(numberOfPages);
			System.out.println("Number of page = " + numberOfPages);
			
			// If the ad is shown, gotoFinishPage runs later from onAdClosed; if it is not shown,
			// it runs now.
			if (! isBoughtRemoveAdsProduct() && mInterstitial.isLoaded()) {
				mInterstitial.show();
			} else {
				gotoFinishPage();
			}
			
		} else {
			
			gotoFinishPage();
		}
	}

	/**
	 * The stored flag for the remove-ads purchase, defaulting to false when it was never set.
	 */
	private boolean isBoughtRemoveAdsProduct() {
		SharedPreferences defaultSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
		boolean result = defaultSharedPreference.getBoolean(FastScannerConst.SKU_REMOVEADS,
				false);
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the last processed page when the activity goes away, whether the user saved or
		// discarded.
		if (bitmap != null) {
			bitmap.recycle();
			System.gc();
		}
		
		// The native original is static and shared; it is freed and cleared here, so the next
		// preview needs a new one to be set first.
		if (ImageManagerJNI.originalImage != null) {
			ImageManagerJNI.originalImage.freeBitmap();
			ImageManagerJNI.originalImage = null;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			barProgressDialog.dismiss();

			// Reset bitmap in view
			if (imageMatrix == null)
				imageMatrix = new Matrix();

			// ZOOM_INVALID for both zoom limits leaves the view to work out its own minimum and
			// maximum zoom.
			mImage.setImageBitmap(bitmap, imageMatrix.isIdentity() ? null : imageMatrix, ImageViewTouchBase.ZOOM_INVALID, ImageViewTouchBase.ZOOM_INVALID);
		}
	};
}
