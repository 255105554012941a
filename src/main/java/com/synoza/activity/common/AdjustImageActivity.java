/*
 * Lets the user mark the page borders on a photo picked from a Uri before cropping. onCreate loads
 * the image into the shared native holder ImageManagerJNI.originalImage, reads its EXIF rotation
 * and sizes a DrawView to the final dimensions. A background thread then rotates and shrinks the
 * native image, optionally detects edges on a small copy, and posts message 0 to the handler. The
 * handler gives the bitmap and points to the view on the UI thread. The Next menu item crops on
 * another thread and posts message 1, which opens PreviewImageActivity and finishes this activity.
 */
package com.synoza.activity.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import com.synoza.JniBitmapHolder;
import com.synoza.document.DocManager;
import com.synoza.fastscannerfree.PreviewImageActivity;
import com.synoza.utils.FastScannerUtils;
import com.synoza.utils.ImageUtils;

import honey.appstuners.scanner.seven.R;

import java.io.File;
import java.io.IOException;

/**
 * Adjust image activity
 *
 */
public class AdjustImageActivity extends Activity {
	
	private Activity adjustActivity;
	private Bitmap bitmap; 
	/**
	 * Stays 1 in this class; it is only passed through to DrawView.
	 */
	private int scaleRatio = 1;
	private DrawView drawView = null;
	/**
	 * Written by the loader thread and read by the handler only after message 0. It holds
	 * coordinates scaled up to the full-size bitmap.
	 */
	private int [] detectedPoints = null;
	ProgressDialog barProgressDialog ;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setTitle("Adjust Image");
	        getActionBar().setDisplayHomeAsUpEnabled(true);
		    // If the EXIF read or notifyChange throws, the catch leaves rotate at 0 and loading
		    // carries on unrotated.
		    Uri selectedImage = getIntent().getParcelableExtra("imageUri");
		    int rotate = 0;
		    try {
		    	getContentResolver().notifyChange(selectedImage, null);
		    	File imageFile = new File(selectedImage.getPath());
		    	rotate = getRotation(imageFile);
		    } catch (Exception e) {
		            e.printStackTrace();
		    }
		    adjustActivity = this;
 
	    	try {
	    		bitmap = ImageUtils.getBitmap(selectedImage, 1, getContentResolver());
	    		
    	    	// The holder is static and shared, so any image left from an earlier run is freed
    	    	// before it is replaced.
    	    	if (ImageManagerJNI.originalImage != null) {
    	    		ImageManagerJNI.originalImage.freeBitmap();
    				ImageManagerJNI.originalImage = null; 
    	    	}
    	    	ImageManagerJNI.originalImage = new JniBitmapHolder();
    			// After this copy the native holder owns the pixels; the Java bitmap is recycled,
    			// and bitmap is reassigned from the holder later.
    			ImageManagerJNI.originalImage.storeBitmap(bitmap);
    			if (bitmap != null) {
    				bitmap.recycle();
    				System.gc();
    			}
				int MaxResolution = AppController.MAX_RESOLUTION_SUPPORT;

				// Limits the pixel count to MAX_RESOLUTION_SUPPORT while keeping the aspect ratio,
				// e.g. 4000x3000 = 12,000,000 gives ratio sqrt(5,000,000/12,000,000) ≈ 0.6455.
				int res = ImageManagerJNI.originalImage.getImageWidth() * ImageManagerJNI.originalImage.getImageHeight();
    			float ratio = 1;
    			if (res > MaxResolution) {
    				ratio = (float) Math.sqrt((float) MaxResolution / res);
    			}
    			
    			int newWidth = ImageManagerJNI.originalImage.getImageWidth();
    			int newHeight = ImageManagerJNI.originalImage.getImageHeight();
    			// Width and height are swapped before scaling because the thread rotates before it
    			// resizes, so the resize target must already be in rotated orientation, e.g.
    			// 4000x3000 at 90° becomes 3000x4000, then 1936x2582.
    			if (rotate == 90 || rotate == 270) {
    				int temp = newWidth;
    				newWidth = newHeight;
    				newHeight = temp;
    			}
				if (ratio < 1) {
					newWidth = (int) (newWidth * ratio);
					newHeight = (int) (newHeight * ratio);
				}
				// The view is built with the final size at once, so it can show while the image is
				// still being processed.
				drawView = new DrawView(adjustActivity, newWidth, newHeight, scaleRatio);
				setContentView(drawView);
				final int finalRotation = rotate;
				final float finalRatio = ratio;
				final int finalNewWidth = newWidth;
				final int finalNewHeight = newHeight;
				barProgressDialog = ProgressDialog.show(this, null, 
    	                   "Loading image...", true);
		
		    	// Rotating, resizing and edge detection run off the UI thread behind an
		    	// indeterminate progress dialog.
		    	new Thread(new Runnable() {
					@Override
					public void run() {

        				if (finalRotation != 0) {
        					ImageManagerJNI.originalImage.rotateImage(finalRotation);
        				}
        				
        				if (finalRatio < 1) {
        					ImageManagerJNI.originalImage.resizeImage(finalNewWidth, finalNewHeight);
        				}

        				bitmap = ImageManagerJNI.originalImage.getBitmap();
        				
        				//detect borders for new bitmap copy
        				//make sure that, new bitmap is less than or equal 160000 pixels resolution
        				//to speed up detect time
    					int res = bitmap.getWidth() * bitmap.getHeight();
    					// Edge detection runs on a copy of at most 160000 pixels, e.g. 1936x2582 ≈
    					// 4,998,752 gives ratio ≈ 0.179, about 346x461.
    					int MaxResolution = 160000;
    					float ratio = 1;
    					Matrix matrix = new Matrix();
    					if (res > MaxResolution) {
    						ratio = (float) Math.sqrt((float) MaxResolution / res);
    						matrix.postScale(ratio, ratio);
    					} 
    					
    					Bitmap firstCameraBitmap = Bitmap.createBitmap(bitmap, 0, 0,
    						bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    					JniBitmapHolder bitmapHolder = new JniBitmapHolder(firstCameraBitmap);
    					if (FastScannerUtils.isAutoDetectBorders(adjustActivity)) {
    						detectedPoints = bitmapHolder.detectEdges();
    						//detected Points is based on bitmap . scale it up for based imageNDK
    						for (int i = 0; i < detectedPoints.length; ++i) {
    							// Dividing by the same ratio maps a point back to the full bitmap,
    							// e.g. x = 100 on the small copy becomes about 559.
    							detectedPoints[i] = (int) (detectedPoints[i] / ratio);
    						}
    					}
    					firstCameraBitmap.recycle();
    					bitmapHolder.freeBitmap();
    					System.gc();
					
    					// The handler receives this message on the UI thread, where the view may
    					// be updated.
    					handler.sendEmptyMessage(0);
    				}
		    	}).start();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	 	 

    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == 0) {
				if (bitmap != null) {
					if (drawView != null) {
						drawView.setBitmap(bitmap);
						if (FastScannerUtils.isAutoDetectBorders(adjustActivity)) {
							drawView.setDetectedPoints(detectedPoints);
						} else {
							drawView.selectAllImage();
						}
					}
				}
        	} else {
        		if (drawView != null) {
	        		// The preview receives the temp original image file under the same "imageUri"
	        		// key that this activity reads.
	        		Intent intent = new Intent(AdjustImageActivity.this, PreviewImageActivity.class);
	    	        final Uri finalUri = getOutputMediaFileUri();
	    	        intent.putExtra("imageUri", finalUri);
	    			startActivity(intent);
	    			finish();
        		}
        	}
        	
			// The dialog from either loading or cropping is dismissed for both messages.
			if (barProgressDialog != null) {
				barProgressDialog.dismiss();
			}
        }
    };
 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_adjust_image, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		// Returns true for the three handled items and defers all others to the superclass.
		switch (item.getItemId()) {
        	case R.id.next:
        		gotoPreviewImageActivity();
        		break;
        	case R.id.selectAll:
        		selectAll();
        		break;
        	case android.R.id.home:
        		finish();
        		break;
	        default:
	        	retVal = super.onOptionsItemSelected(item);
	            break;
		}
        return retVal;
    }
    
	private static Uri getOutputMediaFileUri() {
		return  Uri.fromFile(DocManager.getOriginalTempImageFile());
    }
	
    private void gotoPreviewImageActivity() {
    	//prepare UI for cropping image
    	barProgressDialog = ProgressDialog.show(this, null, 
                "Cropping image...", true);

    	//Runs cropping image using native code
    	new Thread(new Runnable() {
			@Override
			public void run() {
	        	if (drawView != null) {
	        		// Cropping blocks, so it runs on a worker thread. Message 1 is sent even when
	        		// drawView is null, and then the handler only dismisses the dialog.
	        		drawView.cropImageNDK();
        		}
	        	handler.sendEmptyMessage(1);
		}
    	}).start();
    }
    
	private void selectAll() {
		if (drawView != null) {
			drawView.selectAllImage();
		}
	}
    
    //get rotation degree from the EXIF info of the image file
    private int getRotation(File file) throws IOException {
        // Only the three plain rotation tags map to degrees; a missing tag, normal, or any
        // mirrored orientation gives 0.
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        int rotation = 0;
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 
                ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
        	rotation = 90;
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
            rotation = 180;
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
            rotation = 270;
            break;
        }
        return rotation;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog from outliving its window when the activity goes away
        // mid-load.
        if (barProgressDialog != null) {
			barProgressDialog.dismiss();
			barProgressDialog = null;
		}
        if (bitmap != null) {
			bitmap.recycle();
			System.gc();
		}
    }
}
