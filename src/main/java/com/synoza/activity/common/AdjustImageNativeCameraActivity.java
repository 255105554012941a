/*
 * Same border-adjust flow as for picked images, but for a photo from the native camera that is
 * already stored in the shared ImageManagerJNI.originalImage. Rotation comes from
 * AppController.getCameraRotation instead of EXIF. onCreate sizes the DrawView, and a background
 * thread rotates, downsizes and optionally edge-detects before posting message 0. The Next item
 * crops on a worker thread and posts message 1, which opens PreviewImageActivity.
 */
package com.synoza.activity.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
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

import honey.appstuners.scanner.seven.R;

/**
 * Activity is used for images which are taken from native camera
 *
 */
public class AdjustImageNativeCameraActivity extends Activity {
	
	private Activity adjustActivity;
	private Bitmap bitmap; 
	private int scaleRatio = 1;
	private DrawView drawView = null;
	/**
	 * Filled by the loader thread and read in the handler after message 0; values are in
	 * full-bitmap coordinates.
	 */
	private int [] detectedPoints = null;
	ProgressDialog barProgressDialog ;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setTitle("Adjust Image");
	        getActionBar().setDisplayHomeAsUpEnabled(true);
		    adjustActivity = this;
 
	    	try {
			
			int MaxResolution = AppController.MAX_RESOLUTION_SUPPORT;

			// Precondition: ImageManagerJNI.originalImage must already hold the camera image,
			// because it is read here without a null check.
			int res = ImageManagerJNI.originalImage.getImageWidth() * ImageManagerJNI.originalImage.getImageHeight();
			float ratio = 1;
			// Same 5,000,000-pixel cap as the picker flow, e.g. 12,000,000 pixels gives ratio ≈
			// 0.6455.
			if (res > MaxResolution) {
				ratio = (float) Math.sqrt((float) MaxResolution / res);
			}

			int newWidth = ImageManagerJNI.originalImage.getImageWidth();
			int newHeight = ImageManagerJNI.originalImage.getImageHeight();
			AppController app = (AppController) getApplication();
			// Swapped before scaling because rotation is applied before resize, so the resize
			// target is in rotated orientation.
			if (app.getCameraRotation() == 90 || app.getCameraRotation() == 270) {
				int temp = newWidth;
				newWidth = newHeight;
				newHeight = temp;
			}
			if (ratio < 1) {
				newWidth = (int) (newWidth * ratio);
				newHeight = (int) (newHeight * ratio);
			}

			drawView = new DrawView(adjustActivity, newWidth, newHeight, scaleRatio);
			setContentView(drawView);
			final AppController finalApp = app;
			final float finalRatio = ratio;
			final int finalNewWidth = newWidth;
			final int finalNewHeight = newHeight;
			barProgressDialog = ProgressDialog.show(this, null, 
	    	                   "Loading image...", true);
		   
		    	// Native rotation, resize and edge detection run off the UI thread while the
		    	// loading dialog shows.
		    	new Thread(new Runnable() {
					@Override
					public void run() {

	    				// The rotation is read again from the application at run time, not
	    				// captured in onCreate; the two reads agree only if nothing changes it
	    				// between them.
	    				if (finalApp.getCameraRotation() != 0) {
	    					ImageManagerJNI.originalImage.rotateImage(finalApp.getCameraRotation());
	    				}
	    				
	    				if (finalRatio < 1) {
	    					ImageManagerJNI.originalImage.resizeImage(finalNewWidth, finalNewHeight);
	    				}

	    				bitmap = ImageManagerJNI.originalImage.getBitmap();
	    				
	    				//detect borders for new bitmap copy
	    				//make sure that, new bitmap is less than or equal 160000 pixels resolution
	    				//to speed up detect time
    					int res = bitmap.getWidth() * bitmap.getHeight();
    					// Detection works on a copy capped at 160000 pixels for speed, e.g. ratio
    					// ≈ 0.179 for a 5-megapixel image.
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
    							// Divides by the downscale ratio so the points match the full
    							// bitmap given to the view.
    							detectedPoints[i] = (int) (detectedPoints[i] / ratio);
    						}
    					}
    					firstCameraBitmap.recycle();
    					bitmapHolder.freeBitmap();
    					System.gc();
					
    					// Hands off to the handler so the view is updated on the UI thread.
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
	        		Intent intent = new Intent(AdjustImageNativeCameraActivity.this, PreviewImageActivity.class);
	    	        // The preview gets the temp original image file under the "imageUri" key.
	    	        final Uri finalUri = getOutputMediaFileUri();
	    	        intent.putExtra("imageUri", finalUri);
	    			startActivity(intent);
	    			finish();
        		}
        	}
        	
			// Runs for both messages, so both the loading dialog and the cropping dialog close.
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
	        		// Cropping runs off the UI thread, and message 1 follows once it returns.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open dialog so its window does not outlive the activity.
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
