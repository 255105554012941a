package com.synoza.camera;

import android.graphics.Bitmap;

/**
 * What CameraFragment reports to the activity that holds it.
 */
public interface CameraFragmentListener {
	void onCameraError();

	void onFlashAvailble();

	void onPictureTaken(Bitmap bitmap, int rotate);

	void onSurfaceChanged(int width, int height);
}
