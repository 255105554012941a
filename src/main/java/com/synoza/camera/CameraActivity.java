/*
 * Hosts a full-screen camera fragment and reacts to its callbacks and to the screen's buttons. A
 * captured bitmap goes into a native holder in the static ImageManagerJNI.originalImage, which
 * replaces and frees any earlier image. The activity then opens AdjustImageNativeCameraActivity
 * and closes itself. The flash mode is kept in default shared preferences under CAMERA_FLASH_MODE.
 * It is written on each toggle and read back when the fragment reports a flash. The preview size
 * reported by the fragment sets the height of the bottom action bar and the position of the
 * capture button.
 */
package com.synoza.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.synoza.JniBitmapHolder;
import com.synoza.activity.common.AdjustImageNativeCameraActivity;
import com.synoza.activity.common.AppController;
import com.synoza.activity.common.ImageManagerJNI;
import com.synoza.utils.DisplayUtils;

import honey.appstuners.scanner.seven.R;

public class CameraActivity extends Activity implements CameraFragmentListener {

    public static final String TAG = "Mustache/CameraActivity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.activity_camera);

    }

    @Override
    public void onCameraError() {
        Toast.makeText(CameraActivity.this, "Camera Error", Toast.LENGTH_SHORT).show();
    	finish();
    }
    
    /**
     * Click handler for the capture button; freeing the old native image first releases its memory
     * before the new capture.
     */
    public void takePicture(View view) {
    	// Dispose old image if exist
    	if (ImageManagerJNI.originalImage != null) {
    		ImageManagerJNI.originalImage.freeBitmap();
    		ImageManagerJNI.originalImage = null;
    	}
    	
    	// Stops repeated taps from starting a second capture before onPictureTaken finishes the
    	// activity.
    	view.setEnabled(false);
    	
        CameraFragment fragment = (CameraFragment) getFragmentManager().findFragmentById(R.id.camera_fragment);
        fragment.takePicture();
    }
    
    public void dismissCamera(View view) {
    	finish();
	}
    
    public void turnFlashOnOff(View view) {
    	CameraFragment fragment = (CameraFragment) getFragmentManager().findFragmentById(R.id.camera_fragment);
    	// On a device without flash, the icon and the saved preference are left unchanged.
    	if (fragment.hasFlash()) {
    		fragment.tongleFlashMode();
	    	ImageButton cameraFlash = (ImageButton) findViewById(R.id.cameraFlash);
			SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor edit = defaultPreference.edit();
			// Read after the toggle, so the saved value and the icon both match the new mode.
			if (fragment.isFlashOn()) {
				edit.putString("CAMERA_FLASH_MODE", "on");
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_flash_on);
				cameraFlash.setImageBitmap(bitmap);
			} else {
				edit.putString("CAMERA_FLASH_MODE", "off");
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_flash_off);
				cameraFlash.setImageBitmap(bitmap);
			}
			// commit writes synchronously, so the value is stored before the next onFlashAvailble
			// reads it.
			edit.commit();
    	}
	}

	@Override
	public void onFlashAvailble() {
			
		CameraFragment fragment = (CameraFragment) getFragmentManager().findFragmentById(R.id.camera_fragment);
		SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(this);
    	// Defaults to "on" when nothing was saved; any stored value other than "on" (ignoring
    	// case) turns the flash off.
    	String defaultFlashMode = defaultPreference.getString("CAMERA_FLASH_MODE", "on");
    	ImageButton cameraFlash = (ImageButton) findViewById(R.id.cameraFlash);
		if (defaultFlashMode.equalsIgnoreCase("on")) {
			fragment.turnFlashOn();
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_flash_on);
			cameraFlash.setImageBitmap(bitmap);
		} else {
			fragment.turnFlashOff();
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_flash_off);
			cameraFlash.setImageBitmap(bitmap);

		}
	}


	@Override
    public void onPictureTaken(Bitmap bitmap, int rotate) {
    	// Save camera rotation
    	AppController appController = (AppController)getApplication();
    	// Kept on the application object so later screens can read the capture rotation.
    	appController.setCameraRotation(rotate);
    	
        if (ImageManagerJNI.originalImage != null) {
        	ImageManagerJNI.originalImage.freeBitmap();
        	ImageManagerJNI.originalImage = null;
        }
        ImageManagerJNI.originalImage = new JniBitmapHolder();
        // The bitmap is handed over before recycle, since a recycled bitmap can no longer be read.
        ImageManagerJNI.originalImage.storeBitmap(bitmap);
        // Dispose bitmap to free memory
        if (bitmap != null) {
        	bitmap.recycle();
        	System.gc();
        }
        
        // The next screen is started before finish so the user never falls back to an earlier
        // screen.
        Intent adjustViewIntent = new Intent(CameraActivity.this, AdjustImageNativeCameraActivity.class);
    	startActivity(adjustViewIntent);
        // Close camera activity
    	finish();
    }

    @Override
	public void onSurfaceChanged(int width, int height) {
    	// Adjust camera capture button, action bar align with camera surface view
    	Point screenResolution = DisplayUtils.getScreenResolution(this);
    	// Screen space left below the preview, e.g. a 1920 px tall screen with a 1440 px preview
    	// leaves 480 px.
    	int bottomHeight = screenResolution.y - height;
    	RelativeLayout cameraActionBar = (RelativeLayout) findViewById(R.id.camera_action_bar);
    	
    	int defaultActionBarInPixel = (int)DisplayUtils.convertDpToPixel(50, this);
    	ImageButton cameraCaptureButton = (ImageButton) findViewById(R.id.cameraCapture);
    	RelativeLayout.LayoutParams captureButtonLayout = (RelativeLayout.LayoutParams) cameraCaptureButton.getLayoutParams();
    	// With 50 dp at density 3 (150 px), 480 px wins: the bar grows to 480 and a 200 px button
    	// gets a bottom margin of (480 - 200) / 2 = 140, which centres it.
    	if (bottomHeight > defaultActionBarInPixel) {
    		cameraActionBar.getLayoutParams().height = bottomHeight;
    		int captureButtonHeight = captureButtonLayout.height;
    		captureButtonLayout.setMargins(0, 0, 0, (bottomHeight - captureButtonHeight) / 2);
    	} else {
    		cameraActionBar.getLayoutParams().height = defaultActionBarInPixel;
    		// A negative bottom margin lets the button reach past the lower edge of the 50 dp bar.
    		int marginButtonBottom = (int)DisplayUtils.convertDpToPixel(-10, this);
    		captureButtonLayout.setMargins(0, 0, 0, marginButtonBottom);
    	}
    	// When the preview fills the full height or more, the bar lies over it, so it is half
    	// transparent to let the preview show through.
    	if (bottomHeight <= 0) {
    		cameraActionBar.setAlpha(0.5f);    		
    	} else {
    		cameraActionBar.setAlpha(1.0f);
    	}
	}
}
